/*
 * Relays a back-invoked callback to the stored target, and the kind byte given at construction
 * chooses which type the target is cast to and which method is called.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackInvokedAdapter implements OnBackInvokedCallback {
    public final byte kind;
    public final Object target;

    public BackInvokedAdapter(Object value, byte kind) {
        this.kind = kind;
        this.target = value;
    }

    public final void onBackInvoked() {
        switch (this.kind) {
            case 0:
                ((BackPressDelegate) target).onBackPressed();
                return;
            case 1:
                ((BaseWorker) target).onBack();
                return;
            // Any kind other than 0 or 1 ends here, so the target must then be a
            // ToolbarCollapseTask or the cast throws.
            default:
                ((ToolbarCollapseTask) target).run();
                return;
        }
    }
}
