/*
 * String helpers over CharSequence: substring and char search, a blank test, prefix take,
 * substring-before and trim. Plain String input goes straight to String.indexOf when case is not
 * ignored; other sequences are scanned char by char through CharComparator.equalsChar. Whitespace
 * for isBlank and trim means Character.isWhitespace or Character.isSpaceChar, so a no-break space
 * counts as blank too.
 */
package unnamed;

public abstract class TextSearch extends TextUtilsBase {
    /**
     * With ignoreCase set the match ignores case; the fast String.indexOf path is used only when case
     * counts and the text is a String.
     */
    public static final int indexOfString(CharSequence charSequence, String other, int i, boolean ignoreCase) {
        if (!ignoreCase && (charSequence instanceof String)) {
            return ((String) charSequence).indexOf(other, i);
        }
        int length = charSequence.length();
        // A negative start is raised to 0 before scanning.
        if (i < 0) {
            i = 0;
        }
        IndexRange range = new IndexRange(i, length > charSequence.length() ? charSequence.length() : length, 1);
        boolean isString = charSequence instanceof String;
        int lastIndex = range.last;
        // This branch runs only with ignoreCase set, since the other String case returned above.
        // regionMatches yields false when the pattern would run past the end, so late start
        // positions simply fail.
        if (isString) {
            if (i <= lastIndex) {
                while (true) {
                    int patternLength = other.length();
                    if (!ignoreCase ? other.regionMatches(0, (String) charSequence, i, patternLength) : other.regionMatches(ignoreCase, 0, (String) charSequence, i, patternLength)) {
                        return i;
                    }
                    if (i == lastIndex) {
                        break;
                    }
                    i++;
                }
            }
        } else {
            if (i <= lastIndex) {
                while (true) {
                    int patternLength = other.length();
                    // A position is tried only if the whole pattern fits, i + patternLength <=
                    // length. For example, searching "ab" with ignoreCase in a StringBuilder
                    // holding "xAb" fails at 0 and returns 1.
                    if (i >= 0 && other.length() - patternLength >= 0 && i <= charSequence.length() - patternLength) {
                        int offset = 0;
                        while (true) {
                            if (offset >= patternLength) {
                                return i;
                            }
                            if (!CharComparator.equalsChar(other.charAt(offset), charSequence.charAt(i + offset), ignoreCase)) {
                                break;
                            }
                            offset++;
                        }
                    }
                    if (i == lastIndex) {
                        break;
                    }
                    i++;
                }
            }
        }
        return -1;
    }

    public static int indexOfChar(CharSequence charSequence, char c, int i) {
        if (!(charSequence instanceof String)) {
            char[] chars = {c};
            if (!(charSequence instanceof String)) {
                int lastIndex = charSequence.length() - 1;
                if (lastIndex >= 0) {
                    int index = 0;
                    while (true) {
                        char charAt = charSequence.charAt(index);
                        if (CharComparator.equalsChar(chars[0], charAt, false)) {
                            return index;
                        }
                        if (index == lastIndex) {
                            break;
                        }
                        index++;
                    }
                }
            } else {
                char target = chars[0];
                return ((String) charSequence).indexOf(target, 0);
            }
        } else {
            return ((String) charSequence).indexOf(c, 0);
        }
        return -1;
    }

    /**
     * An empty sequence counts as blank, since the loop never runs.
     */
    public static boolean isBlank(CharSequence charSequence) {
        for (int i = 0; i < charSequence.length(); i++) {
            char charAt = charSequence.charAt(i);
            if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the whole string when c is absent, else the part before its first occurrence:
     * "key:value" with ':' gives "key".
     */
    public static String substringBefore(String str, char c) {
        int indexOfChar = indexOfChar(str, c, 6);
        if (indexOfChar == -1) {
            return str;
        }
        return str.substring(0, indexOfChar);
    }

    /**
     * A count above the length is clamped, so takeFirst(10, "abc") is "abc"; a negative count goes
     * to Errors.failWithValues.
     */
    public static String takeFirst(int i, String str) {
        if (i >= 0) {
            int length = str.length();
            if (i > length) {
                i = length;
            }
            return str.substring(0, i);
        }
        Errors.failWithValues("Requested character count ", i, " is less than zero.");
        return null;
    }

    public static CharSequence trim(CharSequence charSequence) {
        // getClass forces a NullPointerException on null input before any work.
        charSequence.getClass();
        int length = charSequence.length() - 1;
        int i = 0;
        int fromEnd = 0;
        // The scan has two phases: while fromEnd is 0, i skips leading blanks; once it is 1,
        // length moves back over trailing ones. For "  ab " i stops at 2 and length drops from 4
        // to 3, giving subSequence(2, 4), which is "ab". An all-blank input ends with an empty
        // subsequence.
        while (i <= length) {
            char charAt = charSequence.charAt(fromEnd == 0 ? i : length);
            boolean isWhitespace = Character.isWhitespace(charAt);
            if (!isWhitespace) {
                isWhitespace = Character.isSpaceChar(charAt);
            }
            if (fromEnd == 0) {
                if (!isWhitespace) {
                    fromEnd = 1;
                } else {
                    i++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                length--;
            }
        }
        return charSequence.subSequence(i, length + 1);
    }
}
