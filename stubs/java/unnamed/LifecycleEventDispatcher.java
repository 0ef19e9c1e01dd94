// Stand-in for androidx.lifecycle ProcessLifecycleOwner (R8-renamed).
package unnamed;

public final class LifecycleEventDispatcher implements LifecycleOwner {
    public final androidx.lifecycle.a registry = new androidx.lifecycle.a(this);
    public int resumedCounter;
    public int startedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;

    @Override
    public final androidx.lifecycle.a getLifecycle() {
        return registry;
    }
}
