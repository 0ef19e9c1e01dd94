/*
 * Opens the given USB device through the detector's UsbManager and passes the connection to a
 * UsbDeviceCapture, together with the detector's shared state: the cancellation flag, the logger,
 * the preview decoder and the MJPEG preview switch. It then runs one capture for the attempt into
 * outputDir. The connection is closed once the capture ends, whether it returns or throws. On
 * success get() returns MultiCallback.UNIT. If the device cannot be opened, it reports through
 * Errors.failState and returns null if that call returns.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DoFunUsbTask implements Supplier {
    public final UsbVideoProbeDetector detector;
    public final UsbDevice device;
    public final UsbInterface usbInterface;
    public final ProbeAttempt attempt;
    public final CaptureSource source;
    public final File outputDir;
    /**
     * Its value is read as a ProbeReport, and the size of that report's attempts list numbers the
     * capture's output label.
     */
    public final ConnectionHolder reportHolder;
    public final ReadBudget listener;
    
    public DoFunUsbTask(UsbVideoProbeDetector detector, UsbDevice device, UsbInterface usbInterface, ProbeAttempt attempt, CaptureSource source, File outputDir, ConnectionHolder reportHolder, ReadBudget listener) {
        super();
        this.detector = detector;
        this.device = device;
        this.usbInterface = usbInterface;
        this.attempt = attempt;
        this.source = source;
        this.outputDir = outputDir;
        this.reportHolder = reportHolder;
        this.listener = listener;
    }
    
    @Override
    public final Object get() {
        UsbInterface usbInterface = this.usbInterface;
        ProbeAttempt attempt = this.attempt;
        CaptureSource source = this.source;
        File outputDir = this.outputDir;
        ConnectionHolder reportHolder = this.reportHolder;
        ReadBudget listener = this.listener;
        UsbVideoProbeDetector detector = this.detector;
        // openDevice yields null when the device cannot be opened, so no capture is built in that
        // case.
        UsbDeviceConnection usbDeviceConnection = detector.usbManager.openDevice(this.device);
        if (usbDeviceConnection == null) {
            Errors.failState("Unable to open DoFun USB device.");
            return null;
        }
        else {
            try {
                BudgetLimitCheck sourceFactory = new BudgetLimitCheck(detector, listener, (byte) 0);
                AtomicBoolean atomicBoolean = detector.cancelled;
                // Gives the capture the detector's cancelled flag, naming its get() method, so the
                // capture can check that shared flag.
                CancelCheck cancelCheck = new CancelCheck(0, atomicBoolean, AtomicBoolean.class, "get", "get()Z", (byte) 2);
                Logger logger = detector.logger;
                LogSink logSink = new LogSink(detector, attempt, (byte) 0);
                JpegPreviewDecoder previewState = detector.previewState;
                boolean mjpegPreview = detector.mjpegPreview;
                UsbDeviceCapture capture = new UsbDeviceCapture(usbDeviceConnection, usbInterface, sourceFactory, cancelCheck,
                        logger, logSink, previewState, mjpegPreview);
                // The label counts the attempts already in the report: with two recorded, it is
                // attempt_2_dofun.
                capture.runCapture(attempt, source, outputDir, "attempt_" + ((ProbeReport) reportHolder.value).attempts.size() + "_dofun");
            } finally {
                // Runs even if runCapture throws, so this task never leaves the connection open.
                usbDeviceConnection.close();
            }
            return MultiCallback.UNIT;
        }
    }
}
