/*
 * Immutable triple of int positions named start, payload and end, with value equality and a hash
 * over all three.
 */
package unnamed;

public final class NalUnit {
    public final int start;
    public final int payload;
    public final int end;

    public NalUnit(int start, int payload, int end) {
        this.start = start;
        this.payload = payload;
        this.end = end;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NalUnit)) return false;
        NalUnit that = (NalUnit) other;
        if (this.start != that.start) return false;
        if (this.payload != that.payload) return false;
        return this.end == that.end;
    }

    public final int hashCode() {
        // Folds start, then payload through HashCombiner with multiplier 31, then adds end, using
        // the same fields that equals compares.
        int result = Integer.hashCode(this.start) * 31;
        result = HashCombiner.hashCombine(this.payload, result, 31);
        return Integer.hashCode(this.end) + result;
    }

    public final String toString() {
        return "NalUnit(start=" + this.start + ", payload=" + this.payload + ", end=" + this.end + ")";
    }
}
