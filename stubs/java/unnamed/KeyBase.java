// Stand-in for a Kotlin int-keyed base class (R8-renamed).
package unnamed;

public abstract class KeyBase {
    public final int value;

    protected KeyBase(int value) {
        this.value = value;
    }
}
