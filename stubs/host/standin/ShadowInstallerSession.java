// Stand-in for Android's PackageInstaller.Session: keeps the APK the app writes and hands the commit to the stand-in installer.
package standin;

import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's own session drops the written bytes and reports success at once, without the session's extras. */
@Implements(PackageInstaller.Session.class)
public class ShadowInstallerSession extends ShadowPackageInstaller.ShadowSession {
    private File apk;

    @Implementation
    @Override
    protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
        apk = File.createTempFile("session-", "-" + name);
        apk.deleteOnExit();
        return new FileOutputStream(apk);
    }

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        Installer.committed(ReflectionHelpers.getField(this, "sessionId"), apk, statusReceiver);
    }
}
