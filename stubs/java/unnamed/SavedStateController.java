// Stand-in for androidx.savedstate SavedStateRegistryController (R8-renamed).
package unnamed;

import android.os.Bundle;

public final class SavedStateController {
    public final StateRegistry registry = new StateRegistry();

    /**
     * Restores with no lifecycle check, unlike the androidx controller, which throws once its
     * owner is STARTED.
     */
    public final void performRestore(Bundle savedState) {
        registry.performRestore(savedState);
    }

    public final void performSave(Bundle out) {
        registry.performSave(out);
    }
}
