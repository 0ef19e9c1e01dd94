package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Shared state of the OS USB state recording (the .diagnostics build): the latest status text
 * shown in the USB status line, the recording deadline and the repeating sample task.
 */
public final class UsbDiagnostics {
    // Guards starting the schedule, so two resumes cannot start two.
    public static final Object lock = new Object();
    // The latest OS USB status line (String), null until the first sample.
    public static final androidx.lifecycle.MutableLiveData systemDiagnostics = new androidx.lifecycle.MutableLiveData();
    // elapsedRealtime after which the recording stops.
    public static volatile long recordingDeadline;
    /**
     * Handle of the repeating sample task; cancelling it stops the sampling.
     */
    public static Future pollTask;
    /**
     * One thread, so samples run one after another and never overlap.
     */
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    // The last logged summary and when it was logged, so unchanged states are logged sparingly.
    public static String lastSummary;
    public static long lastChangeTime;
}
