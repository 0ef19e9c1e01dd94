// Stand-in for androidx.activity OnBackPressedDispatcher's addCallback lifecycle observer.
package androidx.activity;

import androidx.lifecycle.LifecycleRegistry;

import unnamed.CallbackHandler;
import unnamed.EventCallback;
import unnamed.LifecycleEvent;
import unnamed.LifecycleOwner;
import unnamed.OnBackPressedDispatcher;

/**
 * Enables the handler between ON_START and ON_STOP and removes it at ON_DESTROY.
 */
public final class OnBackPressedDispatcher$addCallback$observer$1 implements EventCallback {
    public final CallbackHandler handler;
    public final OnBackPressedDispatcher dispatcher;
    public final LifecycleRegistry lifecycle;

    public OnBackPressedDispatcher$addCallback$observer$1(CallbackHandler handler, OnBackPressedDispatcher dispatcher, LifecycleRegistry lifecycle) {
        this.handler = handler;
        this.dispatcher = dispatcher;
        this.lifecycle = lifecycle;
    }

    @Override
    public final void onEvent(LifecycleOwner owner, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_START) {
            handler.updateEnabled(true);
        } else if (event == LifecycleEvent.ON_STOP) {
            handler.updateEnabled(false);
        } else if (event == LifecycleEvent.ON_DESTROY) {
            handler.remove();
            lifecycle.removeObserver(this);
        }
    }
}
