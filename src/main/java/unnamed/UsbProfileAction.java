/*
 * Runs a registered proprietary startup profile on a USB device only if it matches the device's
 * descriptors. get checks the vendor and product ids, the device version and the descriptor
 * SHA-256 hash, then looks for the profile's interface and alternate setting with class 255 and an
 * IN endpoint at the profile's address whose type is 1 or 2. A mismatch adds a note to the
 * ProbeReport held in resultSink; a match records a ProbeAttempt and gives the live interface and
 * an InterfaceProbeTask to the detector's claimInterfaceAndRun, along with the connection from
 * connectionHolder. Without a profile, or with the proprietary path turned off, it only adds a
 * note when outCommands is not empty.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public final class UsbProfileAction implements Supplier {
    public final ProtocolProfile profile;
    public final boolean useProprietaryProfile;
    public final UsbDevice device;
    public final DeviceDescriptor deviceInfo;
    public final ArrayList interfaces;
    public final ConnectionHolder resultSink;
    public final ArrayList outCommands;
    public final ConnectionHolder connectionHolder;
    public final UsbVideoProbeDetector profileHandler;

    public UsbProfileAction(ProtocolProfile profile, boolean useProprietaryProfile, UsbDevice device, DeviceDescriptor deviceInfo, UsbVideoProbeDetector profileHandler, ConnectionHolder resultSink, ConnectionHolder connectionHolder, ArrayList outCommands, ArrayList interfaces) {
        this.profile = profile;
        this.useProprietaryProfile = useProprietaryProfile;
        this.device = device;
        this.deviceInfo = deviceInfo;
        this.profileHandler = profileHandler;
        this.resultSink = resultSink;
        this.connectionHolder = connectionHolder;
        this.outCommands = outCommands;
        this.interfaces = interfaces;
    }

    @Override
    public final Object get() {
        ProtocolProfile startupProfile = this.profile;
        if (startupProfile != null) {
            String profileName = startupProfile.name;
            int profileEndpoint = startupProfile.endpointIn;
            int profileAlternate = startupProfile.alternate;
            int profileInterface = startupProfile.interfaceNumber;
            if (this.useProprietaryProfile) {
                int deviceVendorId = this.device.getVendorId();
                int deviceProductId = this.device.getProductId();
                boolean allowsProfile = false;
                DeviceDescriptor deviceInfo = this.deviceInfo;
                ArrayList<InterfaceDescriptor> interfaceDescriptors = deviceInfo.interfaces;
                // Every identity field must match and the descriptor list must be non-empty before
                // any interface is scanned.
                if (startupProfile.vid == deviceVendorId && startupProfile.pid == deviceProductId && startupProfile.bcdDevice == deviceInfo.bcdDevice && startupProfile.descriptorSha256.equals(deviceInfo.descriptorSha256) && !interfaceDescriptors.isEmpty()) {
                    for (InterfaceDescriptor iface : interfaceDescriptors) {
                        if (iface.interfaceNumber == profileInterface && iface.alternateSetting == profileAlternate && iface.interfaceClass == 255 && !iface.endpoints.isEmpty()) {
                            for (EndpointInfo endpointInfo : iface.endpoints) {
                                if (endpointInfo.address == profileEndpoint && endpointInfo.isIn()) {
                                    int t = endpointInfo.type;
                                    // Only endpoint types 1 and 2 are accepted, as the range 1 <=
                                    // t < 3 shows.
                                    if (1 <= t && t < 3) {
                                        allowsProfile = true;
                                        break;
                                    }
                                }
                            }
                            // This break leaves the interface loop once the inner loop has found a
                            // matching endpoint.
                            if (allowsProfile) {
                                break;
                            }
                        }
                    }
                }

                ProbeLogger.write("PROFILE", "Checking profile match name=" + profileName + " matches=" + allowsProfile, null);
                if (!allowsProfile) {
                    ((ProbeReport) resultSink.value).notes.add("Profile not executed: VID/PID, device version, descriptors or endpoints did not match.");
                } else {
                    // checkLimits runs before any attempt is recorded or any interface is claimed.
                    this.profileHandler.checkLimits();

                    InterfaceDescriptor approvedInterface = null;
                    // The approved interface is looked up again here because the check above kept
                    // only a boolean; this lookup matches on interface number and alternate
                    // setting only.
                    for (InterfaceDescriptor iface : interfaceDescriptors) {
                        if (iface.interfaceNumber == profileInterface && iface.alternateSetting == profileAlternate) {
                            approvedInterface = iface;
                            break;
                        }
                    }

                    if (approvedInterface == null) throw new NoSuchElementException("Collection contains no element matching the predicate.");

                    EndpointInfo endpoint = null;
                    for (EndpointInfo endpointInfo : approvedInterface.endpoints) {
                        if (endpointInfo.address == profileEndpoint) {
                            endpoint = endpointInfo;
                            break;
                        }
                    }

                    if (endpoint == null) throw new NoSuchElementException("Collection contains no element matching the predicate.");

                    // The attempt is added to the report before the live interface is looked up,
                    // so it is still listed if that lookup fails.
                    ProbeAttempt attempt = new ProbeAttempt("Proprietary USB", "Verified profile: ".concat(profileName), approvedInterface.interfaceNumber, approvedInterface.alternateSetting, endpoint.address, endpoint.getTypeName(), null, null, null, null, 268435392);
                    ((ProbeReport) resultSink.value).attempts.add(attempt);
                    ArrayList<UsbInterface> usbInterfaces = this.interfaces;
                    // This maps the approved descriptor to one of the device's live UsbInterface
                    // objects; a null result means none corresponds to it.
                    UsbInterface usbInterface = UsbVideoProbeDetector.findInterface(usbInterfaces, approvedInterface);
                    if (usbInterface == null) {
                        Errors.failState("Profile interface unavailable.");
                        return null;
                    } else {
                        ConnectionHolder connectionHolder = this.connectionHolder;
                        UsbVideoProbeDetector detector = this.profileHandler;
                        detector.claimInterfaceAndRun((UsbDeviceConnection) connectionHolder.value, usbInterface, attempt, new InterfaceProbeTask(startupProfile, connectionHolder, approvedInterface, usbInterfaces, usbInterface, detector, attempt, endpoint, resultSink));
                        // The profile's work now runs through claimInterfaceAndRun, and get itself
                        // only returns UNIT.
                        return MultiCallback.UNIT;
                    }
                }
            } else if (!this.outCommands.isEmpty()) {
                ((ProbeReport) resultSink.value).notes.add("No proprietary startup profile registered. No unknown OUT/Control commands sent.");
            }
            return MultiCallback.UNIT;
        } else {
            if (!this.outCommands.isEmpty()) {
                ((ProbeReport) resultSink.value).notes.add("No proprietary startup profile registered. No unknown OUT/Control commands sent.");
            }
            return MultiCallback.UNIT;
        }
    }
}
