// Stand-in for androidx.appcompat AppCompatActivity's OnContextAvailableListener lambda (R8-renamed).
package unnamed;

import android.content.Context;

/**
 * Creates the activity's delegate and hands it the state saved under "androidx:appcompat".
 */
public final class DelegateContextListener {
    public final ComponentActivityBase activity;

    public DelegateContextListener(ComponentActivityBase activity) {
        this.activity = activity;
    }

    public final void onContextAvailable(Context context) {
        // AppCompatActivity calls installViewFactory on the delegate before onCreate; this stub
        // does not.
        ActivityDelegate delegate = (ActivityDelegate) activity.getDelegate();
        delegate.onCreate(activity.savedStateController.registry.consumeRestoredStateForKey("androidx:appcompat"));
    }
}
