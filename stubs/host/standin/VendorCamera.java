// Stand-in for a vendor-specific (class 255) USB camera that needs start commands before it streams.
package standin;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * A vendor-specific camera (interface 0 class 255, bulk IN 0x81 and OUT 0x01) that answers vendor
 * request 1 with CA FE, takes vendor request 2, and streams on 0x81 once "A5A5" came on 0x01. A profile
 * runs only on a class 255 interface (UsbProfileAction), which the stand-in UVC cameras lack.
 */
public final class VendorCamera implements ShadowUsbConnection.Device {
    private final UsbDevice device;
    private final List<String> received = new ArrayList<>();
    private boolean streaming;

    public VendorCamera(String deviceName) {
        UsbInterface vendor = new UsbInterface(0, 0, null, 255, 0, 0);
        vendor.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, 2, 512, 0), new UsbEndpoint(0x01, 2, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 100);
        configuration.setInterfaces(new Parcelable[] {vendor});
        device = new UsbDevice.Builder(deviceName, 0x1234, 0x9ABC, 0, 0, 0, "Stand-in", "Vendor Camera",
                "1.00", new UsbConfiguration[] {configuration}, "0002", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    @Override
    public UsbDevice device() {
        return device;
    }

    @Override
    public byte[] descriptors() {
        return new byte[] {
                18, 1, 0x00, 0x02, 0, 0, 0, 64, 0x34, 0x12, (byte) 0xBC, (byte) 0x9A, 0x00, 0x01, 1, 2, 3, 1,
                9, 2, 32, 0, 1, 1, 0, (byte) 0x80, 50,
                9, 4, 0, 0, 2, (byte) 0xFF, 0, 0, 0,
                7, 5, (byte) 0x81, 2, 0x00, 0x02, 0,
                7, 5, 0x01, 2, 0x00, 0x02, 0};
    }

    @Override
    public boolean select(int interfaceNumber, int alternateSetting) {
        return interfaceNumber == 0 && alternateSetting == 0;
    }

    @Override
    public synchronized int control(int type, int request, int value, int index, byte[] buffer, int length) {
        if (type == 0x80 && request == 8 || type == 0x81 && request == 10 && index == 0) {
            buffer[0] = (byte) (request == 8 ? 1 : 0);
            return 1;
        }
        if (type == 0xC0 && request == 1 && length == 2 || type == 0x40 && request == 2) {
            received.add(String.format("control %02x %02x %04x %04x %s", type, request, value, index,
                    type == 0x40 ? HexFormat.of().formatHex(buffer, 0, length) : "").trim());
            if (type == 0xC0) {
                buffer[0] = (byte) 0xCA;
                buffer[1] = (byte) 0xFE;
            }
            return length;
        }
        return -1;
    }

    @Override
    public int transfer(int endpoint, byte[] buffer, int offset, int length, int timeoutMs) {
        synchronized (this) {
            if (endpoint == 0x01) {
                String data = HexFormat.of().formatHex(buffer, offset, offset + length);
                received.add("bulk 01 " + data);
                streaming = data.equals("a5a5");
                return length;
            }
            if (streaming) {
                int n = Math.min(length, 512);
                for (int i = 0; i < n; i++) {
                    buffer[offset + i] = (byte) i;
                }
                return n;
            }
        }
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return -1;
    }

    /** What came to the device, in order: "control TT RR VVVV IIII data" and "bulk 01 data". */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }
}
