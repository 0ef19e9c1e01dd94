// Stand-in for androidx.lifecycle Lifecycle.State (R8-renamed).
package unnamed;

/**
 * Lifecycle states in their natural order, so compareTo tells whether one is at least another.
 */
public enum LifecycleState {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED;

    public final boolean isAtLeast(LifecycleState state) {
        return compareTo(state) >= 0;
    }
}
