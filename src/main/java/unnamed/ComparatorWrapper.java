package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * A comparator followed by a tie-break (R8-merged Kotlin thenBy lambdas): 0 files by name, 1 UVC modes by
 * pixel count, 2 (interface, endpoint) pairs by the endpoint's max packet size (the smallest that fits first).
 */
public final class ComparatorWrapper implements Comparator {
    public final Comparator primary;
    public final byte kind;

    public ComparatorWrapper(Comparator primary, byte kind) {
        this.primary = primary;
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        // The tie-break runs only when the primary comparator returns 0.
        int result = this.primary.compare(first, second);
        if (result != 0) {
            return result;
        }
        switch (this.kind) {
            case 0:
                // String.compareTo is case-sensitive, so "B.txt" sorts before "a.txt".
                return ((File) first).getName().compareTo(((File) second).getName());
            case 1:
                UvcMode firstMode = (UvcMode) first;
                UvcMode secondMode = (UvcMode) second;
                // Multiplying as long keeps large modes from overflowing int. 1920x1080 gives
                // 2073600, and fewer pixels come first.
                return Long.compare((long) firstMode.width * firstMode.height,
                        (long) secondMode.width * secondMode.height);
            case 2:
                // Only the pair's second element is compared. Each argument must be a ValuePair
                // holding an EndpointInfo.
                EndpointInfo firstEndpoint = (EndpointInfo) ((ValuePair) first).second;
                EndpointInfo secondEndpoint = (EndpointInfo) ((ValuePair) second).second;
                return Integer.compare(firstEndpoint.getMaxPacketSize(), secondEndpoint.getMaxPacketSize());
            default:
                throw new IllegalStateException("Unknown comparator " + this.kind);
        }
    }
}
