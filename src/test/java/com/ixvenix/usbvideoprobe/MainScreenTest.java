package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ShadowNativeUsb;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;

/** The main screen's jobs that need no probe run: start, device list, permissions, back, re-creation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class MainScreenTest {
    // VID:PID, two spaces, the name, two spaces, then the path in parentheses.
    private static final String BULK = "1234:5678  UVC Camera  (/dev/bus/usb/001/002)";
    private static final String ISO = "1234:5679  UVC Camera ISO  (/dev/bus/usb/001/003)";

    /** Version, USB status line, both cameras listed, profile line; camera asked once, not again on re-creation. */
    @Test
    public void startShowsVersionDevicesProfileAndAsksCameraOnce() {
        AppHarness h = new AppHarness();
        h.launch();
        assertEquals("Version 1.0", h.text("app_version"));
        String status = h.text("usb_status_text");
        // The time changes from run to run, so only its form is checked.
        assertTrue(status, status.matches("USB devices at \\d\\d:\\d\\d:\\d\\d: 2\nUSB host support: yes\n"
                + "Camera permission: not granted\nUSB permission for the selected device: not granted"));
        // Both cameras are listed, bulk first.
        assertEquals(BULK + "|" + ISO, entries(h));
        assertEquals("No startup profile", h.text("profile_text"));
        assertEquals("android.permission.CAMERA", h.pendingPermission().requestedPermissions[0]);
        h.answerPermission(false);
        // The camera was denied before re-creation. The new activity must not ask again.
        h.controller.recreate();
        h.pass(100);
        assertNull("camera asked again after re-creation", h.pendingPermission());
        assertTrue(h.text("usb_status_text"), h.text("usb_status_text").contains("Camera permission: not granted"));
    }

    /** Broadcasts, Refresh and the poll update the list; a new device gets one automatic USB request. */
    @Test
    public void deviceListFollowsAttachDetachAndRefresh() {
        AppHarness h = new AppHarness("bulk");
        h.launch();
        h.answerPermission(true);
        // With camera access, the listed device that lacks USB access is asked for once.
        assertEquals(h.bulk.device().getDeviceName(), h.pendingUsbPrompt().getDeviceName());
        h.answerUsb(false);
        // A device the user declined is not asked for again.
        assertNull("asked again for a declined device", h.pendingUsbPrompt());
        assertEquals(BULK, entries(h));
        // Attached with its broadcast, so the list updates at once.
        h.attach(h.iso, true);
        assertEquals(BULK + "|" + ISO, entries(h));
        assertTrue(h.text("usb_status_text"), h.text("usb_status_text").contains(": 2\n"));
        assertEquals("new device not asked for", h.iso.device().getDeviceName(), h.pendingUsbPrompt().getDeviceName());
        h.answerUsb(true);
        h.detach(h.bulk);
        assertEquals(ISO, entries(h));
        // After the bulk camera leaves, the ISO camera is selected, and it was granted above.
        assertTrue(h.text("usb_status_text"), h.text("usb_status_text").endsWith("USB permission for the selected device: granted"));
        // Devices that come and go without a broadcast show after Refresh, or by the poll while resumed.
        h.attach(h.bulk, false);
        h.tap("refresh_button");
        assertEquals(BULK + "|" + ISO, entries(h));
        // Declines the request for the re-listed bulk camera, so no prompt is left pending.
        h.answerUsb(false);
        // Removed without a broadcast. Only the poll can notice.
        shadowOf(h.app.getSystemService(UsbManager.class)).removeUsbDevice(h.iso.device());
        // 1100 ms must cover at least one poll. A slower poll would fail this.
        h.pass(1100);
        assertEquals(BULK, entries(h));
    }

    /** Check permissions asks for the camera; once granted, devices are asked for USB access again. */
    @Test
    public void checkPermissionsGrantedAsksUsbAgain() {
        AppHarness h = new AppHarness("bulk");
        h.launch();
        h.answerPermission(false);
        assertNull(h.pendingUsbPrompt());
        h.tap("permission_button");
        assertEquals("android.permission.CAMERA", h.pendingPermission().requestedPermissions[0]);
        h.answerPermission(true);
        assertTrue(h.text("usb_status_text"), h.text("usb_status_text").contains("Camera permission: granted"));
        assertEquals(h.bulk.device().getDeviceName(), h.pendingUsbPrompt().getDeviceName());
    }

    /** A camera denial for good leads from Check permissions to the settings dialog and the app's settings page. */
    @Test
    public void checkPermissionsDeniedForGoodOpensSettings() {
        AppHarness h = new AppHarness("bulk");
        h.launch();
        h.answerPermission(false);
        h.tap("permission_button");
        // Denied at launch and again here. The next Check permissions shows the settings dialog
        // instead of a prompt.
        h.answerPermission(false);
        h.tap("permission_button");
        assertNull("prompt shown after a denial for good", h.pendingPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button open = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Open settings", open.getText().toString());
        open.performClick();
        // Lets the settings activity start.
        h.pass(20);
        Intent settings = shadowOf(h.app).getNextStartedActivity();
        // Skips other started activities until the app settings page.
        while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(h.app).getNextStartedActivity();
        }
        assertNotNull("app settings not opened", settings);
        // The settings page is opened for this app's own package.
        assertEquals("package:com.ixvenix.usbvideoprobe", settings.getDataString());
    }

    /** Back with a report shown returns to the scan panel; with nothing running it leaves the app. */
    @Test
    public void backClosesReportThenLeaves() {
        AppHarness h = new AppHarness("bulk");
        h.launch();
        h.answerPermission(true);
        h.answerUsb(false);
        h.tap("start_button");
        h.answerUsb(false);
        assertTrue(h.view("result_panel").isShown());
        assertTrue(h.text("result_text"), h.text("result_text").contains("USB access denied."));
        // The first Back closes the report without finishing the activity.
        h.activity().onBackPressed();
        h.pass(50);
        assertFalse(h.view("result_panel").isShown());
        assertTrue(h.view("scan_panel").isShown());
        assertFalse(h.activity().isFinishing());
        h.activity().onBackPressed();
        h.pass(50);
        assertTrue("back did not leave", h.activity().isFinishing());
    }

    /** Re-creation (e.g. rotation) keeps the device the user picked and the report shown for it. */
    @Test
    public void recreationKeepsSelectedDevice() {
        AppHarness h = new AppHarness();
        h.launch();
        h.answerPermission(false);
        Spinner spinner = h.view("device_spinner");
        // Entry 1 is the ISO camera.
        spinner.setSelection(1);
        h.tap("start_button");
        // Declining the camera ends the start at once, with a report naming the selected device.
        h.answerPermission(false);
        assertTrue(h.text("result_text"), h.text("result_text").contains("Device: /dev/bus/usb/001/003"));
        h.controller.recreate();
        h.pass(100);
        assertTrue(h.text("result_text"), h.text("result_text").contains("Device: /dev/bus/usb/001/003"));
        h.tap("again_button");
        // After Detect again, the spinner still holds the device picked before re-creation.
        assertEquals(ISO, ((Spinner) h.view("device_spinner")).getSelectedItem());
    }

    // The spinner's items joined by "|", in list order.
    private static String entries(AppHarness h) {
        Spinner spinner = h.view("device_spinner");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            out.append(i == 0 ? "" : "|").append(spinner.getItemAtPosition(i));
        }
        return out.toString();
    }
}
