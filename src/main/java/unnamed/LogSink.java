package unnamed;

/**
 * Transfer-log callback of the detector (R8-merged lambda): case 0 writes a line to the attempt's transfer log.
 */
public final class LogSink {
    public final UsbVideoProbeDetector detector;
    public final ProbeAttempt attempt;
    public final byte kind;

    public LogSink(UsbVideoProbeDetector detector, ProbeAttempt attempt, byte kind) {
        this.detector = detector;
        this.attempt = attempt;
        this.kind = kind;
    }

    public final void log(String message) {
        // Only kind 0 exists. Any other kind throws at the first log call, not at construction.
        switch (this.kind) {
            case 0:
                UsbVideoProbeDetector.logTransfer(this.attempt, message);
                return;
            default:
                throw new IllegalStateException("Unknown log sink " + this.kind);
        }
    }
}
