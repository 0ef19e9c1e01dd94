// Stand-in for kotlin.collections ReversedListReadOnly, the view of asReversed() (R8-renamed).
package unnamed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

public final class ReversedListView extends AbstractList {
    public final List delegate;

    public ReversedListView(List delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= delegate.size()) {
            throw new IndexOutOfBoundsException("Element index " + index + " must be in range [0.." + (delegate.size() - 1) + "].");
        }
        return delegate.get(delegate.size() - 1 - index);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public Iterator iterator() {
        return new ReverseListIterator(delegate.listIterator(delegate.size()));
    }
}
