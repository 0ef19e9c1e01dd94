// Stand-in for how Android reads an APK to check its signature: with pread, as for incremental files, since the JVM cannot memory-map it the Android way.
package standin;

import android.os.incremental.IncrementalManager;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = IncrementalManager.class, isInAndroidSdk = false)
public final class ShadowApkReader {
    @Implementation
    protected static boolean isIncrementalFileFd(FileDescriptor fd) {
        return true;
    }
}
