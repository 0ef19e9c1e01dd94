// Stand-in for Kotlin collection statics listOf(vararg) and the overflow throws (R8-renamed).
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class Exceptions {
    private Exceptions() {
    }

    public static List listOf(Object[] items) {
        return items.length > 0 ? Arrays.asList(items) : EmptyItems.INSTANCE;
    }

    public static void throwCountOverflow() {
        throw new ArithmeticException("Count overflow has happened.");
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
