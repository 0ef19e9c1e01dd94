package unnamed;

import android.content.DialogInterface;

import com.ixvenix.usbvideoprobe.MainActivity;

/**
 * Back or an outside tap on an update dialog: 0 the install-permission dialog (as "Later"),
 * 1 the update dialog (as "Skip for now").
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;
    public final byte kind;

    public CancelListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        UpdateViewModel updates = activity.updates;
        switch (kind) {
            case 0:
                activity.permissionRequestPending = false;
                updates.showInstallPrompt();
                return;
            default:
                // Flags 43 keep every field but prompt, which becomes false.
                UpdateState state = (UpdateState) updates.state.d();
                if (state != null) {
                    updates.state.h(UpdateState.copy(state, state.message, state.file, state.installRequested, 43));
                }
                return;
        }
    }
}
