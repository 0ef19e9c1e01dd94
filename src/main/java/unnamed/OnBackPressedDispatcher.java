/*
 * Registers back-press callbacks against a lifecycle owner and a shared callback state.
 * addCallback wraps each callback in a handler, puts it at the front of the dispatcher's handler
 * list and observes the owner's lifecycle, keeping a closeable that removes the observer.
 * registerOnBackInvokedCallbacks feeds two platform-dispatcher handlers into the same state.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedDispatcher$addCallback$observer$1;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OnBackPressedDispatcher {

    public final Runnable fallbackOnBackPressed;
    public final LazyValue callbackStack;

    public OnBackPressedDispatcher(Runnable runnable) {
        this.fallbackOnBackPressed = runnable;
        DecodeCallback initializer = new DecodeCallback(this, (byte) 1);
        this.callbackStack = new LazyValue(initializer);
    }

    public final void addCallback(OnBackPressedCallback callback, LifecycleOwner owner) {
        androidx.lifecycle.LifecycleRegistry lifecycle = owner.getLifecycle();
        // An owner already in DESTROYED state is ignored entirely: no handler is made and nothing
        // is observed.
        if (lifecycle.state != LifecycleState.DESTROYED) {
            final BackPressedCallbackInfo cancellable = new BackPressedCallbackInfo(callback, owner);
            CallbackHandler handler = new CallbackHandler(callback, cancellable);
            ((ArrayList) callback.callbacks).add(handler);
            // The handler starts disabled before it is registered.
            handler.updateEnabled(false);
            DashcamDiscovery discovery = this.getCallbackState().discovery;
            // The LinkedHashSet add doubles as a duplicate check, so a handler already in the set
            // is not listed twice; one already bound to some discovery throws
            // IllegalArgumentException.
            if (((LinkedHashSet) discovery.cache).add(handler)) {
                CallbackDispatcher worker = (CallbackDispatcher) discovery.listener;
                if (handler.discovery != null) {
                    throw new IllegalArgumentException("Handler '" + handler + "' is already registered with a dispatcher".toString());
                }
                // addFirst puts the newest handler ahead of older ones; the discovery stored on
                // the handler is what OnBackPressedCallback.setEnabled later uses to reach this
                // dispatcher.
                worker.callbacks.addFirst(handler);
                handler.discovery = discovery;
                worker.dispatchChanged();
            }
            OnBackPressedDispatcher$addCallback$observer$1 observer = new OnBackPressedDispatcher$addCallback$observer$1(handler, this, lifecycle);
            lifecycle.addObserver(observer);
            // Stored on the callback's cancellables so the lifecycle observer can later be removed
            // through the callback.
            AutoCloseable closeable = () -> lifecycle.removeObserver(observer);
            ((CopyOnWriteArrayList) callback.cancellables).add(closeable);
        }
    }

    public final CallbackState getCallbackState() {
        return (CallbackState) this.callbackStack.get();
    }

    public final void registerOnBackInvokedCallbacks(final OnBackInvokedDispatcher dispatcher) {
        final BackInvokedHandler callback = new BackInvokedHandler(dispatcher, 0);
        // Both handlers wrap the same platform dispatcher and go into the same discovery object
        // that addCallback registers handlers with.
        this.getCallbackState().discovery.addInput(callback, 1);
        final BackInvokedHandler callback2 = new BackInvokedHandler(dispatcher, 1000000);
        this.getCallbackState().discovery.addInput(callback2, 0);
    }
}
