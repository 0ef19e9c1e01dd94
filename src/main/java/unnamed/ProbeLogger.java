/*
 * Logs each entry to Logcat and appends a timestamped copy to an in-memory list of the newest 80
 * entries, which is published as one joined string through LiveData. The entry is also queued as a
 * CheckUpdateTask on a single background thread. When that queue is full, the entry stays only in
 * Logcat and memory, and lastError records the overflow.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProbeLogger {
    public static Logger writer;

    public static volatile String lastError;

    /**
     * One worker keeps tasks in submission order. The queue holds 128 waiting tasks, after which
     * the default abort policy throws RejectedExecutionException.
     */
    public static final ThreadPoolExecutor writeExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(128));

    public static final LineDeque buffer = new LineDeque();

    public static final androidx.lifecycle.MutableLiveData liveLog;

    public static final androidx.lifecycle.MutableLiveData publicLog;

    static {
        // liveLog and publicLog are the same object.
        androidx.lifecycle.MutableLiveData log = new androidx.lifecycle.MutableLiveData();
        liveLog = log;
        publicLog = log;
    }

    public static void write(String tag, String message, Throwable throwable) {
        if (throwable == null) {
            Log.i("USBVideoProbe", "[" + tag + "] " + message);
        } else {
            Log.e("USBVideoProbe", "[" + tag + "] " + message, throwable);
        }
        // A new SimpleDateFormat is made per call because it is not thread-safe; Locale.ROOT keeps
        // the digits fixed whatever the device locale.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.ROOT).format(new Date());
        long elapsedRealtime = SystemClock.elapsedRealtime();
        String trimmedMessage = TextSearch.takeFirst(2000, message);
        String stackText = "";
        if (throwable != null) {
            String stackTraceString = Log.getStackTraceString(throwable);
            stackTraceString.getClass();
            stackText = "\n".concat(TextSearch.takeFirst(1800, stackTraceString));
        }
        String entry = timestamp + " +" + elapsedRealtime + "ms [" + tag + "] " + trimmedMessage + stackText;
        // The lock covers both the trimming and the snapshot. postValue lets callers on any thread
        // update observers on the main thread.
        synchronized (buffer) {
            buffer.addLast(entry);
            // keep only the newest 80 entries in memory
            while (buffer.size > 80) {
                buffer.removeFirst();
            }
            liveLog.postValue(CollectionUtils.joinToString(buffer, "\n", null, null, null, 62));
        }
        try {
            writeExecutor.execute(new CheckUpdateTask(entry, (byte) 8));
        } catch (RejectedExecutionException e) {
            lastError = "Log write queue full. Some entries are available only in Logcat.";
            Log.e("USBVideoProbe", "[LOG] " + lastError, e);
        }
    }

    public static void write(String tag, String message) {
        write(tag, message, null);
    }
}
