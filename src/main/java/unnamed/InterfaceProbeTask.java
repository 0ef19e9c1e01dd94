/*
 * Runs one probe of a USB interface as a Supplier. It first checks that every bulk OUT command in
 * the profile's start and stop lists has a matching bulk OUT endpoint. It then reads the
 * interface's current alternate setting, switches to the target setting, and runs the start steps
 * and reception. Afterwards it runs the stop steps and switches back. The stop steps and the
 * switch back happen on both the normal and the failing path. A stop failure is only logged, while
 * an error from the start phase is rethrown after cleanup. On success get returns
 * MultiCallback.UNIT.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public final class InterfaceProbeTask implements Supplier {
    public final ProtocolProfile profile;
    /**
     * Its value is cast to UsbDeviceConnection at each use, so it must hold an open connection
     * when get runs.
     */
    public final ConnectionHolder handle;
    public final InterfaceDescriptor interfaceInfo;
    /**
     * Raw list of UsbInterface objects, searched for the one whose id and alternate setting match
     * the device's current selection.
     */
    public final ArrayList interfaces;
    public final UsbInterface usbInterface;
    public final UsbVideoProbeDetector detector;
    public final ProbeAttempt attempt;
    public final EndpointInfo endpoint;
    /**
     * Its value is cast to ProbeReport and handed to reception.
     */
    public final ConnectionHolder reportHolder;

    public InterfaceProbeTask(ProtocolProfile protocolProfile, ConnectionHolder connectionHolder, InterfaceDescriptor interfaceDescriptor, ArrayList arrayList, UsbInterface usbInterface, UsbVideoProbeDetector usbVideoProbeDetector, ProbeAttempt probeAttempt, EndpointInfo endpointInfo, ConnectionHolder connectionHolder2) {
        this.profile = protocolProfile;
        this.handle = connectionHolder;
        this.interfaceInfo = interfaceDescriptor;
        this.interfaces = arrayList;
        this.usbInterface = usbInterface;
        this.detector = usbVideoProbeDetector;
        this.attempt = probeAttempt;
        this.endpoint = endpointInfo;
        this.reportHolder = connectionHolder2;
    }

    @Override
    public final Object get() {
        UsbInterface usbInterface = this.usbInterface;
        UsbVideoProbeDetector detector = this.detector;
        ProbeAttempt attempt = this.attempt;
        EndpointInfo endpoint = this.endpoint;
        ConnectionHolder reportHolder = this.reportHolder;
        Object done = MultiCallback.UNIT;
        ProtocolProfile profile = this.profile;
        ArrayList start = profile.start;
        ArrayList stop = profile.stop;
        // Start and stop are joined only for the endpoint check; the steps themselves still run
        // from the separate lists.
        ArrayList steps = CollectionUtils.plus(start, stop);
        ArrayList bulkSteps = new ArrayList();
        for (Object step : steps) {
            if (step instanceof BulkOutStep) {
                bulkSteps.add(step);
            }
        }
        InterfaceDescriptor interfaceInfo = this.interfaceInfo;
        // Every bulk command of the profile needs a bulk OUT endpoint with the same address on the interface
        nextStep:
        for (Object step : bulkSteps) {
            BulkOutStep bulkEndpoint = (BulkOutStep) step;
            List endpoints = interfaceInfo.endpoints;
            if (!endpoints.isEmpty()) {
                for (EndpointInfo endpointInfo : (List<EndpointInfo>) endpoints) {
                    // Type 2 is the USB bulk transfer type, and isIn must be false so the endpoint
                    // points out to the device. An address match on an IN endpoint or a non-bulk
                    // one does not count.
                    if (endpointInfo.address == bulkEndpoint.address && !endpointInfo.isIn() && endpointInfo.type == 2) {
                        continue nextStep;
                    }
                }
            }
            // Reached only when a bulk step found no match; a profile without bulk steps skips
            // this check entirely.
            Errors.fail("Profile Bulk OUT is missing from the target interface. No commands sent.");
            return null;
        }
        byte[] alternate = new byte[1];
        ConnectionHolder connectionHolder = this.handle;
        // GET_INTERFACE request: reads the currently selected alternate setting
        if (((UsbDeviceConnection) connectionHolder.value).controlTransfer(129, 10, 0, interfaceInfo.interfaceNumber, alternate, 1, 250) == 1) {
            for (Object next : this.interfaces) {
                UsbInterface candidate = (UsbInterface) next;
                // The byte is masked with 255 so a setting above 127 compares as unsigned; for
                // example, a raw byte of -1 matches setting 255.
                if (candidate.getId() == interfaceInfo.interfaceNumber && candidate.getAlternateSetting() == (alternate[0] & 255)) {
                    UsbInterface originalInterface = candidate;
                    // started becomes true only after the target setting is selected, so a failed
                    // switch skips the stop steps but still tries to restore the original setting.
                    boolean started = false;
                    try {
                        if (!((UsbDeviceConnection) connectionHolder.value).setInterface(usbInterface)) {
                            throw new IllegalArgumentException("Unable to select alternate setting.");
                        }
                        started = true;
                        detector.runProfileSteps((UsbDeviceConnection) connectionHolder.value, usbInterface, start, attempt, false);
                        UsbDeviceConnection usbDeviceConnection = (UsbDeviceConnection) connectionHolder.value;
                        ProbeReport probeReport = (ProbeReport) reportHolder.value;
                        UsbVideoProbeDetector.startReception(detector, usbDeviceConnection, usbInterface, endpoint, attempt, probeReport, false, null, 0, 0L, 384);
                    } catch (Throwable error) {
                        if (started) {
                            Object stopResult = done;
                            try {
                                detector.runProfileSteps((UsbDeviceConnection) connectionHolder.value, usbInterface, stop, attempt, true);
                            } catch (Throwable stopError) {
                                stopResult = new ExecutionFailure(stopError);
                            }
                            Throwable stopFailure = ResultUnwrapper.exceptionOrNull(stopResult);
                            if (stopFailure != null) {
                                UsbVideoProbeDetector.logTransfer(attempt, "Stop procedure failed: " + stopFailure.getMessage() + ". Closing USB connection.");
                            }
                        }
                        if (!((UsbDeviceConnection) connectionHolder.value).setInterface(originalInterface)) {
                            UsbVideoProbeDetector.logTransfer(attempt, "Failed to restore original alternate setting.");
                        }
                        throw error;
                    }
                    // stopResult holds either done or an ExecutionFailure wrapping the stop error,
                    // and exceptionOrNull pulls that error back out for the log line.
                    Object stopResult;
                    try {
                        detector.runProfileSteps((UsbDeviceConnection) connectionHolder.value, usbInterface, stop, attempt, true);
                        stopResult = done;
                    } catch (Throwable stopError) {
                        stopResult = new ExecutionFailure(stopError);
                    }
                    Throwable stopFailure = ResultUnwrapper.exceptionOrNull(stopResult);
                    if (stopFailure != null) {
                        UsbVideoProbeDetector.logTransfer(attempt, "Stop procedure failed: " + stopFailure.getMessage() + ". Closing USB connection.");
                    }
                    if (!((UsbDeviceConnection) connectionHolder.value).setInterface(originalInterface)) {
                        UsbVideoProbeDetector.logTransfer(attempt, "Failed to restore original alternate setting.");
                    }
                    return done;
                }
            }
            // Thrown when no listed interface matches the number and setting the device reported.
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }
        Errors.fail("Failed requirement.");
        return null;
    }
}
