/*
 * Empty final subclass of ByteUtils that adds no members of its own.
 */
package unnamed;

public final class IntentUtils extends ByteUtils {
}
