/*
 * Pairs a LifecycleRegistry with an ArrayList that starts empty; the holder itself never reads
 * either field.
 */
package unnamed;

import java.util.ArrayList;

public final class LifecycleObserverHolder {
    public final androidx.lifecycle.LifecycleRegistry observer;
    public final ArrayList pendingList;

    public LifecycleObserverHolder(androidx.lifecycle.LifecycleRegistry observer) {
        this.observer = observer;
        this.pendingList = new ArrayList();
    }
}
