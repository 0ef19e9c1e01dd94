/*
 * Captures an MJPEG preview stream from a USB mass-storage dashcam by sending SCSI reads over
 * bulk-only transport. It writes what it saw to files in a temp directory and fills a ProbeAttempt
 * with counts, evidence and a status. runCapture checks the interface and its two bulk endpoints
 * and claims the interface. It then polls a fixed header sector, fetches each new payload and logs
 * headers, JPEG data and CSV rows until cancellation, a timeout or a size limit ends the loop. Its
 * finally block releases a claimed interface, decodes the buffered JPEG bytes to verify the stream
 * and sets the outcome. Fields are typed Object and take different roles per constructor, and each
 * method casts them to the type it needs.
 */
package unnamed;

import android.content.res.AssetManager;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Build;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class UsbDeviceCapture {
    /**
     * UsbDeviceConnection for runCapture and logReleaseInterface, or the Executor used by
     * postEvent, depending on which constructor built the instance.
     */
    public final Object connection;
    /**
     * Either the USB interface being captured or the CompressionFallback that openAssetStream
     * notifies.
     */
    public final Object usbInterface;
    public final Object lockStrategy;
    /**
     * Read as a CancelCheck on every loop pass and again when an interrupt is handled, so it must
     * be set before runCapture runs.
     */
    public Serializable cancelCheck;
    public final Object progressReporter;
    public final Object logger;
    /**
     * Optional preview decoder; runCapture checks it for null before each use.
     */
    public Object session;

    /**
     * Read on every loop pass, so it changes both the stop rule and how an interrupt is treated.
     */
    public boolean active;

    /**
     * Instances from this constructor suit postEvent and openAssetStream, which cast connection to
     * Executor and usbInterface to CompressionFallback.
     */
    public UsbDeviceCapture(AssetManager assets, Executor executor, CompressionFallback diagnostics, String name, File file) {
        active = false;
        this.connection = executor;
        this.usbInterface = diagnostics;
        this.logger = name;
        this.progressReporter = file;
        int sdk = Build.VERSION.SDK_INT;
        // API 31 and above gets sdk31Value, API 29 and 30 get sdk29Value, and any older level
        // leaves lockStrategy null.
        lockStrategy = sdk >= 31 ? ByteUtils.sdk31Value : sdk != 29 && sdk != 30 ? null : ByteUtils.sdk29Value;
    }

    /**
     * Fields are stored exactly as passed. This is the layout runCapture expects, with session
     * allowed to be null.
     */
    public UsbDeviceCapture(
            UsbDeviceConnection connection,
            UsbInterface usbInterface,
            BudgetLimitCheck lockStrategy,
            CancelCheck cancelCheck,
            Logger progressReporter,
            LogSink logger,
            JpegPreviewDecoder session,
            boolean active) {

        this.connection = connection;
        this.usbInterface = usbInterface;
        this.lockStrategy = lockStrategy;
        this.cancelCheck = cancelCheck;
        this.progressReporter = progressReporter;
        this.logger = logger;
        this.session = session;
        this.active = active;
    }
    /**
     * Nothing runs inline: the PostTask, carrying this instance, kind and value, is handed to the
     * Executor, which decides the thread and timing.
     */
    public void postEvent(int kind, Serializable value) {
        ((Executor) this.connection).execute(new PostTask(this, kind, value));
    }
    public static final void logCloseFailure(UsbDeviceCapture capture, Exception error) {
        ((LogSink) capture.logger).log("DoFun transaction log close failed: " + error.getMessage());
    }
    public static final void logReleaseFailure(UsbDeviceCapture capture, Exception error) {
        ((LogSink) capture.logger).log("DoFun interface release failed: " + error.getMessage());
    }
    /**
     * The boolean from releaseInterface only picks the log text. Exceptions reach the caller, and
     * runCapture catches them in its finally block.
     */
    public static final void logReleaseInterface(UsbDeviceCapture capture) {
        ((LogSink) capture.logger).log(((UsbDeviceConnection) capture.connection).releaseInterface((UsbInterface) capture.usbInterface) ? "DoFun interface released" : "DoFun interface release returned false");
    }
    /**
     * openFd works only for assets stored uncompressed in the package, so a compressed asset fails
     * here instead of yielding a stream.
     */
    public FileInputStream openAssetStream(AssetManager assets, String assetName) throws IOException {
        try {
            return assets.openFd(assetName).createInputStream();
        } catch (FileNotFoundException e) {
            String m = e.getMessage();
            if (m != null) {
                // Only a failure whose message mentions compression reaches the fallback; other
                // missing-asset failures just yield null.
                if (m.contains("compressed")) {
                    ((CompressionFallback) this.usbInterface).onCompressedAsset();
                }
            }
            // Null stands for any FileNotFoundException, so callers must check for it before
            // reading.
            return null;
        }
    }
    /**
     * Ordinary failures are caught and reported through sink.status instead of being thrown. An
     * interrupt is rethrown unless the capture is both active and cancelled.
     */
    public void runCapture(ProbeAttempt sink, CaptureSource inputFd, File tempDir, String fileBase) {
        BudgetLimitCheck source = (BudgetLimitCheck) this.lockStrategy;
        JpegPreviewDecoder m = (JpegPreviewDecoder) this.session;
        UsbInterface pdfStream = (UsbInterface) this.usbInterface;
        LogSink mUsbCapture = (LogSink) this.logger;
        // Start time for durationMs and for the elapsed_ms column in both CSV files.
        long jSlowBufferPool = SystemClock.elapsedRealtime();
        // Collects up to 2 MiB of JPEG bytes for the decode check in the finally block.
        ByteArrayOutputStream contentWriter = new ByteArrayOutputStream(65536);
        // SHA-256 hex digests of received JPEGs; identical frames collapse to one entry.
        HashSet<String> positions = new HashSet<>();

        UsbScsiDevice usbScsiDevice = null;
        // True only once the interface is claimed, so the finally block releases only what this
        // call claimed.
        boolean continuitySignal = false;
        BufferedWriter transferLog = null;
        // Set when the attempt ends normally or is interrupted by an active cancel; only then is the final status set
        boolean completed = false;
        try {
            CompatHelper.checkDoFunConfig(inputFd.getParameters());
            // Requires interface 0, alternate setting 0, USB mass-storage class 8, SCSI
            // transparent subclass 6 and bulk-only transport protocol 0x50.
            if (pdfStream.getId() != 0 || pdfStream.getAlternateSetting() != 0 || pdfStream.getInterfaceClass() != 8 || pdfStream.getInterfaceSubclass() != 6 || pdfStream.getInterfaceProtocol() != 80) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            IndexRange indices = ByteUtils.until(0, pdfStream.getEndpointCount());
            ArrayList<UsbEndpoint> arrayList = new ArrayList<>(IterableUtils.collectionSizeOrDefault(indices));
            Iterator it = indices.iterator();
            while (((IntRangeIterator) it).hasNext()) {
                arrayList.add(pdfStream.getEndpoint(((IntRangeIterator) it).nextInt()));
            }
            int endpointCount = arrayList.size();
            UsbEndpoint inEndpoint = null;
            boolean inFound = false;
            for (int i = 0; i < endpointCount; i++) {
                UsbEndpoint candidate = arrayList.get(i);
                // Address 129 is 0x81, IN endpoint 1. Type 2 is bulk. Exactly one such 512-byte
                // endpoint must exist, or an exception ends the attempt.
                if (candidate.getAddress() == 129 && candidate.getType() == 2 && candidate.getMaxPacketSize() == 512) {
                    if (inFound) {
                        throw new IllegalArgumentException("Collection contains more than one matching element.");
                    }
                    inEndpoint = candidate;
                    inFound = true;
                }
            }
            if (!inFound) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            endpointCount = arrayList.size();
            UsbEndpoint outEndpoint = null;
            boolean outFound = false;
            for (int i = 0; i < endpointCount; i++) {
                UsbEndpoint candidate = arrayList.get(i);
                // Same rule for OUT endpoint 2: a second match throws, and none throws
                // NoSuchElementException.
                if (candidate.getAddress() == 2 && candidate.getType() == 2 && candidate.getMaxPacketSize() == 512) {
                    if (outFound) {
                        throw new IllegalArgumentException("Collection contains more than one matching element.");
                    }
                    outEndpoint = candidate;
                    outFound = true;
                }
            }
            if (!outFound) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            source.get();
            // force=false leaves a bound driver in place; force=true lets Android detach it, so it
            // is tried only after the gentle claim fails.
            continuitySignal = ((UsbDeviceConnection) this.connection).claimInterface(pdfStream, false);
            if (!continuitySignal) {
                mUsbCapture.log("Claiming matching DoFun IF0 with force=true. Close DoFun REC/file transfer apps before testing.");
                continuitySignal = ((UsbDeviceConnection) this.connection).claimInterface(pdfStream, true);
            }
            if (!continuitySignal) {
                throw new IllegalArgumentException("DoFun interface unavailable. Close DoFun REC and reconnect.");
            }
            byte[] alternate = new byte[1];
            // Standard GET_INTERFACE request (0x81, request 10), reading the current alternate
            // setting into one byte with a 250 ms timeout.
            int iControlTransfer = ((UsbDeviceConnection) this.connection).controlTransfer(129, 10, 0, pdfStream.getId(), alternate, 1, 250);
            // The logged result is formatted against an expected set holding only 0.
            mUsbCapture.log(ByteUtils.formatControlTransfer(iControlTransfer, HexFormat.readUInt8(0, alternate), 0, Collections.singleton(0)));
            mUsbCapture.log("DoFun endpoint route: READ(10), header LBA 0x2c0, payload LBA 0x2c1+offset/512, 512-byte sectors, 64 KiB requests. No FAT requirement or media write.");
            UsbConnection usbConnection = new UsbConnection(this, outEndpoint, inEndpoint, (byte) 3);
            usbScsiDevice = new UsbScsiDevice(usbConnection, 128, source);
            ((Logger) this.progressReporter).info("DoFun Dashcam: checking USB BOT transport...");
            mUsbCapture.log("SCSI identification: " + usbScsiDevice.describe());
            // Header reads target LBA 704, so a device reporting 1865 sectors or fewer aborts
            // before any read.
            if (usbScsiDevice.getSectorCount() <= 1865L) {
                throw new IllegalArgumentException("DoFun address range exceeds device capacity.");
            }
            // continuityVerified stays false until the finally block computes it from the digest
            // count.
            sink.streamType = "dofun_bot_mjpeg";
            sink.streamParameters = new JSONObject(inputFd.getParameters().toString());
            sink.continuityVerified = false;
            // Opened outside the nested streams, so only the finally block closes it, even if the
            // loop fails.
            transferLog = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(tempDir, fileBase + "_transfers.csv")), CharsetConstants.UTF8), 8192);
            transferLog.append("elapsed_ms,lba,blocks,csw_result").append('\n');
            IntCounter counter = new IntCounter();
            ScsiCommandRunner inputSource = new ScsiCommandRunner(usbScsiDevice, sink, counter, transferLog, jSlowBufferPool, this);
            // Fixed 8-second window used by the stop rule whenever active is false or nothing has
            // been decoded yet.
            long deadline = SystemClock.elapsedRealtime() + 8000L;
            OutputStream headerOutput = new BufferedOutputStream(new FileOutputStream(new File(tempDir, fileBase + "_headers.bin")), 8192);
            try {
                OutputStream payloadOutput = new BufferedOutputStream(new FileOutputStream(new File(tempDir, fileBase + "_video.bin")), 8192);
                try {
                    BufferedWriter frames = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(tempDir, fileBase + "_frames.csv")), CharsetConstants.UTF8), 8192);
                    try {
                        frames.append("elapsed_ms,sequence,kind,payload_bytes,padded_bytes,width,height,result").append('\n');
                        long writtenVideoBytes = 0L;
                        long lLastPostTime = 0L;
                        int previewFrames = 0;
                        boolean firstAdded = false;
                        int rows = 0;
                        int invalid = 0;
                        Long lastSequence = null;
                        while (true) {
                            long jNow = SystemClock.elapsedRealtime();
                            boolean belowLimit = writtenVideoBytes < 4194304L;
                            boolean isActive = this.active;
                            int decodedCount = m != null ? m.getDecodedCount() : 0;
                            long lastFrameTime = m != null ? m.lastFrameTime : 0L;
                            boolean cancelled = (Boolean) ((CancelCheck) this.cancelCheck).get();
                            // Cancellation stops at once. If active and the decoder has frames,
                            // the loop runs until 10 s pass without a new frame. Otherwise it
                            // stops at the deadline, or, when inactive, once 4 MiB are written.
                            // Example: inactive and 4 MiB written after 3 s ends early; active
                            // with zero decoded frames ignores the size and waits for the
                            // deadline.
                            if (cancelled || (isActive && decodedCount > 0
                                    ? jNow - lastFrameTime >= 10000L
                                    : (jNow >= deadline || (!isActive && !belowLimit)))) {
                                break;
                            }
                            source.get();
                            // Polls one sector at LBA 704 on every pass; a header is read even
                            // when no new frame is ready.
                            byte[] arrB = inputSource.readSectors(1, 704L);
                            // Only the first 128 header sectors go to disk; later ones are still
                            // parsed.
                            if (previewFrames < 128) {
                                headerOutput.write(arrB);
                                previewFrames++;
                            }
                            String outcome = "idle";
                            long jHeaderSequence = -1L;
                            long kind = -1L;
                            int fullChunkLength = 0;
                            int paddedLength = 0;
                            int width = 0;
                            int height = 0;
                            try {
                                FrameHeader botCommandResult = CompatHelper.parseDoFunHeader(arrB);
                                jHeaderSequence = botCommandResult.sequence;
                                kind = botCommandResult.kind;
                                fullChunkLength = botCommandResult.payloadBytes;
                                // Rounds up with an extra sector for reporting. 1000 bytes gives
                                // (1+1)*512 = 1024, and 1024 bytes gives (2+1)*512 = 1536.
                                paddedLength = (fullChunkLength / 512 + 1) * 512;
                                // A payload is fetched only for a non-empty header whose sequence
                                // differs from the previous fetch, so a repeated header costs one
                                // sector read.
                                if (fullChunkLength > 0 && (lastSequence == null || jHeaderSequence != lastSequence)) {
                                    byte[] payload = CompatHelper.readPayload(inputSource, botCommandResult);
                                    lastSequence = jHeaderSequence;
                                    // Only kind 233 is parsed as a preview JPEG; other kinds are
                                    // read and then dropped.
                                    if (kind != 233L) {
                                        outcome = "other_kind";
                                    } else {
                                        if (!firstAdded) {
                                            FileUtils.writeBytes(new File(tempDir, fileBase + "_first-preview-header.bin"), arrB);
                                            FileUtils.writeBytes(new File(tempDir, fileBase + "_first-preview-payload.bin"), payload);
                                            firstAdded = true;
                                        }
                                        Image packet = CompatHelper.parsePreviewFrame(botCommandResult, payload);
                                        width = packet.width;
                                        height = packet.height;
                                        sink.framedCount++;
                                        sink.videoBytes = sink.videoBytes + packet.jpeg.length;
                                        // A frame goes to the video file only if it fits whole
                                        // under 4 MiB. Later frames are still counted in
                                        // sink.videoBytes but not written.
                                        if (writtenVideoBytes + packet.jpeg.length <= 4194304L) {
                                            payloadOutput.write(packet.jpeg);
                                            writtenVideoBytes += packet.jpeg.length;
                                        }
                                        // Unlike the video file, this buffer takes a partial
                                        // frame: with 2,000,000 bytes buffered and a 200,000-byte
                                        // JPEG, only 97,152 bytes are kept.
                                        int iMin = Math.min(packet.jpeg.length, 2097152 - contentWriter.size());
                                        if (iMin > 0) {
                                            contentWriter.write(packet.jpeg, 0, iMin);
                                        }
                                        if (m != null) {
                                            JpegPreviewDecoder.decodeAll(m, packet.jpeg, true);
                                        }
                                        // The size check comes before the add, so the set never
                                        // exceeds 128 digests, and duplicates never add an entry.
                                        if (positions.size() < 128) {
                                            byte[] arrDigest = MessageDigest.getInstance("SHA-256").digest(packet.jpeg);
                                            positions.add(HexFormat.toHex(arrDigest));
                                        }
                                        JSONObject params = sink.streamParameters;
                                        if (params != null) {
                                            // JSONObject.put returns the same object, so these
                                            // null checks always pass and each preview overwrites
                                            // width and height with the latest frame's.
                                            JSONObject fpsLogger = params.put("width", width);
                                            if (fpsLogger != null) {
                                                JSONObject qualityRatio = fpsLogger.put("height", height);
                                                if (qualityRatio != null) {
                                                    qualityRatio.put("dimensionsSource", "received_jpeg");
                                                }
                                            }
                                        }
                                        outcome = "jpeg_structure_valid";
                                    }
                                } else if (fullChunkLength > 0) {
                                    outcome = "repeated_sequence";
                                }
                            } catch (IllegalArgumentException frameError) {
                                // A parse error while BOT is out of sync is rethrown and ends the
                                // attempt; while in sync it only discards this frame.
                                if (!usbScsiDevice.inSync) {
                                    throw frameError;
                                }
                                invalid++;
                                // Logging is capped at six discarded frames, each with its first
                                // 32 header bytes in hex.
                                if (invalid <= 6) {
                                    mUsbCapture.log("Discarded DoFun frame: " + frameError.getMessage() + "; header=" + HexFormat.toHex(Arrays.copyOf(arrB, 32)));
                                }
                                if (m != null) {
                                    // Resets the preview decoder's parser so no partial JPEG state
                                    // carries into the next frame.
                                    m.jpegParser.reset();
                                }
                                outcome = "invalid_frame";
                            }
                            // Caps frames.csv at 2048 data rows; the counter keeps growing
                            // afterwards.
                            if (rows++ < 2048) {
                                long jElapsedRealtime = SystemClock.elapsedRealtime() - jSlowBufferPool;
                                frames.append(jElapsedRealtime + "," + jHeaderSequence + "," + kind + "," + fullChunkLength + "," + paddedLength + "," + width + "," + height + "," + outcome).append('\n');
                            }
                            long now = SystemClock.elapsedRealtime();
                            // lLastPostTime starts at 0, so in practice the first pass reports,
                            // then at most every 500 ms.
                            if (now - lLastPostTime >= 500L) {
                                ((Logger) this.progressReporter).info("DoFun USB MJPEG: " + sink.framedCount + " frames, " + sink.videoBytes / 1024L + " KiB video...");
                                lLastPostTime = now;
                            }
                            // Throttles polling; an interrupt here reaches the
                            // InterruptedException handler below.
                            Thread.sleep(15L);
                        }
                    } catch (Throwable framesError) {
                        // Each stream is closed with the pending error attached and then rethrown.
                        // The streams close frames first, then video, then headers, on either
                        // path.
                        CompatHelper.closeWithSuppressed(frames, framesError);
                        throw framesError;
                    }
                    CompatHelper.closeWithSuppressed(frames, null);
                } catch (Throwable payloadError) {
                    CompatHelper.closeWithSuppressed(payloadOutput, payloadError);
                    throw payloadError;
                }
                CompatHelper.closeWithSuppressed(payloadOutput, null);
            } catch (Throwable headerError) {
                CompatHelper.closeWithSuppressed(headerOutput, headerError);
                throw headerError;
            }
            CompatHelper.closeWithSuppressed(headerOutput, null);
            // Set only when the loop stopped by its own condition.
            completed = true;
        } catch (InterruptedException interrupt) {
            // An interrupt counts as a normal stop only when the capture is active and cancelled;
            // otherwise the status is set and the interrupt propagates.
            if (!this.active || !((Boolean) ((CancelCheck) this.cancelCheck).get())) {
                sink.setStatus("DoFun reception interrupted: " + interrupt.getMessage());
                // Rethrows the checked InterruptedException without declaring it, after the
                // finally block runs.
                throw sneakyThrow(interrupt);
            }
            completed = true;
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                // Falls back to the class name so the status never reads null for exceptions
                // without a message.
                message = e.getClass().getSimpleName();
            }
            sink.setStatus("DoFun USB attempt ended: " + message);
            mUsbCapture.log(sink.status + ". Other independent USB detection methods remain available.");
        } finally {
            if (transferLog != null) {
                try {
                    transferLog.close();
                } catch (Exception closeError) {
                    // close declares only IOException, so this branch matters only when a sneakily
                    // thrown InterruptedException comes through.
                    if (closeError instanceof InterruptedException) {
                        throw sneakyThrow(closeError);
                    }
                    logCloseFailure(this, closeError);
                }
            }
            // With no SCSI device created, the transport is reported as synchronized.
            boolean inSync = usbScsiDevice != null ? usbScsiDevice.inSync : true;
            sink.transportSynchronized = inSync;
            if (!inSync) {
                mUsbCapture.log("BOT lost synchronization. No further storage requests on this interface in this session; reconnect before retrying. No automatic reset performed.");
            }
            if (continuitySignal) {
                try {
                    logReleaseInterface(this);
                } catch (Exception releaseError) {
                    if (releaseError instanceof InterruptedException) {
                        throw sneakyThrow(releaseError);
                    }
                    logReleaseFailure(this, releaseError);
                }
            }
            sink.durationMs = SystemClock.elapsedRealtime() - jSlowBufferPool;
            // Parses the buffered bytes for JPEG ranges. The decode check runs only when at least
            // one range is found, otherwise decodedFrames keeps its prior value.
            byte[] arrByteArray = contentWriter.toByteArray();
            sink.evidence = CharComparator.parseAnnexB(arrByteArray);
            if (!sink.evidence.jpegRanges.isEmpty()) {
                byte[] decodeInput = contentWriter.toByteArray();
                DecodeResult decodeResult = CompatHelper.verifyDecode(decodeInput, sink.evidence, new DecodeCallback(this, (byte) 0));
                sink.decodedFrames = decodeResult.decodedFrames;
                sink.setDecodeDetail(decodeResult.detail);
            }
            // Continuity needs at least two distinct JPEG digests, so a stream repeating one frame
            // fails it.
            sink.continuityVerified = positions.size() >= 2;
            if (completed) {
                // Only runs for completed attempts, because the exception paths already set their
                // own status. Ready stream beats received bytes, which beats a bare read attempt.
                sink.setStatus(sink.isStreamReady() ? "DoFun USB MJPEG: multiple distinct frames received and decoded" : sink.videoBytes > 0L ? "DoFun JPEG data received; continuous decoding unverified" : "DoFun fixed-LBA read attempted; video unverified");
            }
            StringBuilder sb = new StringBuilder();
            sb.append("DoFun result: frames=");
            sb.append(sink.framedCount);
            sb.append(", decoded=");
            sb.append(sink.decodedFrames);
            sb.append(", distinct=");
            sb.append(positions.size());
            sb.append(", transportSynchronized=");
            sb.append(sink.transportSynchronized);
            mUsbCapture.log(sb.toString());
        }
    }

    /**
     * Generic throw idiom: T is inferred as an unchecked type at the call site, so checked
     * exceptions pass without a throws clause. The RuntimeException return type lets callers write
     * throw sneakyThrow(x).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
