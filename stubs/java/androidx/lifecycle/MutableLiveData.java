// Stand-in for androidx.lifecycle MutableLiveData.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.EventCallback;
import unnamed.LifecycleEvent;
import unnamed.LifecycleOwner;
import unnamed.LifecycleState;
import unnamed.ValueConsumer;

/**
 * A value holder whose observers, bound to an owner's lifecycle, get each new value while the
 * owner is at least STARTED and are dropped when it is destroyed. getValue reads, setValue sets on
 * the main thread, postValue posts to it.
 */
public class MutableLiveData {
    private static final Object NOT_SET = new Object();

    private volatile Object data;
    private int version;
    private final Object pendingLock = new Object();
    private Object pendingData = NOT_SET;
    private final LinkedHashMap<ValueConsumer, Binding> observers = new LinkedHashMap<>();
    private boolean dispatching;
    private boolean dispatchInvalidated;
    private final Runnable postValueRunnable = () -> {
        Object value;
        synchronized (pendingLock) {
            value = pendingData;
            pendingData = NOT_SET;
        }
        setValue(value);
    };

    public MutableLiveData() {
        this.data = NOT_SET;
        this.version = -1;
    }

    public MutableLiveData(Object value) {
        this.data = value;
        this.version = 0;
    }

    /**
     * The current value, null until one is set.
     */
    public Object getValue() {
        Object value = data;
        return value != NOT_SET ? value : null;
    }

    /**
     * Observes while owner is at least STARTED; ignored when owner is already destroyed.
     */
    public void observe(LifecycleOwner owner, ValueConsumer observer) {
        assertMainThread("observe");
        if (owner.getLifecycle().state == LifecycleState.DESTROYED) {
            return;
        }
        Binding binding = new Binding(owner, observer);
        Binding existing = observers.get(observer);
        if (existing != null) {
            if (existing.owner != owner) {
                throw new IllegalArgumentException("Cannot add the same observer with different lifecycles");
            }
            return;
        }
        observers.put(observer, binding);
        owner.getLifecycle().addObserver(binding);
    }

    public void removeObserver(ValueConsumer observer) {
        assertMainThread("removeObserver");
        Binding removed = observers.remove(observer);
        if (removed != null) {
            removed.owner.getLifecycle().removeObserver(removed);
            removed.activeStateChanged(false);
        }
    }

    /**
     * Posts the value to the main thread; posts made before it is applied only replace it.
     */
    public void postValue(Object value) {
        boolean postTask;
        synchronized (pendingLock) {
            postTask = pendingData == NOT_SET;
            pendingData = value;
        }
        if (postTask) {
            new Handler(Looper.getMainLooper()).post(postValueRunnable);
        }
    }

    public void setValue(Object value) {
        assertMainThread("setValue");
        version++;
        data = value;
        dispatchingValue(null);
    }

    private static void assertMainThread(String method) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke " + method + " on a background thread");
        }
    }

    private void considerNotify(Binding binding) {
        if (!binding.active) {
            return;
        }
        if (!binding.shouldBeActive()) {
            binding.activeStateChanged(false);
            return;
        }
        if (binding.lastVersion >= version) {
            return;
        }
        binding.lastVersion = version;
        binding.observer.onChanged(data);
    }

    // A value set while observers are being notified restarts the round with the newest value.
    private void dispatchingValue(Binding initiator) {
        if (dispatching) {
            dispatchInvalidated = true;
            return;
        }
        dispatching = true;
        try {
            do {
                dispatchInvalidated = false;
                if (initiator != null) {
                    considerNotify(initiator);
                    initiator = null;
                } else {
                    for (Binding binding : new ArrayList<>(observers.values())) {
                        if (observers.get(binding.observer) != binding) {
                            continue;
                        }
                        considerNotify(binding);
                        if (dispatchInvalidated) {
                            break;
                        }
                    }
                }
            } while (dispatchInvalidated);
        } finally {
            dispatching = false;
        }
    }

    private final class Binding implements EventCallback {
        final LifecycleOwner owner;
        final ValueConsumer observer;
        boolean active;
        int lastVersion = -1;

        Binding(LifecycleOwner owner, ValueConsumer observer) {
            this.owner = owner;
            this.observer = observer;
        }

        boolean shouldBeActive() {
            return owner.getLifecycle().state.isAtLeast(LifecycleState.STARTED);
        }

        @Override
        public void onEvent(LifecycleOwner source, LifecycleEvent event) {
            LifecycleState state = owner.getLifecycle().state;
            if (state == LifecycleState.DESTROYED) {
                removeObserver(observer);
                return;
            }
            activeStateChanged(shouldBeActive());
        }

        /**
         * Unlike the library's LiveData, this stub keeps no count of active observers, so it has
         * no onActive or onInactive hooks to call when the first observer becomes active or the
         * last one stops.
         */
        void activeStateChanged(boolean newActive) {
            if (newActive == active) {
                return;
            }
            active = newActive;
            if (active) {
                dispatchingValue(this);
            }
        }
    }
}
