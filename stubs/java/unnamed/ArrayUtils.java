// Stand-in for kotlin.collections ArraysKt byte-array statics (R8-renamed).
package unnamed;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    // copyInto$default: mask 12 means start and end take their defaults, so all of src is copied.
    public static byte[] copyInto(byte[] src, byte[] dst, int destOffset, int mask) {
        System.arraycopy(src, 0, dst, destOffset, src.length);
        return dst;
    }

    public static byte[] copyOfRange(byte[] src, int from, int to) {
        if (to > src.length) {
            throw new IndexOutOfBoundsException("toIndex (" + to + ") is greater than size (" + src.length + ").");
        }
        // from above to throws NegativeArraySizeException, not Kotlin's IllegalArgumentException.
        byte[] copy = new byte[to - from];
        System.arraycopy(src, from, copy, 0, to - from);
        return copy;
    }

    // joinToString(separator = "", transform): each byte is appended as transform's text.
    public static String joinToString(byte[] bytes, Transform transform) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append((CharSequence) transform.apply(Byte.valueOf(b)));
        }
        return builder.toString();
    }
}
