/*
 * Tests startup profiles from file to device: importing JSON through the document picker, keeping
 * it in protocol.json across restarts, clearing it, running its steps while a VendorCamera is
 * detected, and the refusals of CompatHelper.parseProfile. Every profile is built by profile()
 * around the shared STEPS text. The refusal cases each change one field of a valid profile by
 * exact string replacement and expect exactly one reason message. The harness h drives the
 * activity, pick() answers the picker and texts() gathers what a dialog shows.
 */
package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.ShadowNativeUsb;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;
import standin.VendorCamera;
import unnamed.CompatHelper;
import unnamed.ProbeLogger;
import unnamed.ProtocolProfile;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class ProfileTest {
    // JSON fragment spliced into every profile: four start steps (an OUT control with one data
    // byte, an IN control of length 2 expecting CAFE, a bulkOut on endpoint 1, a 20 ms wait) and
    // one stop step (a bulkOut of 5A5A). parseProfileRefusesWhatItMustNot counts the start steps
    // and edits these exact texts, so a change here must be made there too.
    private static final String STEPS = "\"start\": [{\"type\": \"control\", \"requestType\": 64, \"request\": 2, \"value\": 1,"
            + " \"data\": \"01\"}, {\"type\": \"control\", \"requestType\": 192, \"request\": 1, \"length\": 2,"
            + " \"expected\": \"CAFE\"}, {\"type\": \"bulkOut\", \"endpoint\": 1, \"data\": \"A5A5\"},"
            + " {\"type\": \"wait\", \"milliseconds\": 20}],"
            + " \"stop\": [{\"type\": \"bulkOut\", \"endpoint\": 1, \"data\": \"5A5A\"}]";
    // JUnit builds a new instance for each test method, so each test gets its own harness with a
    // bulk device.
    private final AppHarness h = new AppHarness("bulk");

    /** A picked valid profile for the stand-in camera is saved as protocol.json, shown, and restored at the next start. */
    @Test
    public void importedProfileIsShownSavedAndRestored() throws Exception {
        // Interface 1 and the hash of the bulk device's own descriptors.
        String profile = profile("Bulk camera start", 0x5678, h.bulk.descriptors(), 1);
        h.launch();
        assertEquals("No startup profile", h.text("profile_text"));
        pick(profile);
        assertEquals("Startup profile: Bulk camera start", h.text("profile_text"));
        assertEquals(profile, Files.readString(protocolFile().toPath()));
        assertTrue(h.view("clear_profile_button").isShown());

        // Tears the activity down fully before launching again, so the second launch can show the
        // profile only by reading protocol.json.
        h.controller.pause().stop().destroy();
        h.launch();
        assertEquals("Startup profile: Bulk camera start", h.text("profile_text"));
    }

    /** An invalid file is refused with its reason, and the profile in use stays. */
    @Test
    public void invalidProfileIsRefusedAndTheOldOneKept() throws Exception {
        String saved = profile("Saved", 0x5678, h.bulk.descriptors(), 1);
        Files.writeString(protocolFile().toPath(), saved);
        h.launch();
        assertEquals("Startup profile: Saved", h.text("profile_text"));

        // The version bump makes it invalid; the rename shows that the new name does not replace
        // the saved one.
        pick(saved.replace("\"schemaVersion\": 1", "\"schemaVersion\": 2").replace("Saved", "Newer"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title and the reason are separate views, so all of the dialog's text is collected.
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Profile not imported") && shown.contains("Unsupported profile version."));
        assertEquals("Startup profile: Saved", h.text("profile_text"));
        // The file is compared byte for byte, so a refused import may not rewrite it at all.
        assertEquals(saved, Files.readString(protocolFile().toPath()));
    }

    /** Clearing deletes protocol.json, shows no profile and hides the clear button. */
    @Test
    public void clearProfileRemovesIt() throws Exception {
        Files.writeString(protocolFile().toPath(), profile("Saved", 0x5678, h.bulk.descriptors(), 1));
        h.launch();
        h.tap("clear_profile_button");
        assertEquals("No startup profile", h.text("profile_text"));
        assertFalse(protocolFile().exists());
        assertFalse(h.view("clear_profile_button").isShown());
    }

    /** Detection of the device a profile names runs its start steps, reads, then its stop steps. */
    @Test
    public void profileStepsRunDuringDetection() throws Exception {
        VendorCamera camera = new VendorCamera("/dev/bus/usb/001/001");
        // The product id 0x9ABC, the camera's descriptor hash and interface 0 tie this profile to
        // the VendorCamera.
        Files.writeString(protocolFile().toPath(), profile("Vendor start", 0x9ABC, camera.descriptors(), 0));
        // Registers the camera under its device name in ShadowUsbConnection.ATTACHED, next to the
        // UsbManager entry added below.
        ShadowUsbConnection.ATTACHED.put(camera.device().getDeviceName(), camera);
        // The false grants no USB permission, so the app's own prompt is what the test answers
        // next.
        shadowOf(h.app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(camera.device(), false);
        h.launch();
        h.answerPermission(false);
        // The app asks on its own for the new non-video device; once granted, start needs no second prompt.
        assertEquals(camera.device(), h.pendingUsbPrompt());
        h.answerUsb(true);
        h.tap("start_button");
        h.waitUntil("the report", 60000, () -> h.view("result_panel").isShown());

        // Traces STEPS in order: requestType 64 appears as 40 and 192 as c0 in hex, request and
        // value follow, then the payload; the wait step sends nothing, and the stop's bulkOut
        // comes last.
        assertEquals(List.of("control 40 02 0001 0000 01", "control c0 01 0000 0000", "bulk 01 a5a5", "bulk 01 5a5a"),
                camera.received());
        String report = h.text("result_text");
        assertTrue(report, report.contains("Verified profile: Vendor start"));
        // Queues an empty task on ProbeLogger.writeExecutor and blocks up to 10 seconds until it
        // runs, before the log file is read.
        ProbeLogger.writeExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        String log = Files.readString(new File(h.app.getFilesDir(), "logs/current.log").toPath());
        assertTrue(log, log.contains("[PROFILE] Checking profile match name=Vendor start matches=true"));
        assertTrue(log, log.contains("Stop bulkOut[0]: EP=0x01, bytes=2, data=5A5A"));
    }

    /** The checks of CompatHelper.parseProfile that the import rests on, each failure with its reason. */
    @Test
    public void parseProfileRefusesWhatItMustNot() throws Exception {
        // The hash of {1, 2, 3} need not match any device, because parseProfile is called
        // directly.
        String good = profile("Rules", 0x5678, new byte[] {1, 2, 3}, 1);
        // A lower-case hash is taken and kept upper-case, as the device's own hash is written.
        ProtocolProfile parsed = CompatHelper.parseProfile(good);
        // sha256() writes lower-case hex, so the upper-case comparison shows that parseProfile
        // normalises the case.
        assertEquals(sha256(new byte[] {1, 2, 3}).toUpperCase(), parsed.descriptorSha256);
        assertEquals(4, parsed.start.size());

        assertRefused("Unsupported profile version.", good.replace("\"schemaVersion\": 1", "\"schemaVersion\": 2"));
        assertRefused("Only analyzed and verified profiles can be used.", good.replace("\"verified\": true", "\"verified\": false"));
        assertRefused("vid is out of bounds.", good.replace("\"vid\": 4660", "\"vid\": 65536"));
        assertRefused("pid is out of bounds.", good.replace("\"pid\": 22136", "\"pid\": -1"));
        // Four hex characters are too short for a SHA-256, which takes 64.
        assertRefused("Descriptor SHA-256 required.", good.replace(sha256(new byte[] {1, 2, 3}), "12ab"));
        // The lazy match stops at the first "]," which closes the start array, since no step holds
        // an array; start becomes empty.
        assertRefused("start must contain 1 to 12 steps.", good.replaceFirst("\"start\": \\[.*?\\],", "\"start\": [],"));
        // Twelve 1 ms waits ahead of the stop's one bulkOut make 13 steps, while the waits add
        // only 12 ms, so only the count rule can fail.
        assertRefused("stop must contain 1 to 12 steps.", good.replace("\"stop\": [", "\"stop\": ["
                + String.join("", Collections.nCopies(12, "{\"type\": \"wait\", \"milliseconds\": 1}, "))));
        // Only the stop step sends 5A5A, so only that step becomes a reset.
        assertRefused("Unsupported step.", good.replace("\"type\": \"bulkOut\", \"endpoint\": 1, \"data\": \"5A5A\"",
                "\"type\": \"reset\""));
        // Waits are limited to 1000 ms each and 2000 ms in all; endpoints and request types to their ranges.
        assertRefused("Failed requirement.", good.replace("\"milliseconds\": 20", "\"milliseconds\": 1001"));
        // Each new wait stays at or below 1000 ms, but the stop's waits alone add to 2001 ms.
        assertRefused("Failed requirement.", good.replace("\"stop\": [", "\"stop\": [{\"type\": \"wait\", \"milliseconds\": 1000},"
                + " {\"type\": \"wait\", \"milliseconds\": 1000}, {\"type\": \"wait\", \"milliseconds\": 1}, "));
        // Changes only the start's bulkOut endpoint, from 1 to 16.
        assertRefused("Failed requirement.", good.replace("\"endpoint\": 1, \"data\": \"A5A5\"", "\"endpoint\": 16, \"data\": \"A5A5\""));
        // Changes only the first control step's requestType, from 64 to 33.
        assertRefused("Failed requirement.", good.replace("\"requestType\": 64", "\"requestType\": 33"));
        // 65536 padding characters push the text past 64 KiB once the rest of the profile is
        // added.
        assertRefused("Profiles must be 64 KiB or smaller.", good.replace("\"name\": \"Rules\"",
                "\"name\": \"Rules\", \"padding\": \"" + "x".repeat(65536) + "\""));
    }

    // fail() throws an AssertionError, which is an Error and not an Exception, so an accepted
    // profile still fails the test instead of being caught here.
    private static void assertRefused(String reason, String json) {
        try {
            CompatHelper.parseProfile(json);
            fail("accepted, expected: " + reason);
        } catch (Exception e) {
            assertEquals(reason, e.getMessage());
        }
    }

    /** Taps the import button and answers the system's document picker with a file holding text. */
    private void pick(String text) throws Exception {
        // The picked file is written under the app's cache directory and handed over as a file
        // Uri.
        File file = new File(h.app.getCacheDir(), "Download/picked.json");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        h.tap("profile_button");
        ShadowActivity shadow = shadowOf(h.activity());
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // Skips any other activity started for a result until the ACTION_OPEN_DOCUMENT picker is
        // found.
        while (picker != null && !Intent.ACTION_OPEN_DOCUMENT.equals(picker.intent.getAction())) {
            picker = shadow.getNextStartedActivityForResult();
        }
        assertNotNull("the document picker was not opened", picker);
        // Answers the picker as the system would, with RESULT_OK and the file's Uri as the data.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs the main looper until idle, so the import has finished before the test asserts.
        shadowMainLooper().idle();
    }

    private File protocolFile() {
        return new File(h.app.getFilesDir(), "protocol.json");
    }

    // Builds the JSON by concatenation with fixed spacing; the name is not escaped, so it must
    // hold no quote or backslash. vid 4660 is 0x1234, the vendor id in the device list, and the
    // refusal cases rely on texts such as "\"vid\": 4660" matching exactly.
    private static String profile(String name, int pid, byte[] descriptors, int interfaceNumber) throws Exception {
        return "{\"schemaVersion\": 1, \"verified\": true, \"name\": \"" + name + "\", \"vid\": 4660, \"pid\": " + pid
                + ", \"bcdDevice\": 256, \"descriptorSha256\": \"" + sha256(descriptors) + "\", \"interfaceNumber\": "
                + interfaceNumber + ", \"alternate\": 0, \"endpointIn\": 129, " + STEPS + "}";
    }

    private static String sha256(byte[] bytes) throws Exception {
        // HexFormat.of() gives lower-case hex with no separators.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView text) {
            out.append(text.getText()).append('\n');
        }
        // The pattern match is part of the loop condition, so a view that is not a ViewGroup ends
        // the loop at once; the walk is depth first and puts one text per line.
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }
}
