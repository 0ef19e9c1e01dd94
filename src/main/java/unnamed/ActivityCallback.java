package unnamed;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.view.View;

import com.ixvenix.usbvideoprobe.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * MainActivity's activity results and state observers, by kind:
 * 0 install-settings result, 1 latest log line, 2 OS USB state, 3 update state, 4 log export,
 * 5 preview frame, 6 the probe screen, 7 notification-permission result, 8 install status,
 * 9 pending install confirmation, 10 camera-permission result, 11 a device's listing key,
 * 12 imported startup profile.
 */
public final class ActivityCallback implements Transform, ResultCallback {
    // The date stamp that begins every ProbeLogger entry.
    private static final Pattern ENTRY_START = Pattern.compile("\\d{4}-\\d{2}-\\d{2} ");
    public final MainActivity activity;
    public final byte kind;

    public ActivityCallback(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * An activity result is handled the same way as an observed value, and the return value of
     * apply is dropped.
     */
    @Override
    public final void accept(Object result) {
        apply(result);
    }

    @Override
    public final Object apply(Object value) {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Back from the install-permission settings screen; the result itself says nothing.
                activity.permissionRequestPending = false;
                if (activity.getPackageManager().canRequestPackageInstalls()) {
                    activity.launchPendingInstall();
                } else {
                    activity.updates.showInstallPrompt();
                }
                break;
            case 1:
                activity.binding.latestLogText.setText(newestEntry((String) value));
                break;
            case 2:
                // The USB status line, which shows this text, is built by the device listing;
                // a "poll" listing logs only when the devices changed.
                activity.refreshDeviceList("poll");
                break;
            case 3:
                UpdateState update = (UpdateState) value;
                // A null state leaves the labels as they are, but a pending install may still
                // proceed below.
                if (update != null) {
                    activity.binding.updateStatus.setText(update.message);
                    activity.binding.updateButton.setEnabled(!update.busy);
                }
                // A finished check (prompt) or download (installRequested) moves on from here.
                activity.launchPendingInstall();
                break;
            case 4:
                showExport(activity, (DiagnosticExport) value);
                break;
            case 5:
                DecodedFrame frame = (DecodedFrame) value;
                // A null frame clears the image. The preview state is refreshed in both cases.
                activity.binding.previewImage.setImageBitmap(frame == null ? null : frame.bitmap);
                activity.updatePreviewState();
                break;
            case 6:
                render(activity, (ProbeUiState) value);
                break;
            case 7:
                activity.permissionRequestPending = false;
                activity.launchPendingInstall();
                break;
            case 8:
                String status = (String) value;
                // A null status is skipped rather than posted.
                if (status != null) {
                    activity.updates.postStatus(status);
                }
                break;
            case 9:
                // launchPendingInstall starts the confirmation once nothing covers the screen.
                if (value != null) {
                    activity.launchPendingInstall();
                }
                break;
            case 10:
                // Any result other than Boolean.TRUE, including null, counts as denied.
                cameraPermissionResult(activity, Boolean.TRUE.equals(value));
                break;
            case 11:
                return listingKey((UsbDevice) value);
            default:
                // Kind 12 and every other unlisted kind import a profile.
                importProfile(activity, (Uri) value);
                break;
        }
        return MultiCallback.UNIT;
    }

    /**
     * The first line of the newest log entry. Entries are joined with line breaks and may carry
     * a stack trace, so the newest entry starts at the last line with a date stamp.
     */
    private static String newestEntry(String log) {
        if (log == null) {
            return "";
        }
        String[] lines = log.split("\n");
        for (int i = lines.length - 1; i >= 0; i--) {
            // lookingAt matches only at the start of a line, so a date inside a stack-trace line
            // does not count.
            if (ENTRY_START.matcher(lines[i]).lookingAt()) {
                return lines[i];
            }
        }
        // When no line carries a date stamp, the last line is shown as it is.
        return lines[lines.length - 1];
    }

    /**
     * The probe screen: the scan panel while no report is shown, otherwise the result panel. It
     * must not list devices, which can set this state again.
     */
    private static void render(MainActivity activity, ProbeUiState state) {
        if (state == null) {
            return;
        }
        ActivityMainBinding binding = activity.binding;
        MainViewModel model = activity.model;
        ProbeReport report = state.report;
        // The two panels are complementary: exactly one of them is visible.
        binding.scanPanel.setVisibility(report == null ? View.VISIBLE : View.GONE);
        binding.resultPanel.setVisibility(report != null ? View.VISIBLE : View.GONE);
        binding.progressIndicator.setVisibility(state.running ? View.VISIBLE : View.GONE);
        binding.cancelButton.setVisibility(state.running ? View.VISIBLE : View.GONE);
        binding.progressText.setText(state.progress);
        if (report != null) {
            String message = state.uploadMessage;
            // An empty or null upload message adds no second line.
            binding.resultTitle.setText(message == null || message.isEmpty() ? report.summary() : report.summary() + "\n" + message);
            binding.resultText.setText(report.buildResultText());
        }
        // Sharing is offered once per report: never while an upload runs and never after it is
        // done.
        binding.shareButton.setEnabled(report != null && !state.uploading && !state.uploaded);
        binding.againButton.setEnabled(!state.uploading);
        // The same enables as the device listing computes.
        boolean idle = !state.running && !model.cameraPermissionPending;
        binding.headUnitButton.setEnabled(idle && !state.uploading);
        // Start needs at least one listed device. Preview copies Start's state, so it must be set
        // after Start.
        binding.startButton.setEnabled(idle && !activity.usbDevices.isEmpty());
        binding.previewButton.setEnabled(binding.startButton.isEnabled());
        binding.permissionButton.setEnabled(idle);
        activity.updatePreviewState();
    }

