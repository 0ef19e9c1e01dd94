// Stand-in for the kernel's usbfs behind UsbDeviceConnection: passes each call to the attached stand-in device.
package standin;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbConnection extends ShadowUsbDeviceConnection {
    /** What a stand-in USB device answers on the wire. */
    public interface Device {
        UsbDevice device();

        byte[] descriptors();

        boolean select(int interfaceNumber, int alternateSetting);

        int control(int type, int request, int value, int index, byte[] buffer, int length);

        int transfer(int endpoint, byte[] buffer, int offset, int length, int timeoutMs);
    }

    /** Attached stand-in devices by device name; a detached device answers nothing (ENODEV). */
    public static final Map<String, Device> ATTACHED = new ConcurrentHashMap<>();
    private static final Map<String, Integer> FDS = new ConcurrentHashMap<>();

    @Resetter
    public static void reset() {
        ATTACHED.clear();
        FDS.clear();
    }

    @RealObject
    private UsbDeviceConnection realConnection;
    private boolean closed;

    private Device device() {
        UsbDevice usbDevice = ReflectionHelpers.getField(realConnection, "mDevice");
        return closed ? null : ATTACHED.get(usbDevice.getDeviceName());
    }

    /** The usbfs file descriptor: one number per device name, which ShadowNativeUsb maps back to the device. */
    @Implementation
    protected int getFileDescriptor() {
        Device device = device();
        return device == null ? -1 : FDS.computeIfAbsent(device.device().getDeviceName(), name -> 100 + FDS.size());
    }

    static Device byFileDescriptor(int fd) {
        for (Map.Entry<String, Integer> entry : FDS.entrySet()) {
            if (entry.getValue() == fd) {
                return ATTACHED.get(entry.getKey());
            }
        }
        return null;
    }

    @Implementation
    protected byte[] getRawDescriptors() {
        Device device = device();
        return device == null ? null : device.descriptors();
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return device() != null;
    }

    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return device() != null;
    }

    @Implementation
    @Override
    protected boolean setInterface(UsbInterface usbInterface) {
        Device device = device();
        return device != null && device.select(usbInterface.getId(), usbInterface.getAlternateSetting());
    }

    @Implementation
    @Override
    protected int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length, int timeout) {
        Device device = device();
        return device == null ? -1 : device.control(type, request, value, index, buffer, length);
    }

    @Implementation
    @Override
    protected int controlTransfer(int type, int request, int value, int index, byte[] buffer, int offset, int length, int timeout) {
        byte[] data = new byte[length];
        if (buffer != null) {
            System.arraycopy(buffer, offset, data, 0, length);
        }
        int n = controlTransfer(type, request, value, index, data, length, timeout);
        if (buffer != null && n > 0) {
            System.arraycopy(data, 0, buffer, offset, n);
        }
        return n;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        Device device = device();
        return device == null ? -1 : device.transfer(endpoint.getAddress(), buffer, offset, length, timeout);
    }

    @Implementation
    protected void close() {
        closed = true;
    }
}
