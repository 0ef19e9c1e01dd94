// Stand-in for androidx.activity.result ActivityResultRegistry (R8-renamed).
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Maps launch keys to request codes and delivers each result to the callback registered for its
 * key. A callback is live only while its owner is started; results that arrive meanwhile wait in
 * pendingResults. Its state is saved, so a result that arrives after re-creation is kept.
 */
public abstract class ResultRegistry implements StateProvider {
    private static final String KEY_REGISTERED_RCS = "KEY_COMPONENT_ACTIVITY_REGISTERED_RCS";
    private static final String KEY_REGISTERED_KEYS = "KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS";
    private static final String KEY_LAUNCHED_KEYS = "KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS";
    private static final String KEY_PENDING_RESULTS = "KEY_COMPONENT_ACTIVITY_PENDING_RESULT";
    private static final int INITIAL_REQUEST_CODE = 0x10000;

    public final HashMap requestCodeToKey = new HashMap();
    public final HashMap keyToRequestCode = new HashMap();
    public final HashMap containers = new HashMap();
    public final HashMap launchers = new HashMap();
    public final HashMap storedResults = new HashMap();
    public final Bundle pendingResults = new Bundle();
    public final ArrayList pendingKeys = new ArrayList();
    private final Random random = new Random();

    public abstract void onLaunch(int requestCode, ResultContract contract, Object input);

    /**
     * Delivers a result for requestCode; false when the code belongs to no key of this registry.
     */
    public final boolean dispatch(int requestCode, int resultCode, Intent data) {
        String key = (String) requestCodeToKey.get(requestCode);
        if (key == null) {
            return false;
        }
        ActivityResultCallbackHolder holder = (ActivityResultCallbackHolder) launchers.get(key);
        if (holder != null && holder.callback != null && pendingKeys.contains(key)) {
            pendingKeys.remove(key);
            holder.callback.accept(holder.contract.parseResult(resultCode, data));
        } else {
            storedResults.remove(key);
            pendingResults.putParcelable(key, new IntentResult(data, resultCode));
        }
        return true;
    }

    /**
     * Registers before owner is started; the callback receives results between ON_START and
     * ON_STOP and is unregistered at ON_DESTROY.
     */
    public final ActivityResultLauncherBase register(String key, LifecycleOwner owner, ResultContract contract, ResultCallback callback) {
        androidx.lifecycle.LifecycleRegistry lifecycle = owner.getLifecycle();
        if (lifecycle.state.isAtLeast(LifecycleState.STARTED)) {
            throw new IllegalStateException("LifecycleOwner " + owner + " is attempting to register while current state is " + lifecycle.state + ". LifecycleOwners must call register before they are STARTED.");
        }
        registerKey(key);
        LifecycleObserverHolder container = (LifecycleObserverHolder) containers.get(key);
        if (container == null) {
            container = new LifecycleObserverHolder(lifecycle);
            containers.put(key, container);
        }
        KeyObserver observer = new KeyObserver(key, callback, contract);
        container.observer.addObserver(observer);
        container.pendingList.add(observer);
        return new ActivityResultLauncherBase(this, key, contract);
    }

    public final void unregister(String key) {
        if (!pendingKeys.contains(key)) {
            Object requestCode = keyToRequestCode.remove(key);
            if (requestCode != null) {
                requestCodeToKey.remove(requestCode);
            }
        }
        launchers.remove(key);
        if (storedResults.containsKey(key)) {
            Log.w("ActivityResultRegistry", "Dropping pending result for request " + key + ": " + storedResults.get(key));
            storedResults.remove(key);
        }
        if (pendingResults.containsKey(key)) {
            Log.w("ActivityResultRegistry", "Dropping pending result for request " + key + ": " + pendingResults.getParcelable(key));
            pendingResults.remove(key);
        }
        LifecycleObserverHolder container = (LifecycleObserverHolder) containers.remove(key);
        if (container != null) {
            for (Object observer : container.pendingList) {
                container.observer.removeObserver((BaseCallback) observer);
            }
            container.pendingList.clear();
        }
    }

    @Override
    public final Bundle saveState() {
        Bundle state = new Bundle();
        ArrayList<Integer> codes = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        for (Object entry : keyToRequestCode.keySet()) {
            keys.add((String) entry);
            codes.add((Integer) keyToRequestCode.get(entry));
        }
        state.putIntegerArrayList(KEY_REGISTERED_RCS, codes);
        state.putStringArrayList(KEY_REGISTERED_KEYS, keys);
        state.putStringArrayList(KEY_LAUNCHED_KEYS, new ArrayList<String>(pendingKeys));
        state.putBundle(KEY_PENDING_RESULTS, new Bundle(pendingResults));
        return state;
    }

    /**
     * Takes back the request codes, launched keys and waiting results of the previous instance;
     * a key registered again before this keeps its earlier request code.
     */
    public final void restoreState(Bundle state) {
        if (state == null) {
            return;
        }
        ArrayList<Integer> codes = state.getIntegerArrayList(KEY_REGISTERED_RCS);
        ArrayList<String> keys = state.getStringArrayList(KEY_REGISTERED_KEYS);
        if (codes == null || keys == null) {
            return;
        }
        ArrayList<String> launched = state.getStringArrayList(KEY_LAUNCHED_KEYS);
        if (launched != null) {
            pendingKeys.addAll(launched);
        }
        Bundle results = state.getBundle(KEY_PENDING_RESULTS);
        if (results != null) {
            pendingResults.putAll(results);
        }
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (keyToRequestCode.containsKey(key)) {
                Object newCode = keyToRequestCode.remove(key);
                if (!pendingResults.containsKey(key)) {
                    requestCodeToKey.remove(newCode);
                }
            }
            bind(codes.get(i), key);
        }
    }

    private void registerKey(String key) {
        if (keyToRequestCode.get(key) != null) {
            return;
        }
        int requestCode;
        do {
            requestCode = random.nextInt(Integer.MAX_VALUE - INITIAL_REQUEST_CODE + 1) + INITIAL_REQUEST_CODE;
        } while (requestCodeToKey.containsKey(requestCode));
        bind(requestCode, key);
    }

    private void bind(int requestCode, String key) {
        requestCodeToKey.put(requestCode, key);
        keyToRequestCode.put(key, requestCode);
    }

    private final class KeyObserver implements EventCallback {
        final String key;
        final ResultCallback callback;
        final ResultContract contract;

        KeyObserver(String key, ResultCallback callback, ResultContract contract) {
            this.key = key;
            this.callback = callback;
            this.contract = contract;
        }

        @Override
        public void onEvent(LifecycleOwner owner, LifecycleEvent event) {
            if (event == LifecycleEvent.ON_START) {
                launchers.put(key, new ActivityResultCallbackHolder(callback, contract));
                if (storedResults.containsKey(key)) {
                    callback.accept(storedResults.remove(key));
                }
                IntentResult pending = (IntentResult) pendingResults.getParcelable(key);
                if (pending != null) {
                    pendingResults.remove(key);
                    pendingKeys.remove(key);
                    callback.accept(contract.parseResult(pending.resultCode, pending.data));
                }
            } else if (event == LifecycleEvent.ON_STOP) {
                launchers.remove(key);
            } else if (event == LifecycleEvent.ON_DESTROY) {
                unregister(key);
            }
        }
    }
}
