package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixvenix.usbvideoprobe.MainActivity;

/**
 * The buttons of the screen's dialogs, by kind: 0 "Open settings" and 1 "Later" (install
 * permission), 2 "Open settings" (camera permission), 3 "Retry update" (installation pending),
 * 4 "Update now", 5 "Download APK only" and 6 "Skip for now" (update available).
 */
public final class ActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final byte kind;

    public ActionListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        UpdateViewModel updates = activity.updates;
        switch (kind) {
            case 0:
                // permissionRequestPending stays set until the settings screen returns
                // (ActivityCallback 0).
                ProbeLogger.write("UPDATE", "Opening the install permission settings", null);
                // The screen is opened for this app's package only. Its result comes back through
                // settingsLauncher, not through this listener.
                activity.settingsLauncher.launch(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())));
                return;
            case 1:
                // Declining clears the flag at once, because no settings result will come back to
                // clear it.
                activity.permissionRequestPending = false;
                updates.showInstallPrompt();
                return;
            case 2:
                // Nothing waits for a result: the next resume and poll see the new permission.
                ProbeLogger.write("PERMISSION", "Opening app permission settings", null);
                activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.getPackageName(), null)));
                return;
            case 3:
                retryUpdate(activity, updates);
                return;
            case 4:
                updates.downloadUpdate(true);
                return;
            case 5:
                updates.downloadUpdate(false);
                return;
            // Kind 6 and every other unlisted kind end up here.
            default:
                // Flags 43 keep every field but prompt, so the dialog is not offered again by
                // itself; the Updates button reopens it.
                UpdateState state = (UpdateState) updates.state.getValue();
                if (state != null) {
                    updates.state.setValue(UpdateState.copy(state, state.message, state.file, state.installRequested, 43));
                }
                return;
        }
    }

    /**
     * Forgets the stale installer session, as a failed installation does, then offers the known
     * release again or checks for one.
     */
    private static void retryUpdate(MainActivity activity, UpdateViewModel updates) {
        SharedPreferences prefs = activity.getSharedPreferences("update_install", Context.MODE_PRIVATE);
        int session = prefs.getInt("session", -1);
        // -1 means that no session is stored. Only ids from 0 upwards are abandoned.
        if (session >= 0) {
            try {
                activity.getPackageManager().getPackageInstaller().abandonSession(session);
            } catch (RuntimeException e) {
                // The session may already be gone; it is forgotten either way.
                ProbeLogger.write("UPDATE", "Unable to abandon installer session " + session, e);
            }
        }
        // The whole stored install record is cleared, even when abandoning failed.
        prefs.edit().remove("session").remove("token").remove("target").remove("restart").apply();
        // Null makes ActivityCallback 9 ignore the change, so a confirmation from the old session
        // is never launched.
        UpdateInstaller.pendingConfirmation.setValue(null);
        ProbeLogger.write("UPDATE", "Retrying update; previous installer session " + session + " discarded", null);
        UpdateState state = (UpdateState) updates.state.getValue();
        // A release that is already known is offered again without a new check.
        if (state != null && state.release != null) {
            activity.showUpdateDialog();
        } else {
            updates.checkForUpdates();
        }
    }
}
