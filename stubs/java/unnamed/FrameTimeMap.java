// Stand-in for androidx.collection SimpleArrayMap (R8-renamed).
package unnamed;

import java.util.HashMap;

public final class FrameTimeMap extends HashMap<Object, Object> {
    public FrameTimeMap(int capacity) {
        super(capacity);
    }
}
