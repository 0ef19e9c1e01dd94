// Stand-in for kotlin.collections CollectionsKt.collectionSizeOrDefault (R8-renamed).
package unnamed;

import java.util.Collection;

public final class IterableUtils {
    private IterableUtils() {
    }

    // A capacity hint: the size of a collection, else 10.
    public static int collectionSizeOrDefault(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
