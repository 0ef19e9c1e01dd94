package unnamed;

import java.io.File;

/**
 * Installs a downloaded update on the update executor. The installer's answer arrives later
 * through UpdateInstallReceiver; this task only reports that the installation started or why it
 * could not.
 */
public final class UpdateTask implements Runnable {
    public final UpdateViewModel model;
    public final File apkFile;
    public final UpdateInfo info;
    // The state from before "Preparing installation..." set busy.
    public final UpdateState before;

    public UpdateTask(UpdateViewModel model, File apkFile, UpdateInfo info, UpdateState before) {
        this.model = model;
        this.apkFile = apkFile;
        this.info = info;
        this.before = before;
    }

    @Override
    public final void run() {
        String message;
        try {
            UpdateInstaller.installApk(model.application, apkFile, info);
            message = "Installing update " + info.versionName + "...";
        } catch (Exception e) {
            // onCleared interrupts the executor; nothing is left to show the result.
            if (e instanceof InterruptedException || Thread.currentThread().isInterrupted()) {
                return;
            }
            ProbeLogger.write("UPDATE", "Update installation could not start", e);
            // An exception without a message still yields text, e.g. "Update installation failed:
            // SecurityException".
            message = e.getMessage() != null ? e.getMessage() : "Update installation failed: " + e.getClass().getSimpleName();
        }
        // Flags 17 keep the earlier busy (false) and prompt; the file stays, the install request
        // is consumed.
        model.state.postValue(UpdateState.copy(before, message, apkFile, false, 17));
    }
}
