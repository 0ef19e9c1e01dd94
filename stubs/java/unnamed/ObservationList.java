// Stand-in for a Kotlin read-only List wrapper (R8-renamed).
package unnamed;

import java.util.AbstractList;
import java.util.List;

public final class ObservationList extends AbstractList {
    public final List list;

    public ObservationList(List list) {
        this.list = list;
    }

    @Override
    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
