// Stand-in for androidx.lifecycle SavedStateHandlesProvider (R8-renamed).
package unnamed;

import android.os.Bundle;

public final class HandlesProvider implements StateProvider {
    public final StateRegistry registry;
    public Bundle restoredState;
    private boolean restored;

    public HandlesProvider(StateRegistry registry) {
        this.registry = registry;
    }

    /** Takes this provider's restored bundle from the registry, once. */
    public void restore() {
        if (!restored) {
            Bundle consumed = registry.consumeRestoredStateForKey(StateRegistry.HANDLES_PROVIDER_KEY);
            Bundle merged = new Bundle();
            if (restoredState != null) {
                merged.putAll(restoredState);
            }
            if (consumed != null) {
                merged.putAll(consumed);
            }
            restoredState = merged;
            restored = true;
        }
    }

    /**
     * Copies just the restored bundle; androidx also adds every live handle's state and resets
     * restored.
     */
    @Override
    public Bundle saveState() {
        Bundle out = new Bundle();
        if (restoredState != null) {
            out.putAll(restoredState);
        }
        return out;
    }
}
