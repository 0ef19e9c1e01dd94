/*
 * Does one of two jobs for a MainViewModel, chosen by the mode byte. Mode 0 writes a diagnostic
 * text file under the cache directory's diagnostic_exports folder, after pruning older exports. It
 * posts a DiagnosticExport to progressState for either success or failure. Every other mode
 * collects head-unit USB information into a new timestamped directory under the probes directory,
 * after pruning older probe directories, and records notes on a ProbeReport. The finally block
 * saves that report, clears receiving and posts it to detectionState whatever happened.
 */
package unnamed;

import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DiagnosticTask implements Runnable {
  public final byte mode;
  public final MainViewModel owner;

  public DiagnosticTask(MainViewModel viewModel, byte mode) {
    this.mode = mode;
    this.owner = viewModel;
  }

  @Override
  public final void run() {
    switch (this.mode) {
      case 0:
        {
          MainViewModel viewModel = this.owner;

          try {
            File file = new File(viewModel.application.getCacheDir(), "diagnostic_exports");
            file.mkdirs();
            File[] exports = file.listFiles();
            // listFiles returns null if the folder could not be created or read, and pruning is
            // then skipped.
            if (exports != null) {
              SortComparator comparator = new SortComparator((byte) 4);
              if (exports.length != 0) {
                exports = Arrays.copyOf(exports, exports.length);
                if (exports.length > 1) {
                  Arrays.sort(exports, comparator);
                }
              }
              // Delete every export except the first two in sort order.
              Iterator old = CollectionUtils.drop(Arrays.asList(exports), 2).iterator();

              while (old.hasNext()) {
                ((File) old.next()).delete();
              }
            }

            // The name uses wall-clock milliseconds, so each export started in a different
            // millisecond gets its own file.
            File out =
                new File(
                    file,
                    "usb_diagnostics_" + System.currentTimeMillis() + ".txt");
            // Blocks this thread for up to 10 seconds; a timeout or a failure in the write task
            // lands in the catch below and is reported as failure instead of success.
            ProbeLogger.writeExecutor.submit(new CheckUpdateTask(out, (byte) 9)).get(10L, TimeUnit.SECONDS);
            // Success posts the file with a third argument of 2; the failure path below posts
            // null, a message and 1.
            viewModel.progressState.postValue(new DiagnosticExport(out, null, 2));
          } catch (Exception e) {
            ProbeLogger.write("EXPORT", "Failed to create diagnostic log", e);
            String message = e.getMessage();
            // A null exception message is replaced by "Failed to save file".
            viewModel.progressState.postValue(
                new DiagnosticExport(
                    null, message != null ? message : "Failed to save file", 1));
          }
          return;
        }

      default:
        {
          MainViewModel viewModel = this.owner;
          Object saveResult = MultiCallback.UNIT;
          // The directory name combines wall-clock time with elapsedRealtime.
          File reportDir =
              new File(
                  viewModel.getProbesDir(),
                  "host_" + System.currentTimeMillis() + "_" + SystemClock.elapsedRealtime());
          ProbeReport report =
              new ProbeReport(
                  Build.MANUFACTURER + "/" + Build.MODEL,
                  0,
                  0,
                  reportDir,
                  null,
                  false,
                  1008);

          try {
            // The collector can throw InterruptedException without declaring it.
            if (false) {
              throw (InterruptedException) null;
            }

            viewModel.getProbesDir().mkdirs();
            File[] entries = viewModel.getProbesDir().listFiles();
            if (entries != null) {
              ArrayList<File> directories = new ArrayList<>();
              // Only directories are pruned; plain files in the probes directory are left alone.
              for (File entry : entries) {
                if (entry.isDirectory()) {
                  directories.add(entry);
                }
              }

              // After sorting with SortComparator mode 3, only the first directory is kept, and
              // every other one is deleted with its contents.
              for (File oldDir :
                  (List<File>)
                      CollectionUtils.drop(
                          CollectionUtils.sortedWith(directories, new SortComparator((byte) 3)), 1)) {
                FileUtils.deleteRecursively(oldDir);
              }
            }

            Collection notes = report.notes;
            // Cancellation is checked through a reference to get() on the view model's
            // cancelRequested flag. The three notes below are added only when collect returns
            // normally.
            new UsbConnection(
                    viewModel.application,
                    new CancelCheck(0, viewModel.cancelRequested, AtomicBoolean.class, "get", "get()Z", (byte) 0),
                    new SwitchFunction(viewModel, (byte) 9))
                .collect(reportDir);
            notes.add("Head unit USB metadata collected. Restricted or unavailable information is recorded in head-unit-usb.json.");
            report.notes.add("USB device metadata and readable USB driver paths are included. This collection does not claim USB interfaces.");
            report.notes.add("Permission-denied, missing files, command timeouts and output limits are recorded. Send to developer uploads the collected files.");
          } catch (InterruptedException e) {
            // The report is marked cancelled but keeps whatever collect had already written.
            report.cancelled = true;
            report.notes.add("Information collection cancelled; partial results are retained.");
          } catch (Exception e) {
            Collection notes = report.notes;
            String message = e.getMessage();
            // Any other failure is recorded as a note and logged, and the report is still saved in
            // finally.
            notes.add(
                "Information collection incomplete: "
                    + (message == null ? e.getClass().getSimpleName() : message));
            ProbeLogger.write("HOST_USB", "Head unit collection incomplete", e);
          } finally {
            try {
              // A Throwable from the save is wrapped in ExecutionFailure; otherwise saveResult
              // stays UNIT. Save errors are only logged, never rethrown.
              report.writeReport();
            } catch (Throwable e) {
              saveResult = new ExecutionFailure(e);
            }

            Throwable saveError = ResultUnwrapper.exceptionOrNull(saveResult);
            if (saveError != null) {
              ProbeLogger.write("REPORT", "Unable to save head unit report", saveError);
            }

            // Runs on every outcome, including a failed save, so the receiving flag is cleared and
            // the UI always gets the report.
            viewModel.receiving = false;
            viewModel.detectionState.postValue(new ProbeUiState(null, report, false, null, 123));
          }
        }
    }
  }
}
