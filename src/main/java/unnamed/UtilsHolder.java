/*
 * A final, concrete subclass of ByteUtils that adds no members.
 */
package unnamed;

public final class UtilsHolder extends ByteUtils {
}
