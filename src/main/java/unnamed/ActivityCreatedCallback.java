/*
 * Passes each newly created activity to ActivityHooks.handleCreated, null-checking it first
 * through getClass; the bundle is ignored.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityCreatedCallback extends ActivityCallbacksAdapter {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activity.getClass();
        int flags = LifecycleFlags.value;
        ActivityHooks.handleCreated(activity);
    }
}
