package com.ixvenix.usbvideoprobe;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ProbeLogger;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;
import standin.Start;
import standin.UvcCamera;

/**
 * Shared test helper: the stand-in cameras, a launch by the launcher intent, the system's permission prompts
 * answered as standin.Start answers them, bounded waits and the screen read by view id name. Test classes use
 * {@code @Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class},
 * instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")}.
 */
public final class AppHarness {
    public final Application app = RuntimeEnvironment.getApplication();
    public final UvcCamera bulk = new UvcCamera("/dev/bus/usb/001/002", 0x5678, "UVC Camera", false);
    /**
     * Device names key ShadowUsbConnection.ATTACHED, so each camera needs its own path.
     */
    public final UvcCamera iso = new UvcCamera("/dev/bus/usb/001/003", 0x5679, "UVC Camera ISO", true);
    public ActivityController<MainActivity> controller;
    /**
     * Kept across answers for the harness's lifetime, so that a second denial of the same
     * permission counts as final.
     */
    private final Map<String, Integer> denials = new HashMap<>();
    /**
     * getLastRequestedPermission keeps returning the last request, so comparing by identity
     * against this tells a new prompt from one already answered.
     */
    private ShadowActivity.PermissionsRequest answered;

    /** A USB host with the named stand-in cameras ("bulk", "iso"; none named: both) attached before the start. */
    public AppHarness(String... cameras) {
        // A log post still queued when an earlier test's looper was reset would hold back every later one.
        ReflectionHelpers.setField(ProbeLogger.liveLog, "pendingData",
                ReflectionHelpers.getStaticField(androidx.lifecycle.MutableLiveData.class, "NOT_SET"));
        // Set before launch, so the app sees USB host support from its first start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        List<String> names = Arrays.asList(cameras);
        if (names.isEmpty() || names.contains("bulk")) {
            // Devices present before the start get no attach broadcast. The app has to find them
            // through UsbManager.
            attach(bulk, false);
        }
        if (names.isEmpty() || names.contains("iso")) {
            attach(iso, false);
        }
    }

    public MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Runs the work the activity posted during setup.
        shadowMainLooper().idle();
        return activity();
    }

    public MainActivity activity() {
        return controller.get();
    }

    public void attach(UvcCamera camera, boolean broadcast) {
        UsbDevice device = camera.device();
        ShadowUsbConnection.ATTACHED.put(device.getDeviceName(), camera);
        // Added without permission, so the app has to ask for it.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, false);
        if (broadcast) {
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
            shadowMainLooper().idle();
        }
    }

    /** Attaches any stand-in device (e.g. standin.MassStorageDashcam) before the start, as standin.Start does. */
    public void attachDevice(ShadowUsbConnection.Device device) {
        ShadowUsbConnection.ATTACHED.put(device.device().getDeviceName(), device);
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device.device(), false);
    }

    public void detach(UvcCamera camera) {
        UsbDevice device = camera.device();
        // Removed before the broadcast, so the app can no longer open the camera once it hears of
        // the detach.
        ShadowUsbConnection.ATTACHED.remove(device.getDeviceName());
        shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowMainLooper().idle();
    }

    /** The runtime permission prompt the app asked for and nobody answered yet, else null. */
    public ShadowActivity.PermissionsRequest pendingPermission() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        return request == answered ? null : request;
    }

    /**
     * Answers the open runtime permission prompt as Android 11+ does: a first denial allows a rationale, a
     * second is for good. The activity is paused under the prompt and resumed after it.
     */
    public void answerPermission(boolean granted) {
        ShadowActivity.PermissionsRequest request = pendingPermission();
        if (request == null) {
            throw new AssertionError("no permission prompt is open");
        }
        answered = request;
        controller.pause();
        Start.answerPermissions(activity(), denials, request, granted);
        controller.resume();
        shadowMainLooper().idle();
    }

    /** The device the system's USB permission dialog asks about, else null. */
    public UsbDevice pendingUsbPrompt() {
        return ShadowUsbPermission.pendingDevice;
    }

    public void answerUsb(boolean granted) {
        if (ShadowUsbPermission.pendingDevice == null) {
            throw new AssertionError("no USB permission prompt is open");
        }
        // The system dialog covers the activity while it is open.
        controller.pause();
        ShadowUsbPermission.answer(granted);
        controller.resume();
        shadowMainLooper().idle();
    }

    /** Lets real and looper time pass together until the condition holds; fails after timeoutMs. */
    public void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        // The condition is checked before any wait, so one that already holds returns at once. The
        // timeout is judged only after a failed check.
        for (long end = System.currentTimeMillis() + timeoutMs; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen:\n" + text("usb_status_text")
                        + "\n" + text("progress_text") + "\n" + text("result_text"));
            }
            pass(20);
        }
    }

    /** Lets ms of real and looper time pass. */
    public void pass(long ms) {
        // Moves in 20 ms steps, the last one shorter: pass(50) sleeps and idles 20, 20, then 10
        // ms. Background threads need real time, and posted delays need looper time.
        for (long left = ms; left > 0; left -= 20) {
            try {
                Thread.sleep(Math.min(left, 20));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowMainLooper().idleFor(Duration.ofMillis(Math.min(left, 20)));
        }
    }

    public <T extends View> T view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // getIdentifier returns 0 for an unknown name.
        if (id == 0) {
            throw new AssertionError("no view id " + idName);
        }
        return activity().findViewById(id);
    }

    /** The text of a TextView (or button) when shown, "" when it is hidden. */
    public String text(String idName) {
        TextView view = view(idName);
        // Hidden views read as "", so assertions and the timeout dump see only what a user would.
        return view.isShown() ? view.getText().toString() : "";
    }

    /** A user's tap: only on a shown, enabled view. */
    public void tap(String idName) {
        View view = view(idName);
        // Fails the test, rather than clicking something a user could not reach.
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError(idName + " is not shown or not enabled");
        }
        view.performClick();
        shadowMainLooper().idle();
    }
}
