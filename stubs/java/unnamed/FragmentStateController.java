// Stand-in for androidx.fragment FragmentManager (R8-renamed).
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class FragmentStateController {
    public Object host;
    public boolean stateSaved;
    public boolean stopped;
    public final FragmentStore fragmentStore = new FragmentStore();

    /** Stand-in for FragmentStore: the fragments added to the manager. */
    public static final class FragmentStore {
        public final ArrayList active = new ArrayList();

        public List getActiveFragments() {
            return new ArrayList(active);
        }
    }
}
