// Stand-in for androidx.profileinstaller ProfileInstallReceiver (not declared in the manifest).
package androidx.profileinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ProfileInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The app never declares this receiver, so no broadcast reaches it.
    }
}
