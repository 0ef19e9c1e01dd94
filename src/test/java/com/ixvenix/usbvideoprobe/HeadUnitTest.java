package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowNativeUsb;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;
import unnamed.ProbeLogger;

/**
 * Head-unit collection with the recorder package installed and neither camera granted USB access.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class HeadUnitTest {
    private final AppHarness h = new AppHarness();

    /**
     * Head-unit USB information lists both stand-in cameras with their interfaces and permission, the
     * recorder package, and what the system files hold here; a second tap while it runs starts nothing.
     */
    @Test
    public void headUnitInfoListsTheDevices() throws Exception {
        // An installed recorder package with a version, so the report can carry its versionName.
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.dofun.recorder";
        recorder.versionName = "2.1.0";
        recorder.applicationInfo = new ApplicationInfo();
        recorder.applicationInfo.packageName = recorder.packageName;
        shadowOf(h.app.getPackageManager()).installPackage(recorder);
        h.launch();
        // Camera denied. The collection still runs.
        h.answerPermission(false);

        View button = h.view("head_unit_button");
        // A double tap: the second comes before the screen has turned the button off.
        button.performClick();
        button.performClick();
        h.waitUntil("the head unit report", 20000, () -> h.view("result_panel").isShown());

        // The log file of this run, once the log writer has written everything queued so far.
        ProbeLogger.writeExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        String log = Files.readString(new File(h.app.getFilesDir(), "logs/current.log").toPath());
        // The regex is quoted because of its brackets. The -1 limit keeps a trailing empty piece,
        // so pieces minus one counts every occurrence, even one at the end.
        assertEquals(log, 1, log.split(Pattern.quote("[HOST_USB] Read-only head unit collection requested"), -1).length - 1);
        // Only head-unit runs, whose directories start with "host_".
        File[] runs = new File(h.app.getFilesDir(), "probes").listFiles((dir, name) -> name.startsWith("host_"));
        assertEquals(1, runs.length);
        JSONObject info = new JSONObject(Files.readString(new File(runs[0], "head-unit-usb.json").toPath()));
        assertEquals("2.1.0", info.getJSONObject("recorderPackage").getString("versionName"));
        JSONArray devices = info.getJSONArray("usbDevices");
        assertEquals(2, devices.length());
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            boolean iso = device.getString("deviceName").equals(h.iso.device().getDeviceName());
            // ISO camera 1234:5679 and bulk camera 1234:5678.
            assertEquals(iso ? 0x5679 : 0x5678, device.getInt("pid"));
            // No USB prompt was answered, so neither device has access.
            assertFalse(device.getBoolean("usbPermission"));
            assertEquals(iso ? 5 : 2, device.getJSONArray("interfaces").length());
            // Class 14 (0x0E) is the USB video class. Interface 1 of each camera carries it.
            assertEquals(14, device.getJSONArray("interfaces").getJSONObject(1).getInt("class"));
        }
        // The system files it reads: a missing one is recorded with its error, a present one with its text.
        JSONArray paths = info.getJSONArray("paths");
        for (int i = 1; i < paths.length(); i++) {
            String path = paths.getJSONObject(i).getString("path");
            Object text = paths.getJSONObject(i).get("text");
            // A file is missing exactly when its entry holds an error object that names its path.
            assertEquals(path, !new File(path).exists(), text instanceof JSONObject error
                    && error.getString("error").contains(path));
        }
        assertTrue(h.text("result_title").startsWith("Head unit information collected"));
        assertTrue(h.text("result_text").contains("Head unit USB metadata collected."));
        // The button is enabled again once the run ends.
        assertTrue(h.view("head_unit_button").isEnabled());
    }
}
