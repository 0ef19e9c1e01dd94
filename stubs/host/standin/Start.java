// Stand-in for the Android launcher and system UI: starts the app under Robolectric with the stand-in cameras and runs typed commands.
package standin;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Run with `bash stubs/host/start.sh`. Reads one command a line from stdin and prints the screen
 * after each; "help" lists the commands. The system's permission prompts are answered as typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class, ShadowInstallerSession.class,
        ShadowApkReader.class, ShadowApkSigningInfo.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class Start {
    private static final String HELP = "commands: <view id> (tap) | <dialog button text> | select N (spinner entry)"
            + " | pick PATH (answers the document picker; relative to the repository)"
            + " | attach bulk|iso|dashcam|vendor | detach bulk|iso|dashcam|vendor | back | rotate | grant | deny | leave | wait N (ms) | files | cat PATH"
            + " | server update newer|current|unpublished|corrupt | server upload accept|refuse | server uploads | help";
    private final Map<String, ShadowUsbConnection.Device> devices = new LinkedHashMap<>();
    private final Map<String, Integer> denials = new HashMap<>();
    private Application app;
    private ActivityController<? extends Activity> controller;
    private ShadowActivity.PermissionsRequest answered;
    private Intent picker;
    private boolean covered;
    private int toasts;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            System.out.println("uncaught in thread " + thread.getName() + ":");
            error.printStackTrace(System.out);
        });
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        devices.put("bulk", new UvcCamera("/dev/bus/usb/001/002", 0x5678, "UVC Camera", false));
        devices.put("iso", new UvcCamera("/dev/bus/usb/001/003", 0x5679, "UVC Camera ISO", true));
        devices.put("dashcam", new MassStorageDashcam("/dev/bus/usb/001/004"));
        for (String name : devices.keySet()) {
            attach(name, false);
        }
        devices.put("vendor", new VendorCamera("/dev/bus/usb/001/005")); // not attached at launch
        StandInServers.start(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("The manifest declares no MAIN/LAUNCHER activity.");
        }
        System.out.println("launching " + launch);
        controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        try {
            controller.setup();
        } finally {
            settle();
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Exception | Error e) {
                e.printStackTrace(System.out);
            }
            settle();
            if (activity().isFinishing()) {
                controller.pause().stop().destroy();
                System.out.println("the activity has finished; the start ends");
                return;
            }
        }
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "help" -> System.out.println(HELP);
            case "wait" -> {
                // Real time and the looper clock pass together, so the app's timers and its threads agree.
                for (long left = Long.parseLong(argument); left > 0; left -= 20) {
                    Thread.sleep(Math.min(left, 20));
                    shadowMainLooper().idleFor(Duration.ofMillis(Math.min(left, 20)));
                }
            }
            case "back" -> {
                // Back goes to what is on top: a system prompt (as a denial), a dialog, else the activity.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (covered || ShadowUsbPermission.pendingDevice != null) {
                    answer(false);
                } else if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    activity().onBackPressed();
                }
            }
            case "grant", "deny" -> answer(words[0].equals("grant"));
            // Unlike a device rotation, which also swaps the orientation and screen size in the
            // configuration, this only recreates the activity and keeps the configuration it had,
            // so layouts or code that depend on orientation see no change.
            case "rotate" -> controller.recreate();
            case "pick" -> {
                // The system's document picker returns the chosen file, as a file Uri of this machine.
                if (picker == null) {
                    System.out.println("no document picker is open");
                    return;
                }
                // The real document picker hands back a content Uri from a documents provider,
                // with a read grant on the result intent. Here the app gets a plain file Uri of
                // this machine and no grant flags, so reading it by path works here but would not
                // on a device.
                shadowOf(activity()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(argument).getAbsoluteFile())));
                picker = null;
            }
            case "attach" -> attach(argument, true);
            case "detach" -> {
                UsbDevice device = device(argument);
                if (device == null) {
                    return;
                }
                ShadowUsbConnection.ATTACHED.remove(device.getDeviceName());
                shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(device);
                app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
            }
            case "select" -> find(activity().getWindow().getDecorView(), Spinner.class).setSelection(Integer.parseInt(argument));
            case "files" -> Files.walk(app.getFilesDir().toPath()).filter(Files::isRegularFile).forEach(path ->
                    System.out.println(app.getFilesDir().toPath().relativize(path) + "  " + path.toFile().length() + " bytes"));
            case "cat" -> System.out.println(Files.readString(new File(app.getFilesDir(), argument).toPath()));
            case "server" -> System.out.print(StandInServers.command(argument));
            case "leave" -> {
                // The user switches away from the installer's screen and back, leaving it unanswered.
                if (Installer.leave()) {
                    uncover();
                }
            }
            default -> tap(line);
        }
    }

    /** A tap: on a button of the open dialog by its text or id, else on the activity's view with that id. */
    private void tap(String target) {
        if (covered || ShadowUsbPermission.pendingDevice != null) {
            System.out.println("a system prompt is open: grant or deny");
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean modal = dialog != null && dialog.isShowing();
        View root = modal ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
        View view = findText(root, target);
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        if (view == null && id != 0) {
            view = root.findViewById(id);
        }
        if (view == null || !view.isShown()) {
            System.out.println(modal ? "no such button in the open dialog" : "no visible view with id " + target);
        } else if (!view.isEnabled()) {
            System.out.println(target + " is disabled");
        } else {
            view.performClick();
        }
    }

    private void answer(boolean granted) {
        if (Installer.showing(app)) {
            Installer.answer(activity(), granted);
            uncover();
            return;
        }
        if (ShadowUsbPermission.pendingDevice != null) {
            ShadowUsbPermission.answer(granted);
            uncover();
            return;
        }
        ShadowActivity.PermissionsRequest request = pendingRequest();
        if (request == null) {
            System.out.println("no system prompt is open");
            return;
        }
        answerRequest(request, granted);
        uncover();
    }

    private void answerRequest(ShadowActivity.PermissionsRequest request, boolean granted) {
        answered = request;
        answerPermissions(activity(), denials, request, granted);
    }

    /** As Android 11+: a first denial allows a rationale, a second one is for good and later requests get no prompt. */
    public static void answerPermissions(Activity activity, Map<String, Integer> denials,
            ShadowActivity.PermissionsRequest request, boolean granted) {
        Application app = activity.getApplication();
        int[] results = new int[request.requestedPermissions.length];
        for (String permission : request.requestedPermissions) {
            if (granted) {
                shadowOf(app).grantPermissions(permission);
                denials.remove(permission);
            } else {
                shadowOf(app).denyPermissions(permission);
                int count = denials.merge(permission, 1, Integer::sum);
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, count == 1);
            }
        }
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Delivered as the system does, so the activity's one-request-at-a-time flag is cleared.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)),
                ClassParameter.from(String.class, "permission result"));
    }

    private ShadowActivity.PermissionsRequest pendingRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        return request == answered ? null : request;
    }

    private void uncover() {
        if (covered) {
            covered = false;
            // The window is focusable again as the covering screen goes, so the resumed app sees it focused.
            focus();
            controller.resume();
        }
    }

    private UsbDevice device(String name) {
        if (!devices.containsKey(name)) {
            System.out.println("stand-in devices: " + devices.keySet());
            return null;
        }
        return devices.get(name).device();
    }

    private void attach(String name, boolean broadcast) {
        UsbDevice device = device(name);
        if (device == null) {
            return;
        }
        ShadowUsbConnection.ATTACHED.put(device.getDeviceName(), devices.get(name));
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, false);
        if (broadcast) {
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
            // The system also starts the activity that filters for the device, if the manifest has one.
            Intent start = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(app.getPackageName())
                    .putExtra(UsbManager.EXTRA_DEVICE, device);
            if (!app.getPackageManager().queryIntentActivities(start, 0).isEmpty()) {
                // On a device, whether this intent reaches the running activity or starts a new
                // instance depends on the activity's launch mode in the manifest. Here it is
                // always delivered as a new intent to the one activity the controller holds.
                controller.newIntent(start);
            }
        }
    }

    /** Runs what the main looper has due, opens system prompts the app asked for, then prints the screen. */
    private void settle() {
        try {
            idle();
            ShadowActivity.PermissionsRequest request = pendingRequest();
            if (request != null && request.requestedPermissions.length > 0
                    && Arrays.stream(request.requestedPermissions).allMatch(p -> denials.getOrDefault(p, 0) >= 2)) {
                System.out.println("system: permission denied for good, no prompt shown");
                answerRequest(request, false);
                shadowMainLooper().idle();
            } else if ((request != null || ShadowUsbPermission.pendingDevice != null || Installer.showing(app)) && !covered) {
                covered = true;
                controller.pause();
            }
            idle();
        } catch (Exception | Error e) {
            e.printStackTrace(System.out);
        }
        print();
    }

    /** Runs the main looper's due tasks one by one, moving the window focus as dialogs open and close. */
    private void idle() {
        focus();
        while (!shadowMainLooper().isIdle()) {
            shadowMainLooper().runOneTask();
            focus();
        }
    }

    /** As on a device, the activity's window has input focus while nothing (a dialog, a system screen) is on top. */
    private void focus() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean focus = !covered && !activity().isFinishing() && (dialog == null || !dialog.isShowing());
        if (focus != activity().hasWindowFocus()) {
            controller.windowFocusChanged(focus);
            // Delivered at once, as the covering window goes, ahead of what the app has queued meanwhile.
            ReflectionHelpers.callInstanceMethod(activity().getWindow().getDecorView().getViewRootImpl(), "handleWindowFocusChanged");
        }
    }

    private void print() {
        StringBuilder out = new StringBuilder("==== screen ====\n");
        Activity activity = activity();
        if (!activity.isFinishing()) {
            describe(activity.getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("---- dialog ----\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        ShadowActivity.PermissionsRequest request = pendingRequest();
        if (ShadowUsbPermission.pendingDevice != null) {
            out.append("---- system prompt ----\nAllow the app to access ").append(ShadowUsbPermission.pendingDevice.getProductName())
                    .append("? (grant/deny)\n");
        } else if (request != null) {
            out.append("---- system prompt ----\nAllow the app: ").append(String.join(", ", request.requestedPermissions))
                    .append("? (grant/deny)\n");
        } else if (Installer.showing(app)) {
            out.append("---- system screen ----\n").append(Installer.prompt()).append('\n');
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                continue; // shown as the system prompt above
            }
            picker = Intent.ACTION_OPEN_DOCUMENT.equals(started.getAction()) ? started : picker;
            out.append("started activity: ").append(started.toUri(Intent.URI_INTENT_SCHEME)).append('\n');
        }
        System.out.print(out);
        System.out.flush();
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : "[" + idName(view.getId()) + "] ";
        if (view instanceof Spinner spinner) {
            out.append(id).append("spinner, selected ").append(spinner.getSelectedItemPosition()).append(":\n");
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                out.append("    ").append(i).append(": ").append(spinner.getAdapter().getItem(i)).append('\n');
            }
            return;
        }
        if (view instanceof TextView text && (view instanceof Button || text.length() > 0)) {
            out.append(id).append(view instanceof Button ? "button " : "").append('"')
                    .append(text.getText().toString().replace("\n", "\n    ")).append('"')
                    .append(view.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (view instanceof ImageView image) {
            Drawable drawable = image.getDrawable();
            Bitmap bitmap = drawable instanceof BitmapDrawable bd ? bd.getBitmap() : null;
            if (bitmap != null) {
                int[] row = new int[bitmap.getWidth()];
                bitmap.getPixels(row, 0, bitmap.getWidth(), 0, bitmap.getHeight() / 2, bitmap.getWidth(), 1);
                out.append(id).append("image ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight())
                        .append(String.format(" (middle row hash %08x)", Arrays.hashCode(row))).append('\n');
            }
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(id);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView t && t.isClickable() && t.getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            View found = findText(group.getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            T found = find(group.getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Activity activity() {
        return controller.get();
    }
}
