/*
 * get runs inspect and rethrows whatever it throws unchanged. inspect pairs the bulk endpoints,
 * claims the interface, and layers a UsbScsiDevice, the logging ScsiCommandRunner and a
 * UsbStorageDetector on the connection to list the volume's files. APKs go through collectApk,
 * which can set apkEvidence; the one chosen communication file then goes to readCommunicationFile,
 * which polls it through readResponse until a stop condition holds. Results accumulate in the
 * shared ProbeAttempt, and the finally block always records sync state and duration and releases
 * the interface.
 */
package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Storage route on one USB mass-storage interface: identifies the disk over SCSI Bulk-Only, reads its FAT
 * volume, lists the communication files and APKs, collects and statically inspects the APKs of a bounded
 * mini-storage volume, then reads the communication file repeatedly (READ(10) only) and analyses the video the
 * DVR answers with. Files: attempt_N_storage_transfers.csv, _communication-chain.txt, _video.bin and the APKs.
 */
public final class StorageInspectionTask implements Supplier {
    // Reads of the communication file end after 6 s or 400 polls (15 ms apart), whichever comes first.
    private static final long READ_WINDOW_MS = 6000L;
    /**
     * 400 polls with a 15 ms sleep each is 6000 ms of sleep alone, so the time window is usually
     * reached first, because each read also takes time.
     */
    private static final int MAX_POLLS = 400;
    // Without video after this long (or 130 polls), a verified SDK's IO initialization read is tried once.
    private static final long INITIALISATION_DELAY_MS = 2000L;
    /**
     * 130 polls × 15 ms = 1950 ms, about the same point as the 2 s delay.
     */
    private static final int INITIALISATION_POLLS = 130;
    /**
     * The sample kept for Annex B parsing and decode checks is capped at 2 MiB, and the saved
     * video file at 4 MiB.
     */
    private static final int MAX_SAMPLE_BYTES = 2097152;
    private static final int MAX_VIDEO_FILE_BYTES = 4194304;
    /**
     * At most two APKs of up to 100,000,000 bytes each are collected, and only from a bounded
     * layout.
     */
    private static final int MAX_APKS = 2;
    private static final long MAX_APK_BYTES = 100000000L;

    public final ConnectionHolder connection;
    public final UsbInterface usbInterface;
    public final BudgetLimitCheck check;
    public final UsbVideoProbeDetector detector;
    public final ProbeAttempt attempt;
    public final File outputDir;
    public final ConnectionHolder report;
    public final boolean recognizedDevice;
    public final DeviceDescriptor descriptor;
    public final CaptureSource source;
    public final ReadBudget budget;
    public final InterfaceDescriptor storage;
    // Evidence of the best collected APK, null before collection.
    public Evidence apkEvidence;

    public StorageInspectionTask(ConnectionHolder connection, UsbInterface usbInterface, BudgetLimitCheck check,
                                 UsbVideoProbeDetector detector, ProbeAttempt attempt, File outputDir,
                                 ConnectionHolder report, boolean recognizedDevice, DeviceDescriptor descriptor,
                                 CaptureSource source, ReadBudget budget, InterfaceDescriptor storage) {
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.check = check;
        this.detector = detector;
        this.attempt = attempt;
        this.outputDir = outputDir;
        this.report = report;
        this.recognizedDevice = recognizedDevice;
        this.descriptor = descriptor;
        this.source = source;
        this.budget = budget;
        this.storage = storage;
    }

