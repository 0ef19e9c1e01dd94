// Stand-in for kotlin.collections.ArrayDeque (R8-renamed).
package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.NoSuchElementException;

public final class LineDeque extends AbstractList {
    private final ArrayList elements = new ArrayList();
    /**
     * Writable here, unlike Kotlin's ArrayDeque, whose size has a private setter; size() reads
     * this field.
     */
    public int size;

    public void addLast(Object element) {
        elements.add(element);
        size = elements.size();
    }

    public Object removeFirst() {
        if (elements.isEmpty()) {
            throw new NoSuchElementException("ArrayDeque is empty.");
        }
        Object first = elements.remove(0);
        size = elements.size();
        return first;
    }

    @Override
    public Object get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return size;
    }
}
