// Stand-in for androidx.lifecycle SavedStateHandleController.
package androidx.lifecycle;

import unnamed.EventCallback;
import unnamed.LifecycleEvent;
import unnamed.LifecycleOwner;
import unnamed.StateRegistry;

public final class SavedStateHandleController implements EventCallback {
    public boolean isAttached;

    /**
     * The registry goes unused here, while the library also registers the handle's saved-state
     * provider with it.
     */
    public final void attachToLifecycle(StateRegistry registry, LifecycleRegistry lifecycle) {
        if (isAttached) {
            throw new IllegalStateException("Already attached to lifecycleOwner");
        }
        isAttached = true;
        lifecycle.addObserver(this);
    }

    @Override
    public final void onEvent(LifecycleOwner owner, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_DESTROY) {
            isAttached = false;
            owner.getLifecycle().removeObserver(this);
        }
    }
}
