/*
 * Read-only window onto a range of a parent ListBase. It stores the parent, the start offset and a
 * size fixed at creation, and get shifts each index by the offset after checking it against that
 * size.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class SubListView extends ListBase implements RandomAccess {
    public final ListBase parent;
    public final int offset;
    public final int size;

    public SubListView(ListBase list, int fromIndex, int toIndex) {
        this.parent = list;
        this.offset = fromIndex;
        CompatHelper.checkRange(fromIndex, toIndex, list.getSize());
        this.size = toIndex - fromIndex;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final Object get(int index) {
        int size = this.size;
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(HashCombiner.concatIntsAndStrings("index: ", index, ", size: ", size));
        }
        return this.parent.get(this.offset + index);
    }

    /**
     * Builds the nested view on the parent directly with offsets added, so lookups never chain
     * through views; a view over 2..6 asked for 1..3 becomes parent range 3..5.
     */
    @Override
    public final List subList(int fromIndex, int toIndex) {
        CompatHelper.checkRange(fromIndex, toIndex, this.size);
        ListBase listBase = this.parent;
        int offset = this.offset;
        return new SubListView(listBase, fromIndex + offset, offset + toIndex);
    }
}
