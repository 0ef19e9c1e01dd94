// Stand-in for androidx.navigationevent's event processor (R8-renamed).
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Holds the back handlers, newest first, and the inputs that feed back presses in. A completed
 * back press goes to the newest enabled handler, or to the owner's fallback when none is enabled.
 */
public final class CallbackDispatcher {
    public final ArrayDeque callbacks = new ArrayDeque();
    public final ArrayList inputs = new ArrayList();
    public final EventLog events = new EventLog();
    // Set while a gesture started by startDispatch is in progress.
    public int state;
    public CallbackHandler activeEntry;
    public Object activeHandler;

    public final boolean hasEnabledCallbacks() {
        for (Object handler : callbacks) {
            if (((CallbackHandler) handler).enabled) {
                return true;
            }
        }
        return false;
    }

    public final void dispatchChanged() {
        boolean enabled = hasEnabledCallbacks();
        for (Object input : new ArrayList(inputs)) {
            ((BaseWorker) input).setEnabled(enabled);
        }
    }

    public final void register(DashcamDiscovery discovery, BaseWorker input, int priority) {
        if (input.dispatcher != null) {
            throw new IllegalArgumentException("Input '" + input + "' is already added to dispatcher " + input.dispatcher);
        }
        inputs.add(input);
        input.dispatcher = discovery;
        input.setEnabled(hasEnabledCallbacks());
    }

    public final void register(DashcamDiscovery discovery, CallbackHandler handler, int priority) {
        if (handler.discovery != null) {
            throw new IllegalArgumentException("Handler '" + handler + "' is already registered with a dispatcher");
        }
        callbacks.addFirst(handler);
        handler.discovery = discovery;
        dispatchChanged();
    }

    /**
     * The newest enabled handler; priority -1 stands for any.
     */
    public final CallbackHandler findEntry(int priority) {
        for (Object handler : callbacks) {
            if (((CallbackHandler) handler).enabled) {
                return (CallbackHandler) handler;
            }
        }
        return null;
    }

    public final void completeBack(DashcamDiscovery discovery) {
        CallbackHandler entry = activeEntry != null ? activeEntry : findEntry(-1);
        state = 0;
        activeEntry = null;
        activeHandler = null;
        if (entry != null) {
            entry.callback.handleOnBackPressed();
        } else {
            ((BackOwner) discovery.context).onBackCompletedFallback();
        }
    }

    /**
     * The back events of gestures in progress, in the order they were emitted.
     */
    public static final class EventLog {
        public final ArrayList emitted = new ArrayList();

        public final void emit(Object event) {
            emitted.add(event);
        }
    }
}
