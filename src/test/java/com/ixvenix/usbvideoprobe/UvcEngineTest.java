package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ShadowNativeUsb;
import standin.ShadowUsbConnection;
import standin.ShadowUsbPermission;
import standin.UvcCamera;
import unnamed.DeviceDescriptor;
import unnamed.FrameAssembler;
import unnamed.HexFormat;
import unnamed.IntCounter;
import unnamed.JpegPreviewDecoder;
import unnamed.Logger;
import unnamed.LongCounter;
import unnamed.ProbeAttempt;
import unnamed.UsbVideoProbeDetector;
import unnamed.UvcFrameSink;
import unnamed.UvcMode;
import unnamed.ViewUtils;

/** Rules of the UVC engine that detection and preview rest on, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbConnection.class, ShadowUsbPermission.class, ShadowNativeUsb.class},
        instrumentedPackages = "com.ixvenix.usbvideoprobe.probe")
public final class UvcEngineTest {
    // The one camera used by connect and by the descriptor and negotiation tests; every connect
    // re-registers this same device.
    private final UvcCamera camera = new UvcCamera("/dev/bus/usb/001/002", 0x5678, "UVC Camera", false);

    /** Little-endian reads never turn negative, and hex text has the two forms the reports use. */
    @Test
    public void hexFormatReadsLittleEndianUnsigned() {
        byte[] bytes = {0x00, 0x15, 0x16, 0x05, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        // Bytes 1..4 are 0x15, 0x16, 0x05, 0x00, read low byte first as 0x00051615 = 333333.
        assertEquals(333333L, HexFormat.readUInt32(1, bytes));
        // Four 0xFF bytes must come back as 4294967295, not -1, so the read widens to long.
        assertEquals(0xFFFFFFFFL, HexFormat.readUInt32(5, bytes));
        assertEquals(0xFFFF, HexFormat.readUInt16(7, bytes));
        assertEquals(0x1615, HexFormat.readUInt16(1, bytes));
        assertEquals(0xFF, HexFormat.readUInt8(8, bytes));
        // Byte arrays print as upper-case hex, two digits per byte.
        assertEquals("0015160500FF", HexFormat.toHex(Arrays.copyOf(bytes, 6)));
        // Single numbers print in lower case, padded to the given digit count.
        assertEquals("0e", HexFormat.toHex(14, 2));
    }

    /** The camera's descriptors give its two MJPEG modes; broken, foreign or out-of-order descriptors give none. */
    @Test
    public void descriptorParsingRefusesBadDescriptors() throws Exception {
        byte[] good = camera.descriptors();
        DeviceDescriptor parsed = ViewUtils.parseDescriptors(1, good);
        assertEquals(List.of(), parsed.warnings);
        assertEquals(0x0100, parsed.uvcVersion);
        assertEquals(0x0100, parsed.bcdDevice);
        assertEquals(2, parsed.interfaceCount);
        // Each string is interface/endpoint address/format formatIndex.frameIndex WxH
        // frameInterval, as built by modes; 129 is endpoint 0x81.
        assertEquals(List.of("1/129/MJPEG 1.1 320x240 333333", "1/129/MJPEG 1.2 160x120 333333"), modes(parsed));

        // A descriptor whose length runs past the end stops parsing; what came before is kept.
        byte[] cut = good.clone();
        // 0x24 is the UVC class-specific interface descriptor type, and 0x07 is the MJPEG frame
        // subtype; index 2 picks the 160x120 frame.
        int secondFrame = find(good, 0x24, 0x07, 2);
        cut[secondFrame] = (byte) 200;
        parsed = ViewUtils.parseDescriptors(1, cut);
        assertEquals(List.of("Invalid descriptor length (offset=" + secondFrame + " / length=200)."), parsed.warnings);
        assertEquals(List.of("1/129/MJPEG 1.1 320x240 333333"), modes(parsed));
        // A length of 1 cannot even cover the length and type bytes, so it is refused like an
        // overlong one.
        cut[secondFrame] = 1;
        assertEquals(List.of("Invalid descriptor length (offset=" + secondFrame + " / length=1)."),
                ViewUtils.parseDescriptors(1, cut).warnings);

        // Only the requested configuration is read.
        parsed = ViewUtils.parseDescriptors(2, good);
        assertTrue(parsed.interfaces.isEmpty());
        assertTrue(parsed.uvcModes.isEmpty());

        // Frames without their format descriptor are skipped.
        int format = find(good, 0x24, 0x06, 1);
        ByteArrayOutputStream noFormat = new ByteArrayOutputStream();
        noFormat.write(good, 0, format);
        // The copy keeps everything before and after the format descriptor; good[format] is that
        // descriptor's length byte, which find also uses to step.
        noFormat.write(good, format + good[format], good.length - format - good[format]);
        assertTrue(ViewUtils.parseDescriptors(1, noFormat.toByteArray()).uvcModes.isEmpty());

        // A stray byte at the end is reported.
        assertEquals(List.of("Incomplete descriptor tail."),
                ViewUtils.parseDescriptors(1, Arrays.copyOf(good, good.length + 1)).warnings);
    }

    /** PROBE is refused for an odd GET_LEN, a changed format or a stalled SET_CUR; COMMIT is then never sent. */
    @Test
    public void probeNegotiationRefusesBadAnswers() throws Exception {
        // Index 1 is the second mode, the 160x120 frame with frame index 2, so PROBE is built for
        // that frame.
        UvcMode mode = ViewUtils.parseDescriptors(1, camera.descriptors()).uvcModes.get(1);
        List<Integer> sent = new ArrayList<>();

        // 0x85 is GET_LEN. The reply bytes 30, 0 give a length of 30, which matches none of the
        // UVC PROBE sizes (26, 34 or 48).
        UsbDeviceConnection odd = connect((type, request, value, index, buffer, length) ->
                request == 0x85 ? answer(buffer, 30, 0) : camera.control(type, request, value, index, buffer, length));
        assertEquals("Unsupported PROBE length: 30", refusal(odd, mode, 0x0100));

        UsbDeviceConnection swapped = connect((type, request, value, index, buffer, length) -> {
            // 0x21 marks a host-to-interface class request; the high byte of value is the control
            // selector, 1 for PROBE and 2 for COMMIT.
            if (type == 0x21) {
                sent.add(value >> 8);
            }
            int n = camera.control(type, request, value, index, buffer, length);
            // 0xA1 with 0x81 is GET_CUR on PROBE. Byte 3 of the PROBE block is bFrameIndex, so the
            // answer names frame 1 instead of the requested 2.
            if (type == 0xA1 && request == 0x81) {
                buffer[3] = 1; // the device answers with its other frame
            }
            return n;
        });
        assertEquals("Device returned a different format; startup aborted.", refusal(swapped, mode, 0x0100));
        assertEquals("only PROBE was set", List.of(1), sent);

        // Without a GET_LEN answer the block length follows bcdUVC: 48 bytes from UVC 1.5 on.
        sent.clear();
        UsbDeviceConnection stalled = connect((type, request, value, index, buffer, length) -> {
            if (type == 0x21) {
                sent.add(length);
            }
            // GET_LEN and every SET_CUR stall with -1, so the length must come from the version
            // and the SET_CUR fails.
            return request == 0x85 || type == 0x21 ? -1 : camera.control(type, request, value, index, buffer, length);
        });
        assertEquals("PROBE configuration failed.", refusal(stalled, mode, 0x0150));
        // The single SET_CUR attempt used the 48-byte block for bcdUVC 1.50.
        assertEquals(List.of(48), sent);
    }

    /** Detection does not stream from a camera whose PROBE answer has no payload size, and the report says why. */
    @Test
    public void detectionRefusesZeroPayloadSize() {
        AppHarness h = new AppHarness("bulk");
        // The bulk camera's own control answers are kept and then edited, so only the payload size
        // changes.
        answerWith(h.bulk, (type, request, value, index, buffer, length) -> {
            int n = h.bulk.control(type, request, value, index, buffer, length);
            if (type == 0xA1 && request == 0x81) {
                // Bytes 22..25 of the PROBE block hold dwMaxPayloadTransferSize; zeroing them
                // leaves the negotiated payload size at 0.
                Arrays.fill(buffer, 22, 26, (byte) 0);
            }
            return n;
        });
        h.launch();
        h.answerPermission(true);
        h.answerUsb(true);
        h.tap("start_button");
        h.waitUntil("the report", 30000, () -> h.view("result_panel").isShown());
        assertEquals("UVC formats found (video reception unverified)", h.text("result_title"));
        String result = h.text("result_text");
        // Splitting on the message and subtracting one counts how often it occurs in the report.
        assertEquals(result, 2, result.split("Negotiated payload size unsupported: 0").length - 1);
        assertTrue(result, result.contains("USB received: 0 bytes"));
        File[] runs = new File(h.app.getFilesDir(), "probes").listFiles();
        // runs[0] is the first run folder under probes; the marker file for a verified video
        // device must not have been written.
        assertFalse(new File(runs[0], "SUPPORTED_DEVICE_VIDEO_VERIFIED.txt").exists());
    }

    /** Payloads join into frames on FID toggles and EOF; bad headers, ERR and failed packets drop the frame. */
    @Test
    public void frameAssemblyFollowsFidAndEof() throws Exception {
        UsbVideoProbeDetector detector = new UsbVideoProbeDetector(null, new AtomicBoolean(), null, false, null);
        ProbeAttempt attempt = new ProbeAttempt("Standard UVC", "", 1, 0, 0x81, "Bulk", null, null, null, null, 0);
        Logger sample = new Logger((byte) 23);
        IntCounter frames = new IntCounter();
        LongCounter videoBytes = new LongCounter();
        BufferedOutputStream video = new BufferedOutputStream(new ByteArrayOutputStream());
        // The assembler is given an 8-byte frame buffer, so any frame longer than 8 bytes
        // overflows and is dropped.
        FrameAssembler assembler = new FrameAssembler(8, new UvcFrameSink(frames, videoBytes, video, sample, attempt, true, null, detector));
        IntCounter failed = new IntCounter();
        // Each call builds one packet from a UVC payload header plus ASCII payload and passes it,
        // with the given transfer status, through the same handleTransfer path that live streaming
        // uses.
        Packets feed = (status, header, payload) -> {
            byte[] packet = new byte[header.length + payload.length()];
            System.arraycopy(header, 0, packet, 0, header.length);
            System.arraycopy(payload.getBytes(StandardCharsets.US_ASCII), 0, packet, header.length, payload.length());
            UsbVideoProbeDetector.handleTransfer(0, attempt, failed, assembler, detector, new LongCounter(),
                    new BufferedOutputStream(new ByteArrayOutputStream()), new IntCounter(), new BufferedWriter(new StringWriter()),
                    videoBytes, video, sample, true, null, packet, 0, packet.length, status);
        };
        // Header byte 0 is the header length and byte 1 is bmHeaderInfo: 0x80 is EOH, 0x01 FID,
        // 0x02 EOF, 0x04 PTS and 0x40 ERR.
        feed.send(0, new byte[] {2, (byte) 0x80}, "AB");
        feed.send(0, new byte[] {2, (byte) 0x82}, "CD");       // EOF: "ABCD"
        feed.send(0, new byte[] {2, (byte) 0x81}, "EF");
        feed.send(0, new byte[] {2, (byte) 0x80}, "GH");       // FID toggle: "EF"
        feed.send(0, new byte[] {2, (byte) 0xC2}, "IJ");       // ERR: "GH" dropped
        feed.send(0, new byte[] {2, (byte) 0x81}, "KL");
        // The PTS flag needs four more header bytes than the 2-byte length allows, so the header
        // is malformed.
        feed.send(0, new byte[] {2, (byte) 0x85}, "MN");       // PTS flag with a 2-byte header
        feed.send(0, new byte[] {2, (byte) 0x83}, "OP");       // so "KL.." is dropped
        feed.send(0, new byte[] {2, (byte) 0x80}, "QR");
        feed.send(-1, new byte[0], "");                       // a failed packet
        feed.send(0, new byte[] {2, (byte) 0x82}, "ST");       // so "QR.." is dropped
        feed.send(0, new byte[] {2, (byte) 0x81}, "12345678");
        feed.send(0, new byte[] {2, (byte) 0x83}, "9");        // over the 8-byte buffer: dropped
        // The sample stream receives only the two completed frames, back to back: "ABCD" and "EF".
        assertEquals("ABCDEF", new String(((ByteArrayOutputStream) sample.value).toByteArray(), StandardCharsets.US_ASCII));
        assertEquals(2, assembler.assembledFrames);
        // The damaged frames are GH (ERR), KL (bad header), QR (failed packet) and 12345678 plus 9
        // (overflow).
        assertEquals(4, assembler.damagedFrames);
        assertEquals(1, failed.value);
        // The final EOF ends the overflowing frame, so the assembler is not left discarding the
        // next one.
        assertFalse(assembler.dropping);
    }

    /** An image whose end marker arrives in the final chunk of a stream is still decoded. */
    @Test
    public void previewDecodesAnImageEndingInTheLastChunk() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 64x48 image of all-zero pixels is compressed at quality 80, which gives a real JPEG
        // with start and end markers.
        Bitmap.createBitmap(new int[64 * 48], 64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        byte[] jpeg = out.toByteArray();
        JpegPreviewDecoder decoder = new JpegPreviewDecoder(null);
        decoder.decodeBytes(jpeg, 0, jpeg.length / 2, false);
        // The second half carries the end-of-image marker; the true flag marks it as the last
        // chunk.
        decoder.decodeBytes(jpeg, jpeg.length / 2, jpeg.length - jpeg.length / 2, true);
        // Decoding happens off the calling thread, so the test polls for up to 50 x 100 ms before
        // stopping the decoder.
        for (int i = 0; i < 50 && decoder.getDecodedCount() == 0; i++) {
            Thread.sleep(100);
        }
        decoder.stop();
        assertEquals(1, decoder.getDecodedCount());
    }

    private interface Control {
        /**
         * Mirrors a control transfer: it returns the byte count, or a negative value for a stall.
         */
        int answer(int type, int request, int value, int index, byte[] buffer, int length);
    }

    private interface Packets {
        void send(int status, byte[] header, String payload) throws Exception;
    }

    /** A connection to the stand-in camera whose control requests are answered by control. */
    private UsbDeviceConnection connect(Control control) {
        answerWith(camera, control);
        UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        // The device is added with permission already granted, so openDevice succeeds without a
        // permission prompt.
        shadowOf(manager).addOrUpdateUsbDevice(camera.device(), true);
        return manager.openDevice(camera.device());
    }

    /** From now on the camera's control requests are answered by control; the rest by the camera. */
    private static void answerWith(UvcCamera camera, Control control) {
        UsbDevice device = camera.device();
        // The entry is keyed by device name, so it replaces any earlier answerer for the same
        // camera.
        ShadowUsbConnection.ATTACHED.put(device.getDeviceName(), new ShadowUsbConnection.Device() {
            public UsbDevice device() {
                return device;
            }

            public byte[] descriptors() {
                return camera.descriptors();
            }

            public boolean select(int interfaceNumber, int alternateSetting) {
                return camera.select(interfaceNumber, alternateSetting);
            }

            public int control(int type, int request, int value, int index, byte[] buffer, int length) {
                return control.answer(type, request, value, index, buffer, length);
            }

            public int transfer(int endpoint, byte[] buffer, int offset, int length, int timeoutMs) {
                return camera.transfer(endpoint, buffer, offset, length, timeoutMs);
            }
        });
    }

    private static String refusal(UsbDeviceConnection connection, UvcMode mode, int uvcVersion) {
        UsbVideoProbeDetector detector = new UsbVideoProbeDetector(null, new AtomicBoolean(), null, false, null);
        // An unlimited deadline keeps negotiation from stopping on time, so only the device's
        // answers decide the refusal.
        detector.deadlineMs = Long.MAX_VALUE;
        ProbeAttempt attempt = new ProbeAttempt("Standard UVC", "", 1, 0, 0x81, "Bulk", null, null, null, null, 0);
        // Negotiation must fail with IllegalArgumentException; its message is returned so the test
        // can compare the reason.
        return assertThrows(IllegalArgumentException.class,
                () -> detector.negotiateProbeCommit(connection, mode, uvcVersion, attempt)).getMessage();
    }

    private static int answer(byte[] buffer, int... bytes) {
        for (int i = 0; i < bytes.length; i++) {
            buffer[i] = (byte) bytes[i];
        }
        // The number of bytes written, as a successful control transfer would report.
        return bytes.length;
    }

    /** The offset of the class-specific descriptor of that subtype and index (byte 3). */
    private static int find(byte[] descriptors, int type, int subtype, int index) {
        // The walk steps by each descriptor's length byte, masked with 0xFF so lengths above 127
        // are not negative.
        for (int at = 0; at < descriptors.length; at += descriptors[at] & 0xFF) {
            // Byte 1 is the descriptor type, byte 2 the subtype and byte 3 the format or frame
            // index.
            if ((descriptors[at + 1] & 0xFF) == type && descriptors[at + 2] == subtype && descriptors[at + 3] == index) {
                return at;
            }
        }
        throw new AssertionError("no such descriptor");
    }

    private static List<String> modes(DeviceDescriptor parsed) {
        List<String> out = new ArrayList<>();
        for (UvcMode m : parsed.uvcModes) {
            out.add(m.interfaceNumber + "/" + m.endpointIn + "/" + m.format + " " + m.formatIndex + "." + m.frameIndex + " "
                    + m.width + "x" + m.height + " " + m.frameInterval);
        }
        return out;
    }
}
