// Stand-in for androidx.navigationevent NavigationEventInput (R8-renamed).
package unnamed;

/**
 * A source of back presses. Once added to a dispatcher it is told whether any back handler is
 * enabled, and onBack completes a back press through that dispatcher.
 */
public abstract class BaseWorker {
    public DashcamDiscovery dispatcher;

    public void setEnabled(boolean hasEnabledHandlers) {
    }

    public void onBack() {
        DashcamDiscovery discovery = this.dispatcher;
        if (discovery == null) {
            throw new IllegalStateException("This input is not added to any dispatcher.");
        }
        ((CallbackDispatcher) discovery.listener).completeBack(discovery);
    }
}
