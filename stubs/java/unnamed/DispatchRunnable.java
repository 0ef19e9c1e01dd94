// Stand-in for androidx.activity ComponentActivity's posted registration lambda (R8-merged; only kind 2 is built).
package unnamed;

public final class DispatchRunnable implements Runnable {
    public final ComponentActivityBase activity;
    public final OnBackPressedDispatcher dispatcher;
    public final byte kind;

    public DispatchRunnable(ComponentActivityBase activity, OnBackPressedDispatcher dispatcher, byte kind) {
        this.activity = activity;
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The kind field is ignored, so every instance adds the same back-dispatcher observer.
        activity.lifecycle.addObserver(new DispatcherRegistration(dispatcher, activity));
    }
}
