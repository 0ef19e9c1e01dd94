/*
 * Negotiates and starts a UVC video stream on a USB connection when get is called. It reads the
 * streaming interface's current alternate setting and selects the given interface. It then runs
 * the probe/commit exchange through the detector and picks an alternate setting and IN endpoint
 * that can carry the negotiated payload size. It records the chosen settings and stream parameters
 * on the ProbeAttempt and starts reception with the committed frame interval and frame size. Once
 * the original setting has been found, a finally block tries to reselect it, and any throwable is
 * rethrown unchecked.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.json.JSONObject;

public final class UvcStreamNegotiator implements Supplier {
    public final ArrayList alternates;
    public final ConnectionHolder connection;
    public final DeviceDescriptor descriptor;
    public final UsbVideoProbeDetector detector;
    public final ArrayList interfaces;
    public final UvcMode mode;
    public final ConnectionHolder outputHolder;
    public final ProbeAttempt probe;
    public final CaptureSource source;
    public final UsbInterface streamInterface;

    public UvcStreamNegotiator(ConnectionHolder connectionHolder, UsbInterface usbInterface, ArrayList interfaceList, CaptureSource captureSource, UvcMode uvcMode, UsbVideoProbeDetector usbVideoProbeDetector, DeviceDescriptor deviceDescriptor, ProbeAttempt probeAttempt, ArrayList alternateList, ConnectionHolder outputConnectionHolder) {
        this.connection = connectionHolder;
        this.streamInterface = usbInterface;
        this.interfaces = interfaceList;
        this.source = captureSource;
        this.mode = uvcMode;
        this.detector = usbVideoProbeDetector;
        this.descriptor = deviceDescriptor;
        this.probe = probeAttempt;
        this.alternates = alternateList;
        this.outputHolder = outputConnectionHolder;
    }

    @Override
    public final Object get() {
        try {
            ConnectionHolder connectionHolder = this.connection;
            UsbInterface usbInterface = this.streamInterface;
            ConnectionHolder outputConnectionHolder = this.outputHolder;
            ArrayList alternateList = this.alternates;
            ProbeAttempt probeAttempt = this.probe;
            DeviceDescriptor deviceDescriptor = this.descriptor;
            UsbVideoProbeDetector usbVideoProbeDetector = this.detector;
            UvcMode uvcMode = this.mode;
            int endpointAddress = uvcMode.endpointIn;
            byte[] currentAlternate = new byte[1];
            // GET_INTERFACE request: reads the interface's current alternate setting
            if (((UsbDeviceConnection) connectionHolder.value).controlTransfer(129, 10, 0, usbInterface.getId(), currentAlternate, 1, 250) != 1) {
                Errors.fail("Unable to read original alternate setting.");
                return null;
            }
            // Masking makes the byte unsigned, so 0x81 reads as 129 rather than -127.
            int originalAlternate = currentAlternate[0] & 0xff;
            ArrayList interfaceList = this.interfaces;
            UsbInterface originalInterface = null;
            // Finds the interface with the same id and the original alternate setting, so the
            // finally block can reselect it; if there is none, this throws before any interface is
            // changed.
            for (int index = 0; index < interfaceList.size(); index++) {
                UsbInterface candidate = (UsbInterface) interfaceList.get(index);
                if (candidate.getId() == usbInterface.getId() && candidate.getAlternateSetting() == originalAlternate) {
                    originalInterface = candidate;
                    break;
                }
            }
            if (originalInterface == null) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            try {
                // If this selection fails the exception propagates, but the finally block still
                // attempts the restore.
                if (!((UsbDeviceConnection) connectionHolder.value).setInterface(usbInterface)) {
                    throw new IllegalArgumentException("Unable to select UVC stop setting.");
                }
                UvcMode probeMode = uvcMode;
                CaptureSource captureSource = this.source;
                if (captureSource != null) {
                    // optLong yields 0 for a missing key, so the mode's own interval is kept
                    // unless the source supplies a positive interval100ns.
                    long requestedInterval = captureSource.getParameters().optLong("interval100ns");
                    if (requestedInterval > 0L) {
                        probeMode = UvcMode.copyWith(uvcMode, requestedInterval, 0L, 383);
                    }
                }
                byte[] probeCommit = usbVideoProbeDetector.negotiateProbeCommit((UsbDeviceConnection) connectionHolder.value, probeMode, deviceDescriptor.uvcVersion, probeAttempt);
                // The payload size is read as an unsigned 32-bit value at offset 22 of the
                // committed probe block, and the frame size at offset 18 is read the same way
                // below.
                long payloadBytes = HexFormat.readUInt32(22, probeCommit);
                // Accepts 1 through 1048576 bytes; 0 or 2000000, for example, throws.
                if (1L > payloadBytes || payloadBytes >= 1048577L) {
                    throw new IllegalArgumentException("Negotiated payload size unsupported: " + payloadBytes);
                }
                ArrayList candidates = new ArrayList();
                for (int index = 0; index < alternateList.size(); index++) {
                    InterfaceDescriptor alternate = (InterfaceDescriptor) alternateList.get(index);
                    ArrayList matching = new ArrayList();
                    for (Object item : alternate.endpoints) {
                        EndpointInfo endpointInfo = (EndpointInfo) item;
                        // Keeps IN endpoints at the mode's address. Type 2 passes with no further
                        // checks; type 1 passes only if its interval is 1–16 and its max packet
                        // size is at least the payload. With a payload of 3072, a type-1 endpoint
                        // with packet size 1024 is dropped and one with 3072 is kept. Any other
                        // type is skipped.
                        if (endpointInfo.address == endpointAddress && endpointInfo.isIn()) {
                            int type = endpointInfo.type;
                            if (type != 2) {
                                if (type != 1) {
                                    continue;
                                }
                                int interval = endpointInfo.interval;
                                if (1 > interval || interval >= 17) {
                                    continue;
                                }
                                if (endpointInfo.getMaxPacketSize() < payloadBytes) {
                                    continue;
                                }
                            }
                            matching.add(item);
                        }
                    }
                    // Each matching endpoint is paired with its alternate, and candidates gathers
                    // the pairs from every alternate.
                    ArrayList pairs = new ArrayList(IterableUtils.collectionSizeOrDefault(matching));
                    for (int matchIndex = 0; matchIndex < matching.size(); matchIndex++) {
                        pairs.add(new ValuePair(alternate, (EndpointInfo) matching.get(matchIndex)));
                    }
                    CollectionUtils.addAll(candidates, pairs);
                }
                // The candidates are sorted and the first pair is taken; an empty list yields null
                // and throws just below.
                ValuePair best = (ValuePair) CollectionUtils.firstOrNull(CollectionUtils.sortedWith(candidates, new ComparatorWrapper(new SortComparator((byte) 9), (byte) 2)));
                if (best == null) {
                    throw new IllegalStateException("No video endpoint satisfies the negotiated bandwidth.");
                }
                Object endpointValue = best.second;
                Object interfaceValue = best.first;
                InterfaceDescriptor chosenInterface = (InterfaceDescriptor) interfaceValue;
                EndpointInfo chosenEndpoint = (EndpointInfo) endpointValue;
                // Maps the chosen descriptor back to the UsbInterface that setInterface needs.
                UsbInterface videoInterface = UsbVideoProbeDetector.findInterface(interfaceList, chosenInterface);
                if (videoInterface == null) {
                    throw new IllegalStateException("Video interface unavailable.");
                }
                if (!((UsbDeviceConnection) connectionHolder.value).setInterface(videoInterface)) {
                    throw new IllegalArgumentException("Unable to select video alternate setting.");
                }
                int alternateSetting = chosenInterface.alternateSetting;
                String typeName = chosenEndpoint.getTypeName();
                int height = uvcMode.height;
                int width = uvcMode.width;
                UsbVideoProbeDetector.logTransfer(probeAttempt, "Transfer settings: alt=" + alternateSetting + ", " + typeName + ", EP=0x" + HexFormat.toHex(endpointAddress, 2));
                probeAttempt.alternate = chosenInterface.alternateSetting;
                probeAttempt.transfer = chosenEndpoint.getTypeName();
                probeAttempt.streamType = "uvc";
                // interval100ns is taken from the committed block at offset 4, not from the mode,
                // so it reflects what the device agreed to.
                probeAttempt.streamParameters = new JSONObject().put("configuration", deviceDescriptor.configurationId).put("interface", uvcMode.interfaceNumber).put("alternate", probeAttempt.alternate).put("endpointIn", endpointAddress).put("format", uvcMode.format).put("width", width).put("height", height).put("formatIndex", uvcMode.formatIndex).put("frameIndex", uvcMode.frameIndex).put("interval100ns", HexFormat.readUInt32(4, probeCommit)).put("payloadBytes", payloadBytes);
                long maxFrameSize = HexFormat.readUInt32(18, probeCommit);
                long frameSize;
                // Falls back from the committed frame size to the mode's maxFrameSize and then to
                // width*height*4; 640x480 gives 1228800. The long cast makes the multiplication
                // happen in long arithmetic.
                if (maxFrameSize > 0L) {
                    frameSize = maxFrameSize;
                } else {
                    long defaultFrameSize = uvcMode.maxFrameSize;
                    if (defaultFrameSize > 0L) {
                        frameSize = defaultFrameSize;
                    } else {
                        frameSize = (long) width * height * 4L;
                    }
                }
                // Casting payloadBytes to int keeps the value because the range check above caps
                // it at 1048576.
                UsbVideoProbeDetector.startReception(usbVideoProbeDetector, (UsbDeviceConnection) connectionHolder.value, videoInterface, chosenEndpoint, probeAttempt, (ProbeReport) outputConnectionHolder.value, true, UvcMode.copyWith(uvcMode, HexFormat.readUInt32(4, probeCommit), frameSize, 127), (int) payloadBytes, 0L, 256);
                return MultiCallback.UNIT;
            } finally {
                // Runs after both success and failure; a failed restore is only logged, so it does
                // not replace the returned result or the exception in flight.
                if (!((UsbDeviceConnection) connectionHolder.value).setInterface(originalInterface)) {
                    UsbVideoProbeDetector.logTransfer(probeAttempt, "Failed to restore original UVC alternate setting.");
                }
            }
        } catch (Throwable th) {
            // Every throwable, checked ones included, is rethrown unchanged.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
