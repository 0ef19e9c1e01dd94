package unnamed;

import android.hardware.usb.UsbDevice;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One detection run (or live MJPEG preview) of a device on the capture executor: the dashcam and
 * video discovery into a new probe folder, then the final report state. It is also the run's
 * progress sink: each progress line (through Logger.info) becomes the running state.
 */
public final class ScanTask implements Runnable, Transform {
    public final MainViewModel model;
    // The model's sessionCounter when the run was queued; a newer value means the screen moved on.
    public final int session;
    public final boolean live;
    public final UsbDevice device;
    public final ProtocolProfile profile;

    public ScanTask(MainViewModel model, int session, boolean live, UsbDevice device, ProtocolProfile profile) {
        this.model = model;
        this.session = session;
        this.live = live;
        this.device = device;
        this.profile = profile;
    }

    @Override
    public final Object apply(Object line) {
        // Progress from a run the screen has left is dropped.
        if (session == model.sessionCounter) {
            // Mask 116: running, this progress text, no report yet, live preview as requested.
            model.detectionState.postValue(new ProbeUiState((String) line, null, live, null, 116));
        }
        return MultiCallback.UNIT;
    }

    @Override
    public final void run() {
        File probesDir = model.getProbesDir();
        File dir = new File(probesDir, "probe_" + System.currentTimeMillis() + "_" + SystemClock.elapsedRealtime());
        ProbeReport report;
        try {
            // Only the newest earlier run is kept besides the new one, as for head unit runs.
            probesDir.mkdirs();
            File[] entries = probesDir.listFiles();
            if (entries != null) {
                ArrayList<File> directories = new ArrayList<>();
                for (File entry : entries) {
                    if (entry.isDirectory()) {
                        directories.add(entry);
                    }
                }
                // dir does not exist yet, so only earlier folders are listed; after sorting, all
                // but the first are deleted.
                for (File oldDir : (List<File>) CollectionUtils.drop(CollectionUtils.sortedWith(directories, new SortComparator((byte) 3)), 1)) {
                    FileUtils.deleteRecursively(oldDir);
                }
            }
            Logger progress = new Logger(this, (byte) 26);
            report = new DashcamDiscovery(model.application, model.cancelRequested, new PreviewDecoderFactory(session, model), progress)
                    .discover(device, dir, profile, live);
        } catch (Throwable error) {
            // discover keeps its own failures as report notes; what escapes it ends the run here.
            boolean cancelled = error instanceof InterruptedException || model.cancelRequested.get();
            ProbeLogger.write("SCAN", cancelled ? "Detection cancelled" : "Detection failed", error);
            ArrayList<String> notes = new ArrayList<>();
            // Falls back to the class name when the error has no message.
            String reason = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
            notes.add((cancelled ? "Detection cancelled: " : "Detection failed: ") + reason);
            // Mask 1840: the notes and cancelled flag given here, not a head unit report.
            report = new ProbeReport(device.getDeviceName(), device.getVendorId(), device.getProductId(), dir, notes, cancelled, 1840);
            try {
                // A failed save is only logged, so the run still reaches its final state below.
                report.writeReport();
            } catch (RuntimeException saveError) {
                ProbeLogger.write("REPORT", "Unable to save the detection report", saveError);
            }
        } finally {
            // Runs after success and failure alike, stopping any running preview decoder.
            JpegPreviewDecoder decoder = model.activeTask;
            if (decoder != null) {
                decoder.stop();
            }
            // Cleared here, or every later poll would cancel the finished run again.
            model.receiving = false;
            model.activeDeviceName = null;
        }
        // report is set on every path that gets here: by discover or by the catch block.
        ProbeLogger.write("SCAN", "Detection finished: " + report.summary() + " folder=" + dir.getName(), null);
        // Only a run of the current session posts its final state.
        if (session == model.sessionCounter) {
            model.detectionState.postValue(new ProbeUiState(null, report, false, null, 123));
        }
    }
}
