// Stand-in for kotlin.ranges.IntRange / IntProgression (R8-renamed).
package unnamed;

import java.util.Iterator;

// Not final, as in Kotlin: callers test `range instanceof Collection`, which javac rejects for a final class.
public class IndexRange implements Iterable {
    public final int start;
    public final int last;
    public final int step;

    public IndexRange(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.start = first;
        this.step = step;
        // As in Kotlin, the last element is the last one reachable from first in whole steps.
        if (step > 0 && first < last) {
            last -= (int) (((long) last - first) % step);
        } else if (step < 0 && first > last) {
            last += (int) (((long) first - last) % -step);
        }
        this.last = last;
    }

    public boolean isEmpty() {
        return step > 0 ? start > last : start < last;
    }

    @Override
    public Iterator iterator() {
        return new IntRangeIterator(start, last, step);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IndexRange)) {
            return false;
        }
        IndexRange range = (IndexRange) other;
        return (isEmpty() && range.isEmpty()) || (start == range.start && last == range.last && step == range.step);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? -1 : (start * 31 + last) * 31 + step;
    }

    @Override
    public String toString() {
        if (step == 1) {
            return start + ".." + last;
        }
        return step > 0 ? start + ".." + last + " step " + step : start + " downTo " + last + " step " + -step;
    }
}
