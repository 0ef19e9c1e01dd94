/*
 * Builds activity-scoped objects on demand through Supplier.get(), with the byte kind choosing
 * which one. Kind 0 reports the activity fully drawn. Kind 1 builds a FullyDrawnReporter. Kind 2
 * builds a ResultWorker registered with the back-press dispatcher's callback state. Kind 3 builds
 * a HostState from the activity's extras. Any other kind builds the OnBackPressedDispatcher
 * itself. Kinds 1 and 2 reach back into the activity's executor and dispatcher provider, so these
 * tasks chain into one another.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class InitTask implements Supplier {
    public final byte kind;
    public final ComponentActivityBase activity;

    public InitTask(ComponentActivityBase activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object get() {
        ComponentActivityBase activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.reportFullyDrawn();
                return MultiCallback.UNIT;
            case 1:
                // The reporter gets a kind-0 task as its supplier, whose get() calls
                // reportFullyDrawn on the same activity.
                return new FullyDrawnReporter(activity.mainExecutor, new InitTask(activity, (byte) 0));
            case 2:
                ResultWorker callback = new ResultWorker();
                ((OnBackPressedDispatcher) activity.dispatcherProvider.get()).getCallbackState().discovery.addInput(callback, 1);
                return callback;
            case 3:
                // Null extras are passed when the activity has no intent.
                HostState state = new HostState(activity.getApplication(), activity,
                        activity.getIntent() != null ? activity.getIntent().getExtras() : null);
                return state;
            default:
                OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(new MenuInvalidateRunnable(activity, (byte) 0));
                // Below TIRAMISU the dispatcher is returned without any lifecycle registration
                // here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Off the main looper, registration is posted to a main-looper Handler as a
                    // DispatchRunnable, so the lifecycle observer is added on the main thread
                    // rather than on this thread.
                    if (!ByteUtils.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(activity, dispatcher, (byte) 2));
                    } else {
                        activity.lifecycle.addObserver(new DispatcherRegistration(dispatcher, activity));
                    }
                }
                return dispatcher;
        }
    }
}
