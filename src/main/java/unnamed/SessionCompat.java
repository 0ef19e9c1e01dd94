package unnamed;

import android.content.pm.PackageInstaller;

/**
 * Installer session settings of API 31 and later.
 */
public final class SessionCompat {

    /** The app updates itself, so Android may skip the confirmation where it allows that. */
    public static void configureSession(PackageInstaller.SessionParams params) {
        // Calls an API 31 method; callers must check the SDK level first.
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
    }
}
