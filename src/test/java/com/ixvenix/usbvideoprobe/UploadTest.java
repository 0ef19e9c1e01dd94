/*
 * Tests sending a report to the upload server run by StandInServers after a detection on the bulk
 * camera. detected() launches, grants both permissions, starts a probe and returns the report
 * folder under files/probes. The first test compares the server's received uploads with
 * receipts.json in the uploads cache and with the report's result.txt, then checks that no second
 * send happens. The second sets refuseUploads and expects the server's error in the result title,
 * with Send left enabled.
 */
package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowApkReader;
import standin.ShadowApkSigningInfo;
import standin.ShadowInstallerSession;
import standin.ShadowNativeUsb;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;
import standin.StandInServers;

/** Send results to the developer after a detection on the stand-in camera, to the stand-in upload server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class, ShadowInstallerSession.class,
        ShadowApkReader.class, ShadowApkSigningInfo.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class UploadTest {
    // The rule runs the servers around each test, so refuseUploads and the update setting last for
    // one test.
    @Rule
    public final TestRule servers = StandInServers.running();
    private final AppHarness h = new AppHarness("bulk");

    /** The report's parts reach the server, receipts.json records them, and the sent report cannot be sent again. */
    @Test
    public void sendResultsUploadsTheReportOnce() throws Exception {
        // Keeps the report folder, so its result.txt can be compared with the uploaded one.
        File run = detected();
        h.tap("share_button");
        h.waitUntil("the sent state", 30000, () -> h.text("result_title").contains("Sent to the developer"));
        assertFalse(h.view("share_button").isEnabled());
        List<StandInServers.Upload> received = StandInServers.UPLOADS;
        assertFalse(received.isEmpty());
        // The app's own record of the send; it has to agree with what the server saw, part by part
        // in the same order.
        JSONObject receipts = new JSONObject(Files.readString(receipts()));
        String prefix = receipts.getString("filePrefix");
        assertTrue(h.text("result_title"), h.text("result_title").endsWith("\nSubmission: " + prefix));
        JSONArray parts = receipts.getJSONArray("parts");
        assertEquals(received.size(), parts.length());
        for (int i = 0; i < parts.length(); i++) {
            assertEquals(received.get(i).filename(), parts.getJSONObject(i).getString("filename"));
            assertEquals(received.get(i).reportId(), parts.getJSONObject(i).getString("serverReportId"));
            assertTrue(received.get(i).filename(), received.get(i).filename().startsWith(prefix + "_"));
        }
        // The first upload is a zip archive that holds the report's result.txt, with the same
        // UTF-8 text.
        try (ZipFile zip = new ZipFile(received.get(0).file())) {
            ZipEntry result = zip.stream().filter(e -> e.getName().endsWith("result.txt")).findFirst().orElseThrow();
            assertEquals(Files.readString(new File(run, "result.txt").toPath()), new String(zip.getInputStream(result).readAllBytes(), "UTF-8"));
        }
        // A tap that reaches the listener anyway starts no second send.
        h.view("share_button").performClick();
        h.pass(1000);
        // After the wait of 1000 the server still holds one upload per receipt part.
        assertEquals(parts.length(), received.size());
    }

    /** A server that refuses the upload: its error is shown and Send stays available for a retry. */
    @Test
    public void refusedUploadShowsTheServersError() throws Exception {
        // Set before detected(), so the server refuses every upload in this test.
        StandInServers.refuseUploads = true;
        detected();
        h.tap("share_button");
        h.waitUntil("the failure", 30000, () -> h.text("result_title").contains("Sending failed"));
        assertTrue(h.text("result_title"), h.text("result_title").endsWith(
                "\nSending failed: Server rejected upload (HTTP 503): Storage is unavailable.\nTap Send to developer to retry."));
        assertTrue(h.view("share_button").isEnabled());
        // A refused upload leaves nothing in the server's received list.
        assertTrue(StandInServers.UPLOADS.isEmpty());
    }

    /** A detection on the stand-in bulk camera; returns its report folder. */
    private File detected() {
        // The server reports the current version, so the start's update check has nothing newer to
        // offer.
        StandInServers.update = StandInServers.Update.CURRENT;
        h.launch();
        h.answerPermission(true);
        h.answerUsb(true);
        h.tap("start_button");
        h.waitUntil("the report", 60000, () -> h.view("result_panel").isShown());
        // Each test runs detected() once, so the first entry in probes is that detection's folder.
        return new File(h.app.getFilesDir(), "probes").listFiles()[0];
    }

    private Path receipts() throws Exception {
        // Walks the whole uploads cache tree, since receipts.json sits somewhere below it; the
        // stream is closed by the try, and orElseThrow fails the test if there is no
        // receipts.json.
        try (Stream<Path> files = Files.walk(new File(h.app.getCacheDir(), "uploads").toPath())) {
            return files.filter(p -> p.getFileName().toString().equals("receipts.json")).findFirst().orElseThrow();
        }
    }
}