    @Override
    public final Object get() {
        try {
            inspect();
            return MultiCallback.UNIT;
        } catch (Throwable thrown) {
            // inspect's checked exceptions, InterruptedException included, pass through get
            // without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    private void inspect() throws Exception {
        UsbDeviceConnection usb = (UsbDeviceConnection) this.connection.value;
        String name = "Storage IF" + this.storage.interfaceNumber;
        LogSink log = new LogSink(this.detector, this.attempt, (byte) 0);
        UsbEndpoint in = null;
        UsbEndpoint out = null;
        // Non-bulk endpoints are ignored; if there are several bulk endpoints in one direction,
        // the last one wins.
        for (int i = 0; i < this.usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = this.usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
        }
        if (in == null || out == null) {
            throw new IllegalArgumentException(name + " has no Bulk IN and Bulk OUT pair.");
        }
        this.check.get();
        // A non-forced claim first; forcing detaches the system's storage driver.
        boolean claimed = usb.claimInterface(this.usbInterface, false);
        if (!claimed) {
            log.log("Claiming " + name + " with force=true; the system storage driver is detached.");
            claimed = usb.claimInterface(this.usbInterface, true);
        }
        if (!claimed) {
            throw new IllegalStateException(name + " unavailable. Close file manager and DVR apps and reconnect.");
        }
        // Descriptor recognition takes precedence over a database stream, which takes precedence
        // over plain exploration.
        this.attempt.targetEvidence = this.recognizedDevice
                ? "Recognized device descriptor SHA-256 " + this.descriptor.descriptorSha256
                : this.source != null ? "Database stream " + this.source.getId()
                : "Found by exploring the storage volume";
        // N is the number of attempts already in the report when this one starts.
        String prefix = "attempt_" + ((ProbeReport) this.report.value).attempts.size() + "_storage";
        long startMs = SystemClock.elapsedRealtime();
        UsbScsiDevice scsi = null;
        // The CSV writer is closed by try-with-resources before the finally block runs, so the
        // interface release comes after the log is flushed.
        try (BufferedWriter transfers = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(this.outputDir, prefix + "_transfers.csv")), CharsetConstants.UTF8), 8192)) {
            transfers.append("elapsed_ms,lba,blocks,csw_result").append('\n');
            UsbDeviceCapture capture = new UsbDeviceCapture(usb, this.usbInterface, this.check,
                    new CancelCheck(0, this.detector.cancelled, AtomicBoolean.class, "get", "get()Z", (byte) 2),
                    this.detector.logger, log, this.detector.previewState, this.detector.mjpegPreview);
            scsi = new UsbScsiDevice(new UsbConnection(capture, out, in, (byte) 3), this.check);
            this.detector.logger.info(name + ": checking USB storage transport...");
            log.log("SCSI identification: " + scsi.describe());
            // A new counter per interface attempt gives each transfers CSV its own 8192-row limit.
            ScsiCommandRunner disk = new ScsiCommandRunner(scsi, this.attempt, new IntCounter(), transfers, startMs, capture);
            UsbStorageDetector volume = new UsbStorageDetector(this.detector.logger, this.check::get);
            List<FatFileChain> files = volume.findFiles(disk);
            // A recognized DVR is known to expose only its mini-storage.
            boolean bounded = volume.boundedLayout || this.recognizedDevice;
            log.log("Volume " + volume.volumeName + ": " + volume.entryCount + " entries, " + files.size()
                    + " communication/APK files, bounded layout=" + bounded);

            // Without a database stream, or without fileName in its parameters, any file name
            // qualifies.
            String wantedFile = this.source != null ? this.source.getParameters().optString("fileName", null) : null;
            FatFileChain communication = null;
            int selectedApks = 0;
            for (FatFileChain chain : files) {
                // Entries with no FAT type are handled as APKs; the rest are communication files.
                if (chain.fatType == null) {
                    // Example: on a bounded volume with three small APKs, the first two are
                    // collected and the third is listed as not selected.
                    boolean selected = bounded && selectedApks < MAX_APKS && chain.fileSize <= MAX_APK_BYTES;
                    if (selected) {
                        selectedApks++;
                        this.attempt.storageFiles.add(collectApk(volume, chain, prefix, name, scsi));
                    } else {
                        this.attempt.storageFiles.add(new StorageFile("APK", chain.label, chain.fileSize, false, bounded,
                                null, null, null));
                    }
                    continue;
                }
                // The first communication file of 512 B to 10 MiB in whole sectors (the listed one) is read.
                boolean chosen = communication == null && chain.fileSize % 512 == 0 && chain.fileSize <= 10485760
                        && (wantedFile == null || wantedFile.equalsIgnoreCase(chain.typeName));
                if (chosen) {
                    communication = chain;
                }
                this.attempt.storageFiles.add(new StorageFile("Communication file", chain.label, chain.fileSize, chosen,
                        bounded, null, null, null));
            }
            // The two texts tell an empty listing apart from a volume that has APKs only.
            if (communication == null) {
                this.attempt.setStatus(files.isEmpty() ? "No communication file or APK on the storage volume"
                        : "No communication file on the storage volume");
                return;
            }
            // apkEvidence is null when no APK was collected, which turns the IO initialization
            // read off.
            readCommunicationFile(communication, this.apkEvidence, in, out, prefix, log, scsi);
        } finally {
            // When the failure comes before the SCSI device exists, the attempt still counts as
            // synchronized.
            this.attempt.transportSynchronized = scsi == null || scsi.inSync;
            this.attempt.durationMs = SystemClock.elapsedRealtime() - startMs;
            if (scsi != null && !scsi.inSync) {
                log.log("BOT lost synchronization. No further storage requests on this interface in this session.");
            }
            // The release result is only logged, so a false return does not hide the exception
            // that ended the try.
            log.log(usb.releaseInterface(this.usbInterface) ? name + " released" : name + " release returned false");
        }
    }

    /**
     * Saves a selected APK into the report directory (the time budget and the deadline pause meanwhile) and
     * inspects it statically; the attempt keeps the best evidence, an SDK-compatible APK first.
     */
    private StorageFile collectApk(UsbStorageDetector volume, FatFileChain apk, String prefix, String name,
                                   UsbScsiDevice scsi) throws Exception {
        // Characters other than letters, digits, '.', '_' and '-' become '_', so "my app.apk" is
        // saved as prefix + "_my_app.apk".
        File target = new File(this.outputDir, prefix + "_" + apk.typeName.replaceAll("[^A-Za-z0-9._-]", "_"));
        // TRUE pauses and FALSE resumes; the resume is in finally so that a failed save cannot
        // leave the budget paused.
        ActionHandler collecting = new ActionHandler(this.budget, this.detector, (byte) 0);
        collecting.apply(Boolean.TRUE);
        try {
            String sha256 = volume.saveFile(apk, target);
            Evidence evidence = (Evidence) new ApkInspectionTask(volume, name, apk, target, (byte) 1).get();
            // Example: if the first APK is not compatible and the second is, the second replaces
            // it; a later compatible APK does not replace an earlier compatible one.
            if (this.apkEvidence == null || evidence.sdkCompatible && !this.apkEvidence.sdkCompatible) {
                this.apkEvidence = evidence;
                this.attempt.embeddedApk = apk.label;
                this.attempt.apkSha256 = evidence.sha256;
                this.attempt.apkEvidence = evidence.detail;
            }
            return new StorageFile("APK", apk.label, apk.fileSize, true, true, target.getName(), sha256, null);
        } catch (Exception e) {
            // Interruption and lost BOT sync end the whole inspection; any other failure deletes
            // the partial file and is recorded on this entry.
            if (e instanceof InterruptedException || !scsi.inSync) {
                throw e;
            }
            target.delete();
            return new StorageFile("APK", apk.label, apk.fileSize, true, true, null, null,
                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        } finally {
            collecting.apply(Boolean.FALSE);
        }
    }

    private void readCommunicationFile(FatFileChain chain, Evidence evidence, UsbEndpoint in, UsbEndpoint out,
                                       String prefix, LogSink log, UsbScsiDevice scsi) throws Exception {
        FileDay day = chain.fatType;
        ProbeAttempt attempt = this.attempt;
        attempt.markRepeatedRead();
        attempt.communicationFile = chain.label + " (" + day + ", " + chain.fileSize + " bytes)";
        FileUtils.writeText(new File(this.outputDir, prefix + "_communication-chain.txt"), chain.describe());
        // A database stream allows the initialization read only if it names this initialisation;
        // without a stream, compatible evidence is enough.
        boolean initialisationAllowed = evidence != null && evidence.sdkCompatible && (this.source == null
                || "sdk_verified_io_0x31".equals(this.source.getParameters().optString("initialisation")));
        attempt.streamType = "scsi_communication_file";
        // Saved as "none" and changed below if the initialization read actually happens.
        attempt.streamParameters = new JSONObject()
                .put("configuration", this.descriptor.configurationId)
                .put("interface", this.storage.interfaceNumber)
                .put("alternate", this.storage.alternateSetting)
                .put("endpointIn", in.getAddress())
                .put("endpointOut", out.getEndpointNumber())
                .put("fileName", chain.typeName)
                .put("fileLength", chain.fileSize)
                .put("family", day.name())
                .put("initialisation", "none");
        JpegPreviewDecoder preview = this.detector.previewState;
        ByteArrayOutputStream sample = new ByteArrayOutputStream(65536);
        HashSet<String> distinct = new HashSet<>();
        long videoWritten = 0L;
        int polls = 0;
        int responses = 0;
        int invalid = 0;
        long begin = SystemClock.elapsedRealtime();
        long lastReportMs = 0L;
        try (OutputStream video = new BufferedOutputStream(
                new FileOutputStream(new File(this.outputDir, prefix + "_video.bin")), 8192)) {
            while (true) {
                long now = SystemClock.elapsedRealtime();
                // Preview timing applies only after at least one image has been decoded; until
                // then the normal limits apply even in preview mode.
                boolean previewing = this.detector.mjpegPreview && preview != null && preview.decodedCount > 0;
                // A preview ends on stop or 10 s without a new image; otherwise the read window, the
                // remaining budget and the 4 MiB video cap end the reads.
                if (this.detector.mjpegPreview && this.detector.cancelled.get()
                        || (previewing ? now - preview.lastFrameTime >= 10000L
                        : now - begin >= READ_WINDOW_MS || polls >= MAX_POLLS
                        || this.budget.budgetMs - this.budget.elapsedMs() < 1000L
                        || !this.detector.mjpegPreview && videoWritten >= MAX_VIDEO_FILE_BYTES)) {
                    // Example: when not previewing, with budgetMs 30000 and 29500 ms used, only
                    // 500 ms remain, which is under 1000, so reading stops.
                    break;
                }
                this.check.get();
                polls++;
                // This needs no video so far and unloaded chain data, e.g. poll 131 or 2 s into
                // the window, with no video frame received yet.
                if (initialisationAllowed && attempt.framedCount == 0 && !chain.dataLoaded
                        && (now - begin >= INITIALISATION_DELAY_MS || polls > INITIALISATION_POLLS)) {
                    chain.loadAllocatedData(evidence);
                    attempt.streamParameters.put("initialisation", "sdk_verified_io_0x31");
                    log.log("IO initialization 0x31: read LBA " + chain.allocatedClusters[0] + " of " + chain.label);
                }
                try {
                    // Every poll reads from offset 0 of the file, so each response is a fresh read
                    // of the same sectors.
                    Packet packet = CharComparator.parseResponse(readResponse(chain, day), day);
                    responses++;
                    // Only the first six responses and the first six discarded ones are logged, to
                    // keep the log short.
                    if (responses <= 6) {
                        log.log("Response " + responses + ": " + packet.detail);
                    }
                    byte[] frame = packet.video;
                    if (frame != null) {
                        attempt.framedCount++;
                        attempt.videoBytes += frame.length;
                        // A frame that would push the file past 4 MiB is skipped whole, but it
                        // still adds to the video counters.
                        if (videoWritten + frame.length <= MAX_VIDEO_FILE_BYTES) {
                            video.write(frame);
                            videoWritten += frame.length;
                        }
                        // Example: with 2,097,000 bytes already sampled, a 500-byte frame adds
                        // only its first 152 bytes.
                        int copy = Math.min(frame.length, MAX_SAMPLE_BYTES - sample.size());
                        if (copy > 0) {
                            sample.write(frame, 0, copy);
                        }
                        // Up to 128 payload hashes are kept; two different ones are enough for the
                        // continuity flag.
                        if (distinct.size() < 128) {
                            distinct.add(HexFormat.toHex(MessageDigest.getInstance("SHA-256").digest(frame)));
                        }
                        // Only payloads that start with the JPEG start marker FF D8 go to the
                        // preview decoder.
                        if (preview != null && frame.length > 1 && (frame[0] & 0xFF) == 0xFF && (frame[1] & 0xFF) == 0xD8) {
                            JpegPreviewDecoder.decodeAll(preview, frame, true);
                        }
                    }
                } catch (IllegalArgumentException | IllegalStateException e) {
                    // A bad response is skipped while the transport stays in sync.
                    if (!scsi.inSync) {
                        // A response error together with lost sync means later reads cannot be
                        // trusted, so it ends the reads.
                        throw e;
                    }
                    invalid++;
                    if (invalid <= 6) {
                        log.log("Discarded communication file response: " + e.getMessage());
                    }
                }
                // lastReportMs starts at 0, so the first poll reports at once; after that, a
                // report goes out every 500 ms at most.
                if (now - lastReportMs >= 500L) {
                    this.detector.logger.info("Communication file " + chain.typeName + ": " + attempt.framedCount
                            + " video responses, " + attempt.videoBytes / 1024L + " KiB video...");
                    lastReportMs = now;
                }
                Thread.sleep(15L);
            }
        }
        byte[] bytes = sample.toByteArray();
        // Identical payloads on every poll, such as one cached image, leave continuity unverified.
        attempt.continuityVerified = distinct.size() >= 2;
        attempt.evidence = CharComparator.parseAnnexB(bytes);
        if (bytes.length > 0) {
            // Decoding is checked only when at least one video byte was sampled.
            DecodeResult result = CompatHelper.verifyDecode(bytes, attempt.evidence, new DecodeCallback(this.detector, (byte) 3));
            attempt.decodedFrames = result.decodedFrames;
            attempt.setDecodeDetail(result.detail);
        }
        // The most complete outcome wins: decoded stream, then video, then any valid response,
        // then none.
        attempt.setStatus(attempt.isStreamReady() ? "Communication file video received and decoded"
                : attempt.framedCount > 0 ? "Communication file video received; continuous decoding unverified"
                : responses > 0 ? "Communication file answered without video"
                : "No valid communication file response");
        log.log("Communication file result: responses=" + responses + ", video=" + attempt.framedCount
                + ", decoded=" + attempt.decodedFrames + ", distinct=" + distinct.size() + ", discarded=" + invalid);
    }

    /** Reads one response from the start of the file: as many bytes as its header announces. */
    private static byte[] readResponse(FatFileChain chain, FileDay day) {
        // The first read is at most 32 KiB and must contain the header that announces the response
        // length.
        int first = Math.min(chain.fileSize, 32768);
        byte[] head = chain.readBytes(0, first);
        int expected = CharComparator.expectedResponseLength(head, day);
        // Rounded up to whole sectors and capped at the file size; e.g. expected 1000 gives 1024.
        int total = (int) Math.min((expected + 511L) / 512L * 512L, chain.fileSize);
        if (total <= first) {
            // The whole response was inside the first read, so it is only cut down to the
            // announced length.
            return Arrays.copyOf(head, Math.min(expected, first));
        }
        byte[] data = Arrays.copyOf(head, total);
        // The rest is read in 32 KiB pieces into the same array at matching offsets.
        for (int offset = first; offset < total; offset += 32768) {
            int length = Math.min(32768, total - offset);
            System.arraycopy(chain.readBytes(offset, length), 0, data, offset, length);
        }
        return Arrays.copyOf(data, Math.min(expected, total));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
