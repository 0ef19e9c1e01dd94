/*
 * Declares no members of its own; all behavior comes from ByteUtils.
 */
package unnamed;

public final class IntentActivity
        extends ByteUtils {
}
