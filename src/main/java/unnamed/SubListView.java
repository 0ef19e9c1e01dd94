package unnamed;

import java.util.List;
import java.util.RandomAccess;

/**
 * A window of the parent list that doesn't copy it, so parent changes show through.
 */
public final class SubListView extends ListBase implements RandomAccess {
    public final ListBase parent;
    public final int offset;
    public final int size;

    public SubListView(ListBase list, int i, int i2) {
        this.parent = list;
        this.offset = i;
        // The offset is stored before the range check, but a bad range still throws out of the
        // constructor.
        CompatHelper.checkRange(i, i2, list.getSize());
        this.size = i2 - i;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final Object get(int i) {
        int i2 = this.size;
        if (i < 0 || i >= i2) {
            throw new IndexOutOfBoundsException(HashCombiner.concatIntsAndStrings("index: ", i, ", size: ", i2));
        }
        return this.parent.get(this.offset + i);
    }

    @Override
    public final List subList(int i, int i2) {
        CompatHelper.checkRange(i, i2, this.size);
        ListBase listBase = this.parent;
        int i3 = this.offset;
        return new SubListView(listBase, i + i3, i3 + i2);
    }
}
