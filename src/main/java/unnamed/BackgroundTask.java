/*
 * Runs one of two background jobs chosen by kind, and the three Object fields are read as
 * different types for each job. Kind 0 drains a child process's standard output into a shared byte
 * buffer capped at 4096 bytes, and sets a flag on the holder once bytes have to be dropped. Any
 * other kind builds an emoji configuration from the logger's context, gives the executor to the
 * metadata under its lock, then starts the load with a callback wrapping the holder and executor.
 * Failures there go to the holder and shut the executor down, and other exceptions leave run
 * unwrapped.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.ThreadPoolExecutor;

public final class BackgroundTask implements Runnable {

    /**
     * Picks the job in run. Kind 0 reads process output, and any other value runs the emoji load.
     */
    public final byte kind;

    public final Object target;

    public final Object buffer;

    public final Object output;

    /**
     * No type checking happens here, so a kind that does not match the objects passed shows up as
     * a ClassCastException inside run.
     */
    public BackgroundTask(Object target,  Object buffer, Object output, byte kind) {
        this.kind = kind;
        this.target = target;
        this.buffer = buffer;
        this.output = output;
    }

    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    Process process = (Process) this.target;
                    ByteArrayOutputStream captured = (ByteArrayOutputStream) this.buffer;
                    FlagHolder overflow = (FlagHolder) this.output;
                    InputStream stream = process.getInputStream();
                    Throwable error = null;
                    try {
                        byte[] chunk = new byte[4096];
                        while (true) {
                            int bytesRead = stream.read(chunk);
                            if (bytesRead < 0) {
                                break;
                            }
                            // Appends under the buffer's own monitor so other code locking the
                            // same ByteArrayOutputStream sees whole chunks, never a half-written
                            // one.
                            synchronized (captured) {
                                // Bytes past the 4096-byte cap are dropped. Example: size 4000 and
                                // a 200-byte read gives min(200, 96) = 96 bytes written, and 96 <
                                // 200 sets the flag. Once full, 0 bytes are written but reading
                                // goes on to end of stream.
                                int remainingSpace = Math.min(bytesRead, 4096 - captured.size());
                                captured.write(chunk, 0, remainingSpace);

                                if (remainingSpace < bytesRead) {
                                    overflow.enabled = true;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // The caught error is kept so the finally block can hand it to
                        // closeWithSuppressed together with the stream, and is then rethrown
                        // unchanged.
                        error = e;
                        throw e;
                    } finally {
                        CompatHelper.closeWithSuppressed(stream, error);
                    }
                    break;
                default:
                    Logger logger = (Logger) this.target;
                    ByteUtils holder = (ByteUtils) this.buffer;
                    ThreadPoolExecutor executor = (ThreadPoolExecutor) this.output;
                    try {
                        // A null result means no configuration could be built, which becomes an
                        // exception caught below and reported like any other failure.
                        ProfileWorker callback = CompatHelper.createEmojiConfig((Context) logger.value);
                        if (callback == null) {
                            throw new RuntimeException("EmojiCompat font provider not available on this device.");
                        }
                        EmojiMetadata metadata = (EmojiMetadata) (FontLoader) callback.callbacks;
                        // The executor is stored under the metadata's lock before load is called.
                        synchronized (metadata.lock) {
                            metadata.executor = executor;
                        }
                        ((FontLoader) callback.callbacks).load(new ShutdownAfterCallback(holder, executor));
                    } catch (Throwable t) {
                        // Every failure in this branch, including the missing-provider exception,
                        // reaches the holder, and the executor is shut down here so its threads
                        // can end.
                        holder.onFailure(t);
                        executor.shutdown();
                    }
            }
        } catch (Throwable thrown) {
            // Rethrows the exact throwable, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the stream reads without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no cast runs and the original throwable is thrown as is.
        throw (T) thrown;
    }
}
