/*
 * Runs one of four background jobs against a Context, selected by kind. The locale job copies
 * app-chosen locales to the platform only while a manifest component is not yet enabled, and then
 * enables it, so the component's state marks the work as done. Kind 1 only hands the kind-2 job to
 * a fresh single-thread executor. The USB job runs dumpsys, parses the text with UsbDumpParser and
 * publishes a summary through UsbDiagnostics.systemDiagnostics. It limits how often it logs and
 * writes the snapshot file by using the static UsbDiagnostics.lastSummary and lastChangeTime.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.os.SystemClock;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runnable whose work depends on kind. 0 syncs the app locales with the platform locale service. 1
 * starts a kind-2 task on a single-thread executor. 2 calls CharComparator.installProfile. Any other value
 * takes one sample of the OS USB state.
 */
public final class ContextBackgroundTask implements Runnable {
    public final byte kind;
    public final Context context;

    public ContextBackgroundTask(Context context, byte kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        LocaleListCompat stored;
        Logger logger;

        byte kind = this.kind;
        Context ctx = this.context;

        switch (kind) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ComponentName componentName = new ComponentName(ctx,
                        "androidx.appcompat.app.AppLocalesMetadataHolderService");

                    // Any state other than explicitly enabled, including the default state, means
                    // the copy has not run yet. The block ends by enabling the component, so later
                    // runs skip it.
                    if (ctx.getPackageManager().getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            Object localeManager = null;
                            WeakReferenceList delegates = CompatDelegate.activeDelegates;
                            delegates.getClass();
                            WeakReferenceIterator iter = new WeakReferenceIterator(delegates);

                            // The locale service is taken from the first live delegate that has a host context
                            while (iter.hasNext()) {
                                CompatDelegate delegate = (CompatDelegate) ((WeakReference) iter.next()).get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context hostContext = ((ActivityDelegate) delegate).context;
                                if (hostContext != null) {
                                    localeManager = hostContext.getSystemService("locale");
                                    break;
                                }
                            }

                            // When no delegate supplies a locale service, stored is left empty,
                            // which forces the fallback below.
                            if (localeManager != null) {
                                LocaleList localeList = LocaleManagerHelper.getApplicationLocales(localeManager);
                                stored = new LocaleListCompat(new LocaleListPlatformWrapper(localeList));
                            } else {
                                stored = LocaleListCompat.EMPTY;
                            }
                        } else {
                            stored = CompatDelegate.pendingLocales;
                            if (stored == null) {
                                stored = LocaleListCompat.EMPTY;
                            }
                        }

                        // The tags from ByteUtils.getLanguageTags are pushed only when the
                        // platform reports no app locales, so existing platform settings are left
                        // as they are.
                        if (stored.impl.list.isEmpty()) {
                            String langs = ByteUtils.getLanguageTags(ctx);
                            Object localeManager = ctx.getSystemService("locale");
                            if (localeManager != null) {
                                LocaleManagerHelper.setApplicationLocales(localeManager, LocaleList.forLanguageTags(langs));
                            }
                        }

                        // Enabling the component does not kill the running process.
                        ctx.getPackageManager().setComponentEnabledSetting(
                            componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                        );
                    }
                }

                // Set on every kind-0 run, whether or not the copy happened, including on releases
                // below API 33.
                CompatDelegate.localesConfigured = true;
                break;

            case 1:
                LinkedBlockingQueue queue = new LinkedBlockingQueue();
                // The core size is 0 and the queue is unbounded, but execute still starts one
                // worker because none exist. The zero keep-alive lets that thread end once the
                // queue is empty.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, queue);
                executor.execute(new ContextBackgroundTask(ctx, (byte) 2));
                break;

            case 2:
                CharComparator.installProfile(ctx, new InlineExecutor(), CharComparator.defaultFlags, false);
                break;

            default:
                ctx.getClass();

                // Past the deadline no dump is taken: the status is posted and logged, and
                // pollTask is cancelled with cancel(false), which does not interrupt a run in
                // progress.
                if (SystemClock.elapsedRealtime() >= UsbDiagnostics.recordingDeadline) {
                    UsbDiagnostics.systemDiagnostics.postValue("USB port recording ended. Reopen the app to resume.");
                    logger = ProbeLogger.writer;
                    ProbeLogger.write("SYSTEM_USB", "OS USB state recording reached the 10 minute limit", null);
                    Future future = UsbDiagnostics.pollTask;
                    if (future != null) {
                        future.cancel(false);
                    }
                } else {
                    Process process = null;
                    byte[] output;

                    try {
                        try {
                            // timeout caps the dumpsys run at 4 seconds, and -t 2 gives dumpsys
                            // its own 2 second limit. stderr is merged, so error text also ends up
                            // in output.
                            process = new ProcessBuilder("/system/bin/timeout", "4", "/system/bin/dumpsys", "-t", "2", "usb")
                                    .redirectErrorStream(true)
                                    .start();

                            InputStream inputStream = process.getInputStream();
                            Throwable thrown = null;

                            try {
                                // One byte past the 64 KiB limit, so an oversized dump can be detected
                                byte[] buffer = new byte[65537];
                                int totalRead = 0;

                                // Reads until end of stream or a full buffer. A dump of exactly
                                // 65536 bytes passes, while 65537 bytes read means there was more,
                                // and the size check below rejects it.
                                while (totalRead < 65537) {
                                    int nRead = inputStream.read(buffer, totalRead, 65537 - totalRead);
                                    if (nRead < 0) {
                                        break;
                                    }
                                    totalRead += nRead;
                                }

                                // Trims the buffer to the bytes actually read, so output.length is
                                // the byte count.
                                output = Arrays.copyOf(buffer, totalRead);
                            } catch (Throwable t) {
                                thrown = t;
                                throw t;
                            } finally {
                                // thrown carries the read loop's failure into
                                // CompatHelper.closeWithSuppressed, in the same shape
                                // try-with-resources uses. It is null when reading succeeded.
                                CompatHelper.closeWithSuppressed(inputStream, thrown);
                            }

                            // The stream has already reached its end or the cap, so the process
                            // gets one more second to exit before the sample fails.
                            if (!process.waitFor(1L, TimeUnit.SECONDS)) {
                                throw new IllegalStateException("Timed out reading OS USB state");
                            }

                            if (output.length > 65536) {
                                throw new IllegalStateException("Stopped reading OS USB state after the 64 KiB limit");
                            }

                            // Checked only after the process has exited, because exitValue throws
                            // while the process is still running. TextSearch.takeFirst with 160
                            // bounds the output quoted in the message.
                            if (process.exitValue() != 0) {
                                throw new IllegalStateException(("OS USB state read failed exit=" + process.exitValue() + " " + TextSearch.takeFirst(160, new String(output, CharsetConstants.UTF8))).toString());
                            }

                            String content = new String(output, CharsetConstants.UTF8);
                            UsbPortState portState = UsbDumpParser.parseUsbState(content);

                            // HH:mm:ss in Locale.ROOT keeps the digits the same across device
                            // locales; the default time zone applies.
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
                            String timeStamp = sdf.format(new Date());

                            UsbDiagnostics.systemDiagnostics.postValue(timeStamp + " " + portState.summary());

                            ArrayList ports = portState.ports;
                            String hostHist = portState.hostHistory;
                            if (hostHist == null) {
                                hostHist = "unknown";
                            }

                            String detail = portState.detail;
                            String summaryKey = "ports=" + ports + " hostHistory=" + hostHist + " " + detail;
                            long now = SystemClock.elapsedRealtime();

                            // Log and file are written only when the key changes, or when at least
                            // 10 seconds have passed since the last write. Identical samples at 0,
                            // 2, 4 ... seconds write at 0 and again at the first sample at or
                            // after 10 seconds.
                            if (!summaryKey.equals(UsbDiagnostics.lastSummary) || now - UsbDiagnostics.lastChangeTime >= 10000L) {
                                UsbDiagnostics.lastSummary = summaryKey;
                                UsbDiagnostics.lastChangeTime = now;

                                logger = ProbeLogger.writer;
                                String rawMsg = portState.summary();

                                char newLine = '\n';
                                char space = ' ';
                                // Newlines become spaces so the summary fits on one log line, and
                                // the combined text is then cut by TextSearch.takeFirst at 1950.
                                String cleaned = rawMsg.replace(newLine, space);
                                cleaned.getClass();
                                String finalMsg = (cleaned + " " + summaryKey).replace(newLine, space);
                                finalMsg.getClass();

                                ProbeLogger.write("SYSTEM_USB", TextSearch.takeFirst(1950, finalMsg), null);

                                // The snapshot file goes under the app's files directory, in a
                                // diagnostics folder created on demand. The file body holds the
                                // timestamp, the summary and at most 32768 characters of detail as
                                // cut by TextSearch.takeFirst.
                                File diagDir = new File(ctx.getFilesDir(), "diagnostics");
                                diagDir.mkdirs();
                                File latest = new File(diagDir, "usb-system-latest.txt");

                                String fileContent = timeStamp + "\n" + portState.summary() + "\n" + TextSearch.takeFirst(32768, portState.detail);
                                FileUtils.writeText(latest, fileContent);
                            }
                        } catch (Exception e) {
                            // An exception without a message falls back to its class's simple
                            // name, so errorMsg is never null.
                            String errorMsg = e.getMessage();
                            if (errorMsg == null) {
                                errorMsg = e.getClass().getSimpleName();
                            }
                            UsbDiagnostics.systemDiagnostics.postValue("Unable to get USB port state: " + errorMsg);
                            // The error is posted every time but logged only when it differs from
                            // lastSummary. Storing it there means a run of the same error logs
                            // once, and the next successful sample's key differs from it and gets
                            // logged. lastChangeTime is not touched here.
                            if (!errorMsg.equals(UsbDiagnostics.lastSummary)) {
                                UsbDiagnostics.lastSummary = errorMsg;
                                ProbeLogger.write("SYSTEM_USB", errorMsg, e);
                            }
                            // Leaves the switch from inside the catch; the finally below still
                            // runs.
                            break;
                        }
                    } finally {
                        // Runs on every path after a successful start, so a dumpsys still running,
                        // for example after the 1 second wait timed out, is ended. If start itself
                        // threw, process is null and nothing is destroyed.
                        if (process != null) {
                            process.destroy();
                        }
                    }
                }
                break;
        }
    }
}
