/*
 * Walks an inclusive long range from first to last in steps of one, returning each value boxed as
 * a Long.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LongRangeIterator implements Iterator, MappedMarker {
    public final long end;
    public boolean hasMore;
    public long nextValue;

    public LongRangeIterator(long first, long last) {
        this.end = last;
        this.hasMore = first <= last;
        // An empty range parks nextValue at last, so the first next call meets end with hasMore
        // false and throws; first 5, last 3 behaves this way.
        this.nextValue = !this.hasMore ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public final Object next() {
        long value = this.nextValue;
        if (value != this.end) {
            this.nextValue = 1 + value;
        } else {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        }
        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
