package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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

/** The probe jobs on the stand-in bulk camera: detection, MJPEG preview, cancel, detect again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class DetectionTest {
    private final AppHarness h = new AppHarness("bulk");

    /** J4: camera then USB permission, the probe, the report on screen and in probes/, the supported-device verdict. */
    @Test
    public void detectionAsksPermissionsProbesAndSavesReport() throws Exception {
        h.launch();
        h.answerPermission(false);
        h.tap("start_button");
        assertEquals("android.permission.CAMERA", h.pendingPermission().requestedPermissions[0]);
        assertNull("USB asked before the camera", h.pendingUsbPrompt());
        h.answerPermission(true);
        assertEquals(h.bulk.device().getDeviceName(), h.pendingUsbPrompt().getDeviceName());
        h.answerUsb(true);
        assertTrue(h.view("cancel_button").isShown());
        h.waitUntil("the report", 60000, () -> h.view("result_panel").isShown());
        assertFalse(h.view("scan_panel").isShown());
        assertEquals("Stream reception and decoding verified", h.text("result_title"));
        String result = h.text("result_text");
        System.out.println(result);
        assertTrue(result, result.contains("Connection: Standard UVC / USB Bulk"));
        assertTrue(result, result.contains("Stream format: MJPEG"));
        File[] runs = new File(h.app.getFilesDir(), "probes").listFiles();
        assertEquals(1, runs.length);
        for (String f : runs[0].list()) System.out.println(f);
        System.out.println(Files.readString(new File(runs[0], "SUPPORTED_DEVICE_VIDEO_VERIFIED.txt").toPath()));
        System.out.println(Files.readString(new File(runs[0], "report.json").toPath()).substring(0, 1500));
        assertEquals(result, Files.readString(new File(runs[0], "result.txt").toPath()));
        assertArrayEquals(h.bulk.descriptors(), Files.readAllBytes(new File(runs[0], "descriptors.bin").toPath()));
    }

    /** J5: after discovery the live preview shows changing frames and a status line until Stop preview. */
    @Test
    public void previewShowsChangingFramesUntilStopped() {
        h.launch();
        h.answerPermission(true);
        h.answerUsb(true);
        h.tap("preview_button");
        assertNull(h.pendingUsbPrompt());
        // Discovery stops each attempt at 4 MiB; the live session that follows it does not.
        h.waitUntil("the live session", 60000, () -> receivedKib() > 4096);
        h.waitUntil("a preview frame", 60000, () -> frame() != null);
        int first = pixelsHash(frame());
        h.waitUntil("a new preview frame", 10000, () -> pixelsHash(frame()) != first);
        System.out.println("status: " + h.text("preview_status") + " size " + frame().getWidth() + "x" + frame().getHeight());
        System.out.println("progress: " + h.text("progress_text"));
        h.tap("preview_stop_button");
        h.waitUntil("the preview report", 20000, () -> h.view("result_panel").isShown());
        System.out.println("status: " + h.text("preview_status"));
        System.out.println(h.text("result_title"));
        System.out.println(h.text("result_text"));
        assertFalse(h.view("preview_stop_button").isShown());
    }

    /** J6: Cancel during a probe stops it and shows a cancelled report. */
    @Test
    public void cancelStopsTheProbe() {
        h.launch();
        h.answerPermission(true);
        h.answerUsb(true);
        h.tap("start_button");
        h.pass(1000);
        h.tap("cancel_button");
        System.out.println("progress: " + h.text("progress_text"));
        long t0 = System.currentTimeMillis();
        h.waitUntil("the cancelled report", 20000, () -> h.view("result_panel").isShown());
        System.out.println("took " + (System.currentTimeMillis() - t0));
        System.out.println(h.text("result_title"));
        System.out.println(h.text("result_text"));
    }

    /** J7: Detect again leaves the report for the scan panel, and a new detection can start. */
    @Test
    public void detectAgainReturnsToScan() {
        h.launch();
        h.answerPermission(true);
        h.answerUsb(false);
        h.tap("start_button");
        h.answerUsb(false);
        assertTrue(h.view("result_panel").isShown());
        h.tap("again_button");
        assertFalse(h.view("result_panel").isShown());
        assertTrue(h.view("scan_panel").isShown());
        System.out.println("progress: " + h.text("progress_text"));
        h.tap("start_button");
        assertEquals(h.bulk.device().getDeviceName(), h.pendingUsbPrompt().getDeviceName());
    }

    private int receivedKib() {
        Matcher m = Pattern.compile("Bulk: (\\d+) KiB received").matcher(h.text("progress_text"));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private Bitmap frame() {
        ImageView image = h.view("preview_image");
        return image.isShown() && image.getDrawable() instanceof BitmapDrawable d ? d.getBitmap() : null;
    }

    private static int pixelsHash(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.hashCode(pixels);
    }
}
