// Stand-in for androidx.fragment FragmentManager, the parts MainBackCallback type 0 uses (R8-renamed).
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public final class BackStackHost {
    public OnBackPressedCallback backCallback;
    public final ArrayList postponedCallbacks = new ArrayList();
    public final ArrayList finalCallbacks = new ArrayList();
    public ArrayList pendingOperations = new ArrayList();
    public boolean reorderPendingUpdate;
    public boolean preventDispatchOpsCompleted;
    public boolean changeAnimations;
    public boolean executingOps;
    public final Tracker _tracker = new Tracker();
    public final Host dispatcher;

    public BackStackHost(Activity owner) {
        this.dispatcher = new Host(owner);
    }

    public final void setPreventDispatchOpsCompleted(boolean prevent) {
        preventDispatchOpsCompleted = prevent;
    }

    public final void supportsChangeAnimations(boolean supports) {
        changeAnimations = supports;
    }

    /**
     * Runs the popped records; this stand-in has no fragments, so running one only consumes it.
     */
    public final void applyChanges(ArrayList records, ArrayList isPop) {
        executingOps = true;
        records.clear();
        isPop.clear();
    }

    public final void finishExclusiveOps() {
        executingOps = false;
        reorderPendingUpdate = false;
    }

    public final void cleanup() {
        postponedCallbacks.clear();
        finalCallbacks.clear();
    }

    public static final class Tracker {
        public final HashMap map = new HashMap();
    }

    public static final class Host {
        public final Activity owner;

        public Host(Activity owner) {
            this.owner = owner;
        }

        public final Activity getOwner() {
            return owner;
        }
    }
}
