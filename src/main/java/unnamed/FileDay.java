package unnamed;

import java.util.Locale;

/**
 * SDK branch of a DVR communication file: akfile = SUNDAY, yzfile and kkfile = MONDAY, jrfile = TUESDAY.
 */
public enum FileDay {
    SUNDAY,
    MONDAY,
    TUESDAY;

    /** The branch for a communication file name (FAT short names are upper case), or null for other files. */
    public static FileDay fileDayForName(String name) {
        if (name == null) {
            return null;
        }
        // Locale.ROOT keeps the case mapping independent of the device locale, so upper-case FAT
        // names always match.
        switch (name.toLowerCase(Locale.ROOT)) {
            case "akfile":
                return SUNDAY;
            case "yzfile":
            // Both names select the MONDAY branch.
            case "kkfile":
                return MONDAY;
            case "jrfile":
                return TUESDAY;
            default:
                return null;
        }
    }
}
