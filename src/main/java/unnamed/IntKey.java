/*
 * Final KeyBase subclass that passes an int straight to the KeyBase constructor.
 */
package unnamed;

public final class IntKey extends KeyBase {

  public IntKey(int value) {
    super(value);
  }
}
