package unnamed;

import java.io.File;

/**
 * Downloads and verifies the release APK on the update executor. "Update now" then marks it for
 * installation; "Download APK only" copies it to Downloads. Every outcome leaves the state not
 * busy, so the user can go on or retry.
 */
public final class DownloadUpdateTask implements Runnable {
    public final UpdateViewModel model;
    public final UpdateInfo info;
    public final UpdateState previous;
    public final boolean installNow;

    public DownloadUpdateTask(UpdateViewModel model, UpdateInfo info, UpdateState previous, boolean installNow) {
        this.model = model;
        this.info = info;
        this.previous = previous;
        this.installNow = installNow;
    }

    @Override
    public final void run() {
        // Values are posted, not set, because run executes on the update executor rather than the
        // main thread.
        androidx.lifecycle.MutableLiveData state = model.state;
        try {
            // A folder of its own: downloadUpdate deletes every other file in it.
            File dir = new File(model.application.getCacheDir(), "updates");
            // Each progress report posts a busy state with its percentage. LiveData delivers only
            // the latest value that is still pending.
            File apk = model.fetcher.downloadUpdate(info, dir,
                    percent -> state.postValue(new UpdateState(true, "Downloading update... " + percent + "%", info, null, false, false)));
            ProbeLogger.write("UPDATE", "Downloaded and verified update " + info.versionName + " (" + apk.length() + " bytes)", null);
            if (installNow) {
                // installRequested lets launchPendingInstall start the installation.
                state.postValue(new UpdateState(false, "Update " + info.versionName + " is downloaded.", info, apk, false, true));
                return;
            }
            // A failure here throws, so the saved message below is posted only after a successful
            // copy.
            model.saveToDownloads(apk, info);
            ProbeLogger.write("UPDATE", "Saved update " + info.versionName + " to Downloads", null);
            state.postValue(new UpdateState(false, "Update " + info.versionName + " saved to Downloads/USBVideoProbe.", info, apk, false, false));
        } catch (Exception e) {
            // onCleared interrupts the executor; nothing is left to show the result.
            if (e instanceof InterruptedException || Thread.currentThread().isInterrupted()) {
                return;
            }
            ProbeLogger.write("UPDATE", "Update download failed", e);
            // Some exceptions carry no message, and then the class name is shown instead.
            String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            // Keeps the file from the earlier state, if there is one, rather than the file of the
            // failed download.
            state.postValue(new UpdateState(false, "Update download failed: " + message + " Tap Updates to retry.", info, previous.file, false, false));
        }
    }
}
