package unnamed;

import android.content.pm.PackageInstaller;

/**
 * Installer session settings of API 33 and later.
 */
public final class SessionCompatApi33 {

    /** The APK was downloaded by the app. */
    public static void configureSession(PackageInstaller.SessionParams params) {
        // Calls an API 33 method; check the SDK level first.
        params.setPackageSource(PackageInstaller.PACKAGE_SOURCE_DOWNLOADED_FILE);
    }
}
