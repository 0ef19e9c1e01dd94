// Stand-in for androidx.activity OnBackPressedDispatcher's lazily built event dispatcher state (R8-renamed).
package unnamed;

public final class CallbackState implements BackOwner {
    public final OnBackPressedDispatcher dispatcher;
    public final DashcamDiscovery discovery;

    public CallbackState(OnBackPressedDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.discovery = new DashcamDiscovery(this);
    }

    @Override
    public final void onBackCompletedFallback() {
        Runnable fallback = dispatcher.fallbackOnBackPressed;
        if (fallback != null) {
            fallback.run();
        }
    }

    /**
     * Completes a back press: the newest enabled callback handles it, otherwise the fallback.
     */
    public final void handleOnBackPressed() {
        ((CallbackDispatcher) discovery.listener).completeBack(discovery);
    }
}
