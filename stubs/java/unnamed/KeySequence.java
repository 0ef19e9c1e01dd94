// Stand-in for the Kotlin stdlib's ConstrainedOnceSequence (R8-renamed).
package unnamed;

import java.util.Iterator;

public final class KeySequence implements Iterable {
    private KeyIterator source;

    public KeySequence(KeyIterator source) {
        this.source = source;
    }

    @Override
    public synchronized Iterator iterator() {
        if (source == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        Iterator it = source.iterator();
        source = null;
        return it;
    }
}
