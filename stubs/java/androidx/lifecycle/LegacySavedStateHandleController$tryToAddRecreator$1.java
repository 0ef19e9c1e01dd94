// Stand-in for androidx.lifecycle LegacySavedStateHandleController's recreator observer.
package androidx.lifecycle;

import unnamed.EventCallback;
import unnamed.LifecycleEvent;
import unnamed.LifecycleOwner;
import unnamed.StateRegistry;

/**
 * Waits for ON_START, then schedules the saved-state handle re-creation.
 */
public final class LegacySavedStateHandleController$tryToAddRecreator$1 implements EventCallback {
    public final StateRegistry registry;
    public final LifecycleRegistry lifecycle;

    public LegacySavedStateHandleController$tryToAddRecreator$1(StateRegistry registry, LifecycleRegistry lifecycle) {
        this.registry = registry;
        this.lifecycle = lifecycle;
    }

    @Override
    public final void onEvent(LifecycleOwner owner, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_START) {
            lifecycle.removeObserver(this);
            registry.scheduleRecreation();
        }
    }
}
