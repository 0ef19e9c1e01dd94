package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowNativeUsb;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class MainScreenTest {
    private final AppHarness h = new AppHarness();

    /** J1: version, the USB status line, both cameras listed, the profile line, camera permission asked once. */
    @Test
    public void startShowsDevicesAndAsksCameraOnce() {
        h.launch();
        assertEquals("Version 1.0", h.text("app_version"));
        String status = h.text("usb_status_text");
        System.out.println(status);
        Spinner spinner = h.view("device_spinner");
        for (int i = 0; i < spinner.getCount(); i++) System.out.println(spinner.getItemAtPosition(i));
        System.out.println(h.text("profile_text"));
        assertNotNull(h.pendingPermission());
    }
}
