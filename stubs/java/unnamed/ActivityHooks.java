// Stand-in for androidx.lifecycle ReportFragment.injectIfNeededIn (R8-moved).
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/**
 * Feeds an activity's lifecycle callbacks into its lifecycle: on API 29+ the upward events after
 * the activity's own callback and the downward ones before it.
 */
public final class ActivityHooks {
    /**
     * The library also adds a reporting fragment to the activity on every API level, and below API
     * 29 that fragment sends the events. This stub adds no fragment and on older platforms filters
     * the application-wide callbacks instead.
     */
    public static void handleCreated(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(new LifecycleCallbacks(null));
        } else {
            // Older platforms have no per-activity callbacks: the application-wide ones are
            // filtered to this activity, and ON_CREATE is sent at once.
            activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleCallbacks(activity));
            dispatch(activity, LifecycleEvent.ON_CREATE);
        }
    }

    static void dispatch(Activity activity, LifecycleEvent event) {
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().handleLifecycleEvent(event);
        }
    }

    static final class LifecycleCallbacks extends ActivityCallbacksAdapter {
        // Set only when registered application-wide.
        final Activity legacy;

        LifecycleCallbacks(Activity legacy) {
            this.legacy = legacy;
        }

        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            dispatch(activity, LifecycleEvent.ON_CREATE);
        }

        @Override
        public void onActivityPostStarted(Activity activity) {
            dispatch(activity, LifecycleEvent.ON_START);
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
            dispatch(activity, LifecycleEvent.ON_RESUME);
        }

        @Override
        public void onActivityPrePaused(Activity activity) {
            dispatch(activity, LifecycleEvent.ON_PAUSE);
        }

        @Override
        public void onActivityPreStopped(Activity activity) {
            dispatch(activity, LifecycleEvent.ON_STOP);
        }

        @Override
        public void onActivityPreDestroyed(Activity activity) {
            dispatch(activity, LifecycleEvent.ON_DESTROY);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == legacy) {
                dispatch(activity, LifecycleEvent.ON_START);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == legacy) {
                dispatch(activity, LifecycleEvent.ON_RESUME);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == legacy) {
                dispatch(activity, LifecycleEvent.ON_PAUSE);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == legacy) {
                dispatch(activity, LifecycleEvent.ON_STOP);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == legacy) {
                dispatch(activity, LifecycleEvent.ON_DESTROY);
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }
}
