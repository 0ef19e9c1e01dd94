// Stand-in for androidx.savedstate SavedStateRegistry (R8-renamed).
package unnamed;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Providers registered by key each contribute one sub-bundle to the saved state; restored
 * sub-bundles are handed out once through consumeRestoredStateForKey.
 */
public final class StateRegistry {
    public static final String SAVED_COMPONENTS_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";
    public static final String HANDLES_PROVIDER_KEY = "androidx.lifecycle.internal.SavedStateHandlesProvider";

    public final LinkedHashMap<String, StateProvider> providers = new LinkedHashMap<>();
    public Bundle restoredState;
    public boolean restored;
    public StateRestorer recreator;

    public final void registerSavedStateProvider(String key, StateProvider provider) {
        if (providers.containsKey(key)) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
        providers.put(key, provider);
    }

    public final Bundle consumeRestoredStateForKey(String key) {
        if (!restored) {
            throw new IllegalStateException("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
        }
        if (restoredState == null) {
            return null;
        }
        Bundle state = restoredState.getBundle(key);
        restoredState.remove(key);
        if (restoredState.isEmpty()) {
            restoredState = null;
        }
        return state;
    }

    /**
     * The provider of the saved-state handles, if one is registered.
     */
    public final StateProvider getProvider() {
        return providers.get(HANDLES_PROVIDER_KEY);
    }

    /**
     * Asks for the saved-state handle controllers to be re-created with the next instance.
     */
    public final void scheduleRecreation() {
        // androidx first checks that saving state is still allowed and throws if not; this stub
        // does not.
        if (recreator == null) {
            recreator = new StateRestorer(this);
        }
        ((java.util.LinkedHashSet) recreator.target).add("androidx.lifecycle.LegacySavedStateHandleController$OnRecreation");
    }

    public final void performRestore(Bundle savedState) {
        // Unlike androidx, there is no check that the registry was attached first.
        if (restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        restoredState = savedState != null ? savedState.getBundle(SAVED_COMPONENTS_KEY) : null;
        restored = true;
    }

    /**
     * Writes the unconsumed restored state and every provider's state under one key of out.
     */
    public final void performSave(Bundle out) {
        Bundle components = new Bundle();
        if (restoredState != null) {
            components.putAll(restoredState);
        }
        for (Map.Entry<String, StateProvider> entry : providers.entrySet()) {
            components.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        if (!components.isEmpty()) {
            out.putBundle(SAVED_COMPONENTS_KEY, components);
        }
    }
}
