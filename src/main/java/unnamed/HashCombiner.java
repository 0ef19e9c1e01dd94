/*
 * Static helpers that map alignment codes 1–9 to names, build strings from parts, combine hash
 * values, and throw on input they reject.
 */
package unnamed;

public abstract class HashCombiner {
    public static String alignmentName(int code) {
        // Any code outside 1–9, including 0, reaches throw null, which raises a
        // NullPointerException.
        switch (code) {
            case 1:
                return "NONE";
            case 2:
                return "LEFT";
            case 3:
                return "TOP";
            case 4:
                return "RIGHT";
            case 5:
                return "BOTTOM";
            case 6:
                return "BASELINE";
            case 7:
                return "CENTER";
            case 8:
                return "CENTER_X";
            case 9:
                return "CENTER_Y";
            default:
                throw null;
        }
    }

    /**
     * Returns quietly only for null; any non-null value is handed to Errors.throwClassCast.
     */
    public static void throwIfNonNull(Object value) {
        if (value == null) {
            return;
        }
        Errors.throwClassCast();
    }

    /**
     * For example, ("a", 1, "-", 2) gives "a1-2".
     */
    public static String concatIntsAndStrings(String prefix, int first, String separator, int second) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(first);
        sb.append(separator);
        sb.append(second);
        return sb.toString();
    }

    /**
     * Integer.hashCode(value) is value itself, so (3, 1, 31) gives (3 + 1) * 31 = 124; overflow
     * wraps silently.
     */
    public static int hashCombine(int value, int hash, int multiplier) {
        return (Integer.hashCode(value) + hash) * multiplier;
    }

    /**
     * Same scheme as hashCombine but uses String.hashCode; a null value throws
     * NullPointerException.
     */
    public static int hashCombineString(String value, int hash, int multiplier) {
        return (value.hashCode() + hash) * multiplier;
    }

    public static String concat3(String first, String second, String third) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        sb.append(third);
        return sb.toString();
    }

    /**
     * 5 gives 4 and -1 gives -2; only 0 is rejected, via throw null.
     */
    public static int decrementNonZero(int value) {
        if (value != 0) {
            return value - 1;
        }
        throw null;
    }

    /**
     * The value comes first in the parameters but last in the result: (7, "n=") gives "n=7".
     */
    public static String appendInt(int value, String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        return sb.toString();
    }
}
