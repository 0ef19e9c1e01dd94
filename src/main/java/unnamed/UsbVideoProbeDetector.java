/*
 * Probes one USB device for a video stream it can receive. It opens the device once and tries
 * routes in a fixed order: fixed-LBA storage reads, SCSI inspection of mass-storage interfaces,
 * plain Bulk IN reads on vendor-class interfaces, a startup profile, and UVC PROBE/COMMIT
 * negotiation for each mode. Each route adds ProbeAttempt entries to a ProbeReport. That report
 * sits in a holder shared with the task objects. startReception, handleTransfer and storePayload
 * turn bulk or isochronous transfers into capped dump files, a decode sample and, for MJPEG,
 * preview images. checkLimits runs between steps to enforce cancellation and the time limits, and
 * the finally block closes the connection and writes the report.
 */
package unnamed;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import com.ixvenix.usbvideoprobe.probe.NativeUsb;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class UsbVideoProbeDetector {

    /**
     * Length of each reception window. startReception still clips it to the overall deadline and
     * to the per-session end time, so a capture can end sooner.
     */
    private static final long CAPTURE_TIME_MS = 6000L;

    /**
     * Budget for a whole detectOnDevice run. It is copied into deadlineMs on entry and enforced by
     * checkLimits, except while an APK collection runs or while preview images are already being
     * decoded.
     */
    private static final long TOTAL_TIME_LIMIT_MS = 45000L;

    /**
     * Fifteen minutes. While apkCollectionStartMs is non-zero, checkLimits measures this span
     * instead of deadlineMs. Going past it raises an IOException, not an InterruptedException, so
     * runSafely and claimInterfaceAndRun record it as an ordinary failure rather than a
     * cancellation.
     */
    private static final long APK_TOTAL_TIME_LIMIT_MS = 15L * 60L * 1000L;

    /**
     * 4 MiB cap used in four places: the raw per-attempt dump, the video dump, the receivedBytes
     * stop condition outside preview, and the upper bound of the UVC frame buffer.
     */
    private static final int MAX_FRAME_SAVE_BYTES = 4 * 1024 * 1024;

    /**
     * Most data rows written to each attempt's transfers CSV. Later transfers are still processed
     * but no longer logged there.
     */
    private static final int MAX_CSV_ROWS = 8 * 1024;

    public final UsbManager usbManager;

    /**
     * Only read here, never set. checkLimits turns it into an InterruptedException, and preview
     * mode also reads it directly to decide early returns and whether a stop was user-driven.
     */
    public final AtomicBoolean cancelled;

    /**
     * May be null. Every read guards for null and treats it as zero decoded images. Its decoded
     * count drives the preview stop rule, the early returns and the final preview note.
     */
    public final JpegPreviewDecoder previewState;

    /**
     * Switches on live preview behaviour. The scan returns after the first success, reception runs
     * until 10 s pass without a new image, save caps no longer stop reception, and errors after at
     * least one decoded image are tolerated.
     */
    public final boolean mjpegPreview;

    public final Logger logger;

    /**
     * Absolute SystemClock.elapsedRealtime deadline, reset on every detectOnDevice call.
     * startReception also uses it as the session end when bit 0x100 of its mask is set.
     */
    public long deadlineMs;

    // Start of the APK collection phase; 0 when no collection is running.
    public long apkCollectionStartMs;

    /**
     * Bytes written to raw dumps across all attempts of this instance. handleTransfer stops
     * writing raw bytes at 16 MiB, and reception outside preview then ends. detectOnDevice never
     * resets it, so the cap spans every run on the same instance.
     */
    public long totalBytesReceived;

    /**
     * Only stores its collaborators; no USB access happens until detectOnDevice is called.
     */
    public UsbVideoProbeDetector(
            UsbManager usbManager,
            AtomicBoolean cancelled,
            JpegPreviewDecoder previewState,
            boolean mjpegPreview,
            Logger logger
    ) {
        this.usbManager = usbManager;
        this.cancelled = cancelled;
        this.previewState = previewState;
        this.mjpegPreview = mjpegPreview;
        this.logger = logger;
    }

    /**
     * Returns the holder's current report, which is either the one passed in or a new one; tasks
     * may replace it along the way. Sources already in resolvedStreams are skipped. Without
     * exploreUnlisted, only interfaces, endpoints and modes that have a matching configured source
     * are tried. Exceptions, including cancellation, end the scan and become report notes instead
     * of propagating.
     */
    public final ProbeReport detectOnDevice(
            UsbDevice device,
            File outputDirectory,
            ProtocolProfile profile,
            List<CaptureSource> configuredSources,
            boolean exploreUnlisted,
            ProbeReport report,
            List<CaptureSource> resolvedStreams,
            String startMethod
    ) {
        UsbManager manager = usbManager;
        // Final note used when preview mode ends without any decoded image.
        String limitationMessage = "No MJPEG preview image received. H.264/H.265 display is unsupported.";
        boolean previewMode = mjpegPreview;
        AtomicBoolean stopRequested = cancelled;
        JpegPreviewDecoder preview = previewState;
        //noinspection ResultOfMethodCallIgnored
        outputDirectory.mkdirs();
        // Resets the deadline on every call, so a detector instance can run several scans, each
        // with its own 45-second budget.
        deadlineMs = SystemClock.elapsedRealtime() + TOTAL_TIME_LIMIT_MS;
        // One holder carries the report and another the connection. Both are handed to task
        // objects that may replace the value, so the code re-reads reportHolder.value after each
        // task instead of keeping a local copy.
        ConnectionHolder reportHolder = new ConnectionHolder((byte) 0);
        ProbeReport initialReport;
        // Without a report to extend, a new one is named after the product name, or after the
        // device path when the product name is null.
        if (report == null) {
            String productName = device.getProductName();
            if (productName == null) {
                productName = device.getDeviceName();
            }
            initialReport = new ProbeReport(productName, device.getVendorId(), device.getProductId(),
                    outputDirectory, null, false, 2032);
        } else {
            initialReport = report;
        }
        reportHolder.value = initialReport;
        ConnectionHolder connectionHolder = new ConnectionHolder((byte) 0);

        try {
            // The first limit check lets an already-cancelled or expired run end before the device
            // is opened. The outer catch records that, and the finally block still writes the
            // report.
            checkLimits();
            logger.info("Opening USB device and analyzing configuration...");
            ProbeLogger.write("USB_OPEN", "openDevice device=" + device.getDeviceName() + " permission=" + manager.hasPermission(device));
            UsbDeviceConnection openedConnection = manager.openDevice(device);
            // openDevice returns null on failure. The exception lands in the outer catch as a
            // "Detection could not finish" note, and the finally block finds no connection to
            // close.
            if (openedConnection == null) {
                throw new IllegalStateException("Unable to open USB device. Check permission, connection and use by other apps.");
            }
            connectionHolder.value = openedConnection;
            ProbeLogger.write("USB_OPEN", "USB opened fd=" + openedConnection.getFileDescriptor());
            ProbeLogger.write("DESCRIPTOR", "Reading standard GET_CONFIGURATION and descriptors");

            // Standard GET_CONFIGURATION request: bmRequestType 0x80 (device-to-host, standard,
            // device), bRequest 8, a one-byte reply and a 250 ms timeout.
            byte[] activeConfiguration = new byte[1];
            ProbeReport configurationReport = (ProbeReport) reportHolder.value;
            Integer status;
            try {
                status = ((UsbDeviceConnection) connectionHolder.value)
                        .controlTransfer(128, 8, 0, 0, activeConfiguration, 1, 250);
            } catch (Exception exception) {
                // Only cancellation propagates. Any other failure becomes a note and a null
                // status, so the configuration fallback below is used.
                if (exception instanceof InterruptedException) {
                    throw exception;
                }
                configurationReport.notes.add("GET_CONFIGURATION failed: " + exceptionMessage(exception) + ". Continuing with other detection methods.");
                ProbeLogger.write("PLAN", "GET_CONFIGURATION failed; continuing detection", exception);
                status = null;
            }
            int activeConfigurationId;
            // A status of 1 means exactly the one requested byte arrived. Otherwise the active
            // configuration can only be inferred when the device declares a single one. With
            // several, the scan aborts instead of guessing, and it never sends SET_CONFIGURATION.
            if (status != null && status.intValue() == 1) {
                activeConfigurationId = HexFormat.readUInt8(0, activeConfiguration);
            } else {
                if (device.getConfigurationCount() != 1) {
                    throw new IllegalArgumentException("Current USB configuration unknown; multiple configurations cannot be safely probed.");
                }
                ((ProbeReport) reportHolder.value).notes.add("GET_CONFIGURATION unavailable; inspecting the sole declared configuration without changing it.");
                activeConfigurationId = device.getConfiguration(0).getId();
            }

            // Every later route depends on the parsed descriptors, so a null read aborts the scan
            // through the outer catch.
            byte[] rawDescriptors = ((UsbDeviceConnection) connectionHolder.value).getRawDescriptors();
            if (rawDescriptors == null) {
                throw new IllegalStateException("Unable to read USB descriptors.");
            }
            ProbeReport descriptorReport = (ProbeReport) reportHolder.value;
            // Saving descriptors.bin is best effort; a write failure only adds a note.
            try {
                FileUtils.writeBytes(new File(outputDirectory, "descriptors.bin"), rawDescriptors);
            } catch (Exception exception) {
                if (exception instanceof InterruptedException) {
                    throw exception;
                }
                descriptorReport.notes.add("Descriptor file save failed: " + exceptionMessage(exception) + ". Continuing with other detection methods.");
                ProbeLogger.write("PLAN", "Descriptor file save failed; continuing detection", exception);
            }
            // Parses the raw bytes for the active configuration. withDescriptors then builds the
            // report that every later route appends to.
            DeviceDescriptor deviceDescriptor = ViewUtils.parseDescriptors(activeConfigurationId, rawDescriptors);
            reportHolder.value = ProbeReport.withDescriptors((ProbeReport) reportHolder.value, deviceDescriptor);
            ProbeLogger.write(
                    "DESCRIPTOR",
                    "Analysis complete bytes=" + rawDescriptors.length
                            + " configuration=" + deviceDescriptor.configurationId
                            + " interfaces=" + deviceDescriptor.interfaces.size()
                            + " UVCmodes=" + deviceDescriptor.uvcModes.size()
            );
            // Finds the Android UsbConfiguration whose id matches the parsed one. Its UsbInterface
            // objects are what claimInterface and findInterface need.
            UsbConfiguration configuration = null;
            for (int index = 0; index < device.getConfigurationCount(); index++) {
                UsbConfiguration candidate = device.getConfiguration(index);
                if (candidate.getId() == deviceDescriptor.configurationId) {
                    configuration = candidate;
                    break;
                }
            }
            if (configuration == null) {
                throw new IllegalStateException("Current configuration unavailable through Android.");
            }
            ArrayList<UsbInterface> androidInterfaces = new ArrayList<>(configuration.getInterfaceCount());
            for (int index = 0; index < configuration.getInterfaceCount(); index++) {
                androidInterfaces.add(configuration.getInterface(index));
            }

            // Interface class 255 (vendor-specific) feeds the Bulk IN reads and the startup
            // profile. Class 8 (mass storage) feeds the storage inspection below.
            ArrayList<InterfaceDescriptor> vendorInterfaces = new ArrayList<>();
            for (Object item : deviceDescriptor.interfaces) {
                if (((InterfaceDescriptor) item).interfaceClass == 255) {
                    vendorInterfaces.add((InterfaceDescriptor) item);
                }
            }
            ArrayList<InterfaceDescriptor> mediaInterfaces = new ArrayList<>();
            for (Object item : deviceDescriptor.interfaces) {
                if (((InterfaceDescriptor) item).interfaceClass == 8) {
                    mediaInterfaces.add((InterfaceDescriptor) item);
                }
            }
            ((ProbeReport) reportHolder.value).notes.add("APK collection is limited to bounded Dashcam mini-storage on this USB device. Android internal/shared storage is not searched.");
            if (mediaInterfaces.isEmpty()) {
                ((ProbeReport) reportHolder.value).notes.add("No USB storage interface. Proceeding directly with other USB camera detection methods.");
            }
            // Computed once and passed into StorageInspectionTask for each storage interface.
            boolean recognizedDevice = CharComparator.isSpecificProfile(
                    device.getVendorId(),
                    device.getProductId(),
                    deviceDescriptor
            );

            // Fixed-LBA route: one pass per configured source of type dofun_bot_mjpeg.
            List<CaptureSource> dofunStreams = new ArrayList<>();
            for (CaptureSource source : configuredSources) {
                if (Objects.equals(source.getType(), "dofun_bot_mjpeg")) {
                    dofunStreams.add(source);
                }
            }
            nextDofun:
            for (CaptureSource dofunStream : dofunStreams) {
                for (CaptureSource resolved : resolvedStreams) {
                    if (Objects.equals(resolved.getType(), "dofun_bot_mjpeg")) {
                        continue nextDofun;
                    }
                }
                for (Object item : ((ProbeReport) reportHolder.value).attempts) {
                    ProbeAttempt previous = (ProbeAttempt) item;
                    if (Objects.equals(previous.streamType, "dofun_bot_mjpeg") && !previous.transportSynchronized) {
                        ((ProbeReport) reportHolder.value).notes.add("DoFun replay skipped after BOT synchronization loss. Reconnect before retrying this USB route.");
                        continue nextDofun;
                    }
                }
                int vendorId = device.getVendorId();
                int productId = device.getProductId();
                Object androidName;
                // Any Throwable from getProductName is wrapped in ExecutionFailure and then
                // replaced by null. The profile check then gets a null name instead of the scan
                // failing.
                try {
                    androidName = device.getProductName();
                } catch (Throwable throwable) {
                    androidName = new ExecutionFailure(throwable);
                }
                if (androidName instanceof ExecutionFailure) {
                    androidName = null;
                }
                // Skips this source, with a note, unless CompatHelper.isCardReaderDescriptor
                // accepts the vendor id, product id, name and parsed descriptors.
                if (!CompatHelper.isCardReaderDescriptor(vendorId, productId, (String) androidName, deviceDescriptor)) {
                    ((ProbeReport) reportHolder.value).notes.add("DoFun route skipped: device version, raw descriptor or endpoints do not match the audited USB profile.");
                    continue;
                }
                // The route needs Android interface 0 at alternate setting 0; without it the
                // source is skipped.
                UsbInterface androidInterface = null;
                for (UsbInterface candidate : androidInterfaces) {
                    if (candidate.getId() == 0 && candidate.getAlternateSetting() == 0) {
                        androidInterface = candidate;
                        break;
                    }
                }
                if (androidInterface == null) {
                    ((ProbeReport) reportHolder.value).notes.add("DoFun interface unavailable; continuing USB detection.");
                    continue;
                }
                // Added to the report before the task runs, so it stays in the report even when
                // the task fails or is cancelled.
                ProbeAttempt dofunAttempt = new ProbeAttempt(
                        "DoFun USB Dashcam",
                        "Read-only fixed-LBA READ(10); no FAT, clock/recording writes or USB reset",
                        0,
                        0,
                        129,
                        "SCSI Bulk-Only",
                        null,
                        new JSONObject(dofunStream.getParameters().toString()),
                        dofunStream.getId(),
                        startMethod,
                        16744384
                );
                ((ProbeReport) reportHolder.value).attempts.add(dofunAttempt);
                // Gives the fixed-LBA task a 16-second read budget measured on elapsed realtime.
                ReadBudget dofunBudget = new ReadBudget(16000L, ElapsedRealtimeReference.ELAPSED_REALTIME);
                // runSafely records ordinary failures against the report and lets cancellation end
                // the whole scan.
                runSafely((ProbeReport) reportHolder.value, "DoFun fixed-LBA reception", new DoFunUsbTask(
                        this,
                        device,
                        androidInterface,
                        dofunAttempt,
                        dofunStream,
                        outputDirectory,
                        reportHolder,
                        dofunBudget
                ));
                if (!previewMode) {
                    continue;
                }
                // In preview mode the scan stops at the first usable result: a verified stream, a
                // stop request, or at least one decoded image.
                if (dofunAttempt.isStreamReady() || stopRequested.get() || (preview != null ? preview.getDecodedCount() : 0) > 0) {
                    return (ProbeReport) reportHolder.value;
                }
            }

            // Collects the interface numbers of fixed-LBA attempts whose transport lost
            // synchronization. Storage interfaces in this set get no further Bulk-Only requests,
            // though other routes still run.
            ArrayList<ProbeAttempt> unsynchronizedAttempts = new ArrayList<>();
            for (Object item : ((ProbeReport) reportHolder.value).attempts) {
                ProbeAttempt finishedAttempt = (ProbeAttempt) item;
                if (Objects.equals(finishedAttempt.streamType, "dofun_bot_mjpeg") && !finishedAttempt.transportSynchronized) {
                    unsynchronizedAttempts.add(finishedAttempt);
                }
            }
            ArrayList<Integer> unsynchronizedInterfaces = new ArrayList<>(unsynchronizedAttempts.size());
            for (ProbeAttempt finishedAttempt : unsynchronizedAttempts) {
                unsynchronizedInterfaces.add(finishedAttempt.interfaceNumber);
            }
            Set blockedStorageInterfaces = CollectionUtils.toSet(unsynchronizedInterfaces);
            if (!blockedStorageInterfaces.isEmpty()) {
                ((ProbeReport) reportHolder.value).notes.add(
                        "Skipping further BOT requests on "
                                + blockedStorageInterfaces
                                + " after transport synchronization loss. Other interfaces and USB methods are still examined. Reconnect before retrying storage."
                );
            }
            // getInt throws JSONException when a source lacks the key. That escapes to the outer
            // catch and ends the scan.
            List<CaptureSource> fileSources = new ArrayList<>();
            for (CaptureSource source : configuredSources) {
                if (Objects.equals(source.getType(), "scsi_communication_file")
                        && source.getParameters().getInt("configuration") == deviceDescriptor.configurationId) {
                    fileSources.add(source);
                }
            }
            // Only mass-storage interfaces accepted by MultiCallback.hasExactlyOneMatch are
            // candidates. The same test later decides whether the unsupported-configuration note
            // is added.
            ArrayList<InterfaceDescriptor> supportedStorage = new ArrayList<>();
            for (InterfaceDescriptor storage : mediaInterfaces) {
                if (MultiCallback.hasExactlyOneMatch(storage)) {
                    supportedStorage.add(storage);
                }
            }
            ArrayList<InterfaceDescriptor> storageToInspect = new ArrayList<>();
            // Drops three kinds of storage interface: those in the blocked set, those with no
            // configured file source when exploreUnlisted is false, and those already present
            // among the resolved streams.
            nextStorage:
            for (InterfaceDescriptor storage : supportedStorage) {
                if (blockedStorageInterfaces.contains(storage.interfaceNumber)) {
                    continue;
                }
                if (!exploreUnlisted) {
                    boolean listed = false;
                    for (CaptureSource fileSource : fileSources) {
                        if (fileSource.getParameters().getInt("interface") == storage.interfaceNumber) {
                            listed = true;
                            break;
                        }
                    }
                    if (!listed) {
                        continue;
                    }
                }
                for (CaptureSource resolved : resolvedStreams) {
                    if (Objects.equals(resolved.getType(), "scsi_communication_file")
                            && resolved.getParameters().getInt("interface") == storage.interfaceNumber) {
                        continue nextStorage;
                    }
                }
                storageToInspect.add(storage);
            }

            // The candidate list passes through CollectionUtils.take with a limit of 2 before the
            // interfaces are inspected.
            Iterator storageIterator = CollectionUtils.take(storageToInspect, 2).iterator();
            while (storageIterator.hasNext()) {
                InterfaceDescriptor storage = (InterfaceDescriptor) storageIterator.next();
                checkLimits();
                UsbInterface storageInterface = findInterface(androidInterfaces, storage);
                if (storageInterface == null) {
                    ((ProbeReport) reportHolder.value).notes.add("Storage IF" + storage.interfaceNumber + " unavailable through Android; continuing detection.");
                    continue;
                }
                // Exactly one IN endpoint is expected on a Bulk-Only storage interface.
                EndpointInfo inEndpoint = null;
                // These two exceptions are thrown outside runSafely, so they end the whole scan
                // through the outer catch, not just this interface.
                boolean inEndpointFound = false;
                for (Object item : storage.endpoints) {
                    if (((EndpointInfo) item).isIn()) {
                        if (inEndpointFound) {
                            throw new IllegalArgumentException("Collection contains more than one matching element.");
                        }
                        inEndpoint = (EndpointInfo) item;
                        inEndpointFound = true;
                    }
                }
                if (!inEndpointFound) {
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
                ProbeAttempt storageAttempt = new ProbeAttempt(
                        "USB mini-storage DVR discovery",
                        "SCSI read inspection of communication file and embedded APK",
                        storage.interfaceNumber,
                        storage.alternateSetting,
                        inEndpoint.address,
                        "Bulk",
                        null,
                        null,
                        null,
                        null,
                        268435392
                );
                // Links the attempt to the configured file source for this interface, when there
                // is one, through its id.
                CaptureSource storageSource = null;
                for (CaptureSource fileSource : fileSources) {
                    if (fileSource.getParameters().getInt("interface") == storage.interfaceNumber) {
                        storageSource = fileSource;
                        break;
                    }
                }
                storageAttempt.databaseStreamId = storageSource != null ? storageSource.getId() : null;
                storageAttempt.discoveryPhase = startMethod;
                ((ProbeReport) reportHolder.value).attempts.add(storageAttempt);
                // Leaves 15 s of the overall deadline for later routes, with at least 1 s and at
                // most 16 s. With 35 s left it gives min(16000, 20000) = 16000 ms. With 5 s left
                // it gives max(1000, -10000) = 1000 ms.
                long storageBudgetMs = Math.min(16000L,
                        Math.max(1000L, deadlineMs - SystemClock.elapsedRealtime() - 15000L));
                ReadBudget storageBudget = new ReadBudget(storageBudgetMs, ElapsedRealtimeReference.ELAPSED_REALTIME);
                // The budget check is passed into the task together with the connection holder and
                // the report holder.
                BudgetLimitCheck budgetCheck = new BudgetLimitCheck(this, storageBudget, (byte) 1);
                runSafely((ProbeReport) reportHolder.value, "Storage IF" + storage.interfaceNumber,
                        new StorageInspectionTask(connectionHolder, storageInterface, budgetCheck, this, storageAttempt,
                                outputDirectory, reportHolder, recognizedDevice, deviceDescriptor, storageSource,
                                storageBudget, storage));
                ProbeLogger.write("STORAGE", "IF" + storage.interfaceNumber + ": " + storageAttempt.status
                        + "; verified=" + storageAttempt.isStreamReady()
                        + ". Other detection methods remain available.");
                // Outside preview mode every listed storage interface is inspected. In preview
                // mode the first usable result returns the report.
                if (!previewMode) {
                    continue;
                }
                if (!storageAttempt.isStreamReady() && !stopRequested.get() && (preview != null ? preview.getDecodedCount() : 0) <= 0) {
                    continue;
                }
                return (ProbeReport) reportHolder.value;
            }

            // When mass-storage interfaces exist but none passes the support test, a note records
            // that no storage requests were sent.
            if (!mediaInterfaces.isEmpty()) {
                boolean anySupported = false;
                for (InterfaceDescriptor storage : mediaInterfaces) {
                    if (MultiCallback.hasExactlyOneMatch(storage)) {
                        anySupported = true;
                        break;
                    }
                }
                if (!anySupported) {
                    ((ProbeReport) reportHolder.value).notes.add("Unsupported SCSI Bulk-Only / single Bulk IN+OUT configuration. No proprietary storage requests sent.");
                }
            }

            ProbeLogger.write("PLAN", "Starting safe proprietary Bulk IN reads vendorInterfaces=" + vendorInterfaces.size() + " profile=" + (profile != null ? profile.name : "none"));

            // Maps each vendor interface number to the alternate setting the device reports as
            // active. Interfaces missing from the map get no reads.
            LinkedHashMap<Integer, Integer> activeAlternateSettings = new LinkedHashMap<>();
            List<CaptureSource> bulkSources = new ArrayList<>();
            for (CaptureSource source : configuredSources) {
                if (Objects.equals(source.getType(), "bulk_in")
                        && source.getParameters().getInt("configuration") == deviceDescriptor.configurationId) {
                    bulkSources.add(source);
                }
            }
            // Without exploreUnlisted, only vendor interfaces named by a configured bulk_in source
            // are kept.
            ArrayList<InterfaceDescriptor> vendorCandidates = new ArrayList<>();
            for (InterfaceDescriptor vendor : vendorInterfaces) {
                if (!exploreUnlisted) {
                    boolean listed = false;
                    for (CaptureSource source : bulkSources) {
                        if (source.getParameters().getInt("interface") == vendor.interfaceNumber) {
                            listed = true;
                            break;
                        }
                    }
                    if (!listed) {
                        continue;
                    }
                }
                vendorCandidates.add(vendor);
            }
            ArrayList<Integer> vendorNumbers = new ArrayList<>(vendorCandidates.size());
            for (InterfaceDescriptor vendor : vendorCandidates) {
                vendorNumbers.add(vendor.interfaceNumber);
            }
            // Distinct numbers, so GET_INTERFACE is sent once per interface even when several
            // alternate-setting descriptors share that number.
            Iterator numberIterator = CollectionUtils.distinct(vendorNumbers).iterator();
            while (numberIterator.hasNext()) {
                int interfaceNumber = ((Number) numberIterator.next()).intValue();
                checkLimits();
                byte[] alternateReply = new byte[1];
                ProbeReport alternateReport = (ProbeReport) reportHolder.value;
                String checkName = "Vendor IF" + interfaceNumber + " setting check";
                Integer alternateStatus;
                try {
                    // Standard GET_INTERFACE: bmRequestType 0x81 (device-to-host, standard,
                    // interface), bRequest 10, wIndex set to the interface number, and a one-byte
                    // reply.
                    alternateStatus = ((UsbDeviceConnection) connectionHolder.value)
                            .controlTransfer(129, 10, 0, interfaceNumber, alternateReply, 1, 250);
                } catch (Exception exception) {
                    if (exception instanceof InterruptedException) {
                        throw exception;
                    }
                    alternateReport.notes.add(checkName + " failed: " + exceptionMessage(exception) + ". Continuing with other detection methods.");
                    ProbeLogger.write("PLAN", checkName.concat(" failed; continuing detection"), exception);
                    alternateStatus = null;
                }
                // Only a full one-byte reply is trusted. Otherwise the interface is left out of
                // the map, so no alternate setting is changed and nothing is read on it.
                if (alternateStatus != null && alternateStatus.intValue() == 1) {
                    activeAlternateSettings.put(interfaceNumber, HexFormat.readUInt8(0, alternateReply));
                    ProbeLogger.write("DESCRIPTOR", "GET_INTERFACE IF" + interfaceNumber + " activeAlt=" + HexFormat.readUInt8(0, alternateReply));
                } else {
                    ((ProbeReport) reportHolder.value).notes.add("Current alternate setting unavailable for Interface " + interfaceNumber + ". Skipping unconditional setting changes and reads.");
                }
            }

            // All Bulk IN reads share one window of at most 12 s, never past the overall deadline.
            // With 30 s left it ends 12 s from now; with 5 s left it ends at deadlineMs.
            long readDeadlineMs = Math.min(deadlineMs, SystemClock.elapsedRealtime() + 12000L);
            // Keeps only descriptors whose alternate setting equals the active one. No
            // SET_INTERFACE is issued, so reads run on the device's current setting.
            ArrayList<InterfaceDescriptor> activeVendorInterfaces = new ArrayList<>();
            for (InterfaceDescriptor vendor : vendorInterfaces) {
                Integer activeAlternate = activeAlternateSettings.get(vendor.interfaceNumber);
                if (activeAlternate == null) {
                    continue;
                }
                if (activeAlternate.intValue() == vendor.alternateSetting) {
                    activeVendorInterfaces.add(vendor);
                }
            }
            nextVendor:
            for (InterfaceDescriptor vendor : activeVendorInterfaces) {
                // Type 2 is the Android bulk transfer type; only IN endpoints of that type are
                // read.
                List<EndpointInfo> bulkInEndpoints = new ArrayList<>();
                for (Object item : vendor.endpoints) {
                    EndpointInfo endpoint = (EndpointInfo) item;
                    if (endpoint.isIn() && endpoint.type == 2) {
                        bulkInEndpoints.add(endpoint);
                    }
                }
                nextEndpoint:
                for (EndpointInfo endpoint : bulkInEndpoints) {
                    // A configured source must match interface, alternate setting and IN endpoint
                    // address exactly to be linked to the attempt.
                    CaptureSource bulkSource = null;
                    for (CaptureSource source : bulkSources) {
                        if (source.getParameters().getInt("interface") == vendor.interfaceNumber
                                && source.getParameters().getInt("alternate") == vendor.alternateSetting
                                && source.getParameters().getInt("endpointIn") == endpoint.address) {
                            bulkSource = source;
                            break;
                        }
                    }
                    if (!exploreUnlisted && bulkSource == null) {
                        continue;
                    }
                    for (CaptureSource resolved : resolvedStreams) {
                        if (Objects.equals(resolved.getType(), "bulk_in")
                                && resolved.getParameters().getInt("interface") == vendor.interfaceNumber
                                && resolved.getParameters().getInt("alternate") == vendor.alternateSetting
                                && resolved.getParameters().getInt("endpointIn") == endpoint.address) {
                            continue nextEndpoint;
                        }
                    }

                    // Both checks skip the remaining endpoints of this interface. Later interfaces
                    // still loop but hit the same checks. The 8-attempt cap counts every attempt
                    // in the report, from any route.
                    if (((ProbeReport) reportHolder.value).attempts.size() >= 8) {
                        continue nextVendor;
                    }
                    if (SystemClock.elapsedRealtime() >= readDeadlineMs) {
                        continue nextVendor;
                    }
                    checkLimits();
                    ProbeAttempt attempt = new ProbeAttempt(
                            "Proprietary USB",
                            "IN reads without startup commands",
                            vendor.interfaceNumber,
                            vendor.alternateSetting,
                            endpoint.address,
                            endpoint.getTypeName(),
                            null,
                            null,
                            null,
                            null,
                            268435392
                    );
                    attempt.databaseStreamId = bulkSource == null ? null : bulkSource.getId();
                    attempt.discoveryPhase = startMethod;
                    attempt.streamType = "bulk_in";
                    // The stream parameters let the report describe a successful read as a
                    // reusable bulk_in source.
                    attempt.streamParameters = new JSONObject()
                            .put("configuration", deviceDescriptor.configurationId)
                            .put("interface", vendor.interfaceNumber)
                            .put("alternate", vendor.alternateSetting)
                            .put("endpointIn", endpoint.address);
                    ((ProbeReport) reportHolder.value).attempts.add(attempt);
                    // The attempt is recorded even when Android lacks the interface, so the report
                    // shows the skip.
                    UsbInterface androidInterface = findInterface(androidInterfaces, vendor);
                    if (androidInterface == null) {
                        attempt.setStatus("Interface unavailable");
                        continue;
                    }
                    // BulkReadTask runs only while the interface is claimed. claimInterfaceAndRun
                    // turns failures into the attempt status and always releases a successful
                    // claim.
                    claimInterfaceAndRun((UsbDeviceConnection) connectionHolder.value, androidInterface, attempt,
                            new BulkReadTask(this, connectionHolder, androidInterface, endpoint, attempt, reportHolder,
                                    readDeadlineMs));
                    if (!previewMode) {
                        continue;
                    }
                    if (!attempt.isStreamReady() && !stopRequested.get() && (preview != null ? preview.getDecodedCount() : 0) <= 0) {
                        continue;
                    }
                    return (ProbeReport) reportHolder.value;
                }
            }

            ProbeLogger.write("PLAN", "Proprietary reads complete attempts=" + ((ProbeReport) reportHolder.value).attempts.size() + " receivedBytes=" + totalBytesReceived);
            // The startup profile action runs whether or not a profile or vendor interface exists;
            // those checks are left to UsbProfileAction. Its failures are only recorded.
            runSafely((ProbeReport) reportHolder.value, "Proprietary startup profile",
                    new UsbProfileAction(profile, exploreUnlisted, device, deviceDescriptor, this, reportHolder,
                            connectionHolder, vendorInterfaces, androidInterfaces));
            // Unlike the other preview checks, this one does not test for a verified attempt; only
            // a stop request or a decoded image returns early.
            if (previewMode && (stopRequested.get() || (preview != null ? preview.getDecodedCount() : 0) > 0)) {
                return (ProbeReport) reportHolder.value;
            }

            List<CaptureSource> uvcSources = new ArrayList<>();
            for (CaptureSource source : configuredSources) {
                if (Objects.equals(source.getType(), "uvc")) {
                    uvcSources.add(source);
                }
            }

            // Pending modes are those listed by a configured uvc source (or all modes with
            // exploreUnlisted) that match no resolved stream.
            List<UvcMode> pendingModes = new ArrayList<>();
            nextMode:
            for (Object item : deviceDescriptor.uvcModes) {
                UvcMode mode = (UvcMode) item;
                if (!exploreUnlisted) {
                    boolean listed = false;
                    for (CaptureSource source : uvcSources) {
                        if (matchesProbe(deviceDescriptor, source, mode)) {
                            listed = true;
                            break;
                        }
                    }
                    if (!listed) {
                        continue;
                    }
                }
                for (CaptureSource resolved : resolvedStreams) {
                    if (matchesProbe(deviceDescriptor, resolved, mode)) {
                        continue nextMode;
                    }
                }
                pendingModes.add(mode);
            }

            List<UvcMode> localUvcModes = new ArrayList<>();
            for (UvcMode mode : pendingModes) {
                boolean isKnownCodec = Arrays.asList("MJPEG", "H264", "HEVC", "YUY2", "NV12").contains(mode.format);
                // Keeps the five known formats up to 2073600 pixels (1920 × 1080). A 2560 × 1440
                // mode, at 3686400 pixels, is dropped. The long cast keeps the product from
                // overflowing int.
                if (isKnownCodec && (long) mode.width * mode.height <= 2073600L) {
                    localUvcModes.add(mode);
                }
            }
            SortComparator modeRanking = new SortComparator((byte) 8);
            // The modes are ordered by CollectionUtils.sortedWith using SortComparator and
            // ComparatorWrapper; that order is what the steps below build on.
            List sortedModes = CollectionUtils.sortedWith(localUvcModes, new ComparatorWrapper(modeRanking, (byte) 1));

            Set<String> formatsAlreadySeen = new HashSet<>();
            // The first mode of each format in sorted order goes first, so every format gets tried
            // before any second mode. Sorted [MJPEG a, MJPEG b, YUY2 c] becomes [MJPEG a, YUY2 c,
            // MJPEG b].
            List<UvcMode> primaryModes = new ArrayList<>();
            for (Object item : sortedModes) {
                UvcMode mode = (UvcMode) item;
                if (formatsAlreadySeen.add(mode.format)) {
                    primaryModes.add(mode);
                }
            }
            List<UvcMode> remainingModes = new ArrayList<>();
            for (Object item : sortedModes) {
                UvcMode mode = (UvcMode) item;
                if (!primaryModes.contains(mode)) {
                    remainingModes.add(mode);
                }
            }
            // The combined list passes through CollectionUtils.take with a limit of 6 when
            // exploring unlisted modes and 16 otherwise.
            List attemptModes = CollectionUtils.take(
                    CollectionUtils.plus(primaryModes, remainingModes),
                    exploreUnlisted ? 6 : 16
            );
            ProbeLogger.write("PLAN", "UVC discovery candidates=" + sortedModes.size() + " attempts="
                    + CollectionUtils.joinToString(attemptModes, null, null, null, new Errors((byte) 19), 31));

            for (Object item : attemptModes) {
                UvcMode mode = (UvcMode) item;
                checkLimits();
                // Gathers every alternate-setting descriptor of the mode's interface. Alternate 0
                // is claimed as the stop setting, and the full list goes to the negotiator.
                ArrayList<InterfaceDescriptor> uvcInterfaceAlternatives = new ArrayList<>();
                for (Object interfaceItem : deviceDescriptor.interfaces) {
                    if (((InterfaceDescriptor) interfaceItem).interfaceNumber == mode.interfaceNumber) {
                        uvcInterfaceAlternatives.add((InterfaceDescriptor) interfaceItem);
                    }
                }
                InterfaceDescriptor stopInterface = null;
                for (InterfaceDescriptor alternative : uvcInterfaceAlternatives) {
                    if (alternative.alternateSetting == 0) {
                        stopInterface = alternative;
                        break;
                    }
                }
                UsbInterface androidStopInterface = stopInterface == null
                        ? null
                        : findInterface(androidInterfaces, stopInterface);
                // The attempt is recorded at alternate 0 before negotiation; the negotiator works
                // through the same attempt object.
                ProbeAttempt attempt = new ProbeAttempt(
                        "Standard UVC",
                        "PROBE \u2192 GET_CUR \u2192 COMMIT \u2192 receive",
                        mode.interfaceNumber,
                        0,
                        mode.endpointIn,
                        "Before negotiation",
                        mode.describe(),
                        null,
                        null,
                        null,
                        268419008
                );
                CaptureSource currentUvcSource = null;
                for (CaptureSource source : uvcSources) {
                    if (matchesProbe(deviceDescriptor, source, mode)) {
                        currentUvcSource = source;
                        break;
                    }
                }
                attempt.databaseStreamId = currentUvcSource == null ? null : currentUvcSource.getId();
                attempt.discoveryPhase = startMethod;
                ((ProbeReport) reportHolder.value).attempts.add(attempt);
                // Without an Android alternate-0 interface there is nothing to claim, so only the
                // status is set.
                if (androidStopInterface == null) {
                    attempt.setStatus("UVC stop alternate 0 unavailable");
                    continue;
                }
                claimInterfaceAndRun((UsbDeviceConnection) connectionHolder.value, androidStopInterface, attempt,
                        new UvcStreamNegotiator(connectionHolder, androidStopInterface, androidInterfaces, currentUvcSource,
                                mode, this, deviceDescriptor, attempt, uvcInterfaceAlternatives, reportHolder));
                if (previewMode) {
                    // Checks whatever attempt is last in the report after the negotiator ran, not
                    // necessarily the one created above.
                    ProbeAttempt lastAttempt = CollectionUtils.last(((ProbeReport) reportHolder.value).attempts);
                    if (!lastAttempt.isStreamReady() && !stopRequested.get() && (preview != null ? preview.getDecodedCount() : 0) <= 0) {
                        continue;
                    }
                    return (ProbeReport) reportHolder.value;
                }
            }

            boolean hasKnownInterface = false;
            for (Object interfaceItem : deviceDescriptor.interfaces) {
                int interfaceClass = ((InterfaceDescriptor) interfaceItem).interfaceClass;
                // Classes 14 (video), 255 (vendor-specific) and 8 (mass storage) are the ones the
                // routes above act on; with none of them the report gets an explanatory note.
                if (interfaceClass == 14 || interfaceClass == 255 || interfaceClass == 8) {
                    hasKnownInterface = true;
                    break;
                }
            }
            if (!hasKnownInterface) {
                ((ProbeReport) reportHolder.value).notes.add("No eligible UVC, Class FF or USB storage interface. Descriptors saved; video path unknown.");
            }
            if (exploreUnlisted) {
                boolean hasVideoInterface = false;
                for (Object interfaceItem : deviceDescriptor.interfaces) {
                    if (((InterfaceDescriptor) interfaceItem).interfaceClass == 14) {
                        hasVideoInterface = true;
                        break;
                    }
                }
                // With exploreUnlisted set, a video interface whose modes were all filtered out by
                // format, size or the limit gets a note, unless a uvc stream was already resolved.
                if (hasVideoInterface && attemptModes.isEmpty()) {
                    boolean uvcResolved = false;
                    for (CaptureSource resolved : resolvedStreams) {
                        if (Objects.equals(resolved.getType(), "uvc")) {
                            uvcResolved = true;
                            break;
                        }
                    }
                    if (!uvcResolved) {
                        ((ProbeReport) reportHolder.value).notes.add("UVC detected but no format/resolution supports automatic startup. Check descriptors and declared formats.");
                    }
                }
            }
        } catch (Exception exception) {
            // InterruptedException covers both user stops and the 45-second limit. cancelled is
            // set only when the stop flag is set, so a timeout still counts as a finished scan
            // with a note.
            if (exception instanceof InterruptedException) {
                ProbeLogger.write("SCAN", "Discovery ended: " + exception.getMessage());
                ((ProbeReport) reportHolder.value).cancelled = stopRequested.get();
                String message = exception.getMessage();
                ((ProbeReport) reportHolder.value).notes.add(message == null ? "Detection cancelled." : message);
            } else {
                ProbeLogger.write("SCAN", "Discovery failed", exception);
                ((ProbeReport) reportHolder.value).notes.add("Detection could not finish: " + exceptionMessage(exception));
            }
        } finally {
            // Runs on every exit. The connection is closed if it was opened, and the report is
            // written with its final notes.
            UsbDeviceConnection openConnection = (UsbDeviceConnection) connectionHolder.value;
            if (openConnection != null) {
                openConnection.close();
            }
            ProbeLogger.write("USB_CLOSE", "USB connection released");
            // Preview runs end with either a count of decoded images or the limitation message.
            // They count as cancelled only when a stop was requested and no image was decoded.
            if (previewMode) {
                ((ProbeReport) reportHolder.value).notes.add(
                        (preview != null ? preview.getDecodedCount() : 0) > 0
                                ? "MJPEG preview ended. The displayed image is the last received image. "
                                + (preview != null ? Integer.valueOf(preview.getDecodedCount()) : null)
                                + " images decoded for display."
                                : limitationMessage
                );
                ((ProbeReport) reportHolder.value).cancelled = stopRequested.get()
                        && (preview != null ? preview.getDecodedCount() : 0) == 0;
            }
            ((ProbeReport) reportHolder.value).writeReport();
            ProbeLogger.write("REPORT", "Results saved summary=" + ((ProbeReport) reportHolder.value).summary()
                    + " notes=" + CollectionUtils.joinToString(((ProbeReport) reportHolder.value).notes, " / ", null, null, null, 62));
        }
        return (ProbeReport) reportHolder.value;
    }

    /**
     * Falls back to the exception's simple class name when there is no message, so notes never
     * read "null".
     */
    private static String exceptionMessage(Exception exception) {
        String message = exception.getMessage();
        return message == null ? exception.getClass().getSimpleName() : message;
    }

    /**
     * Keeps only the first 100 messages in the attempt's own log, while every message still goes
     * to ProbeLogger under TRANSFER.
     */
    public static void logTransfer(ProbeAttempt attempt, String message) {
        if (attempt.log.size() < 100) {
            attempt.log.add(message);
        }
        ProbeLogger.write(
                "TRANSFER",
                attempt.method + " IF" + attempt.interfaceNumber + ": " + message,
                null
        );
    }

    public static void logReleaseFailure(ProbeAttempt attempt, Exception exception) {
        logTransfer(
                attempt, "Interface release failed: " + exception.getMessage() + ". Continuing detection."
        );
    }

    /**
     * Logs whether releaseInterface succeeded. A false return is only logged, not thrown.
     */
    public static void releaseClaimedInterface(
            ProbeAttempt attempt,
            UsbDeviceConnection connection,
            UsbInterface androidInterface
    ) {
        logTransfer(
                attempt,
                connection.releaseInterface(androidInterface)
                        ? "Interface released"
                        : "Failed to release interface."
        );
    }

    /**
     * Captures one endpoint until the stop rule fires. The raw transfers, the extracted video
     * bytes and a transfer CSV are written under the report directory. The sample is then analysed
     * and decoded, and the verdict stored in the attempt. Bulk endpoints are read with
     * bulkTransfer and isochronous ones through NativeUsb. In UVC mode, payload headers are
     * stripped through a FrameAssembler. Failures propagate to the caller, except those preview
     * mode accepts after images were shown.
     */
    public static void startReception(
            UsbVideoProbeDetector detector,
            UsbDeviceConnection connection,
            UsbInterface androidInterface,
            EndpointInfo endpoint,
            ProbeAttempt attempt,
            ProbeReport currentReport,
            boolean uvcMode,
            UvcMode committedMode,
            int fallbackChunk,
            long sessionDeadlineMs,
            int defaultsMask
    ) {
        try {
            // Bit 0x80 selects the default chunk size, bit 0x100 the overall detection deadline.
            int chunk = (defaultsMask & 0x80) != 0 ? 65536 : fallbackChunk;
            long endMs = (defaultsMask & 0x100) != 0 ? detector.deadlineMs : sessionDeadlineMs;
            logTransfer(attempt, "Starting reception " + endpoint.getTypeName() + " EP=0x"
                    + HexFormat.toHex(endpoint.address, 2) + " UVC=" + uvcMode + ": "
                    + (detector.mjpegPreview ? "MJPEG preview, 4 MiB save limit" : "up to 6 seconds/4 MiB"));
            // The file prefix uses the current attempt count, so files for different attempts in
            // one report do not overwrite each other.
            String prefix = HashCombiner.appendInt(currentReport.attempts.size(), "attempt_");
            // The value this holder carries is used by storePayload as a ByteArrayOutputStream,
            // which becomes the format-analysis sample.
            Logger receivedVideoStream = new Logger((byte) 23);
            File usbFile = new File(currentReport.directory, prefix.concat("_usb.bin"));
            File videoFile = new File(currentReport.directory, prefix.concat("_video.bin"));
            long startMs = SystemClock.elapsedRealtime();
            // The window ends at the earliest of three times. Started with 30 s to the deadline
            // and no nearer session end, it stops after 6 s. With 2 s left, it stops after 2 s.
            long stopAtMs = Math.min(startMs + CAPTURE_TIME_MS, Math.min(detector.deadlineMs, endMs));
            // These mutable counters are shared with handleTransfer and UvcFrameSink, which update
            // them during reception.
            IntCounter newFrameCount = new IntCounter();
            IntCounter failedTransfers = new IntCounter();
            LongCounter streamBytes = new LongCounter();
            LongCounter videoBytes = new LongCounter();
            IntCounter transferFileRows = new IntCounter();
            int emptyReads = 0;
            // Zero means no native isochronous session. Only a positive handle is closed in the
            // finally block.
            long isoHandle = 0L;

            try {
                try (
                        BufferedOutputStream usbReceivedOutputStream = new BufferedOutputStream(
                                new FileOutputStream(usbFile),
                                8 * 1024
                        );
                        BufferedOutputStream videoOutputStream = new BufferedOutputStream(
                                new FileOutputStream(videoFile),
                                8 * 1024
                        );
                        BufferedWriter transferWriter = new BufferedWriter(
                                new OutputStreamWriter(
                                        new FileOutputStream(new File(currentReport.directory, prefix.concat("_transfers.csv"))),
                                        CharsetConstants.UTF8
                                ),
                                8 * 1024
                        )
                ) {
                    // Each row holds elapsed ms, the byte count received before that transfer, the
                    // transfer length and the status.
                    transferWriter.append("elapsed_ms,usb_offset,length,status").append('\n');
                    FrameAssembler uvcAssembler;
                    if (uvcMode) {
                        long maxFrameSize = committedMode != null ? committedMode.maxFrameSize : 0L;
                        // The frame buffer is sized from the committed max frame size, bounded
                        // between 64 KiB and 4 MiB. 614400 stays 614400, 0 or a null mode gives
                        // 65536, and 10 MB gives 4194304.
                        int capacity = (int) Math.max(65536L, Math.min(maxFrameSize, (long) MAX_FRAME_SAVE_BYTES));
                        uvcAssembler = new FrameAssembler(
                                capacity,
                                new UvcFrameSink(newFrameCount, videoBytes, videoOutputStream, receivedVideoStream,
                                        attempt, uvcMode, committedMode, detector)
                        );
                    } else {
                        uvcAssembler = null;
                    }
                    int packetSize = endpoint.getMaxPacketSize();
                    int packetCount;
                    // Type 1 is isochronous. A 3072-byte packet gives min(16, 1048576 / 3072 =
                    // 341) = 16 packets, and a chunk of min(3072, 49152) × 16 = 49152 bytes. The
                    // packetSize < 1 guard avoids dividing by zero.
                    if (endpoint.type == 1) {
                        packetCount = Math.min(16, 1048576 / (packetSize < 1 ? 1 : packetSize));
                    } else {
                        packetCount = 1;
                    }
                    if (endpoint.type == 1) {
                        chunk = Math.max(1, Math.min(packetSize, 49152)) * packetCount;
                    }
                    byte[] transferBuffer = new byte[chunk];
                    int[] packetLengths = new int[packetCount];
                    int[] packetStatuses = new int[packetCount];
                    UsbEndpoint bulkEndpoint = null;
                    // bulkTransfer needs Android's UsbEndpoint object, so the descriptor address
                    // is looked up among the claimed interface's endpoints.
                    if (endpoint.type == 2) {
                        for (int index = 0; index < androidInterface.getEndpointCount(); index++) {
                            UsbEndpoint candidate = androidInterface.getEndpoint(index);
                            if (candidate.getAddress() == endpoint.address) {
                                bulkEndpoint = candidate;
                                break;
                            }
                        }
                        if (bulkEndpoint == null) {
                            throw new NoSuchElementException("Collection contains no element matching the predicate.");
                        }
                    }
                    if (endpoint.type == 1) {
                        logTransfer(attempt, "Starting JNI Isochronous reception packetSize=" + packetSize + " packets=" + packetCount);
                        NativeUsb nativeUsb = NativeUsb.INSTANCE;
                        // The native library must have loaded before an isochronous session can
                        // open. A non-positive handle is a native error and ends the attempt.
                        if (!NativeUsb.libraryLoaded) {
                            throw new IllegalStateException("Unable to load native USB library. Check NATIVE log entries.");
                        }
                        isoHandle = nativeUsb.openIso(connection.getFileDescriptor(), endpoint.address, packetSize, packetCount);
                        if (isoHandle <= 0L) {
                            throw new IllegalArgumentException("Unable to start Isochronous transfer (native error=" + isoHandle + ").");
                        }
                    }
                    // Starting at 0 makes the first loop pass log progress right away.
                    long lastReportMs = 0L;
                    while (true) {
                        long nowMs = SystemClock.elapsedRealtime();
                        boolean withinSaveLimits = attempt.receivedBytes < MAX_FRAME_SAVE_BYTES
                                && detector.totalBytesReceived < 16777216L;
                        boolean previewMode = detector.mjpegPreview;
                        int decodedCount = detector.previewState != null ? detector.previewState.decodedCount : 0;
                        long lastFrameMs = detector.previewState != null ? detector.previewState.lastFrameTime : 0L;
                        // A running preview stops after 10 s without new images; otherwise the capture window and save limits apply.
                        if (detector.cancelled.get() || (previewMode && decodedCount > 0
                                ? nowMs - lastFrameMs >= 10000L
                                : nowMs >= stopAtMs || !previewMode && !withinSaveLimits)) {
                            // The condition reads as: cancelled, or (preview with images ? no
                            // image for 10 s : past stopAtMs, or save caps hit outside preview).
                            // Before the first image, a preview is still bounded by stopAtMs.
                            newFrameCount.value = uvcAssembler != null ? uvcAssembler.assembledFrames : 0;
                            if (uvcAssembler != null) {
                                logTransfer(attempt, "UVC assembled=" + uvcAssembler.assembledFrames
                                        + " frames, damaged/oversized=" + uvcAssembler.damagedFrames + " frames");
                            }
                            break;
                        }
                        // Cancellation or timeout here throws InterruptedException, which the
                        // catch below accepts only for a preview stop.
                        detector.checkLimits();
                        if (bulkEndpoint == null) {
                            // Waits up to 250 ms for packets. Each packet occupies a
                            // packetSize-wide slot in the buffer, so packet n starts at n ×
                            // packetSize.
                            int receivedPackets = NativeUsb.INSTANCE.readIso(isoHandle, transferBuffer, packetLengths, packetStatuses, 250);
                            if (receivedPackets < 0) {
                                throw new IllegalArgumentException("Isochronous reception failed (native error=" + receivedPackets + ").");
                            }
                            if (receivedPackets == 0) {
                                emptyReads++;
                            }
                            for (int packet = 0; packet < receivedPackets; packet++) {
                                handleTransfer(startMs, attempt, failedTransfers, uvcAssembler, detector, streamBytes,
                                        usbReceivedOutputStream, transferFileRows, transferWriter, videoBytes,
                                        videoOutputStream, receivedVideoStream, uvcMode, committedMode, transferBuffer,
                                        packet * packetSize, packetLengths[packet], packetStatuses[packet]);
                            }
                        } else {
                            // A return of zero or less is a timeout or failure. It is logged as a
                            // row with length 0 and the return value as status, and counted as an
                            // empty read.
                            int transferredLength = connection.bulkTransfer(bulkEndpoint, transferBuffer, chunk, 250);
                            if (transferredLength <= 0) {
                                emptyReads++;
                                String line = SystemClock.elapsedRealtime() - startMs + "," + attempt.receivedBytes + ",0," + transferredLength;
                                if (transferFileRows.value < MAX_CSV_ROWS) {
                                    transferWriter.append(line).append('\n');
                                    transferFileRows.value++;
                                }
                            } else {
                                handleTransfer(startMs, attempt, failedTransfers, uvcAssembler, detector, streamBytes,
                                        usbReceivedOutputStream, transferFileRows, transferWriter, videoBytes,
                                        videoOutputStream, receivedVideoStream, uvcMode, committedMode, transferBuffer,
                                        0, transferredLength, 0);
                            }
                        }
                        long progressMs = SystemClock.elapsedRealtime();
                        // Progress messages are throttled to one every 500 ms.
                        if (progressMs - lastReportMs < 500L) {
                            continue;
                        }
                        detector.logger.info(attempt.method + " / " + endpoint.getTypeName() + ": "
                                + attempt.receivedBytes / 1024L + " KiB received, "
                                + (progressMs - startMs) / 1000L + " seconds elapsed...");
                        lastReportMs = progressMs;
                    }
                }
            } catch (Exception exception) {
                // A preview stop is accepted, and so is any other error once preview images were
                // decoded. Everything else is rethrown, so claimInterfaceAndRun marks the attempt
                // failed.
                if (exception instanceof InterruptedException) {
                    if (!detector.mjpegPreview || !detector.cancelled.get()) {
                        throw exception;
                    }
                    logTransfer(attempt, "Preview stop accepted. Analyzing saved samples.");
                } else {
                    if (!detector.mjpegPreview) {
                        throw exception;
                    }
                    JpegPreviewDecoder preview = detector.previewState;
                    if ((preview != null ? preview.decodedCount : 0) == 0) {
                        throw exception;
                    }
                    logTransfer(attempt, "Live reception ended: " + exception.getMessage() + ". Analyzing saved samples.");
                }
            } finally {
                // Closing the native session frees its URBs even when reception failed. Duration
                // and frame count are recorded either way.
                if (isoHandle > 0L) {
                    NativeUsb.INSTANCE.closeIso(isoHandle);
                    logTransfer(attempt, "Isochronous reception stopped; URBs reclaimed");
                }
                attempt.durationMs = SystemClock.elapsedRealtime() - startMs;
                attempt.framedCount = newFrameCount.value;
                logTransfer(attempt, "Received=" + attempt.receivedBytes + " bytes, empty/failed reads=" + emptyReads
                        + ", ISO packet errors=" + failedTransfers.value);
            }

            // After an accepted preview stop, limits are not rechecked, so the saved sample is
            // still analysed.
            if (!detector.mjpegPreview || !detector.cancelled.get()) {
                detector.checkLimits();
            }
            detector.logger.info("Checking received stream format and decoding...");
            byte[] sample = receivedVideoStream.toByteArray2();
            // The format guess starts from CharComparator.parseAnnexB over the sample, which holds
            // at most 2 MiB.
            attempt.evidence = CharComparator.parseAnnexB(sample);
            if (uvcMode && Arrays.asList("YUY2", "NV12").contains(committedMode != null ? committedMode.format : null)) {
                if (attempt.framedCount >= 2) {
                    boolean packed = committedMode.format.equals("YUY2");
                    // Uncompressed formats have a fixed frame size. YUY2 at 640 × 480 is 640 × 480
                    // × 2 = 614400 bytes, and NV12 is 640 × 480 × 3 / 2 = 460800. With at least
                    // two frames, an exact byte total replaces the evidence.
                    long frameSize = (long) committedMode.width * committedMode.height * (packed ? 2 : 3) / (packed ? 1 : 2);
                    if (attempt.videoBytes == frameSize * attempt.framedCount) {
                        attempt.evidence = new StreamEvidence(
                                committedMode.format,
                                "UVC declared format matches fixed data size of " + attempt.framedCount
                                        + " frames. Color/image decoding unverified.",
                                committedMode.width,
                                committedMode.height,
                                attempt.framedCount,
                                null,
                                null,
                                96
                        );
                    }
                }
            }
            logTransfer(attempt, "Format analysis sampleBytes=" + sample.length + " format=" + attempt.evidence.format);
            // Decoding runs on the same sample. The result's frame count and detail feed
            // isStreamReady and the status chosen below.
            DecodeResult decodeResult = CompatHelper.verifyDecode(sample, attempt.evidence, new DecodeCallback(detector, (byte) 3));
            attempt.decodedFrames = decodeResult.decodedFrames;
            attempt.decodeDetail = decodeResult.detail;
            // The status is the first that applies: verified stream, known candidate format, data
            // of unknown format, or nothing received.
            attempt.status = attempt.isStreamReady() ? "Multiple frames received and decoded"
                    : !attempt.evidence.format.equals("Unknown") ? "Candidate format detected; continuous decoding unverified"
                    : attempt.receivedBytes > 0L ? "Data received; format unknown"
                    : "No video received (including timeouts and transfer failures)";
            logTransfer(attempt, "Verdict: " + attempt.evidence.format + " / " + attempt.decodeDetail);
        } catch (Throwable throwable) {
            // Rethrows any Throwable unchanged, so InterruptedException still reaches callers that
            // check for it.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Handles one transfer or isochronous packet. It logs a CSV row and writes raw bytes within
     * the caps. Non-UVC data goes straight to storePayload. UVC data is checked, its header
     * stripped, and the payload appended to the frame in progress, whose edges come from the FID
     * toggle and the EOF flag.
     */
    public static void handleTransfer(
            long startMs,
            ProbeAttempt attempt,
            IntCounter failedTransfers,
            FrameAssembler uvcAssembler,
            UsbVideoProbeDetector detector,
            LongCounter streamBytes,
            BufferedOutputStream usbReceivedOutputStream,
            IntCounter transferFileRows,
            BufferedWriter transferFileWriter,
            LongCounter videoBytes,
            BufferedOutputStream videoOutputStream,
            Logger receivedVideoStream,
            boolean uvcMode,
            UvcMode committedMode,
            byte[] bytes,
            int offset,
            int dataLength,
            int status
    ) throws IOException {
        JpegPreviewDecoder packetPreviewState = detector.previewState;
        // The row holds receivedBytes before this transfer is added, so it doubles as the stream
        // offset.
        String transferFileRow = SystemClock.elapsedRealtime() - startMs + "," + attempt.receivedBytes + "," + dataLength + "," + status;
        if (transferFileRows.value < MAX_CSV_ROWS) {
            transferFileWriter.append(transferFileRow).append('\n');
            transferFileRows.value++;
        }

        // A non-zero packet status drops the frame in progress and resets the JPEG parser, so no
        // partial image is assembled.
        if (status != 0) {
            failedTransfers.value++;
            if (uvcAssembler != null) {
                uvcAssembler.dropping = true;
            }
            if (packetPreviewState != null) {
                packetPreviewState.jpegParser.reset();
            }
            return;
        }
        if (dataLength <= 0) {
            return;
        }

        // Bytes saved are limited by the 4 MiB per-attempt raw cap and by the 16 MiB detector-wide
        // cap. With 100 bytes left under a cap and a 3072-byte packet, 100 are written. A negative
        // remainder clamps to 0.
        long saveBytesRemain = Math.min(dataLength, Math.min(MAX_FRAME_SAVE_BYTES - streamBytes.value, 16777216L - detector.totalBytesReceived));
        int savedSize = (int) (saveBytesRemain < 0L ? 0L : saveBytesRemain);
        if (savedSize > 0) {
            usbReceivedOutputStream.write(bytes, offset, savedSize);
            streamBytes.value += savedSize;
            detector.totalBytesReceived += savedSize;
        }
        // In preview mode the whole packet keeps flowing to assembly and decoding, even after the
        // dump caps stop writing.
        if (detector.mjpegPreview) {
            savedSize = dataLength;
        }
        attempt.receivedBytes += savedSize;
        if (savedSize <= 0) {
            return;
        }

        if (uvcAssembler == null) {
            storePayload(videoBytes, videoOutputStream, receivedVideoStream, attempt, uvcMode, committedMode, detector, bytes, offset, savedSize, false);
            return;
        }
        // A truncated UVC packet cannot be assembled, so the current frame is dropped.
        if (savedSize != dataLength) {
            uvcAssembler.dropping = true;
            if (packetPreviewState != null) {
                packetPreviewState.jpegParser.reset();
            }
            return;
        }
        int packetEnd = offset + dataLength;
        // Guards the two header bytes read below and the copy range.
        if (dataLength < 2 || offset < 0 || packetEnd > bytes.length) {
            uvcAssembler.dropping = true;
            return;
        }
        // UVC payload header: length byte, then flags (FID, EOF, PTS, SCR, ERR).
        int headerLength = bytes[offset] & 0xFF;
        byte headerFlags = bytes[offset + 1];
        // The header must cover its two fixed bytes, plus 4 when the PTS flag is set and 6 when
        // the SCR flag is set. Flags 0x0C need at least 12. It also cannot exceed the packet.
        if (headerLength < ((headerFlags & 4) != 0 ? 4 : 0) + 2 + ((headerFlags & 8) != 0 ? 6 : 0)
                || headerLength > dataLength) {
            uvcAssembler.dropping = true;
            return;
        }
        int currentFid = headerFlags & 1;
        int previousFid = uvcAssembler.fid;
        if (previousFid != currentFid) {
            // A toggled FID starts a new frame. Unfinished data from the old one is passed to
            // finishFrame, but only when a frame was in progress, since a negative fid means none
            // was.
            if (previousFid >= 0 && uvcAssembler.length > 0) {
                uvcAssembler.finishFrame();
            }
            uvcAssembler.fid = currentFid;
            uvcAssembler.length = 0;
            uvcAssembler.dropping = false;
        }
        // The error flag drops the frame while its remaining packets are still consumed.
        if ((headerFlags & 0x40) != 0) {
            uvcAssembler.dropping = true;
        }
        int payloadLength = dataLength - headerLength;
        byte[] frameBuffer = uvcAssembler.buffer;
        int filled = uvcAssembler.length;
        // A frame larger than the buffer is dropped, not truncated.
        if (payloadLength > frameBuffer.length - filled) {
            uvcAssembler.dropping = true;
        }
        if (!uvcAssembler.dropping) {
            int payloadStart = headerLength + offset;
            // packetEnd minus payloadStart equals payloadLength, so the copy and the length update
            // stay in step.
            System.arraycopy(bytes, payloadStart, frameBuffer, filled, packetEnd - payloadStart);
            uvcAssembler.length += payloadLength;
        }
        if ((headerFlags & 2) != 0) {
            uvcAssembler.finishFrame();
        }
    }

    /**
     * Writes the video dump within its 4 MiB cap and appends to the analysis sample up to 2 MiB.
     * videoBytes still counts every payload byte, so the YUY2/NV12 size check sees the full total.
     * Only non-UVC data or MJPEG reaches the preview decoder.
     */
    public static void storePayload(
            LongCounter videoBytes,
            BufferedOutputStream videoOutputStream,
            Logger receivedVideoStream,
            ProbeAttempt attempt,
            boolean uvcMode,
            UvcMode committedMode,
            UsbVideoProbeDetector detector,
            byte[] bytes,
            int offset,
            int payloadLength,
            boolean reportFrame
    ) throws IOException {
        long payloadLengthLong = payloadLength;
        long videoRemain = MAX_FRAME_SAVE_BYTES - videoBytes.value;
        int video = (int) Math.min(payloadLengthLong, videoRemain < 0L ? 0L : videoRemain);
        if (video > 0) {
            videoOutputStream.write(bytes, offset, video);
            videoBytes.value += video;
        }
        ByteArrayOutputStream sample = (ByteArrayOutputStream) receivedVideoStream.value;
        int copy = Math.min(payloadLength, 2097152 - sample.size());
        if (copy > 0) {
            sample.write(bytes, offset, copy);
        }
        attempt.videoBytes += payloadLengthLong;
        if (!uvcMode || Objects.equals(committedMode != null ? committedMode.format : null, "MJPEG")) {
            JpegPreviewDecoder preview = detector.previewState;
            if (preview != null) {
                preview.decodeBytes(bytes, offset, payloadLength, reportFrame);
            }
        }
    }

    /**
     * Matches both interface number and alternate setting. Returns null when Android exposes no
     * such pair.
     */
    public static UsbInterface findInterface(ArrayList interfaces, InterfaceDescriptor wanted) {
        for (Object item : interfaces) {
            UsbInterface candidate = (UsbInterface) item;
            if (candidate.getId() == wanted.interfaceNumber
                    && candidate.getAlternateSetting() == wanted.alternateSetting) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Runs a route task. Cancellation is rethrown to end the scan; any other exception is passed
     * to ActionHandler for this report and method name.
     */
    public static void runSafely(ProbeReport report, String method, Supplier action) {
        ActionHandler recorder = new ActionHandler(report, method, (byte) 1);
        try {
            action.get();
        } catch (Exception exception) {
            if (exception instanceof InterruptedException) {
                throw sneakyThrow(exception);
            }
            recorder.apply(exception);
        }
    }

    /**
     * Called between steps throughout. While an APK collection runs, only its 15-minute span
     * applies and deadlineMs is ignored. Past the deadline, a preview that already shows images
     * keeps running instead of throwing.
     */
    public final void checkLimits() {
        if (cancelled.get()) {
            throw sneakyThrow(new InterruptedException("Cancelled by user or USB disconnection."));
        }
        if (apkCollectionStartMs > 0L) {
            if (SystemClock.elapsedRealtime() - apkCollectionStartMs >= APK_TOTAL_TIME_LIMIT_MS) {
                throw sneakyThrow(new IOException("APK collection time limit reached (15 minutes). Continuing detection without this APK."));
            }
        } else if (SystemClock.elapsedRealtime() >= deadlineMs) {
            if (mjpegPreview && (previewState != null ? previewState.decodedCount : 0) > 0) {
                return;
            }
            throw sneakyThrow(new InterruptedException("Overall detection time limit reached (45 seconds)."));
        }
    }

    /**
     * Sends a profile's delay, control and Bulk OUT steps in order on a claimed interface. With
     * stopping set, limits are never checked, so stop sequences still run after a cancel or
     * timeout. A short transfer or an unexpected reply ends the loop through Errors.
     */
    public final void runProfileSteps(
            UsbDeviceConnection connection,
            UsbInterface androidInterface,
            ArrayList steps,
            ProbeAttempt attempt,
            boolean stopping
    ) {
        try {
            int stepNumber = 0;
            for (Object item : steps) {
                ProfileStep step = (ProfileStep) item;
                if (!stopping) {
                    checkLimits();
                }
                if (step instanceof DelayStep) {
                    // Delays sleep in slices of at most 50 ms, checking limits between slices when
                    // starting, so a long delay stays cancellable.
                    long endMs = SystemClock.elapsedRealtime() + ((DelayStep) step).delayMs;
                    while (SystemClock.elapsedRealtime() < endMs) {
                        if (!stopping) {
                            checkLimits();
                        }
                        long sleepMs = Math.min(50L, endMs - SystemClock.elapsedRealtime());
                        Thread.sleep(Math.max(1L, sleepMs));
                    }
                } else if (step instanceof ControlStep) {
                    ControlStep control = (ControlStep) step;
                    // Bit 0x80 marks a device-to-host request, which gets a fresh buffer of the
                    // declared length; host-to-device requests send the step's data.
                    byte[] transferBuffer = (control.requestType & 0x80) != 0
                            ? new byte[control.length]
                            : control.data;
                    int transferred = connection.controlTransfer(
                            control.requestType,
                            control.request,
                            control.value,
                            control.index,
                            transferBuffer,
                            transferBuffer.length,
                            250
                    );
                    logTransfer(attempt, (stopping ? "Stop" : "Start")
                            + " control[" + stepNumber + "]: type=0x" + HexFormat.toHex(control.requestType, 2)
                            + " request=0x" + HexFormat.toHex(control.request, 2)
                            + " value=" + control.value + " index=" + control.index
                            + ", bytes=" + transferred
                            + ", data=" + HexFormat.toHex(transferBuffer));
                    if (transferred != transferBuffer.length) {
                        Errors.fail("Profile control request failed.");
                        return;
                    }
                    if (control.expectedResponse != null && !Arrays.equals(transferBuffer, control.expectedResponse)) {
                        Errors.fail("Response does not match profile.");
                        return;
                    }
                } else if (step instanceof BulkOutStep) {
                    // Only a bulk (type 2) endpoint with OUT direction (0) at the step's address
                    // on the claimed interface qualifies.
                    UsbEndpoint endpoint = null;
                    for (int index = 0; index < androidInterface.getEndpointCount(); index++) {
                        UsbEndpoint candidate = androidInterface.getEndpoint(index);
                        if (candidate.getAddress() == ((BulkOutStep) step).address
                                && candidate.getType() == 2
                                && candidate.getDirection() == 0) {
                            endpoint = candidate;
                            break;
                        }
                    }
                    if (endpoint == null) {
                        Errors.failState("Profile Bulk OUT is missing from target interface.");
                        return;
                    }
                    byte[] transferBuffer = ((BulkOutStep) step).data;
                    int transferred = connection.bulkTransfer(
                            endpoint,
                            transferBuffer,
                            transferBuffer.length,
                            250
                    );
                    logTransfer(attempt, (stopping ? "Stop" : "Start")
                            + " bulkOut[" + stepNumber + "]: EP=0x"
                            + HexFormat.toHex(endpoint.getAddress(), 2)
                            + ", bytes=" + transferred
                            + ", data=" + HexFormat.toHex(transferBuffer));
                    if (transferred != transferBuffer.length) {
                        Errors.fail("Incomplete start/stop command transmission.");
                        return;
                    }
                } else {
                    throw new UnsupportedStep();
                }
                stepNumber++;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Runs UVC stream negotiation for one mode. It reads the PROBE length, fills a PROBE block
     * with the mode's format, frame and interval, sends SET_CUR, checks the GET_CUR reply and
     * sends COMMIT. It returns the committed block, which contains the device's accepted interval,
     * max frame and max payload sizes.
     */
    public final byte[] negotiateProbeCommit(
            UsbDeviceConnection connection,
            UvcMode mode,
            int uvcVersion,
            ProbeAttempt attempt
    ) throws IOException {
        int probeLength;
        // The default PROBE length follows the UVC version: below 0x0110 (272) is 26 bytes, below
        // 0x0150 (336) is 34, and later is 48.
        if (uvcVersion < 272) {
            probeLength = 26;
        } else if (uvcVersion < 336) {
            probeLength = 34;
        } else {
            probeLength = 48;
        }
        byte[] length = new byte[2];
        int formatIndex = mode.formatIndex;
        int frameIndex = mode.frameIndex;
        // Class GET_LEN (0xA1, 0x85) on the PROBE control (selector 1 in the high byte of 256). A
        // valid answer overrides the version-based length; any other value aborts.
        if (connection.controlTransfer(161, 133, 256, mode.interfaceNumber, length, 2, 250) == 2) {
            if (!Arrays.asList(26, 34, 48).contains(HexFormat.readUInt16(0, length))) {
                Errors.throwIllegalArg(HashCombiner.appendInt(HexFormat.readUInt16(0, length), "Unsupported PROBE length: "));
                return null;
            }
            probeLength = HexFormat.readUInt16(0, length);
        }

        byte[] probeBlock = new byte[probeLength];
        // Starts from the device's current PROBE values. If that read is short, the block is
        // zeroed.
        if (connection.controlTransfer(161, 129, 256, mode.interfaceNumber, probeBlock, probeLength, 250) != probeLength) {
            Arrays.fill(probeBlock, 0, probeLength, (byte) 0);
        }

        // bmHint is 1 (keep the frame interval), and the format index, frame index and
        // little-endian frame interval are filled in. An interval of 333333, in 100 ns units, is
        // 30 frames per second.
        probeBlock[0] = 1;
        probeBlock[1] = 0;
        probeBlock[2] = (byte) formatIndex;
        probeBlock[3] = (byte) frameIndex;
        for (int index = 0; index < 4; index++) {
            probeBlock[4 + index] =
                    (byte) (mode.frameInterval >>> (8 * index));
        }

        checkLimits();
        logTransfer(attempt, "SET_CUR PROBE request: ".concat(HexFormat.toHex(probeBlock)));
        if (connection.controlTransfer(33, 1, 256, mode.interfaceNumber, probeBlock, probeLength, 500) != probeLength) {
            Errors.fail("PROBE configuration failed.");
            return null;
        }
        if (connection.controlTransfer(161, 129, 256, mode.interfaceNumber, probeBlock, probeLength, 500) != probeLength) {
            Errors.fail("Invalid PROBE response length.");
            return null;
        }
        logTransfer(attempt, "GET_CUR PROBE response: ".concat(HexFormat.toHex(probeBlock)));
        // The device must keep the requested format and frame indices and return a non-zero
        // interval. Otherwise nothing is committed.
        if ((probeBlock[2] & 0xff) != formatIndex
                || (probeBlock[3] & 0xff) != frameIndex
                || HexFormat.readUInt32(4, probeBlock) <= 0L) {
            Errors.fail("Device returned a different format; startup aborted.");
            return null;
        }

        checkLimits();
        // COMMIT uses selector 2 (512) with the negotiated block, as the UVC standard requires.
        if (connection.controlTransfer(33, 1, 512, mode.interfaceNumber, probeBlock, probeLength, 500) != probeLength) {
            Errors.fail("COMMIT failed.");
            return null;
        }
        logTransfer(attempt, "COMMIT succeeded. Accepted interval=" + HexFormat.readUInt32(4, probeBlock)
                + " (100ns), max frame=" + HexFormat.readUInt32(18, probeBlock)
                + ", max payload=" + HexFormat.readUInt32(22, probeBlock));
        return probeBlock;
    }

    /**
     * True only for a uvc source whose interface, endpoint, configuration, format, size and
     * indices all match. getInt and getString throw JSONException when a key is missing.
     */
    public static boolean matchesProbe(
            DeviceDescriptor descriptor,
            CaptureSource source,
            UvcMode mode
    ) throws JSONException {
        if (!source.getType().equals("uvc")) {
            return false;
        }
        JSONObject config = source.getParameters();
        return config.getInt("interface") == mode.interfaceNumber
                && config.getInt("endpointIn") == mode.endpointIn
                && config.getInt("configuration") == descriptor.configurationId
                && Objects.equals(config.getString("format"), mode.format)
                && config.getInt("width") == mode.width
                && config.getInt("height") == mode.height
                && config.getInt("formatIndex") == mode.formatIndex
                && config.getInt("frameIndex") == mode.frameIndex;
    }

    /**
     * Claims the interface without forcing it from another driver, runs the body, and releases the
     * claim in finally. Cancellation marks the attempt Cancelled and is rethrown. Any other
     * failure, including a refused claim, marks it failed and is logged, and the scan continues.
     */
    public final void claimInterfaceAndRun(
            UsbDeviceConnection connection,
            UsbInterface androidInterface,
            ProbeAttempt attempt,
            Supplier body
    ) {
        boolean claimed = false;
        try {
            logger.info(attempt.method + ": Interface " + androidInterface.getId() + " / " + attempt.startMethod + "\u2026");
            checkLimits();
            logTransfer(attempt, "Claiming interface (force=false) alt=" + androidInterface.getAlternateSetting());
            claimed = connection.claimInterface(androidInterface, false);
            if (!claimed) {
                throw new IllegalArgumentException("Unable to claim interface. Another app or system driver may be using it. No forced release performed.");
            }
            logTransfer(attempt, "Interface claimed (force=false)");
            body.get();
        } catch (Exception exception) {
            if (exception instanceof InterruptedException) {
                attempt.status = "Cancelled";
                throw sneakyThrow(exception);
            }
            attempt.status = "Attempt failed";
            logTransfer(attempt, exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage());
            ProbeLogger.write("TRANSFER", "IF" + androidInterface.getId() + " attempt failed", exception);
        } finally {
            if (claimed) {
                try {
                    releaseClaimedInterface(attempt, connection, androidInterface);
                } catch (Exception exception) {
                    if (exception instanceof InterruptedException) {
                        throw sneakyThrow(exception);
                    }
                    // A release failure is only logged, so the next route can still run.
                    logReleaseFailure(attempt, exception);
                }
            }
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
