// Stand-in for the system's USB permission dialog behind UsbManager.requestPermission.
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowUsbPermission extends ShadowUsbManager {
    /** The request the dialog shows, answered by answer(); null when no dialog is open. */
    public static UsbDevice pendingDevice;
    private static PendingIntent pendingIntent;
    private static ShadowUsbPermission pendingManager;

    /** As on a device: granted already answers at once, otherwise the dialog opens and waits for the user. */
    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent intent) {
        pendingDevice = device;
        pendingIntent = intent;
        pendingManager = this;
        if (hasPermission(device)) {
            answer(true);
        }
    }

    /** The user's choice: a grant is recorded for the app, then the app's PendingIntent is sent with the result. */
    public static void answer(boolean granted) {
        if (pendingDevice == null) {
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        if (granted) {
            pendingManager.grantPermission(pendingDevice, context.getPackageName());
        }
        Intent result = new Intent().putExtra(UsbManager.EXTRA_DEVICE, pendingDevice)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
        PendingIntent intent = pendingIntent;
        close();
        try {
            intent.send(context, 0, result);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }

    @Resetter
    public static void resetAll() {
        ShadowUsbManager.reset();
        close();
    }

    private static void close() {
        pendingDevice = null;
        pendingIntent = null;
        pendingManager = null;
    }
}
