// Stand-in for kotlin.text StringsKt__StringsJVMKt, the base of TextSearch (R8-renamed).
package unnamed;

public abstract class TextUtilsBase {
    // equals(other, ignoreCase = true), null-safe.
    public static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean textEquals(String a, String b) {
        return sameText(a, b);
    }

    public static boolean matchesText(String a, String b) {
        return sameText(a, b);
    }

    public static boolean endsWith(String text, String suffix) {
        return text.endsWith(suffix);
    }

    // Replaces every occurrence, case-sensitive.
    public static String replace(String text, String oldValue, String newValue) {
        return text.replace(oldValue, newValue);
    }
}
