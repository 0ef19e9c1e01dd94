/*
 * Holds the USB probe screen's state and drives detection sessions. State flows to the UI through
 * three LiveData fields; checkPermissions records the device being waited on, then
 * onUsbAccessGranted or showPermissionError either ends at the grant or starts a ScanTask on the
 * capture executor. Each session start passes a freshly incremented session counter to that task,
 * and cancelRequested asks a running scan to stop. Several entry points return early while a scan
 * is receiving or the current state shows an upload.
 */
package unnamed;

import android.app.Application;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MainViewModel extends AppViewModel {
    public final androidx.lifecycle.MutableLiveData detectionState = new androidx.lifecycle.MutableLiveData(new ProbeUiState(null, null, false, null, 127));
    /**
     * The View fields point at the same MutableLiveData objects as their sources, so setting
     * through either name updates what observers of both see.
     */
    public final androidx.lifecycle.MutableLiveData detectionStateView = detectionState;
    public final androidx.lifecycle.MutableLiveData previewState = new androidx.lifecycle.MutableLiveData(new DecodedFrame());
    public final androidx.lifecycle.MutableLiveData previewStateView = previewState;
    public final androidx.lifecycle.MutableLiveData progressState = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData progressStateView = progressState;

    /**
     * Each single-thread executor runs its tasks one at a time, in submission order; all three are
     * shut down in onCleared.
     */
    public final ExecutorService captureExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService scanExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set true by cancelDetection while receiving and by onCleared, and reset to false when a new
     * session starts.
     */
    public final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    public final LinkedHashSet handledDevices = new LinkedHashSet();
    public volatile boolean liveEnabled;

    public ProtocolProfile selectedProfile;

    public boolean permissionOnly;

    public boolean liveRequested;

    public boolean waitingForDetection;

    public String waitingDeviceName;

    public String sessionId;

    public volatile boolean receiving;

    public String activeDeviceName;
    public volatile JpegPreviewDecoder activeTask;
    /**
     * Incremented by each session start, by resetPreview and by onCleared; a session start hands
     * its new value to ScanTask.
     */
    public volatile int sessionCounter;
    public UploadBatch submissionBatch;

    public boolean cameraPermissionPending;
    public boolean cameraRequestInProgress;

    public MainViewModel(Application application) {
        super(application);
    }

    @Override
    public final void onCleared() {
        ProbeLogger.write("LIFECYCLE", "ViewModel closed", null);
        // Cancellation is flagged and the counter advanced before the active task is stopped;
        // shutdown then refuses new tasks but lets already queued ones run.
        this.cancelRequested.set(true);
        this.sessionCounter++;
        // Read once into a local so the null check and stop act on the same object even if another
        // thread changes the volatile field.
        JpegPreviewDecoder task = this.activeTask;
        if (task != null) {
            task.stop();
        }
        this.captureExecutor.shutdown();
        this.scanExecutor.shutdown();
        this.ioExecutor.shutdown();
    }

    public final File getProbesDir() {
        return new File(this.application.getFilesDir(), "probes");
    }

    public final void onUsbAccessGranted(UsbDevice device) {
        ProbeLogger.write("PERMISSION", "USB access confirmed device=" + device.getDeviceName() + " permissionOnly=" + this.permissionOnly, null);

        // A grant requested only for permission clears the waiting state and stops without
        // scanning.
        if (this.permissionOnly) {
            this.waitingDeviceName = null;
            this.waitingForDetection = false;
            this.sessionId = null;
            this.detectionState.setValue(new ProbeUiState("USB access granted. Tap Start detection to begin.", null, false, null, 125));
            return;
        }

        boolean live = this.liveRequested;

        // While receiving, or while the current state shows an upload, the grant is ignored and no
        // second scan starts.
        if (!this.receiving && (this.detectionStateView.getValue() == null || !((ProbeUiState) this.detectionStateView.getValue()).uploading)) {

            String deviceName = device.getDeviceName();
            int vendorId = device.getVendorId();
            int productId = device.getProductId();
            String profileName = this.selectedProfile != null ? this.selectedProfile.name : "none";
            ProbeLogger.write("SCAN", "Starting detection device=" + deviceName + " VID:PID=" + vendorId + ":" + productId + " profile=" + profileName, null);

            this.waitingDeviceName = null;
            this.waitingForDetection = false;
            this.sessionId = null;
            // receiving is set before the task is queued, so a grant arriving meanwhile is turned
            // away by the check above.
            this.receiving = true;
            this.activeDeviceName = device.getDeviceName();
            this.cancelRequested.set(false);
            this.liveEnabled = live;
            this.sessionCounter++;
            // The incremented counter, the live flag and the profile read at this moment are the
            // values given to the new ScanTask.
            int session = this.sessionCounter;
            this.previewState.setValue(new DecodedFrame());
            ProbeLogger.write("PREVIEW", "Starting display live=" + live + ". Preview up to 640 px/10 fps, JPEG limit 1 MiB", null);
            this.detectionState.setValue(new ProbeUiState("Trying saved parameters, then searching for additional streams...", null, live, null, 116));
            ProtocolProfile scanProfile = this.selectedProfile;
            this.captureExecutor.execute(new ScanTask(this, session, live, device, scanProfile));
        }
    }

    // Bit 2 of flags means a scan follows the grant; bit 4 clears the live request
    public static void checkPermissions(MainViewModel viewModel, UsbDevice device, boolean liveRequested, int flags) {
        // Example: flags 2 scans after the grant and keeps liveRequested; flags 0 only asks for
        // permission; flags 6 scans but forces live off.
        boolean permissionOnly = (flags & 2) == 0;
        if ((flags & 4) != 0) {
            liveRequested = false;
        }

        // While busy the call returns before writing any field, so the running session's flags
        // stay as they were.
        if (viewModel.receiving || (viewModel.detectionStateView.getValue() != null && ((ProbeUiState) viewModel.detectionStateView.getValue()).uploading)) return;

        viewModel.permissionOnly = permissionOnly;
        viewModel.liveRequested = liveRequested;

        ProbeLogger.write("PERMISSION", "Checking permissions device=" + device.getDeviceName() + " scanAfterGrant=" + !permissionOnly, null);

        viewModel.waitingDeviceName = device.getDeviceName();
        // A fresh random id per check; it is cleared when the wait ends through a grant, a
        // permission error or cancellation.
        viewModel.sessionId = UUID.randomUUID().toString();

        viewModel.detectionState.setValue(new ProbeUiState("Checking permissions for detection...", null, false, null, 124));
    }

    public final void resetPreview() {
        // Ignored while a scan or upload is running; otherwise advances the counter and restores
        // the initial preview and detection state.
        if (this.receiving || (this.detectionStateView.getValue() != null && ((ProbeUiState) this.detectionStateView.getValue()).uploading)) {
            return;
        }

        this.sessionCounter++;
        this.previewState.setValue(new DecodedFrame());
        this.detectionState.setValue(new ProbeUiState(null, null, false, null, 127));
    }

    public final void cancelDetection() {
        ProbeLogger.write("SCAN", "Cancellation requested active=" + this.receiving + " waiting=" + this.waitingDeviceName, null);

        // While receiving, only the flag is set and the UI says stopping; a pending permission
        // wait is dropped at once; with neither, nothing changes.
        if (this.receiving) {
            this.cancelRequested.set(true);
            this.detectionState.setValue(new ProbeUiState("Stopping reception and releasing the connection...", null, this.liveEnabled, null, 116));
        } else if (this.waitingDeviceName != null) {
            this.waitingDeviceName = null;
            this.waitingForDetection = false;
            this.sessionId = null;
            this.detectionState.setValue(new ProbeUiState("Detection cancelled.", null, false, null, 125));
        }
    }

    public final void showPermissionError(String message) {
        ProbeLogger.write("PERMISSION", message, null);

        // Permission-only requests just show the message with a retry hint and build no report.
        if (this.permissionOnly) {
            this.waitingDeviceName = null;
            this.waitingForDetection = false;
            this.sessionId = null;
            this.detectionState.setValue(new ProbeUiState(message.concat("\nTap Start detection to try again."), null, false, null, 125));
            return;
        }

        // Otherwise a failure report is built for a File named probes/permission_ plus elapsed
        // milliseconds, with the message as its only log line; nothing is created on disk here.
        String deviceName = this.waitingDeviceName != null ? this.waitingDeviceName : "USB device";
        this.waitingDeviceName = null;
        this.waitingForDetection = false;
        this.sessionId = null;

        File probeDir = new File(getProbesDir(), "permission_" + SystemClock.elapsedRealtime());
        String[] logsArray = new String[]{message};
        // Copying the FixedSizeList view into an ArrayList gives the report a list it can grow.
        ArrayList logsList = new ArrayList(new FixedSizeList((Object[]) logsArray, true));

        ProbeReport report = new ProbeReport(deviceName, 0, 0, probeDir, logsList, false, 1968);
        this.detectionState.setValue(new ProbeUiState(null, report, false, null, 123));
    }

    /**
     * Example: part index 0 of a 3-part batch at 40 percent with the APK MIME type posts "Sending
     * APK 1/3: 40%" plus the batch prefix; any other content type is labeled ZIP. postValue lets
     * this run off the main thread.
     */
    public static final void reportSubmissionProgress(MainViewModel viewModel, ProbeReport report, UploadedFile file, int index, UploadBatch batch, int percent) {
        String type = file.contentType.equals("application/vnd.android.package-archive") ? "APK" : "ZIP";
        int total = batch.parts.size();
        String status = "Sending " + type + " " + (index + 1) + "/" + total + ": " + percent + "%\nSubmission: " + batch.prefix;

        viewModel.detectionState.postValue(new ProbeUiState(null, report, false, status, 75));
    }
}
