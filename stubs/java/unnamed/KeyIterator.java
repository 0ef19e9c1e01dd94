// Stand-in for the Kotlin stdlib's Iterator.asSequence (R8-renamed).
package unnamed;

import java.util.Iterator;

public final class KeyIterator implements Iterable {
    private final Iterator iterator;

    public KeyIterator(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public Iterator iterator() {
        return iterator;
    }
}
