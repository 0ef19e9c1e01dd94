package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Response handler of the APK download: streams the body into the target file (the .part file)
 * and reports the percentage of the announced size. Size and SHA-256 are checked afterwards.
 */
public final class UpdateDownloadCallback implements Transform {
    public final UpdateInfo info;
    public final File target;
    public final ProgressListener progress;

    public UpdateDownloadCallback(UpdateInfo info, File target, ProgressListener progress) {
        this.info = info;
        this.target = target;
        this.progress = progress;
    }

    @Override
    public final Object apply(Object connection) {
        // Opened with append false, so a fresh attempt overwrites whatever an earlier attempt left
        // in the file.
        try (InputStream input = ((HttpURLConnection) connection).getInputStream();
             OutputStream output = new FileOutputStream(target, false)) {
            byte[] buffer = new byte[64 * 1024];
            long written = 0;
            int lastPercent = -1;
            while (true) {
                // Checked once per buffer. Cancelling surfaces as an InterruptedException,
                // rethrown unchecked.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("Update download cancelled.");
                }
                int read = input.read(buffer);
                if (read < 0) {
                    break;
                }
                written += read;
                // More than announced cannot be the published APK.
                if (written > info.sizeBytes) {
                    throw new IOException("Update download exceeds the announced size.");
                }
                output.write(buffer, 0, read);
                // A zero announced size never reaches this division, because the first byte
                // already exceeds it. Example: 50 of 200 bytes gives 25.
                int percent = (int) (written * 100 / info.sizeBytes);
                // The listener hears only whole-percent changes, at most 101 calls per download.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress.onProgress(percent);
                }
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
