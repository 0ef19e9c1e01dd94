/*
 * Drives the self-update flow through one MutableLiveData of UpdateState that observers watch.
 * Checks and downloads run as tasks on a single-thread executor, so they run one at a time, and
 * each entry point returns early while the current state is busy. saveToDownloads publishes a
 * downloaded APK into the shared Downloads collection through MediaStore. LiveData.setValue must
 * run on the main thread, so the methods that call it must be called from there.
 */
package unnamed;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UpdateViewModel extends AppViewModel {
    private static final String PACKAGE = "com.ixvenix.usbvideoprobe";
    public final Logger fetcher;
    public final ExecutorService executor;
    public boolean started;
    public final androidx.lifecycle.MutableLiveData state;

    public UpdateViewModel(Application application) {
        super(application);
        this.state = new androidx.lifecycle.MutableLiveData(new UpdateState(null, null, 63));
        // One worker thread runs the check and download tasks in order.
        this.executor = Executors.newSingleThreadExecutor();
        this.fetcher = new Logger((byte) 5);
    }

    @Override
    public final void onCleared() {
        // shutdownNow interrupts a running task and discards queued ones once the view model is no
        // longer in use.
        this.executor.shutdownNow();
    }

    public final void checkForUpdates() {
        androidx.lifecycle.MutableLiveData stateData = this.state;
        UpdateState updateState = (UpdateState) stateData.getValue();
        if (updateState != null && updateState.busy) {
            return;
        }
        // A build under any other package name only gets a message, and no check is queued.
        if (!ByteUtils.areEqual(application.getPackageName(), PACKAGE)) {
            stateData.setValue(new UpdateState("Automatic updates are available in the Release app.", null, 61));
            return;
        }
        stateData.setValue(new UpdateState("Checking for updates...", null, 60));
        CheckUpdateTask checkUpdateTask = new CheckUpdateTask(this, (byte) 1);
        this.executor.execute(checkUpdateTask);
    }

    public final void downloadUpdate(boolean flag) {
        androidx.lifecycle.MutableLiveData stateData = this.state;
        UpdateState updateState = (UpdateState) stateData.getValue();
        if (updateState == null) {
            return;
        }
        // Without a release in the current state there is nothing to download, so the call does
        // nothing.
        UpdateInfo updateInfo = updateState.release;
        if (updateInfo != null) {
            if (updateState.busy) {
                return;
            }
            stateData.setValue(UpdateState.copy(updateState, "Downloading update...", null, false, 12));
            // The task gets the state as it was before the downloading message, along with flag.
            DownloadUpdateTask downloadUpdateTask = new DownloadUpdateTask(this, updateInfo, updateState, flag);
            this.executor.execute(downloadUpdateTask);
        }
    }

    public final void saveToDownloads(File file, UpdateInfo updateInfo) throws IOException {
        ContentResolver contentResolver = application.getContentResolver();
        ContentValues contentValues = new ContentValues();
        String path = updateInfo.apkUrl.getPath();
        // The display name is the last path segment of the APK URL. For /a/b/app.apk the last
        // slash is at index 4, which gives app.apk; a path with no slash is used whole.
        int lastSlash = path.lastIndexOf("/", path.length() - 1);
        contentValues.put("_display_name", lastSlash != -1 ? path.substring(lastSlash + 1, path.length()) : path);
        contentValues.put("mime_type", "application/vnd.android.package-archive");
        contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS + "/USBVideoProbe");
        // A pending entry stays hidden from other apps until the copy finishes and the flag is
        // cleared below.
        contentValues.put("is_pending", 1);
        Uri uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null) {
            Errors.failState("Unable to create the download file.");
            return;
        }
        OutputStream outputStream;
        try {
            outputStream = contentResolver.openOutputStream(uri);
            if (outputStream == null) {
                throw new IllegalStateException("Unable to save the download file.");
            }
        } catch (Exception e) {
            // Deletes the just-inserted row when no stream can be opened, so no empty entry is
            // left behind.
            contentResolver.delete(uri, null, null);
            throw e;
        }
        try {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    // Copies in 64 KiB chunks. On failure each stream is closed, with any close
                    // error attached as suppressed, and the original error is rethrown.
                    CompatHelper.copyStream(fileInputStream, outputStream, 65536);
                } catch (Throwable t) {
                    CompatHelper.closeWithSuppressed(fileInputStream, t);
                    throw t;
                }
                fileInputStream.close();
            } catch (Throwable t) {
                CompatHelper.closeWithSuppressed(outputStream, t);
                throw t;
            }
            outputStream.close();
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("is_pending", 0);
            // Publishing must update exactly one row; any other count counts as failure, and the
            // entry is deleted.
            if (contentResolver.update(uri, contentValues2, null, null) != 1) {
                throw new IllegalStateException("Check failed.");
            }
        } catch (Exception e) {
            // Drop the half-written pending entry before reporting the failure.
            contentResolver.delete(uri, null, null);
            throw e;
        }
    }

    public final void showInstallPrompt() {
        androidx.lifecycle.MutableLiveData stateData = this.state;
        UpdateState updateState = (UpdateState) stateData.getValue();
        // The state becomes null if none was set before.
        stateData.setValue(updateState != null ? UpdateState.copy(updateState, "Update is downloaded. Allow app installations in Android settings, then tap Updates to retry.", null, false, 29) : null);
    }

    public final void postStatus(String message) {
        androidx.lifecycle.MutableLiveData stateData = this.state;
        UpdateState updateState = (UpdateState) stateData.getValue();
        // A status message never replaces a busy state.
        if (updateState != null && updateState.busy) {
            return;
        }
        UpdateState current = (UpdateState) stateData.getValue();
        stateData.setValue(current != null ? UpdateState.copy(current, message, null, false, 61) : null);
    }
}
