/*
 * Base for a back-press callback that subclasses complete with handleOnBackPressed. It holds an
 * enabled flag, the handlers registered for it and closeables that detach it; setEnabled pushes
 * the flag to each handler and has the owning dispatcher recompute when a handler's effective
 * state changes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class OnBackPressedCallback {
    public final Object callbacks;

    public final Object cancellables;

    public boolean enabled;

    public OnBackPressedCallback(boolean enabled) {
        this.callbacks = new ArrayList();
        this.enabled = enabled;
        this.cancellables = new CopyOnWriteArrayList();
    }

    public abstract void handleOnBackPressed();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        Object handlers = this.callbacks;
        // A handler counts as enabled only when this callback is enabled and the handler is
        // started; the dispatcher is told only when that combined value changes and the handler is
        // registered with one.
        int size = ((ArrayList) handlers).size();
        int i = 0;
        while (i < size) {
            Object next = ((ArrayList) handlers).get(i);
            i++;
            CallbackHandler callbackHandler = (CallbackHandler) next;
            boolean handlerEnabled = enabled && callbackHandler.started;
            if (callbackHandler.enabled != handlerEnabled) {
                callbackHandler.enabled = handlerEnabled;
                DashcamDiscovery dashcamDiscovery = callbackHandler.discovery;
                if (dashcamDiscovery != null) {
                    ((CallbackDispatcher) dashcamDiscovery.listener).dispatchChanged();
                }
            }
        }
    }

    /**
     * Starts disabled, keeps the given loader in callbacks and uses a CancellableList for
     * cancellables.
     */
    public OnBackPressedCallback(FontLoader fontLoader) {
        this.enabled = false;
        this.cancellables = new CancellableList();
        this.callbacks = fontLoader;
    }
}
