// Stand-in for androidx.profileinstaller ProfileVerifier.writeProfileVerification (R8-renamed).
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ProfileCompletion {
    private ProfileCompletion() {
    }

    /** Records whether this start wrote the baseline profile, in the cache dir as the library does. */
    public static void complete(Context context, boolean profileWritten) {
        File record = new File(context.getCacheDir(), "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
        try (FileOutputStream out = new FileOutputStream(record)) {
            // One flag byte; the library records more.
            out.write(profileWritten ? 1 : 0);
        } catch (IOException e) {
            android.util.Log.d("ProfileInstaller", "Could not record profile verification", e);
        }
    }
}
