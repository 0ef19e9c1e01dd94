// Stand-in for a dashcam that shows itself as USB mass storage (SCSI over Bulk-Only Transport) with a DoFun live preview.
package standin;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One interface (class 8, subclass 6, protocol 0x50) with bulk IN 0x81 and bulk OUT 0x02 of 512
 * bytes. A 31-byte CBW goes out, the data comes in, then the 13-byte CSW with the same tag. It
 * answers TEST UNIT READY, INQUIRY, READ CAPACITY(10) and READ(10) from {@link DashcamCard}; any
 * other command fails in its CSW. The camera makes a new 640x360 frame every 100 ms: reading the
 * DoFun header sector (LBA 704) or the first sector of akfile takes the newest frame, and the
 * following payload sectors (LBA 705 on) or the rest of akfile serve that frame.
 */
public final class MassStorageDashcam implements ShadowUsbConnection.Device {
    private static final long HEADER_LBA = 704;
    private static final long PAYLOAD_LBA = 705;
    private static final int PAYLOAD_SECTORS = 1161;

    private final UsbDevice device;
    private final byte[] descriptors;
    private final DashcamCard card;
    private byte[] inData;
    private int inPosition;
    private long outRemaining;
    private byte[] csw;
    private int frameNumber;
    private long frameAtMs;
    private byte[] frame;
    private byte[] dofunPayload = new byte[0];
    private byte[] commFile = new byte[0];

    public MassStorageDashcam(String deviceName) {
        UsbInterface storage = new UsbInterface(0, 0, null, 8, 6, 0x50);
        storage.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, 2, 512, 0), new UsbEndpoint(0x02, 2, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 100);
        configuration.setInterfaces(new Parcelable[] {storage});
        device = new UsbDevice.Builder(deviceName, 0x0951, 0x1666, 0, 0, 0, "Generic", "USB-CardReader", "1.00",
                new UsbConfiguration[] {configuration}, "000000000001", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        descriptors = new byte[] {
                18, 1, 0x00, 0x02, 0, 0, 0, 64, 0x51, 0x09, 0x66, 0x16, 0x00, 0x01, 1, 2, 3, 1,
                9, 2, 32, 0, 1, 1, 0, (byte) 0x80, 50,
                9, 4, 0, 0, 2, 8, 6, 0x50, 0,
                7, 5, (byte) 0x81, 2, 0x00, 0x02, 0,
                7, 5, 0x02, 2, 0x00, 0x02, 0};
        card = new DashcamCard(UvcCamera.encodeFrame(320, 240, 0));
    }

    @Override
    public UsbDevice device() {
        return device;
    }

    @Override
    public byte[] descriptors() {
        return descriptors.clone();
    }

    @Override
    public boolean select(int interfaceNumber, int alternateSetting) {
        return interfaceNumber == 0 && alternateSetting == 0;
    }

    /** GET_CONFIGURATION and GET_INTERFACE; any other request stalls (-1). */
    @Override
    public int control(int type, int request, int value, int index, byte[] buffer, int length) {
        // Only these two standard requests are answered. The Bulk-Only Mass Storage Reset, Get Max
        // LUN and CLEAR_FEATURE requests all stall here, whereas a real Bulk-Only device must
        // accept the reset.
        if (length < 1 || !(type == 0x80 && request == 8 || type == 0x81 && request == 10 && index == 0)) {
            return -1;
        }
        buffer[0] = (byte) (request == 8 ? 1 : 0);
        return 1;
    }

    @Override
    public int transfer(int endpoint, byte[] buffer, int offset, int length, int timeoutMs) {
        synchronized (this) {
            if (endpoint == 0x02) {
                return bulkOut(buffer, offset, length);
            }
            if (endpoint == 0x81 && (inData != null || csw != null && outRemaining == 0)) {
                return bulkIn(buffer, offset, length);
            }
        }
        // Nothing to send: the host's read times out.
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return -1;
    }

    private int bulkOut(byte[] buffer, int offset, int length) {
        if (outRemaining > 0) {
            int n = (int) Math.min(length, outRemaining);
            outRemaining -= n;
            return n;
        }
        // A CBW out of phase or malformed is stalled.
        if (inData != null || csw != null || length != 31 || readLe(buffer, offset) != 0x43425355L) {
            return -1;
        }
        long dataLength = readLe(buffer, offset + 8);
        boolean in = (buffer[offset + 12] & 0x80) != 0;
        byte[] reply = execute(Arrays.copyOfRange(buffer, offset + 15, offset + 15 + (buffer[offset + 14] & 0x1F)));
        long sent = reply == null ? 0 : in ? Math.min(reply.length, dataLength) : dataLength;
        if (in) {
            inData = reply == null ? new byte[0] : Arrays.copyOf(reply, (int) sent);
            inPosition = 0;
        } else {
            outRemaining = dataLength;
        }
        csw = new byte[13];
        DashcamCard.putLe(csw, 0, 0x53425355L, 4);
        System.arraycopy(buffer, offset + 4, csw, 4, 4);
        DashcamCard.putLe(csw, 8, dataLength - sent, 4);
        csw[12] = (byte) (reply == null ? 1 : 0);
        return 31;
    }

