// Stand-in for androidx.activity ComponentActivity's back-dispatcher lifecycle observer (R8-renamed).
package unnamed;

/**
 * At ON_CREATE hands the activity's platform back dispatcher to the OnBackPressedDispatcher.
 */
public final class DispatcherRegistration implements EventCallback {
    public final OnBackPressedDispatcher dispatcher;
    public final ComponentActivityBase activity;

    public DispatcherRegistration(OnBackPressedDispatcher dispatcher, ComponentActivityBase activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public final void onEvent(LifecycleOwner owner, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_CREATE) {
            dispatcher.registerOnBackInvokedCallbacks(activity.getOnBackInvokedDispatcher());
        }
    }
}
