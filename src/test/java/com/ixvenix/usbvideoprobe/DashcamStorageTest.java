/*
 * Drives the app under Robolectric with a USB mass-storage dashcam attached at
 * /dev/bus/usb/001/004, next to the harness's default devices. The first test works through the
 * UI. It picks spinner entry 2, starts detection and grants every prompt. It waits for the again
 * button, then checks the result text, the run folder under files/probes and the learned-device
 * database. It then runs detection a second time to see the learned entry used. The second test
 * skips the UI: it builds the detector, report, attempt and read budget by hand, runs a DoFun task
 * on a worker thread, and checks the task's status, decoded frames and CSV output.
 */
package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.MassStorageDashcam;
import standin.ShadowNativeUsb;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;
import unnamed.CaptureSource;
import unnamed.ConnectionHolder;
import unnamed.DoFunUsbTask;
import unnamed.ElapsedRealtimeReference;
import unnamed.HexFormat;
import unnamed.JpegPreviewDecoder;
import unnamed.Logger;
import unnamed.MainViewModel;
import unnamed.PreviewDecoderFactory;
import unnamed.ProbeAttempt;
import unnamed.ProbeReport;
import unnamed.ReadBudget;
import unnamed.Transform;
import unnamed.UsbVideoProbeDetector;

/** Start detection on the stand-in USB mass-storage dashcam: the FAT storage route and the DoFun capture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class DashcamStorageTest {
    // JUnit 4 builds a new test object for each test method, so each test gets its own harness and
    // app.
    private final AppHarness h = new AppHarness();
    // Built once per test object and attached in launchWithDashcam before the app starts.
    private final MassStorageDashcam dashcam = new MassStorageDashcam("/dev/bus/usb/001/004");

    /** Launches with both cameras and the dashcam attached (spinner entry 2) and grants every prompt. */
    private void launchWithDashcam() {
        // Attached before launch, so the dashcam is among the devices present when the app starts.
        h.attachDevice(dashcam);
        h.launch();
        grantPrompts();
    }

    // The loop checks both kinds of prompt again after each answer, because answering one can
    // raise the next. A pending runtime permission is always answered before a pending USB prompt.
    private void grantPrompts() {
        while (h.pendingPermission() != null || h.pendingUsbPrompt() != null) {
            if (h.pendingPermission() != null) {
                h.answerPermission(true);
            } else {
                h.answerUsb(true);
            }
        }
    }

    // Runs one detection through the UI and returns the report text shown on screen. Prompts
    // raised by the start are granted here. The test treats a visible again button as a finished
    // report, and the 90 s limit leaves time for reading the card.
    private String detect() {
        Spinner devices = h.view("device_spinner");
        devices.setSelection(2);
        // Spinner selection callbacks are posted to the main looper, so idling it delivers the
        // selection before Start is tapped.
        shadowMainLooper().idle();
        h.tap("start_button");
        grantPrompts();
        h.waitUntil("the detection report", 90000, () -> h.view("again_button").isShown());
        return h.text("result_text");
    }

    // Checks the first run's report text and saved files, then runs again to check that the second
    // run uses what the first one recorded.
    @Test
    public void startDetectionReadsTheCardAndItsCommunicationFileThenKnowsTheDevice() throws Exception {
        launchWithDashcam();
        String result = detect();
        assertTrue(result, result.contains("Communication file: /akfile (262144 bytes)"));
        assertTrue(result, result.contains("Status: Communication file video received and decoded"));
        assertTrue(result, result.contains("Volume FAT16 \"DASHCAM\": 5 entries, 2 communication/APK files"));

        // Exactly one run folder must exist after the first detection, and runs[0] is that folder.
        File[] runs = new File(h.app.getFilesDir(), "probes").listFiles();
        assertEquals(1, runs.length);
        JSONObject attempt = new JSONObject(Files.readString(new File(runs[0], "report.json").toPath()))
                .getJSONArray("attempts").getJSONObject(0);
        // The first attempt in report.json is the storage route. Its storageFiles array holds the
        // two files named in the volume summary line, akfile first and update.apk second.
        assertEquals("scsi_communication_file", attempt.getString("streamType"));
        JSONArray storage = attempt.getJSONArray("storageFiles");
        assertEquals(2, storage.length());
        assertEquals("/akfile", storage.getJSONObject(0).getString("originalName"));
        JSONObject apk = storage.getJSONObject(1);
        assertEquals("/update.apk", apk.getString("originalName"));
        // The APK is copied out of the card through its FAT chain, whole.
        byte[] saved = Files.readAllBytes(new File(runs[0], apk.getString("entryName")).toPath());
        // The size and SHA-256 of the saved copy must both match what the report recorded for the
        // APK, so a short or corrupted chain read fails here.
        assertEquals(apk.getLong("size"), saved.length);
        assertEquals(apk.getString("sha256"), HexFormat.toHex(MessageDigest.getInstance("SHA-256").digest(saved)));
        assertTrue(new File(runs[0], "attempt_1_storage_communication-chain.txt").length() > 0);
        assertTrue(new File(runs[0], "attempt_1_storage_video.bin").length() > 0);
        // The learned entry written by the first run is what the second run below depends on.
        String learned = Files.readString(new File(h.app.getFilesDir(), "dashcam-database/observed-devices.json").toPath());
        assertTrue(learned, learned.contains("\"fileName\": \"akfile\""));

        // The next run finds the learned entry and replays its stream.
        h.tap("again_button");
        result = detect();
        // The second run is recognised by the recorded device name, and its target evidence must
        // come from an observed- database stream.
        assertTrue(result, result.contains("Known device: USB-CardReader"));
        assertTrue(result, result.contains("Target evidence: Database stream observed-"));
        assertTrue(result, result.contains("Status: Communication file video received and decoded"));
    }

    // Runs the DoFun fixed-LBA capture directly, with the model's probes folder and cancel flag,
    // so the task sees the same shared state it has inside the app.
    @Test
    public void dofunCaptureReceivesChangingFramesOnceTheGateHasPassed() throws Exception {
        launchWithDashcam();
        MainViewModel model = h.activity().model;
        UsbDevice device = dashcam.device();
        // The task writes its attempt files into this subfolder, so the subfolder must exist
        // first.
        File dir = new File(model.getProbesDir(), "dofun");
        dir.mkdirs();
        // As DashcamDiscovery.replayStream builds the detector and detectOnDevice the report, attempt and budget.
        JpegPreviewDecoder decoder = (JpegPreviewDecoder) new PreviewDecoderFactory(model.sessionCounter, model).get();
        UsbVideoProbeDetector detector = new UsbVideoProbeDetector(h.app.getSystemService(UsbManager.class),
                model.cancelRequested, decoder, false, new Logger((Transform) line -> null, (byte) 26));
        // The detector deadline is 45 s ahead on the elapsed-realtime clock, within the 60 s the
        // test waits for the worker.
        detector.deadlineMs = SystemClock.elapsedRealtime() + 45000L;
        ProbeReport report = new ProbeReport(device.getProductName(), device.getVendorId(), device.getProductId(), dir,
                null, false, 2032);
        ConnectionHolder holder = new ConnectionHolder((byte) 0);
        holder.value = report;
        // org.json's lenient parser accepts the unquoted keys. endpointIn 129 is 0x81, an IN
        // endpoint, and endpointOut 2 is an OUT endpoint. Header and payload are read at fixed
        // sectors 704 and 705, 512 bytes each.
        JSONObject parameters = new JSONObject("{configuration:1,interface:0,alternate:0,endpointIn:129,endpointOut:2,"
                + "sectorBytes:512,headerLba:704,payloadLba:705,headerBytes:512,maxChunkBytes:65536,maxPayloadBytes:593920,"
                + "previewKind:233,initialisation:read_only,protocol:dofun_endpoint_v1,codec:MJPEG}");
        CaptureSource stream = new CaptureSource("dofun-card-reader", new JSONObject()
                .put("id", "dofun-preview").put("type", "dofun_bot_mjpeg").put("parameters", parameters));
        // Parsing the parameters again from text gives the attempt its own JSONObject, separate
        // from the one held inside the stream.
        ProbeAttempt attempt = new ProbeAttempt("DoFun USB Dashcam", "Read-only fixed-LBA READ(10)", 0, 0, 129,
                "SCSI Bulk-Only", null, new JSONObject(parameters.toString()), stream.getId(), "database", 16744384);
        report.attempts.add(attempt);
        // Interface 0 of configuration 0 matches configuration:1 and interface:0 in the
        // parameters.
        DoFunUsbTask task = new DoFunUsbTask(detector, device, device.getConfiguration(0).getInterface(0), attempt, stream,
                dir, holder, new ReadBudget(16000L, ElapsedRealtimeReference.ELAPSED_REALTIME));
        // The task runs off the test thread through runSafely, and the test polls for up to 60 s
        // until that thread ends.
        Thread worker = new Thread(() -> UsbVideoProbeDetector.runSafely(report, "DoFun fixed-LBA reception", task));
        worker.start();
        h.waitUntil("the DoFun capture", 60000, () -> !worker.isAlive());

        assertEquals("DoFun USB MJPEG: multiple distinct frames received and decoded", attempt.status);
        assertTrue(attempt.continuityVerified && attempt.transportSynchronized && attempt.decodedFrames >= 2);
        assertTrue(decoder.getDecodedCount() >= 2);
        // Collects the value at index 1 of each data row whose frame was 640x360 with a valid JPEG
        // structure. subList skips the header row, and two different values show at least two
        // distinct frames.
        Set<String> sequences = new HashSet<>();
        List<String> rows = Files.readAllLines(new File(dir, "attempt_1_dofun_frames.csv").toPath());
        for (String row : rows.subList(1, rows.size())) {
            if (row.endsWith(",640,360,jpeg_structure_valid")) {
                sequences.add(row.split(",")[1]);
            }
        }
        assertTrue(rows.toString(), sequences.size() >= 2);
        assertTrue(new File(dir, "attempt_1_dofun_video.bin").length() > 0);
    }
}