    /** The outcome of Share logs: an error is shown, a file goes to the share sheet. */
    private static void showExport(MainActivity activity, DiagnosticExport export) {
        // Unset until the first export, and cleared after sharing.
        if (export == null) {
            return;
        }
        // Re-enabled for every outcome, whether an error or a file.
        activity.binding.shareLogButton.setEnabled(true);
        if (export.error != null) {
            activity.binding.exportStatus.setText("Log export failed: " + export.error);
        }
        File file = export.file;
        if (file != null) {
            // Only the name of export.file is used. The URI points at cacheDir/diagnostic_exports,
            // which the file provider's paths must cover, or getUriForFile throws.
            File shared = new File(new File(activity.getCacheDir(), "diagnostic_exports"), file.getName());
            Uri uri = androidx.core.content.FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", shared);
            // The read grant lets the receiving app open the content URI.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.binding.exportStatus.setText("Log saved: " + file.getName());
            ProbeLogger.write("EXPORT", "Sharing " + file.getName() + " (" + file.length() + " bytes)", null);
            activity.startActivity(Intent.createChooser(send, "Share logs"));
            // Shared once: a re-created screen must not share it again.
            activity.model.progressState.setValue(null);
        }
    }

    private static void cameraPermissionResult(MainActivity activity, boolean granted) {
        MainViewModel model = activity.model;
        // Cleared before the refresh at the end, which enables the buttons only while no camera
        // request is pending.
        model.cameraPermissionPending = false;
        ProbeLogger.write("PERMISSION", "CAMERA permission " + (granted ? "granted" : "denied"), null);
        String device = model.waitingDeviceName;
        if (granted) {
            activity.getPreferences(Context.MODE_PRIVATE).edit().remove("cameraDenied").apply();
            // startDetection left the USB request for this result.
            if (device != null) {
                activity.requestUsbPermission(device);
            }
        } else {
            // Read by requestCameraPermission: without a rationale the system asks no more, so
            // the user is sent to settings next time.
            activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("cameraDenied", true).apply();
            // An error is shown only when a device was waiting. A plain permission request just
            // refreshes the list.
            if (device != null) {
                model.showPermissionError("Camera permission is required for UVC access.");
            }
        }
        activity.refreshDeviceList("camera-permission");
    }

    /** Changes whenever the device's spinner label would. */
    private static String listingKey(UsbDevice device) {
        String product;
        // A product name that cannot be read appears as the text null in the key.
        try {
            product = device.getProductName();
        } catch (RuntimeException e) {
            product = null;
        }
        return device.getDeviceName() + " " + HexFormat.toHex(device.getVendorId(), 4) + ":" + HexFormat.toHex(device.getProductId(), 4) + " " + product;
    }

    /** A picked profile document: checked, saved as the startup profile and shown. */
    private static void importProfile(MainActivity activity, Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            String text;
            try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                if (input == null) {
                    throw new IOException("Unable to open the selected file.");
                }
                // One byte over the 65536 that parseProfile accepts is enough to reject a file.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Reading stops once more than 65536 bytes are held. That is at most 73728 bytes:
                // 65536 plus one 8192-byte buffer.
                while (bytes.size() <= 65536 && (read = input.read(buffer)) >= 0) {
                    bytes.write(buffer, 0, read);
                }
                text = new String(bytes.toByteArray(), CharsetConstants.UTF8);
            }
            // Parsing comes before saving, so a rejected file never replaces protocol.json.
            ProtocolProfile profile = CompatHelper.parseProfile(text);
            FileUtils.writeText(new File(activity.getFilesDir(), "protocol.json"), text);
            activity.model.selectedProfile = profile;
            activity.updateProfileState();
            ProbeLogger.write("PROFILE", "Startup profile imported name=" + profile.name, null);
        } catch (Exception e) {
            ProbeLogger.write("PROFILE", "Startup profile import failed", e);
            // An exception without a message is named by its class.
            String reason = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            activity.showMessageDialog("Profile not imported", reason);
        }
    }
}
