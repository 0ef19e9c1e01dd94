// Stand-in for androidx.lifecycle ProcessLifecycleOwner (R8-renamed).
package unnamed;

public final class LifecycleEventDispatcher implements LifecycleOwner {
    public final androidx.lifecycle.LifecycleRegistry registry = new androidx.lifecycle.LifecycleRegistry(this);
    public int resumedCounter;
    public int startedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;

    @Override
    public final androidx.lifecycle.LifecycleRegistry getLifecycle() {
        return registry;
    }
}
