package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

/**
 * Passive Bulk IN reads on a vendor interface that is already claimed: reception in 64 KiB chunks until the
 * read deadline, without any startup request.
 */
public final class BulkReadTask implements Supplier {
    public final UsbVideoProbeDetector detector;
    public final ConnectionHolder connection;
    public final UsbInterface usbInterface;
    public final EndpointInfo endpoint;
    public final ProbeAttempt attempt;
    public final ConnectionHolder report;
    public final long readDeadlineMs;

    /**
     * connection and report are both holders. report's value is read as a ProbeReport.
     */
    public BulkReadTask(UsbVideoProbeDetector detector, ConnectionHolder connection, UsbInterface usbInterface,
                        EndpointInfo endpoint, ProbeAttempt attempt, ConnectionHolder report, long readDeadlineMs) {
        this.detector = detector;
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.endpoint = endpoint;
        this.attempt = attempt;
        this.report = report;
        this.readDeadlineMs = readDeadlineMs;
    }

    @Override
    public final Object get() {
        // Mask 0x80: default 64 KiB chunk; the session deadline is readDeadlineMs.
        UsbVideoProbeDetector.startReception(this.detector, (UsbDeviceConnection) this.connection.value,
                this.usbInterface, this.endpoint, this.attempt, (ProbeReport) this.report.value, false, null, 0,
                this.readDeadlineMs, 128);
        return MultiCallback.UNIT;
    }
}
