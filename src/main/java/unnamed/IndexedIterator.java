/*
 * Iterates read-only over a source that is either a ListBase (kind 0) or an Object array (any
 * other kind), stepping the public index from zero. For lists, next checks hasNext before reading.
 * For arrays, it lets the access fail and turns that into NoSuchElementException. remove throws
 * for both kinds.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class IndexedIterator implements Iterator, MappedMarker {
    public int index;
    public final Object source;
    /**
     * Chooses how source is cast: 0 reads it as a ListBase, and every other value as Object[].
     */
    public final byte kind;
    public IndexedIterator(Object source,byte kind) {
        this.kind = kind;
        this.source = source;
    }

    public final boolean hasNext() {
        final byte kind = this.kind;
        final Object source = this.source;
        switch (kind) {
            case 0: {
                return this.index < (((ListBase)source).getSize());
            }
            default: {
                return this.index < (((Object[])source).length);
            }
        }
    }

    public final Object next() {
        final byte kind = this.kind;
        final Object source = this.source;
        switch (kind) {
            case 0: {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }
                return ((ListBase)source).get(this.index ++);
            }
            default: {
                try {
                    return ((Object[])source)[this.index ++];
                } catch (final ArrayIndexOutOfBoundsException ex) {
                    // Undoes the failed increment so the index stays at the end, e.g. with length
                    // 2 the index goes 2 to 3, then back to 2.
                    -- this.index;
                    throw new NoSuchElementException(ex.getMessage());
                }
            }
        }
    }

    @Override
    public final void remove() {
        switch (kind) {
            case 0: {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
            default: {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
    }
}
