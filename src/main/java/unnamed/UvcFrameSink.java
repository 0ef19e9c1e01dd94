/*
 * Counts each frame handed to accept, then passes the whole frame, from offset 0 to length, to
 * UsbVideoProbeDetector.storePayload. It also passes the counters, stream, logger, attempt, mode
 * and detector given at construction, with the last flag true.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Receives each UVC frame that FrameAssembler completes: counts it and stores it as one payload (video file,
 * sample buffer and preview, the preview parsing the frame as a unit).
 */
public final class UvcFrameSink {
    public final IntCounter frameCount;
    public final LongCounter videoBytes;
    public final BufferedOutputStream videoOutputStream;
    public final Logger sample;
    public final ProbeAttempt attempt;
    public final boolean uvcMode;
    public final UvcMode committedMode;
    public final UsbVideoProbeDetector detector;

    public UvcFrameSink(IntCounter frameCount, LongCounter videoBytes, BufferedOutputStream videoOutputStream,
                        Logger sample, ProbeAttempt attempt, boolean uvcMode, UvcMode committedMode,
                        UsbVideoProbeDetector detector) {
        this.frameCount = frameCount;
        this.videoBytes = videoBytes;
        this.videoOutputStream = videoOutputStream;
        this.sample = sample;
        this.attempt = attempt;
        this.uvcMode = uvcMode;
        this.committedMode = committedMode;
        this.detector = detector;
    }

    public final void accept(byte[] frame, int length) {
        // Counted before storing, so a frame whose store throws still counts.
        this.frameCount.value++;
        try {
            UsbVideoProbeDetector.storePayload(this.videoBytes, this.videoOutputStream, this.sample, this.attempt,
                    this.uvcMode, this.committedMode, this.detector, frame, 0, length, true);
        } catch (IOException e) {
            // The IOException leaves unchanged and unwrapped, even though accept declares none.
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