    private int bulkIn(byte[] buffer, int offset, int length) {
        if (inData != null && inPosition < inData.length) {
            int n = Math.min(length, inData.length - inPosition);
            System.arraycopy(inData, inPosition, buffer, offset, n);
            inPosition += n;
            return n;
        }
        inData = null;
        int n = Math.min(length, csw.length);
        System.arraycopy(csw, 0, buffer, offset, n);
        csw = null;
        return n;
    }

    /** The data of one SCSI command, or null when it fails. */
    private byte[] execute(byte[] cdb) {
        int opcode = cdb.length == 0 ? -1 : cdb[0] & 0xFF;
        if (opcode == 0x00) {
            return new byte[0];
        }
        if (opcode == 0x12 && cdb.length >= 6) {
            byte[] inquiry = new byte[36];
            inquiry[1] = (byte) 0x80; // removable
            inquiry[2] = 4;
            inquiry[3] = 2;
            inquiry[4] = 31;
            byte[] text = "Generic USB-CardReader  1.00".getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(text, 0, inquiry, 8, text.length);
            return Arrays.copyOf(inquiry, Math.min(36, cdb[4] & 0xFF));
        }
        if (opcode == 0x25 && cdb.length >= 10) {
            byte[] capacity = new byte[8];
            DashcamCard.putBe(capacity, 0, card.totalSectors - 1);
            DashcamCard.putBe(capacity, 4, 512);
            return capacity;
        }
        if (opcode == 0x28 && cdb.length >= 10) {
            long lba = (cdb[2] & 0xFFL) << 24 | (cdb[3] & 0xFF) << 16 | (cdb[4] & 0xFF) << 8 | cdb[5] & 0xFF;
            int count = (cdb[7] & 0xFF) << 8 | cdb[8] & 0xFF;
            if (lba + count > card.totalSectors) {
                return null;
            }
            byte[] data = new byte[count * 512];
            for (int i = 0; i < count; i++) {
                System.arraycopy(sector(lba + i), 0, data, i * 512, 512);
            }
            return data;
        }
        // REQUEST SENSE fails here too, so a host gets no sense data after a failed command,
        // unlike a SCSI device, which must answer it.
        return null;
    }

    private byte[] sector(long lba) {
        if (lba == HEADER_LBA) {
            // Header: LE sequence, payload bytes, kind 233 (preview), trailer; status bytes 16-22 zero.
            // The payload is the JPEG followed by 16 bytes starting with the trailer.
            byte[] jpeg = newestFrame();
            long trailer = 0xD0F00000L | frameNumber & 0xFFFF;
            dofunPayload = Arrays.copyOf(jpeg, jpeg.length + 16);
            DashcamCard.putLe(dofunPayload, jpeg.length, trailer, 4);
            byte[] header = new byte[512];
            DashcamCard.putLe(header, 0, frameNumber, 4);
            DashcamCard.putLe(header, 4, dofunPayload.length, 4);
            DashcamCard.putLe(header, 8, 233, 4);
            DashcamCard.putLe(header, 12, trailer, 4);
            return header;
        }
        if (lba >= PAYLOAD_LBA && lba < PAYLOAD_LBA + PAYLOAD_SECTORS) {
            return slice(dofunPayload, lba - PAYLOAD_LBA);
        }
        long commSector = lba - card.commFileLba;
        if (commSector >= 0 && commSector < DashcamCard.COMM_FILE_BYTES / 512) {
            if (commSector == 0) {
                // SUNDAY layout: LE JPEG length at byte 0, the JPEG from byte 16.
                byte[] jpeg = newestFrame();
                commFile = new byte[16 + jpeg.length];
                DashcamCard.putLe(commFile, 0, jpeg.length, 4);
                System.arraycopy(jpeg, 0, commFile, 16, jpeg.length);
            }
            return slice(commFile, commSector);
        }
        return card.sector(lba);
    }

    private byte[] newestFrame() {
        long now = System.currentTimeMillis();
        if (frame == null || now - frameAtMs >= 100) {
            frame = UvcCamera.encodeFrame(640, 360, ++frameNumber);
            frameAtMs = now;
        }
        return frame;
    }

    private static byte[] slice(byte[] content, long sector) {
        byte[] data = new byte[512];
        int from = (int) sector * 512;
        if (from < content.length) {
            System.arraycopy(content, from, data, 0, Math.min(512, content.length - from));
        }
        return data;
    }

    private static long readLe(byte[] buffer, int at) {
        return (buffer[at] & 0xFFL) | (buffer[at + 1] & 0xFFL) << 8 | (buffer[at + 2] & 0xFFL) << 16
                | (buffer[at + 3] & 0xFFL) << 24;
    }
}
