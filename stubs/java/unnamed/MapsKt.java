// Stand-in for kotlin.collections MapsKt.mapCapacity.
package unnamed;

public final class MapsKt {
    private MapsKt() {
    }

    // A HashMap capacity that holds expectedSize entries without rehashing.
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        return expectedSize < (1 << 30) ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }
}
