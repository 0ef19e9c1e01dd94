// Stand-in for a USB video class camera: its descriptors, UVC probe/commit controls and a live MJPEG payload stream.
package standin;

import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A UVC 1.00 camera with one MJPEG format in two frame sizes (320x240, 160x120) at 30 fps. The bulk
 * variant streams on bulk endpoint 0x81 of VS interface 1 alt 0; the isochronous variant has a
 * zero-bandwidth alt 0 and alts 1-3 with isochronous endpoint 0x81 of 1024, 2048 and 3072 bytes.
 * Frames are encoded at run time with a frame counter drawn in, then padded to 64 KiB.
 */
public final class UvcCamera implements ShadowUsbConnection.Device {
    private static final int[][] SIZES = {{320, 240}, {160, 120}};
    private static final int INTERVAL = 333333; // 100 ns units: 30 fps
    private static final String FONT = "75557 26227 71747 71717 55711 74717 74757 71111 75757 75717";

    public final boolean iso;
    private final UsbDevice device;
    private final byte[] descriptors;
    private final int[] alternate = new int[2];
    private byte[] probe = defaults();
    private byte[] commit;
    private int frameNumber;
    private int fid;
    private byte[] frame;
    private int sent;
    private long frameDueNanos;

    public UvcCamera(String deviceName, int productId, String productName, boolean iso) {
        this.iso = iso;
        descriptors = buildDescriptors(productId, iso);
        List<Parcelable> interfaces = new ArrayList<>();
        UsbInterface control = new UsbInterface(0, 0, null, 14, 1, 0);
        control.setEndpoints(new Parcelable[0]);
        interfaces.add(control);
        for (int alt = 0; alt <= (iso ? 3 : 0); alt++) {
            UsbInterface stream = new UsbInterface(1, alt, null, 14, 2, 0);
            stream.setEndpoints(iso ? alt == 0 ? new Parcelable[0] : new Parcelable[] {new UsbEndpoint(0x81, 5, (alt - 1) << 11 | 1024, 1)}
                    : new Parcelable[] {new UsbEndpoint(0x81, 2, 512, 0)});
            interfaces.add(stream);
        }
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 250);
        configuration.setInterfaces(interfaces.toArray(new Parcelable[0]));
        device = new UsbDevice.Builder(deviceName, 0x1234, productId, 0xEF, 2, 1, "Stand-in", productName, "1.00",
                new UsbConfiguration[] {configuration}, "0001", false, false, false, false, true)
                .build(new IUsbSerialReader.Default());
    }

    @Override
    public UsbDevice device() {
        return device;
    }

    @Override
    public byte[] descriptors() {
        return descriptors.clone();
    }

    /** SET_INTERFACE: alt 0 of the isochronous variant stops the stream; any change restarts the frame. */
    @Override
    public synchronized boolean select(int interfaceNumber, int alternateSetting) {
        if (interfaceNumber > 1 || alternateSetting > (interfaceNumber == 1 && iso ? 3 : 0)) {
            return false;
        }
        alternate[interfaceNumber] = alternateSetting;
        frame = null;
        return true;
    }

    /** Standard GET_CONFIGURATION/GET_INTERFACE/GET_DESCRIPTOR and UVC VS PROBE/COMMIT; anything else stalls (-1). */
    @Override
    public synchronized int control(int type, int request, int value, int index, byte[] buffer, int length) {
        int selector = value >> 8;
        if (type == 0x80 && request == 8) {
            return reply(buffer, length, 1);
        }
        if (type == 0x80 && request == 6 && (selector == 1 || selector == 2)) {
            int start = selector == 1 ? 0 : 18;
            return reply(buffer, length, Arrays.copyOfRange(descriptors, start, selector == 1 ? 18 : descriptors.length));
        }
        if (type == 0x81 && request == 10 && index < 2) {
            return reply(buffer, length, alternate[index]);
        }
        if ((index & 0xFF) != 1 || (selector != 1 && selector != 2)) {
            return -1;
        }
        if (type == 0xA1) {
            switch (request) {
                case 0x85: return reply(buffer, length, 26, 0);                       // GET_LEN
                case 0x86: return reply(buffer, length, 3);                           // GET_INFO: get and set
                case 0x81: return reply(buffer, length, selector == 1 || commit == null ? probe : commit);
                // GET_MIN, GET_MAX and GET_DEF all return the same default block, so no field has
                // a range, although under UVC MIN and MAX give the lowest and highest value of
                // each field.
                case 0x82: case 0x83: case 0x87: return reply(buffer, length, defaults()); // MIN, MAX, DEF
                default: return -1;
            }
        }
        if (type == 0x21 && request == 1 && length == 26) {
            byte[] block = negotiate(buffer);
            if (selector == 1) {
                probe = block;
            } else {
                commit = block;
                frame = null;
            }
            return length;
        }
        return -1;
    }

    /** One UVC payload of at most maxLength bytes; -1 after the timeout when the camera is not streaming. */
    @Override
    public int transfer(int endpoint, byte[] buffer, int offset, int maxLength, int timeoutMs) {
        synchronized (this) {
            if (endpoint == 0x81 && commit != null && (!iso || alternate[1] > 0)) {
                return nextPayload(buffer, offset, Math.min(maxLength, payloadSize(commit)));
            }
        }
        sleep(timeoutMs * 1000000L);
        return -1;
    }

    private int nextPayload(byte[] buffer, int offset, int maxLength) {
        if (maxLength <= 12) {
            return -1;
        }
        if (frame == null || sent >= frame.length) {
            // Frames leave at the committed interval.
            long now = System.nanoTime();
            sleep(frameDueNanos - now);
            frameDueNanos = Math.max(now, frameDueNanos) + readU32(commit, 4) * 100L;
            int[] size = SIZES[commit[3] - 1];
            byte[] jpeg = encodeFrame(size[0], size[1], ++frameNumber);
            frame = Arrays.copyOf(jpeg, Math.max(jpeg.length, 65536));
            sent = 0;
            fid ^= 1;
        }
        int length = Math.min(maxLength - 12, frame.length - sent);
        boolean last = sent + length == frame.length;
        long pts = System.nanoTime() * 48 / 1000;  // 48 MHz device clock
        buffer[offset] = 12;
        buffer[offset + 1] = (byte) (0x80 | 0x08 | 0x04 | fid | (last ? 2 : 0));
        for (int i = 0; i < 4; i++) {
            buffer[offset + 2 + i] = (byte) (pts >> (8 * i));
            buffer[offset + 6 + i] = (byte) (pts >> (8 * i));
        }
        // The SCR's last two bytes carry the low 11 bits of the video frame number, where UVC puts
        // the USB SOF counter, and its four STC bytes above repeat the PTS.
        buffer[offset + 10] = (byte) frameNumber;
        buffer[offset + 11] = (byte) ((frameNumber >> 8) & 7);
        System.arraycopy(frame, sent, buffer, offset + 12, length);
        sent += length;
        return length + 12;
    }

    /** A JPEG (through android.graphics.Bitmap) of a shifting gradient with the frame number in large digits. */
    static byte[] encodeFrame(int width, int height, int number) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = 0xFF000000 | ((x + number * 4) & 0xFF) << 16 | (y & 0xFF) << 8 | 0x60;
            }
        }
        String digits = String.format("%06d", number % 1000000);
        int scale = Math.min(height / 10, width / (digits.length() * 4 + 1));
        int left = (width - digits.length() * 4 * scale) / 2;
        int top = (height - 5 * scale) / 2;
        for (int d = 0; d < digits.length(); d++) {
            int glyph = (digits.charAt(d) - '0') * 6;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((FONT.charAt(glyph + row) - '0' & 4 >> col) == 0) {
                        continue;
                    }
                    for (int y = 0; y < scale; y++) {
                        int start = (top + row * scale + y) * width + left + (d * 4 + col) * scale;
                        Arrays.fill(pixels, start, start + scale, 0xFFFFFFFF);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** The device's answer to a PROBE/COMMIT block: its own format/frame when unknown, its interval and sizes. */
    private byte[] negotiate(byte[] request) {
        // The host's frame interval and the high byte of its hint are dropped: only the hint's low
        // byte and a frame index of 1 or 2 under format 1 carry over, so the interval stays
        // 333333.
        byte[] block = defaults();
        block[0] = request[0];
        if (request[2] == 1 && (request[3] == 1 || request[3] == 2)) {
            block[3] = request[3];
        }
        int[] size = SIZES[block[3] - 1];
        putU32(block, 18, size[0] * size[1] * 2);
        putU32(block, 22, iso ? isoPacket(4 - block[3]) : 16384);
        return block;
    }

    private static byte[] defaults() {
        byte[] block = new byte[26];
        block[2] = 1;
        block[3] = 1;
        putU32(block, 4, INTERVAL);
        putU32(block, 18, SIZES[0][0] * SIZES[0][1] * 2);
        putU32(block, 22, 16384);
        return block;
    }

    private int payloadSize(byte[] block) {
        return iso ? isoPacket(alternate[1]) : (int) readU32(block, 22);
    }

    private static int isoPacket(int alternateSetting) {
        return alternateSetting * 1024;
    }

    private static byte[] buildDescriptors(int productId, boolean iso) {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        put(d, 18, 1, 0x00, 0x02, 0xEF, 2, 1, 64, 0x34, 0x12, productId & 0xFF, productId >> 8, 0x00, 0x01, 1, 2, 3, 1);
        put(d, 9, 2, 0, 0, 2, 1, 0, 0x80, 250);                          // configuration 1 (total patched below)
        put(d, 8, 0x0B, 0, 2, 0x0E, 3, 0, 2);                            // interface association
        put(d, 9, 4, 0, 0, 0, 0x0E, 1, 0, 2);                            // VC interface 0
        put(d, 13, 0x24, 1, 0x00, 0x01, 40, 0, 0x00, 0x6C, 0xDC, 0x02, 1, 1); // VC header, UVC 1.00, 48 MHz
        put(d, 18, 0x24, 2, 1, 0x01, 0x02, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0); // camera input terminal
        put(d, 9, 0x24, 3, 2, 0x01, 0x01, 0, 1, 0);                      // streaming output terminal
        put(d, 9, 4, 1, 0, iso ? 0 : 1, 0x0E, 2, 0, 0);                  // VS interface 1 alt 0
        put(d, 14, 0x24, 1, 1, 31 + 30 * SIZES.length, 0, 0x81, 0, 2, 0, 0, 0, 1, 0);        // VS input header, EP 0x81
        put(d, 11, 0x24, 6, 1, SIZES.length, 1, 1, 0, 0, 0, 0);          // MJPEG format 1
        for (int i = 0; i < SIZES.length; i++) {
            int w = SIZES[i][0];
            int h = SIZES[i][1];
            put(d, 30, 0x24, 7, i + 1, 0, w & 0xFF, w >> 8, h & 0xFF, h >> 8);
            for (int value : new int[] {w * h * 16 * 30, w * h * 16 * 30, w * h * 2, INTERVAL}) {
                put(d, value & 0xFF, value >> 8 & 0xFF, value >> 16 & 0xFF, value >>> 24);
            }
            put(d, 1, INTERVAL & 0xFF, INTERVAL >> 8 & 0xFF, INTERVAL >> 16, 0); // one discrete interval
        }
        put(d, 6, 0x24, 0x0D, 1, 1, 4);                                  // color matching
        if (iso) {
            for (int alt = 1; alt <= 3; alt++) {
                int packet = (alt - 1) << 11 | 1024;                      // 1-3 transactions of 1024 bytes
                put(d, 9, 4, 1, alt, 1, 0x0E, 2, 0, 0);
                put(d, 7, 5, 0x81, 5, packet & 0xFF, packet >> 8, 1);
            }
        } else {
            put(d, 7, 5, 0x81, 2, 0x00, 0x02, 0);                        // bulk IN, 512 bytes
        }
        byte[] bytes = d.toByteArray();
        bytes[20] = (byte) (bytes.length - 18);
        bytes[21] = (byte) ((bytes.length - 18) >> 8);
        return bytes;
    }

    private static void put(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    private static int reply(byte[] buffer, int length, int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return reply(buffer, length, data);
    }

    private static int reply(byte[] buffer, int length, byte[] data) {
        int n = Math.min(length, data.length);
        System.arraycopy(data, 0, buffer, 0, n);
        return n;
    }

    private static long readU32(byte[] b, int at) {
        return (b[at] & 0xFFL) | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
    }

    private static void putU32(byte[] b, int at, long value) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    private static void sleep(long nanos) {
        if (nanos > 0) {
            try {
                Thread.sleep(nanos / 1000000L, (int) (nanos % 1000000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
