// Stand-in for androidx.core FontRequestWorker's pending-request statics (R8-moved).
package unnamed;

import java.util.HashMap;

public final class PendingCallbacks {
    public static final Object LOCK = new Object();
    // Request key -> ArrayList of ResultCallback waiting for that font.
    public static final HashMap PENDING = new HashMap();
}
