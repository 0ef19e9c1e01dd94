/*
 * Serializable holder whose kind byte, fixed at construction, decides what value holds and how
 * toString renders it.
 */
package unnamed;

import java.io.Serializable;
import java.util.regex.Pattern;

public final class ConnectionHolder implements Serializable {
    public final byte kind;
    public Object value;

    public ConnectionHolder(byte kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                // Kind 1 stores a pattern for four digits, five dash-led two-digit groups, a dot,
                // then two dash-joined three-digit groups; other kinds leave value null until
                // assigned.
                Pattern pattern = Pattern.compile("[0-9]{4}(-[0-9]{2}){5}\\.[0-9]{3}-[0-9]{3}");
                this.value = pattern;
                break;
            default:
                break;
        }
    }

    public final String toString() {
        switch (kind) {
            case 0:
                return String.valueOf(value);
            default:
                // Every kind except 0 expects value to hold a Pattern, and returns its source
                // regex.
                String s = ((Pattern) value).toString();
                return s;
        }
    }
}
