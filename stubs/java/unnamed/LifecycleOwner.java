// Stand-in for androidx.lifecycle LifecycleOwner (R8-renamed).
package unnamed;

public interface LifecycleOwner {
    androidx.lifecycle.LifecycleRegistry getLifecycle();
}
