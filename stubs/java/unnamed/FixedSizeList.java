// Stand-in for kotlin.collections.ArrayAsCollection (R8-renamed).
package unnamed;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

public final class FixedSizeList extends AbstractCollection {
    public final Object[] values;
    public final boolean isVarargs;

    public FixedSizeList(Object[] values, boolean isVarargs) {
        this.values = values;
        this.isVarargs = isVarargs;
    }

    @Override
    public Iterator iterator() {
        return new IndexedIterator(values, (byte) 1);
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public Object[] toArray() {
        // A varargs array of exactly Object[] is handed out as is, as Kotlin does.
        return isVarargs && values.getClass() == Object[].class ? values : Arrays.copyOf(values, values.length, Object[].class);
    }
}
