/*
 * Runs the app under Robolectric with the harness built for "bulk" and drives the probe from the
 * UI. It covers a full detection with the permission order and the files saved, the live MJPEG
 * preview until it is stopped, and a cancel and a device detach during reception. It also covers
 * returning to the scan panel after a refused USB request. Progress is read by parsing the
 * progress text, and preview frames are read as the bitmap in the preview image view.
 */
package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowNativeUsb;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;

/** The probe jobs on the stand-in bulk camera: detection, MJPEG preview, cancel, detach, detect again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class DetectionTest {
    // The tests refer to the probed camera as h.bulk.
    private final AppHarness h = new AppHarness("bulk");

    /** Camera then USB permission, the probe, the report on screen and in probes/, the supported-device verdict. */
    @Test
    public void detectionAsksPermissionsProbesAndSavesReport() throws Exception {
        h.launch();
        // The camera permission is refused at launch, so Start has to ask for it again. The
        // asserts then check that the camera request comes before any USB prompt.
        h.answerPermission(false);
        h.tap("start_button");
        assertEquals("android.permission.CAMERA", h.pendingPermission().requestedPermissions[0]);
        assertNull("USB asked before the camera", h.pendingUsbPrompt());
        h.answerPermission(true);
        // Once the camera is granted, the USB prompt must name the bulk camera.
        assertEquals(h.bulk.device().getDeviceName(), h.pendingUsbPrompt().getDeviceName());
        h.answerUsb(true);
        // Cancel is visible as soon as the USB grant starts the probe, before any report exists.
        assertTrue(h.view("cancel_button").isShown());
        h.waitUntil("the report", 60000, () -> h.view("result_panel").isShown());
        assertFalse(h.view("scan_panel").isShown());
        assertEquals("Stream reception and decoding verified", h.text("result_title"));
        String result = h.text("result_text");
        assertTrue(result, result.contains("Device: UVC Camera\nVID:PID = 1234:5678\n"));
        assertTrue(result, result.contains("Connection: Standard UVC / USB Bulk\n"));
        assertTrue(result, result.contains("Stream format: MJPEG\n"));
        // The max frame size follows from the format: 320 × 240 pixels × 2 bytes = 153600.
        assertTrue(result, result.contains("・MJPEG 320x240 @30.00 fps (IF1 EP 0x81, format 1, frame 1, max 153600 bytes)"));
        File[] runs = new File(h.app.getFilesDir(), "probes").listFiles();
        assertEquals(1, runs.length);
        // result.txt must hold exactly the text shown on screen.
        assertEquals(result, Files.readString(new File(runs[0], "result.txt").toPath()));
        assertTrue(Files.readString(new File(runs[0], "report.json").toPath()).contains("\"summary\": \"Stream reception and decoding verified\""));
        // descriptors.bin must equal the device's raw descriptors byte for byte.
        assertArrayEquals(h.bulk.descriptors(), Files.readAllBytes(new File(runs[0], "descriptors.bin").toPath()));
        // Reading the verdict file throws and fails the test if the file was not written.
        String verdict = Files.readString(new File(runs[0], "SUPPORTED_DEVICE_VIDEO_VERIFIED.txt").toPath());
        assertTrue(verdict, verdict.startsWith("SUPPORTED DEVICE - VIDEO RECEPTION AND DECODING VERIFIED\n"));
        assertTrue(verdict, verdict.contains("Stream format: MJPEG\n"));
    }

    /** After discovery the live preview shows changing frames and a status line until Stop preview. */
    @Test
    public void previewShowsChangingFramesUntilStopped() {
        h.launch();
        h.answerPermission(true);
        h.answerUsb(true);
        h.tap("preview_button");
        // No USB prompt appears for the preview, because access was granted just before.
        assertNull(h.pendingUsbPrompt());
        // Discovery stops each attempt at 4 MiB; the live session that follows it does not.
        h.waitUntil("the live session", 60000, () -> receivedKib() > 4096);
        h.waitUntil("a preview frame", 10000, () -> frame() != null);
        // A hash of every pixel stands for the frame, so the next wait needs the image content to
        // change, not just any frame to exist.
        int first = pixelsHash(frame());
        h.waitUntil("a new preview frame", 10000, () -> pixelsHash(frame()) != first);
        // A width of 160 matches the 160×120 format in the status line.
        assertEquals(160, frame().getWidth());
        String status = h.text("preview_status");
        // The status uses the multiplication sign ×, not the letter x, so the pattern must use it
        // too.
        assertTrue(status, status.matches(".* MJPEG 160×120 / \\d+ frames decoded / display up to 10 fps"));
        h.tap("preview_stop_button");
        h.waitUntil("the preview report", 20000, () -> h.view("result_panel").isShown());
        assertFalse(h.view("preview_stop_button").isShown());
        assertTrue("the last image is kept", frame() != null);
        assertTrue(h.text("preview_status"), h.text("preview_status").startsWith("Reception ended. MJPEG 160×120 / "));
        assertEquals("Stream reception and decoding verified", h.text("result_title"));
        String result = h.text("result_text");
        assertTrue(result, result.contains("・MJPEG preview ended. The displayed image is the last received image. "));
        // The 4 MiB here is the save limit of the preview session, which the discovery run before
        // it also stops at.
        assertTrue(result, result.contains("Starting reception Bulk EP=0x81 UVC=true: MJPEG preview, 4 MiB save limit"));
    }

    /** Cancel during a probe stops it and shows a cancelled report. */
    @Test
    public void cancelStopsTheProbe() throws Exception {
        h.launch();
        h.answerPermission(true);
        h.answerUsb(true);
        h.tap("start_button");
        // The test waits for some received data so the cancel lands during reception rather than
        // during setup.
        h.waitUntil("reception", 20000, () -> receivedKib() > 0);
        h.tap("cancel_button");
        h.waitUntil("the cancelled report", 20000, () -> h.view("result_panel").isShown());
        assertEquals("Detection cancelled", h.text("result_title"));
        String result = h.text("result_text");
        assertTrue(result, result.contains("Status: Cancelled\n"));
        assertTrue(result, result.contains("・Cancelled by user or USB disconnection.\n"));
        assertTrue(result, result.contains("  Interface released"));
        File[] runs = new File(h.app.getFilesDir(), "probes").listFiles();
        // runs[0] is safe to use because this test starts only one detection.
        assertTrue(Files.readString(new File(runs[0], "report.json").toPath()).contains("\"cancelled\": true"));
    }

    /** A detach of the camera under probe stops the run. */
    @Test
    public void detachingTheCameraStopsTheProbe() {
        h.launch();
        h.answerPermission(true);
        h.answerUsb(true);
        h.tap("start_button");
        h.waitUntil("reception", 20000, () -> receivedKib() > 0);
        // The detach comes during reception and must produce the same cancelled report as the
        // cancel button.
        h.detach(h.bulk);
        h.waitUntil("the report", 20000, () -> h.view("result_panel").isShown());
        assertEquals("Detection cancelled", h.text("result_title"));
        assertTrue(h.text("result_text"), h.text("result_text").contains("・Cancelled by user or USB disconnection.\n"));
    }

    /** Detect again leaves the report for the scan panel, and a new detection can start. */
    @Test
    public void detectAgainReturnsToScan() {
        h.launch();
        h.answerPermission(true);
        // USB access is refused at launch and again after Start, so the denied report appears
        // without waiting.
        h.answerUsb(false);
        h.tap("start_button");
        h.answerUsb(false);
        assertTrue(h.text("result_text"), h.text("result_text").contains("USB access denied."));
        h.tap("again_button");
        assertFalse(h.view("result_panel").isShown());
        assertTrue(h.view("scan_panel").isShown());
        assertEquals("Connect a USB camera and tap Start detection.", h.text("progress_text"));
        h.tap("start_button");
        // USB was never granted, so the new start asks for it again.
        assertEquals(h.bulk.device().getDeviceName(), h.pendingUsbPrompt().getDeviceName());
    }

    // Returns 0 when no "Bulk: N KiB received" text is shown, for example before reception starts,
    // so the waits above keep polling.
    private int receivedKib() {
        Matcher m = Pattern.compile("Bulk: (\\d+) KiB received").matcher(h.text("progress_text"));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    // Returns null unless the image view is shown and holds a BitmapDrawable, and the waits treat
    // null as no frame yet.
    private Bitmap frame() {
        ImageView image = h.view("preview_image");
        return image.isShown() && image.getDrawable() instanceof BitmapDrawable d ? d.getBitmap() : null;
    }

    private static int pixelsHash(Bitmap bitmap) {
        // The array holds width × height ints, filled row after row with the stride equal to the
        // width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.hashCode(pixels);
    }
}
