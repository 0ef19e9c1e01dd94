package unnamed;

public abstract class HashCombiner {
    /**
     * Codes 1 to 9 map to names; any other value throws a NullPointerException through `throw
     * null`.
     */
    public static String alignmentName(int i) {
        switch (i) {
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
     * A null argument returns quietly; any non-null argument always goes on to
     * Errors.throwClassCast.
     */
    public static void releaseIfNonNull(Object obj) {
        if (obj == null) {
            return;
        }
        Errors.throwClassCast();
    }

    public static String concatIntsAndStrings(String str, int i, String str2, int i2) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(i);
        sb.append(str2);
        sb.append(i2);
        return sb.toString();
    }

    /**
     * Integer.hashCode(i) is i itself, so (3, 1, 31) gives (3 + 1) * 31 = 124; overflow wraps
     * silently.
     */
    public static int hashCombine(int i, int i2, int i3) {
        return (Integer.hashCode(i) + i2) * i3;
    }

    public static int hashCombineString(String str, int i, int i2) {
        return (str.hashCode() + i) * i2;
    }

    public static String concat3(String str, String str2, String str3) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(str2);
        sb.append(str3);
        return sb.toString();
    }

    /**
     * Zero throws a NullPointerException instead of going to -1; 5 gives 4.
     */
    public static int decrementNonZero(int i) {
        if (i != 0) {
            return i - 1;
        }
        throw null;
    }

    public static String appendInt(int i, String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(i);
        return sb.toString();
    }
}
