/*
 * Tests the update flow against StandInServers and the Installer helpers: the update offer made
 * when the app starts, then a download that ends in an install, or one that is refused for a
 * SHA-256 mismatch. Each test chooses what the update server serves through the static
 * StandInServers.update before launching, then calls offered(), which launches, grants the camera
 * and waits for the "Update available" dialog. shown() and collect() gather a dialog's text so the
 * offer can be checked.
 */
package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Installer;
import standin.ShadowApkReader;
import standin.ShadowApkSigningInfo;
import standin.ShadowInstallerSession;
import standin.ShadowNativeUsb;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;
import standin.StandInServers;

/** The update jobs against the stand-in update server and installer: offered and installed, a refused download. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class, ShadowInstallerSession.class,
        ShadowApkReader.class, ShadowApkSigningInfo.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class UpdateTest {
    // The rule runs the servers around each test, so the static server settings below apply only
    // to the test that sets them.
    @Rule
    public final TestRule servers = StandInServers.running();
    // No camera: after the camera permission the start asks for nothing more ahead of the update.
    private final AppHarness h = new AppHarness("none");

    /** The start's check offers the update; Update now downloads, installs through the installer, and the app says so. */
    @Test
    public void updateOfferedAndInstalled() throws Exception {
        // Must be set before offered() launches the app, since the app's start triggers the check.
        StandInServers.update = StandInServers.Update.NEWER;
        // Lets the app ask to install packages, so the install path can be reached.
        shadowOf(h.app.getPackageManager()).setCanRequestPackageInstalls(true);
        AlertDialog dialog = offered();
        String message = shown(dialog);
        assertTrue(message, message.contains("Version 1.0.2 (") && message.contains("Installed: 1.0.\n"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the activity window focus again after the dialog's button has been clicked.
        h.controller.windowFocusChanged(true);
        h.waitUntil("the notification prompt", 20000, () -> h.pendingPermission() != null);
        assertEquals("android.permission.POST_NOTIFICATIONS", h.pendingPermission().requestedPermissions[0]);
        h.answerPermission(true);
        h.waitUntil("the installer's confirmation", 20000, () -> Installer.showing(h.app));
        // The installer's answer is given while the activity is paused, then the activity resumes
        // and the result is checked.
        h.controller.pause();
        Installer.answer(h.activity(), true);
        h.controller.resume();
        h.pass(20);
        // Version code 2 after the install, against 1 before, as corruptDownloadIsRefused checks.
        assertEquals(2, h.app.getPackageManager().getPackageInfo(h.app.getPackageName(), 0).getLongVersionCode());
        assertEquals("Updated to 1.0.2.", ShadowToast.getTextOfLatestToast());
        assertEquals("Updated to 1.0.2.", h.text("update_status"));
    }

    /** A served APK whose SHA-256 differs from latest.json is refused with its reason and never installed. */
    @Test
    public void corruptDownloadIsRefused() throws Exception {
        StandInServers.update = StandInServers.Update.CORRUPT;
        shadowOf(h.app.getPackageManager()).setCanRequestPackageInstalls(true);
        offered().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.controller.windowFocusChanged(true);
        h.waitUntil("the refusal", 20000, () -> h.text("update_status").contains("SHA-256"));
        assertEquals("Update download failed: Update SHA-256 verification failed. Tap Updates to retry.", h.text("update_status"));
        assertTrue("retry not offered", h.view("update_button").isEnabled());
        // After the refusal the updates cache folder holds no files.
        assertEquals("the bad download is kept", 0, new File(h.app.getCacheDir(), "updates").list().length);
        assertFalse(Installer.showing(h.app));
        // Still version code 1: nothing was installed.
        assertEquals(1, h.app.getPackageManager().getPackageInfo(h.app.getPackageName(), 0).getLongVersionCode());
    }

    // Shared start of both tests: launch, focus, grant the camera, then wait up to 20000 for an
    // AlertDialog that is showing the offer.
    private AlertDialog offered() {
        h.launch();
        h.controller.windowFocusChanged(true);
        h.answerPermission(true);
        // The instanceof check fails on a null latest dialog, so the wait keeps polling until a
        // dialog exists.
        h.waitUntil("the update dialog", 20000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog d && d.isShowing()
                && shown(d).contains("Update available"));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String shown(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    // Depth first walk that appends each TextView's text and a newline; the loop condition ends at
    // once for a view that is not a ViewGroup.
    private static void collect(android.view.View view, StringBuilder out) {
        if (view instanceof android.widget.TextView text) {
            out.append(text.getText()).append('\n');
        }
        for (int i = 0; view instanceof android.view.ViewGroup group && i < group.getChildCount(); i++) {
            collect(group.getChildAt(i), out);
        }
    }
}
