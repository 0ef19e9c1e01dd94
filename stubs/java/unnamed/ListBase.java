// Stand-in for kotlin.collections.AbstractList (R8-renamed).
package unnamed;

import java.util.AbstractList;

public abstract class ListBase extends AbstractList {
    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
