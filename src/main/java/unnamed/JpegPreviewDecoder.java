/*
 * Finds JPEG images in raw byte chunks with a byte-at-a-time state machine kept in a JpegParser.
 * decodeBytes copies each candidate that ends in FF D9 and passes the marker check on to the
 * parser's sink, a SwitchFunction bound to this decoder. enqueueFrame fills pendingFrame and posts
 * displayUpdater, and the updatePosted flag keeps to one post at a time. startDecoding submits a
 * CheckUpdateTask only while decodeScheduled is false. stop runs once and then clears both slots,
 * removes the posted update and shuts down the executor, and the stopped flag makes the other
 * entry points return early.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/// Splits an incoming byte stream into complete JPEG images and decodes them on a
/// background executor; decoded frames are handed over to the main thread.
public final class JpegPreviewDecoder {
    public final ModelEventForwarder decoderConfig;
    public final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();

    // Flags for stopping, for scheduling the decoder only once and for batching main-thread posts.
    public final AtomicBoolean decodeScheduled = new AtomicBoolean(false);
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public final JpegParser jpegParser;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final DisplayUpdateTask displayUpdater = new DisplayUpdateTask(this, (byte) 6);
    // Decoded frames waiting to be applied on the main thread
    public final FrameSlot pendingFrame = new FrameSlot();
    public final AtomicBoolean updatePosted = new AtomicBoolean(false);
    public final FrameSlot displayFrame;

    public volatile int decodedCount;
    public volatile long lastFrameTime;
    public long startTime;
    public long endTime;
    public int errorCount;

    public JpegPreviewDecoder(ModelEventForwarder config) {
        decoderConfig = config;
        displayFrame = new FrameSlot();
        jpegParser = new JpegParser(new SwitchFunction(this, (byte) 7));
    }

    public final void stop() {
        // Only the first call gets past compareAndSet, so a repeated stop does nothing and logs
        // nothing.
        if (!stopped.compareAndSet(false, true)) return;
        synchronized (displayFrame) {
            displayFrame.frame = null;
        }
        synchronized (pendingFrame) {
            pendingFrame.frame = null;
        }
        mainHandler.removeCallbacks(displayUpdater);
        // shutdownNow tries to interrupt a running decode task and drops any queued ones, and
        // later execute calls are rejected.
        decodeExecutor.shutdownNow();
        ProbeLogger.write("PREVIEW", "Stopped decoded=" + decodedCount + " replaced=" + displayFrame.replacedCount + " errors=" + errorCount + ". Pending images discarded", null);
    }

    public final void enqueueFrame(final DecodedFrame frame) {
        if (stopped.get()) return;
        pendingFrame.put(frame);
        // A frame posts displayUpdater only when updatePosted goes from false to true, so frames
        // that arrive before it is cleared add no more posts.
        if (updatePosted.compareAndSet(false, true)) mainHandler.post(displayUpdater);
    }

    /**
     * This passes the whole array, from offset 0 to data.length, to decodeBytes.
     */
    public static void decodeAll(JpegPreviewDecoder decoder, byte[] data, boolean last) {
        decoder.decodeBytes(data, 0, data.length, last);
    }

    // Scans the bytes for JPEG images (FF D8 ... FF D9) and hands each complete, decodable one to the sink.
    public final void decodeBytes(byte[] data, int offset, int length, boolean last) {
        data.getClass();
        if (stopped.get()) return;
        JpegParser parser = jpegParser;
        // With last set, a partial image left after scanning is thrown away, so no image spans
        // past a final chunk.
        SwitchFunction sink = parser.sink;
        // Offset/length pairs outside data are rejected; because the test subtracts offset from
        // data.length instead of adding offset to length, a large offset plus length cannot
        // overflow.
        if (offset < 0 || length < 0 || length > data.length - offset) {
            Errors.fail("Failed requirement.");
            return;
        }
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            // Masking with 255 turns the signed byte into 0..255, so 0xFF compares as 255 and not
            // -1.
            int b = data[i] & 255;
            int state = parser.state;
            // State 0 means no image has started yet; prevByte holds the last byte so that an FF
            // D8 pair is found even when it is split between chunks.
            if (state == 0) {
                if (parser.prevByte == 255 && b == 216) {
                    parser.startImage();
                } else {
                    parser.prevByte = b;
                }
                continue;
            }
            // An image that does not fit into the buffer is dropped
            if (parser.bufferLength == 1048576) {
                parser.invalidCount++;
                parser.reset();
                parser.prevByte = b;
                continue;
            }
            byte[] buf = parser.buffer;
            int n = parser.bufferLength;
            parser.bufferLength = n + 1;
            // Every byte of an image is buffered before it is parsed, so the FF and D9 of the end
            // marker are included in the copy.
            buf[n] = (byte) b;
            switch (state) {
                // State 1 expects the FF that begins a marker; any other byte outside scan data
                // makes the image invalid.
                case 1:
                    if (b == 255) {
                        parser.state = 2;
                    } else {
                        parser.invalidCount++;
                        parser.reset();
                        parser.prevByte = b;
                    }
                    break;
                case 2:
                    // An FF after FF is fill, so the parser stays in state 2.
                    if (b == 255) break;
                    if (b == 216) {
                        parser.invalidCount++;
                        parser.startImage();
                    } else if (b == 217) {
                        // Only the first n+1 bytes are copied, which is the image up to its D9,
                        // because reset lets the shared buffer be reused.
                        byte[] candidate = Arrays.copyOf(buf, n + 1);
                        // A candidate goes to the sink only if findJpegMarkers returns non-null;
                        // otherwise it counts as invalid.
                        if (CharComparator.findJpegMarkers(0, candidate) != null) sink.apply(candidate);
                        else parser.invalidCount++;
                        parser.reset();
                    } else if (b == 1) {
                        parser.state = parser.sawStartOfScan ? 6 : 1;
                    } else if (b == 0 || 208 <= b && b < 216) {
                        parser.invalidCount++;
                        parser.reset();
                    } else {
                        parser.marker = b;
                        parser.state = 3;
                    }
                    break;
                case 3:
                    // The two bytes after a marker form a big-endian segment length; this is the
                    // high byte.
                    parser.remaining = b << 8;
                    parser.state = 4;
                    break;
                case 4: {
                    // The length counts its own two bytes, so 2 is taken off: bytes 00 10 give 16
                    // - 2 = 14 payload bytes to skip. A result below 0, or one that would go past
                    // the 1048576-byte buffer, drops the image.
                    int length2 = (parser.remaining | b) - 2;
                    parser.remaining = length2;
                    if (length2 < 0 || length2 > 1048576 - (n + 1)) {
                        parser.invalidCount++;
                        parser.reset();
                    } else if (length2 == 0) {
                        // Marker 218 (DA, start of scan) with no payload still switches to scan
                        // data.
                        if (parser.marker == 218) parser.sawStartOfScan = true;
                        parser.state = parser.sawStartOfScan ? 6 : 1;
                    } else {
                        parser.state = 5;
                    }
                    break;
                }
                case 5:
                    // Once the payload count reaches zero, the next byte is read as a marker, or
                    // as scan data after a start of scan.
                    if (--parser.remaining == 0) {
                        if (parser.marker == 218) parser.sawStartOfScan = true;
                        parser.state = parser.sawStartOfScan ? 6 : 1;
                    }
                    break;
                // In scan data only FF matters; the other bytes are entropy-coded and are just
                // buffered.
                case 6:
                    if (b == 255) parser.state = 7;
                    break;
                case 7:
                    if (b == 255) break;
                    // Inside a scan, a stuffed 00 or a restart marker is part of the data, so
                    // scanning goes on.
                    if (b == 0 || 208 <= b && b < 216) {
                        parser.state = 6;
                    } else if (b == 217) {
                        byte[] candidate = Arrays.copyOf(buf, n + 1);
                        if (CharComparator.findJpegMarkers(0, candidate) != null) sink.apply(candidate);
                        else parser.invalidCount++;
                        parser.reset();
                    } else if (b == 216) {
                        parser.invalidCount++;
                        parser.startImage();
                    } else {
                        parser.marker = b;
                        parser.state = 3;
                    }
                    break;
            }
        }
        if (last) parser.reset();
    }

    public final int getDecodedCount() {
        return decodedCount;
    }

    public final void startDecoding() {
        // This returns without scheduling if the decoder is stopped or a decode task is already
        // scheduled.
        if (stopped.get() || !decodeScheduled.compareAndSet(false, true)) return;
        try {
            decodeExecutor.execute(new CheckUpdateTask(this, (byte) 7));
        } catch (RejectedExecutionException error) {
            decodeScheduled.set(false);
            if (!stopped.get()) ProbeLogger.write("PREVIEW", "Unable to start decoder", error);
        }
    }
}
