// Stand-in for androidx.activity ComponentActivity with the AppCompatActivity parts MainActivity uses (R8-renamed).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Base of MainActivity: lifecycle, saved state, view-model store, activity results and back
 * dispatch. The lifecycle events come from ActivityHooks, registered at the end of onCreate.
 */
public abstract class ComponentActivityBase extends Activity implements LifecycleOwner, MenuOwner {
    public static final String ACTIVITY_RESULT_TAG = "androidx:activity-result";

    public final androidx.lifecycle.LifecycleRegistry lifecycle = new androidx.lifecycle.LifecycleRegistry(this);
    public final SavedStateController savedStateController = new SavedStateController();
    public final Executor mainExecutor = new HandlerExecutor(new Handler(Looper.getMainLooper()));
    // The OnBackPressedDispatcher, the back input registered with it and the default model factory.
    public final LazyValue dispatcherProvider = new LazyValue(new InitTask(this, (byte) 4));
    public final LazyValue backInput = new LazyValue(new InitTask(this, (byte) 2));
    public final LazyValue defaultFactory = new LazyValue(new InitTask(this, (byte) 3));
    public final LazyValue fullyDrawnReporter = new LazyValue(new InitTask(this, (byte) 1));
    public final ResultRegistry resultRegistry = new ActivityResultRegistry();
    public final ArrayList<DelegateContextListener> contextListeners = new ArrayList<>();
    public Context availableContext;
    public int nextLocalRequestCode;
    public Map viewModelStore;
    public ActivityDelegate delegate;

    public ComponentActivityBase() {
        savedStateController.registry.registerSavedStateProvider(ACTIVITY_RESULT_TAG, resultRegistry);
    }

    @Override
    public final androidx.lifecycle.LifecycleRegistry getLifecycle() {
        return lifecycle;
    }

    /**
     * Runs the listener once the activity's context is available, at once if it already is.
     */
    public final void addContextListener(DelegateContextListener listener) {
        if (availableContext != null) {
            listener.onContextAvailable(availableContext);
        }
        contextListeners.add(listener);
    }

    public final ActivityResultLauncherBase registerForResult(ResultCallback callback, ResultContract contract) {
        return resultRegistry.register("activity_rq#" + nextLocalRequestCode++, this, contract, callback);
    }

    /**
     * The models of this activity, kept across re-creation through the non-configuration instance.
     */
    public final Map getViewModelStore() {
        if (getApplication() == null) {
            throw new IllegalStateException("Your activity is not yet attached to the Application instance. You can't request ViewModel before onCreate call.");
        }
        if (viewModelStore == null) {
            Object retained = getLastNonConfigurationInstance();
            viewModelStore = retained instanceof Map ? (Map) retained : new LinkedHashMap();
        }
        return viewModelStore;
    }

    /**
     * The AppCompat delegate of this activity, made on first use.
     */
    public Object getDelegate() {
        if (delegate == null) {
            delegate = new ActivityDelegate(this);
        }
        return delegate;
    }

    /**
     * The platform back behaviour, used when no back callback is enabled.
     */
    public void superOnBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            if (!"Can not perform this action after onSaveInstanceState".equals(e.getMessage())) {
                throw e;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        savedStateController.performRestore(savedInstanceState);
        resultRegistry.restoreState(savedStateController.registry.consumeRestoredStateForKey(ACTIVITY_RESULT_TAG));
        availableContext = this;
        for (DelegateContextListener listener : new ArrayList<>(contextListeners)) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
        ActivityHooks.handleCreated(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The lifecycle state is left as it is here, while androidx's ComponentActivity moves its
        // lifecycle to CREATED before saving.
        super.onSaveInstanceState(outState);
        savedStateController.performSave(outState);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The model map itself is retained here, while androidx's ComponentActivity wraps its
        // view-model store and any custom object in a NonConfigurationInstances holder.
        Object store = viewModelStore;
        if (store == null) {
            store = getLastNonConfigurationInstance();
        }
        return store;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        availableContext = null;
        if (delegate != null) {
            CompatDelegate.removeDelegate(delegate);
        }
        // Models outlive a configuration change; otherwise they are cleared with the activity.
        if (!isChangingConfigurations() && viewModelStore != null) {
            for (Object model : new ArrayList<>(viewModelStore.values())) {
                ((AbstractStore) model).clear();
            }
            viewModelStore.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!resultRegistry.dispatch(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent()
                .putExtra(ResultContract.EXTRA_PERMISSIONS, permissions)
                .putExtra(ResultContract.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        if (!resultRegistry.dispatch(requestCode, Activity.RESULT_OK, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        ((BaseWorker) backInput.get()).onBack();
    }

    /**
     * Launches for the registry: a synchronous result is posted back, a permission request goes
     * to requestPermissions, any other intent to startActivityForResult.
     */
    private final class ActivityResultRegistry extends ResultRegistry {
        @Override
        public void onLaunch(int requestCode, ResultContract contract, Object input) {
            ComponentActivityBase activity = ComponentActivityBase.this;
            ValueHolder synchronous = contract.getSynchronousResult(activity, input);
            if (synchronous != null) {
                new Handler(Looper.getMainLooper()).post(new ActivityResultDispatch(this, requestCode, synchronous, (byte) 0));
                return;
            }
            Intent intent = contract.createIntent(activity, input);
            if (intent.getExtras() != null && intent.getExtras().getClassLoader() == null) {
                intent.setExtrasClassLoader(activity.getClassLoader());
            }
            // Only a permission request is treated apart here: androidx's registry also starts an
            // intent-sender request with startIntentSenderForResult and passes an activity-options
            // extra. In this stub every other intent goes to startActivityForResult with no
            // options.
            if (ResultContract.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                String[] permissions = intent.getStringArrayExtra(ResultContract.EXTRA_PERMISSIONS);
                activity.requestPermissions(permissions != null ? permissions : new String[0], requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
