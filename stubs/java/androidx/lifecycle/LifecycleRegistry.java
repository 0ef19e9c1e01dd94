// Stand-in for androidx.lifecycle LifecycleRegistry.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.BaseCallback;
import unnamed.EventCallback;
import unnamed.LifecycleEvent;
import unnamed.LifecycleOwner;
import unnamed.LifecycleState;

/**
 * Keeps the owner's state and brings every observer to it one event at a time: upward in
 * the order the observers were added, downward in the reverse order.
 */
public class LifecycleRegistry {
    /**
     * Unlike androidx, the owner is held strongly and no main-thread check is made.
     */
    public final LifecycleOwner owner;
    public LifecycleState state = LifecycleState.INITIALIZED;
    // Each observer with the state it has been brought to.
    public final LinkedHashMap<BaseCallback, LifecycleState> observers = new LinkedHashMap<>();
    private boolean syncing;
    private boolean newEventOccurred;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    /**
     * Adds the observer and sends it the events that bring it up to the current state.
     */
    public void addObserver(BaseCallback observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        observers.put(observer, state == LifecycleState.DESTROYED ? LifecycleState.DESTROYED : LifecycleState.INITIALIZED);
        stepUp(observer);
    }

    public void removeObserver(BaseCallback observer) {
        observers.remove(observer);
    }

    /**
     * Moves to the event's target state and dispatches it to the observers.
     */
    public void handleLifecycleEvent(LifecycleEvent event) {
        LifecycleState next = event.getTargetState();
        if (state == next) {
            return;
        }
        if (state == LifecycleState.INITIALIZED && next == LifecycleState.DESTROYED) {
            throw new IllegalStateException("State must be at least CREATED to move to DESTROYED, but was INITIALIZED in component " + owner);
        }
        state = next;
        // An event sent from inside an observer is picked up by the running sync loop.
        if (syncing) {
            newEventOccurred = true;
            return;
        }
        syncing = true;
        try {
            do {
                newEventOccurred = false;
                ArrayList<BaseCallback> list = new ArrayList<>(observers.keySet());
                for (int i = list.size() - 1; i >= 0 && !newEventOccurred; i--) {
                    stepDown(list.get(i));
                }
                for (int i = 0; i < list.size() && !newEventOccurred; i++) {
                    stepUp(list.get(i));
                }
            } while (newEventOccurred);
        } finally {
            syncing = false;
        }
        if (state == LifecycleState.DESTROYED) {
            observers.clear();
        }
    }

    private void stepUp(BaseCallback observer) {
        LifecycleState state;
        while ((state = observers.get(observer)) != null && state.compareTo(this.state) < 0) {
            LifecycleEvent event = LifecycleEvent.upFrom(state);
            if (event == null) {
                // androidx throws IllegalStateException when no event leads up; this stub just
                // stops.
                return;
            }
            dispatch(observer, event);
        }
    }

    private void stepDown(BaseCallback observer) {
        LifecycleState state;
        while ((state = observers.get(observer)) != null && state.compareTo(this.state) > 0) {
            LifecycleEvent event = LifecycleEvent.downFrom(state);
            if (event == null) {
                return;
            }
            dispatch(observer, event);
        }
    }

    private void dispatch(BaseCallback observer, LifecycleEvent event) {
        observers.put(observer, event.getTargetState());
        if (observer instanceof EventCallback) {
            ((EventCallback) observer).onEvent(owner, event);
        }
    }
}
