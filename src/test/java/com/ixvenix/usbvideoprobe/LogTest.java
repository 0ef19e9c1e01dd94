/*
 * Checks the log dialog and log sharing with the harness built for "bulk". The first test opens
 * the dialog and finds its text by walking the view tree. It checks that the text grows when a
 * second camera attaches while the dialog is open, and stays the same after the dialog closes. The
 * second test taps Share logs, waits for the export status, finds the chooser among the started
 * activities, and reads the shared content URI as a receiving app would.
 */
package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ShadowNativeUsb;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class LogTest {
    private final AppHarness h = new AppHarness("bulk");

    /** The dialog shows the app's own log lines, follows new ones while open and stops once closed. */
    @Test
    public void logDialogShowsAndFollowsTheLog() {
        h.launch();
        h.tap("log_button");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // logView searches the dialog's decor view for a ScrollView whose first child is a
        // TextView.
        TextView log = logView(dialog.getWindow().getDecorView());
        assertNotNull("no log text in the dialog", log);
        String before = log.getText().toString();
        assertTrue(before, before.contains("[USB_DEVICE] /dev/bus/usb/001/002 VID:PID=1234:5678"));
        assertTrue(before, before.contains("[UI] View logs tapped"));

        // The check only looks at text after the last View logs tapped line, so it sees only lines
        // added since the dialog opened.
        h.attach(h.iso, true);
        String after = log.getText().toString();
        String since = after.substring(after.lastIndexOf("[UI] View logs tapped"));
        assertTrue(after, since.contains("[USB_DEVICE] /dev/bus/usb/001/003 VID:PID=1234:5679"));

        dialog.dismiss();
        // Idling delivers the dismiss before the detach. The detach's log line is then written
        // after the dialog has closed, and the text must stay unchanged.
        shadowMainLooper().idle();
        h.detach(h.iso);
        assertEquals(after, log.getText().toString());
    }

    /** Share logs sends a readable file holding the log through the chooser; the button comes back. */
    @Test
    public void shareLogsSendsTheLogFile() throws Exception {
        h.launch();
        // Disabled at once (before the looper runs anything), so a second tap cannot start a second export.
        h.view("share_log_button").performClick();
        assertFalse(h.view("share_log_button").isEnabled());
        h.waitUntil("the share sheet", 10000, () -> h.text("export_status").startsWith("Log saved: "));
        assertTrue(h.view("share_log_button").isEnabled());

        // Started activities are queued, so intents before the chooser are skipped until an
        // ACTION_CHOOSER intent is found or none is left.
        Intent chooser = shadowOf(h.activity()).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(h.activity()).getNextStartedActivity();
        }
        assertNotNull("no share sheet started", chooser);
        // The chooser wraps the ACTION_SEND intent, and that intent's stream extra is the log's
        // URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // A content scheme means the log is shared through a content provider, not as a file path.
        assertEquals("content", uri.getScheme());
        // Read as the share target would; not closed, since closing a ParcelFileDescriptor under JDK 17 needs
        // --add-opens java.base/java.io=ALL-UNNAMED, which the surefire argLine lacks.
        InputStream in = h.app.getContentResolver().openInputStream(uri);
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("[USB_DEVICE] /dev/bus/usb/001/002 VID:PID=1234:5678"));
        assertTrue(text, text.contains("[UI] Share logs tapped"));
    }

    // Depth-first search in child order that returns the first TextView sitting as the first child
    // of a ScrollView, or null. The loop condition also tests the type, so a view that is not a
    // group ends the loop at once.
    private static TextView logView(View view) {
        if (view instanceof ScrollView scroll && scroll.getChildAt(0) instanceof TextView text) {
            return text;
        }
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            TextView found = logView(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
