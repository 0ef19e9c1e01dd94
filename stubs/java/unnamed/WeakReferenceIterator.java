// Stand-in for androidx.collection ArraySet's iterator (R8-renamed).
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class WeakReferenceIterator implements Iterator {
    public final WeakReferenceList list;
    public int index;
    public boolean canRemove;

    public WeakReferenceIterator(WeakReferenceList list) {
        this.list = list;
    }

    @Override
    public final boolean hasNext() {
        return index < list.size();
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        canRemove = true;
        return list.get(index++);
    }

    @Override
    public final void remove() {
        if (!canRemove) {
            throw new IllegalStateException();
        }
        canRemove = false;
        list.remove(--index);
    }
}
