// Stand-in for androidx.lifecycle LifecycleObserver (R8-renamed).
package unnamed;

/**
 * Marker for anything added to a lifecycle; EventCallback is the kind that receives events.
 */
public interface BaseCallback {
}
