// Stand-in for Android's package installer and its screens: the install confirmation and the "Install unknown apps" setting.
package standin;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

/**
 * A committed session is checked as Android checks an update (package, signers, version), then the user is asked to
 * confirm (STATUS_PENDING_USER_ACTION with the confirmation intent). The start answers the screens with grant/deny.
 * Needs the shadows ShadowInstallerSession, ShadowApkReader and ShadowApkSigningInfo.
 */
public final class Installer {
    private static Intent screen;
    private static int session = -1;
    private static IntentSender receiver;
    private static PackageInfo archive;

    private Installer() {
    }

    static synchronized void reset() {
        screen = null;
        session = -1;
        receiver = null;
        archive = null;
    }

    static synchronized void committed(int id, File apk, IntentSender statusReceiver) {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo parsed = apk == null ? null : pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNING_CERTIFICATES);
        PackageInfo installed;
        try {
            installed = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent status;
        if (parsed == null) {
            status = status(id, PackageInstaller.STATUS_FAILURE_INVALID, "INSTALL_PARSE_FAILED_NOT_APK: Failed to parse " + apk);
        } else if (!parsed.packageName.equals(installed.packageName)
                || !Arrays.equals(parsed.signingInfo.getApkContentsSigners(), installed.signingInfo.getApkContentsSigners())) {
            status = status(id, PackageInstaller.STATUS_FAILURE_CONFLICT,
                    "INSTALL_FAILED_UPDATE_INCOMPATIBLE: Existing package signatures do not match newer version");
        } else if (parsed.getLongVersionCode() < installed.getLongVersionCode()) {
            status = status(id, PackageInstaller.STATUS_FAILURE_INCOMPATIBLE, "INSTALL_FAILED_VERSION_DOWNGRADE");
        } else {
            session = id;
            receiver = statusReceiver;
            archive = parsed;
            send(statusReceiver, status(id, PackageInstaller.STATUS_PENDING_USER_ACTION, null).putExtra(Intent.EXTRA_INTENT,
                    new Intent(PackageInstaller.ACTION_CONFIRM_INSTALL).putExtra(PackageInstaller.EXTRA_SESSION_ID, id)));
            return;
        }
        send(statusReceiver, status);
        pm.getPackageInstaller().abandonSession(id);
    }

    /** Notes a system screen the app has just started; true while one is open and waits for grant/deny. */
    public static synchronized boolean showing(Context app) {
        Intent next = shadowOf((Application) app).peekNextStartedActivity();
        if (screen == null && next != null && (PackageInstaller.ACTION_CONFIRM_INSTALL.equals(next.getAction())
                || Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.getAction()))) {
            screen = next;
        }
        return screen != null;
    }

    public static synchronized String prompt() {
        return screen.getAction().equals(PackageInstaller.ACTION_CONFIRM_INSTALL)
                ? "Package installer: do you want to update USB Video Probe to " + archive.versionName + "? (grant/deny)"
                : "Settings, Install unknown apps: allow from this source for USB Video Probe? (grant/deny)";
    }

    /** Closes the open confirmation without an answer (the session stays); true if one was open. */
    public static synchronized boolean leave() {
        boolean open = screen != null && screen.getAction().equals(PackageInstaller.ACTION_CONFIRM_INSTALL);
        screen = open ? null : screen;
        return open;
    }

    /** The user's answer on the open screen; the app gets the result before it resumes. */
    public static synchronized void answer(Activity activity, boolean granted) {
        Intent shown = screen;
        screen = null;
        PackageManager pm = activity.getPackageManager();
        if (shown.getAction().equals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)) {
            shadowOf(pm).setCanRequestPackageInstalls(granted);
            shadowOf(activity).receiveResult(shown, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            return;
        }
        int id = shown.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
        if (id != session || pm.getPackageInstaller().getSessionInfo(id) == null) {
            return;
        }
        if (granted) {
            PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName());
            // When the user grants, this stub changes only the recorded version code and name and
            // installs none of the APK's contents. The real installer replaces the package.
            installed.setLongVersionCode(archive.getLongVersionCode());
            installed.versionName = archive.versionName;
        }
        session = -1;
        pm.getPackageInstaller().abandonSession(id);
        send(receiver, granted ? status(id, PackageInstaller.STATUS_SUCCESS, null)
                : status(id, PackageInstaller.STATUS_FAILURE_ABORTED, "INSTALL_FAILED_ABORTED: User rejected permissions"));
        shadowMainLooper().idle();
    }

    private static Intent status(int id, int status, String message) {
        Intent intent = new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, id).putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, RuntimeEnvironment.getApplication().getPackageName());
        return message == null ? intent : intent.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message);
    }

    /** Delivered on the main thread, as the system's status broadcast is. */
    private static void send(IntentSender target, Intent fillIn) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                target.sendIntent(RuntimeEnvironment.getApplication(), 0, fillIn, null, null);
            } catch (IntentSender.SendIntentException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
