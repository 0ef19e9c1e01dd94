// Stand-in for androidx.activity OnBackPressedCallback's navigation-event handler (R8-renamed).
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Links one OnBackPressedCallback to a dispatcher; it is enabled while its owner is started and
 * the callback itself is enabled.
 */
public final class CallbackHandler {
    public final OnBackPressedCallback callback;
    public final BackPressedCallbackInfo info;
    public boolean started;
    public boolean enabled;
    public DashcamDiscovery discovery;

    public CallbackHandler(OnBackPressedCallback callback, BackPressedCallbackInfo info) {
        this.callback = callback;
        this.info = info;
    }

    public final void updateEnabled(boolean started) {
        this.started = started;
        boolean nowEnabled = started && callback.enabled;
        if (nowEnabled != enabled) {
            enabled = nowEnabled;
            if (discovery != null) {
                ((CallbackDispatcher) discovery.listener).dispatchChanged();
            }
        }
    }

    /**
     * Leaves its dispatcher and its callback for good.
     */
    public final void remove() {
        DashcamDiscovery registered = this.discovery;
        if (registered != null) {
            ((LinkedHashSet) registered.cache).remove(this);
            CallbackDispatcher processor = (CallbackDispatcher) registered.listener;
            processor.callbacks.remove(this);
            this.discovery = null;
            processor.dispatchChanged();
        }
        ((ArrayList) callback.callbacks).remove(this);
    }
}
