// Stand-in for androidx.savedstate SavedStateRegistryOwner (R8-renamed).
package unnamed;

public interface RegistryOwner {
    StateRegistry getRegistry();
}
