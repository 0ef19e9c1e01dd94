package unnamed;

import android.content.DialogInterface;

import com.ixvenix.usbvideoprobe.MainActivity;

/**
 * Dialog close handlers: 0 the log dialog (its log observer is removed), 1 the update dialog (it
 * may be opened again).
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final byte kind;

    public DismissListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                // Stops the closed log dialog from receiving further log text.
                ProbeLogger.publicLog.removeObserver((LogTextConsumer) target);
                return;
            // Every kind except 0 is handled as the update dialog; clearing the reference lets it
            // be opened again.
            default:
                ((MainActivity) target).updateDialog = null;
                return;
        }
    }
}
