/*
 * Callback contract receiving a lifecycle event together with its LifecycleOwner.
 */
package unnamed;

public interface EventCallback extends BaseCallback {
    void onEvent(LifecycleOwner lifecycleHost, LifecycleEvent event);
}
