/*
 * Steps through an inclusive int progression from first to last by a signed step, giving primitive
 * values through nextInt and boxed ones through next.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator implements Iterator, MappedMarker {
    public final int step;
    public final int end;
    public boolean hasMore;
    public int nextValue;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean hasMore = false;
        // A range whose step points away from last is empty, and nextValue is then parked at last.
        if (step > 0 ? first <= last : first >= last) {
            hasMore = true;
        }
        this.hasMore = hasMore;
        if (!hasMore) {
            first = last;
        }
        this.nextValue = first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public final Object next() {
        return Integer.valueOf(nextInt());
    }

    /**
     * Returns the current value and advances, until it returns end, which clears hasMore. For
     * example, first 1, last 7, step 3 yields 1, 4, 7. A further call throws
     * NoSuchElementException.
     */
    public final int nextInt() {
        int i = this.nextValue;
        if (i != this.end) {
            this.nextValue = this.step + i;
        } else {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        }
        return i;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
