/*
 * Gathers the results of one USB video probe session and writes them out two ways: as readable
 * text and as JSON. Both go into the report folder, with an optional marker file for a verified
 * device. A report begins in the masked constructor with a random submission ID and an empty
 * attempts list. withDescriptors later copies it with descriptors added, and the copy shares the
 * attempts and notes lists with the original. summary, selectPrimaryAttempt and the
 * verified-marker choice put a stream-ready attempt first, so the headline, the primary attempt
 * and the marker agree. Each attempt's log is copied under that log's own lock before it is read.
 */
package unnamed;

import android.hardware.usb.UsbConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only cancelled and submissionPrefix can be reassigned. The other fields are final, but the lists
 * they hold can still grow through anyone who shares them.
 */
public final class ProbeReport {
    public final String deviceName;
    /**
     * Vendor and product IDs appear as four hex digits in the text and the marker, and as plain
     * integers in report.json.
     */
    public final int vid;
    public final int pid;
    /**
     * Output folder for report.json, result.txt and the marker files. writeReport creates it when
     * it is missing.
     */
    public final File directory;
    /**
     * The masked constructor leaves this null, and only a copy made by withDescriptors sets it.
     * Every read in this class checks it for null first.
     */
    public final DeviceDescriptor descriptors;
    /**
     * Attempts are kept in the order they ran. That order decides which attempt comes first within
     * a tier of selectPrimaryAttempt, and how attempts are numbered in the text.
     */
    public final List<ProbeAttempt> attempts;
    public final List<String> notes;
    /**
     * When true, summary reports cancellation ahead of any result, and writeReport writes no
     * verified marker.
     */
    public boolean cancelled;
    /**
     * The masked constructor sets a random UUID string, and withDescriptors carries it unchanged
     * into copies.
     */
    public final String submissionId;
    /**
     * When null, the upload-prefix line is left out of the text and the key is left out of
     * report.json, because org.json drops keys put with a null value.
     */
    public String submissionPrefix;
    /**
     * When true, the text skips VID:PID, storage entries and all attempt detail, and writeReport
     * writes no verified marker.
     */
    public final boolean headUnitOnly;

    // Bits of defaultsMask select default values: 0x40 notes, 0x80 cancelled, 0x400 headUnitOnly.
    public ProbeReport(String deviceName, int vid, int pid, File directory,
            ArrayList<String> notes, boolean cancelled, int defaultsMask) {
        // Example: mask 0x4C0 gives an empty notes list, cancelled false and headUnitOnly false.
        // Mask 0 keeps the given notes and cancelled flag and sets headUnitOnly true, because that
        // bit is tested for being clear. Descriptors start null, attempts start as a new empty
        // list and the prefix starts as null.
        this(
                deviceName,
                vid,
                pid,
                directory,
                null,
                new ArrayList<>(),
                (defaultsMask & 0x40) != 0 ? new ArrayList<String>() : notes,
                (defaultsMask & 0x80) != 0 ? false : cancelled,
                UUID.randomUUID().toString(),
                null,
                (defaultsMask & 0x400) == 0);
    }

    public ProbeReport(String deviceName, int vid, int pid, File directory, DeviceDescriptor descriptors,
            List<ProbeAttempt> attempts, List<String> notes, boolean cancelled, String submissionId,
            String submissionPrefix, boolean headUnitOnly) {
        // Each argument is stored as given and no list is copied, so the caller's lists stay live
        // inside the report.
        this.deviceName = deviceName;
        this.vid = vid;
        this.pid = pid;
        this.directory = directory;
        this.descriptors = descriptors;
        this.attempts = attempts;
        this.notes = notes;
        this.cancelled = cancelled;
        this.submissionId = submissionId;
        this.submissionPrefix = submissionPrefix;
        this.headUnitOnly = headUnitOnly;
    }

    public static ProbeReport withDescriptors(ProbeReport report, DeviceDescriptor descriptors) {
        // Only descriptors are replaced. attempts and notes are the same list objects, so an
        // attempt added through either report shows in both. cancelled and submissionPrefix are
        // copied at this moment and change independently afterwards.
        return new ProbeReport(
                report.deviceName,
                report.vid,
                report.pid,
                report.directory,
                descriptors,
                report.attempts,
                report.notes,
                report.cancelled,
                report.submissionId,
                report.submissionPrefix,
                report.headUnitOnly);
    }

    /**
     * Builds the result.txt text in this order: the headline from summary, identity lines, storage
     * entries, then the primary attempt or a guess based on descriptors. After that come detection
     * guidance, notes, the raw USB configuration and each attempt with its log. Each new section
     * gets a blank line ahead of its heading.
     */
    public final String buildResultText() {
        StringBuilder builder = new StringBuilder(summary());
        builder.append("\n\n");
        builder.append("Device: ").append(deviceName).append('\n');
        if (!headUnitOnly) {
            builder.append("VID:PID = ")
                    .append(HexFormat.toHex(vid, 4))
                    .append(":")
                    .append(HexFormat.toHex(pid, 4))
                    .append('\n');
        }
        builder.append("Submission ID: ").append(submissionId).append('\n');
        String prefix = submissionPrefix;
        if (prefix != null) {
            builder.append("Upload filename prefix: ").append(prefix).append('\n');
        }
        // A head-unit report stops here. Only the notes follow, printed without the bullet used
        // for notes further down.
        if (headUnitOnly) {
            builder.append("Read-only head unit USB diagnostics. No USB video reception was attempted.\n");
            for (String note : notes) {
                builder.append(note).append('\n');
            }
            return builder.toString();
        }
        // Storage entries from every attempt are printed together, in attempt order, ahead of the
        // primary attempt section.
        List<StorageFile> allStorage = new ArrayList<>();
        for (ProbeAttempt attempt : attempts) {
            allStorage.addAll(attempt.storageFiles);
        }
        if (!allStorage.isEmpty()) {
            builder.append("\nSelected USB device storage entries\n");
            for (StorageFile storageFile : allStorage) {
                builder.append(storageFile.type)
                        .append(": ")
                        .append(storageFile.originalName)
                        .append(" (")
                        .append(storageFile.size)
                        .append(" bytes)\n");
                // The type string must match "APK" exactly for the not-collected line to appear.
                if (storageFile.type.equals("APK") && !storageFile.boundedLayout) {
                    builder.append("  Not collected: this volume is not a bounded Dashcam mini-storage layout.\n");
                }
                // A non-null entryName marks an entry that was saved; only then are its saved name
                // and hash shown.
                if (storageFile.entryName != null) {
                    builder.append("  Saved as: ")
                            .append(storageFile.entryName)
                            .append(" / SHA-256: ")
                            .append(storageFile.sha256)
                            .append('\n');
                }
                if (storageFile.error != null) {
                    builder.append("  Collection error: ").append(storageFile.error).append('\n');
                }
            }
        }
        // This is null only when attempts is empty, because the last fallback takes the maximum of
        // a non-empty stream.
        ProbeAttempt primary = selectPrimaryAttempt();
        if (primary == null) {
            // Without any attempt, describe the connection from the declared interfaces only.
            String connection;
            // The checks run in this order. A device that declares both a vendor-specific and a
            // video interface is therefore labelled proprietary. The SCSI Bulk-Only label needs an
            // interface with subclass 6 and protocol 80; any other mass-storage interface gets the
            // generic label.
            if (descriptors != null && descriptors.interfaces.stream()
                    .anyMatch(iface -> iface.interfaceClass == UsbConstants.USB_CLASS_VENDOR_SPEC)) {
                connection = "Proprietary USB candidate (video transfer unverified)";
            } else if (descriptors != null && descriptors.interfaces.stream()
                    .anyMatch(iface -> iface.interfaceClass == UsbConstants.USB_CLASS_VIDEO)) {
                connection = "UVC (video transfer unverified)";
            } else if (descriptors != null && descriptors.interfaces.stream()
                    .anyMatch(iface -> iface.interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE
                            && iface.interfaceSubclass == 6
                            && iface.interfaceProtocol == 80)) {
                connection = "USB Mass Storage / SCSI Bulk-Only (video transfer unverified)";
            } else if (descriptors != null && descriptors.interfaces.stream()
                    .anyMatch(iface -> iface.interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE)) {
                connection = "USB Mass Storage (video transfer unverified)";
            } else {
                connection = "Unknown";
            }
            // Unlike the attempt branch, this branch writes Connection with no blank line before
            // it.
            builder.append("Connection: ").append(connection);
            builder.append("\nStream format: unknown (video reception unverified)\n");
        }
        if (primary != null) {
            builder.append('\n');
            builder.append("Connection: ")
                    .append(primary.method)
                    .append(" / ")
                    .append("USB ")
                    .append(primary.transfer)
                    .append('\n');
            builder.append("Path: Interface ")
                    .append(primary.interfaceNumber)
                    .append(", Alternate ")
                    .append(primary.alternate)
                    .append(", IN 0x")
                    .append(HexFormat.toHex(primary.endpointIn, 2))
                    .append('\n');
            builder.append("Startup method: ").append(primary.startMethod).append('\n');
            // The line appears only when a stream ID is set. The discovery phase is printed beside
            // it even when null, because StringBuilder appends null as the text "null".
            if (primary.databaseStreamId != null) {
                builder.append("Database stream: ")
                        .append(primary.databaseStreamId)
                        .append(" / ")
                        .append(primary.discoveryPhase)
                        .append('\n');
            }
            builder.append("Stream format: ").append(primary.evidence.format).append('\n');
            // The same rule applies here: embeddedApk is printed as "null" if it is unset while
            // communicationFile is set.
            if (primary.communicationFile != null) {
                builder.append("Communication file: ")
                        .append(primary.communicationFile)
                        .append(" / Embedded APK: ")
                        .append(primary.embeddedApk)
                        .append('\n');
            }
            if (primary.apkEvidence != null) {
                builder.append("APK inspection: ")
                        .append(primary.apkEvidence)
                        .append(" / SHA-256: ")
                        .append(primary.apkSha256)
                        .append('\n');
            }
            if (primary.targetEvidence != null) {
                builder.append("Target evidence: ").append(primary.targetEvidence).append('\n');
            }
            // A width of 0 or less means no image size was found, so the line is skipped. Height
            // is not checked.
            if (primary.evidence.width > 0) {
                builder.append("Image size: ")
                        .append(primary.evidence.width)
                        .append("×")
                        .append(primary.evidence.height)
                        .append('\n');
            }
            builder.append("Status: ").append(primary.status).append('\n');
            builder.append("USB received: ")
                    .append(primary.receivedBytes)
                    .append(" bytes / Video analyzed: ")
                    .append(primary.videoBytes)
                    .append(" bytes")
                    .append('\n');
            // Locale.ROOT keeps the decimal point a dot. For example, 1500 ms prints as 1.50
            // seconds.
            builder.append("Duration: ")
                    .append(String.format(Locale.ROOT, "%.2f", primary.durationMs / 1000.0))
                    .append(" seconds")
                    .append('\n');
            // Both counts must be positive, which also keeps the rate from dividing by zero.
            // Example: 45 framed items over 1500 ms gives 45 × 1000 / 1500 = 30.00 per second.
            if (primary.framedCount > 0 && primary.durationMs > 0) {
                // The method is matched exactly against "Standard UVC". Every other method value
                // gets the payload-response label.
                String packetLabel = ByteUtils.areEqual(primary.method, "Standard UVC")
                        ? "UVC assembled frames"
                        : "Video payload responses";
                double packetsPerSecond = primary.framedCount * 1000.0 / primary.durationMs;
                builder.append(packetLabel)
                        .append(": ")
                        .append(primary.framedCount)
                        .append(" / Reference reception rate: ")
                        .append(String.format(Locale.ROOT, "%.2f", packetsPerSecond))
                        .append(" /second")
                        .append('\n');
            }
            if (primary.mode != null) {
                String modeLabel = ByteUtils.areEqual(primary.method, "Standard UVC")
                        ? "Requested UVC mode"
                        : "Candidate protocol";
                builder.append(modeLabel).append(": ").append(primary.mode).append('\n');
            }
            builder.append("Format evidence: ").append(primary.evidence.detail).append('\n');
            builder.append(primary.decodeDetail).append('\n');
            // The closing sentence looks only at the primary attempt. That attempt is stream-ready
            // whenever any attempt is, because selectPrimaryAttempt checks readiness first.
            if (primary.isStreamReady()) {
                builder.append("Short reception and decoding verified. Long playback and reconnect reliability remain unverified.\n");
            } else {
                builder.append("Candidate or declared formats alone do not confirm successful video capture.\n");
            }
        }
        // The guidance below is chosen from the declared interface classes and does not depend on
        // the primary attempt. A composite device can get several of these blocks.
        builder.append("\nDetection details\n");
        if (descriptors != null && descriptors.interfaces.stream()
                .anyMatch(iface -> iface.interfaceClass == UsbConstants.USB_CLASS_VENDOR_SPEC)) {
            builder.append("Proprietary interface detected. First trying IN reads without startup commands. Device-specific commands are used only with a matching profile.\n");
            // This startup advice appears whenever no attempt is stream-ready, including when
            // there were no attempts at all.
            if (attempts == null || attempts.isEmpty() || attempts.stream().noneMatch(ProbeAttempt::isStreamReady)) {
                builder.append("No reception may be caused by initialization, boot delay, power or interface contention. Analyze the embedded DVR.apk or original app traffic to identify startup steps.\n");
            }
        }
        if (descriptors != null && descriptors.interfaces.stream()
                .anyMatch(iface -> iface.interfaceClass == UsbConstants.USB_CLASS_VIDEO)) {
            builder.append("UVC video interface detected. Listing formats and negotiating supported formats using standard PROBE/COMMIT before reception.\n");
        }
        if (descriptors != null && descriptors.interfaces.stream()
                .anyMatch(iface -> iface.interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE)) {
            builder.append("USB storage interface detected. Matching DoFun devices use a fixed-LBA read-only MJPEG probe independently of FAT. Inspecting FAT16/32 mini-storage APK and communication files, using SDK branches akfile=SUNDAY, yzfile/kkfile=MONDAY, jrfile=TUESDAY. IO initialization 0x31 is tried only if no video is received and the APK matches an analyzed update loader or SDK. Other devices are read without startup requests. Interfaces are released on exit. Class 08 alone does not imply recorded-file-only storage.\n");
        }
        // This line is printed for every report that is not head-unit-only, whatever interfaces
        // were declared.
        builder.append("Bulk transfers data as needed; Isochronous transfers periodically. These transfer types are independent of the video codec.\n");
        // Notes are bulleted here, unlike in the head-unit branch above.
        if (!notes.isEmpty()) {
            builder.append('\n');
            for (String note : notes) builder.append("・").append(note).append('\n');
        }
        // Raw descriptor dump: one line for each interface and alternate setting, each followed by
        // its endpoints in hex.
        if (descriptors != null) {
            builder.append("\nUSB configuration\n");
            builder.append("Configuration ").append(descriptors.configurationId)
                    .append(" / bcdDevice 0x")
                    .append(HexFormat.toHex(descriptors.bcdDevice, 4))
                    .append('\n');
            for (InterfaceDescriptor iface : descriptors.interfaces) {
                builder.append("IF ").append(iface.interfaceNumber)
                        .append(" alt ").append(iface.alternateSetting)
                        .append(": Class 0x").append(HexFormat.toHex(iface.interfaceClass, 2))
                        .append(" / Subclass 0x").append(HexFormat.toHex(iface.interfaceSubclass, 2))
                        .append(" / Protocol 0x").append(HexFormat.toHex(iface.interfaceProtocol, 2))
                        .append('\n');
                for (EndpointInfo endpoint : iface.endpoints) {
                    builder.append("  EP 0x").append(HexFormat.toHex(endpoint.address, 2))
                            .append(" ").append(endpoint.isIn() ? "IN" : "OUT")
                            .append(" ")
                            .append(endpoint.getTypeName())
                            .append(", maxPacket=")
                            .append(endpoint.maxPacket)
                            .append('\n');
                }
            }
            if (!descriptors.uvcModes.isEmpty()) {
                builder.append("\nDevice-declared UVC formats (reception unverified)\n");
                List<UvcMode> modes = descriptors.uvcModes;
                // Here the modes pass through CollectionUtils.take with a limit of 80, while
                // report.json writes every declared mode.
                for (UvcMode mode : CollectionUtils.take(modes, 80)) {
                    builder.append("・").append(mode.describe()).append('\n');
                }
            }
            for (String warning : descriptors.warnings) {
                builder.append("・").append(warning).append('\n');
            }
        }
        // Attempts are numbered from 1 in list order.
        if (!attempts.isEmpty()) {
            builder.append("\nAttempts\n");
            int index = 0;
            for (ProbeAttempt attempt : attempts) {
                builder.append(index + 1)
                        .append(". ")
                        .append(attempt.method)
                        .append(", ")
                        .append("IF ")
                        .append(attempt.interfaceNumber)
                        .append(" alt ")
                        .append(attempt.alternate)
                        .append(" EP 0x")
                        .append(HexFormat.toHex(attempt.endpointIn, 2))
                        .append(": ")
                        .append(attempt.status)
                        .append('\n');
                List<String> logLines;
                // The log is copied while holding its own monitor, so a writer that appends under
                // the same lock cannot change it mid-copy. The copy is then read outside the lock,
                // keeping the lock short.
                synchronized (attempt.log) {
                    logLines = CollectionUtils.toList(attempt.log);
                }
                for (String line : logLines) {
                    builder.append("  ").append(line).append('\n');
                }
                index++;
            }
        }
        return builder.toString();
    }

    // Prefers a verified attempt, then one with a detected format, then the one that received the most data.
    public final ProbeAttempt selectPrimaryAttempt() {
        // Each fallback sits inside orElseGet, so a later scan runs only when the earlier one
        // finds nothing. The first two tiers take the first match in list order: a ready attempt,
        // then an attempt whose format is not exactly "Unknown".
        return attempts.stream()
                .filter(ProbeAttempt::isStreamReady)
                .findFirst()
                .orElseGet(
                        () ->
                                attempts.stream()
                                        .filter(
                                                attempt ->
                                                        !attempt.evidence.format.equals("Unknown"))
                                        .findFirst()
                                        .orElseGet(
                                                () ->
                                                        attempts.stream()
                                                                .max(
                                                                        Comparator.comparingLong(
                                                                                attempt ->
                                                                                        attempt.receivedBytes))
                                                                .orElse(null)));
    }

    /**
     * Headline order: cancelled, then head-unit-only, then any stream-ready attempt, then any
     * known format, then any received bytes, then declared UVC modes, then the fallback. Example:
     * a cancelled session that did decode video still reads "Detection cancelled".
     */
    public final String summary() {
        if (cancelled) return "Detection cancelled";
        if (headUnitOnly) return "Head unit information collected (video unverified)";
        if (attempts.stream().anyMatch(ProbeAttempt::isStreamReady)) {
            return "Stream reception and decoding verified";
        }
        if (attempts.stream().anyMatch(attempt -> !attempt.evidence.format.equals("Unknown"))) {
            return "Candidate stream format detected";
        }
        if (attempts.stream().anyMatch(attempt -> attempt.receivedBytes > 0)) return "Data received (format unknown)";
        if (descriptors != null && !descriptors.uvcModes.isEmpty()) return "UVC formats found (video reception unverified)";
        return "Video stream unverified";
    }

    /**
     * Writes report.json indented by 2, then result.txt. It then creates or removes the verified
     * marker and removes the obsolete camera marker. The boolean from mkdirs is ignored, so a
     * folder that already exists is fine.
     */
    public final void writeReport() {
        directory.mkdirs();
        try {
            JSONObject json = new JSONObject();
            // org.json drops keys put with a null value. Nullable strings such as submissionPrefix
            // or an attempt's databaseStreamId are therefore absent from the file rather than
            // written as null.
            json.put("schemaVersion", 7);
            json.put("submissionId", submissionId);
            json.put("submissionPrefix", submissionPrefix);
            json.put("device", deviceName);
            json.put("vid", vid);
            json.put("pid", pid);
            json.put("summary", summary());
            json.put("cancelled", cancelled);
            json.put("notes", new JSONArray(notes));
            json.put("headUnitOnly", headUnitOnly);
            if (descriptors != null) {
                json.put("configuration", descriptors.configurationId);
                json.put("bcdDevice", descriptors.bcdDevice);
                json.put("descriptorSha256", descriptors.descriptorSha256);
                json.put("uvcVersion", descriptors.uvcVersion);
                json.put("descriptorWarnings", new JSONArray(descriptors.warnings));
                JSONArray interfaces = new JSONArray();
                for (InterfaceDescriptor iface : descriptors.interfaces) {
                    JSONObject ifaceJson = new JSONObject();
                    ifaceJson.put("number", iface.interfaceNumber);
                    ifaceJson.put("alternate", iface.alternateSetting);
                    ifaceJson.put("class", iface.interfaceClass);
                    ifaceJson.put("subclass", iface.interfaceSubclass);
                    ifaceJson.put("protocol", iface.interfaceProtocol);
                    JSONArray endpoints = new JSONArray();
                    for (EndpointInfo endpoint : iface.endpoints) {
                        JSONObject endpointJson = new JSONObject();
                        endpointJson.put("address", endpoint.address);
                        endpointJson.put("type", endpoint.type);
                        endpointJson.put("maxPacket", endpoint.maxPacket);
                        endpointJson.put("interval", endpoint.interval);
                        endpointJson.put("bytesPerInterval", endpoint.bytesPerInterval);
                        endpoints.put(endpointJson);
                    }
                    ifaceJson.put("endpoints", endpoints);
                    interfaces.put(ifaceJson);
                }
                json.put("interfaces", interfaces);
                JSONArray modes = new JSONArray();
                for (UvcMode mode : descriptors.uvcModes) {
                    JSONObject modeJson = new JSONObject();
                    modeJson.put("interface", mode.interfaceNumber);
                    modeJson.put("endpoint", mode.endpointIn);
                    modeJson.put("format", mode.format);
                    modeJson.put("formatIndex", mode.formatIndex);
                    modeJson.put("frameIndex", mode.frameIndex);
                    modeJson.put("width", mode.width);
                    modeJson.put("height", mode.height);
                    modeJson.put("interval100ns", mode.frameInterval);
                    modes.put(modeJson);
                }
                json.put("uvcModes", modes);
            }
            JSONArray attemptsJson = new JSONArray();
            // Attempts are written in list order with the same fields the text shows, plus the raw
            // counters and flags.
            for (ProbeAttempt attempt : attempts) {
                JSONObject attemptJson = new JSONObject();
                attemptJson.put("method", attempt.method);
                attemptJson.put("startMethod", attempt.startMethod);
                attemptJson.put("interface", attempt.interfaceNumber);
                attemptJson.put("alternate", attempt.alternate);
                attemptJson.put("endpointIn", attempt.endpointIn);
                attemptJson.put("transfer", attempt.transfer);
                attemptJson.put("status", attempt.status);
                attemptJson.put("receivedBytes", attempt.receivedBytes);
                attemptJson.put("videoBytes", attempt.videoBytes);
                attemptJson.put("usbAssociationVerified", true);
                attemptJson.put("transportSynchronized", attempt.transportSynchronized);
                attemptJson.put("streamType", attempt.streamType);
                attemptJson.put("streamParameters", attempt.streamParameters);
                attemptJson.put("databaseStreamId", attempt.databaseStreamId);
                attemptJson.put("discoveryPhase", attempt.discoveryPhase);
                attemptJson.put("durationMs", attempt.durationMs);
                attemptJson.put("framedPackets", attempt.framedCount);
                // uvcFrames repeats framedCount only when the method is exactly "Standard UVC" and
                // is 0 otherwise. framedPackets always holds the count.
                attemptJson.put("uvcFrames",
                        ByteUtils.areEqual(attempt.method, "Standard UVC") ? attempt.framedCount : 0);
                attemptJson.put("decodedFrames", attempt.decodedFrames);
                attemptJson.put("continuityVerified", attempt.continuityVerified);
                attemptJson.put("communicationFile", attempt.communicationFile);
                attemptJson.put("embeddedApk", attempt.embeddedApk);
                attemptJson.put("apkSha256", attempt.apkSha256);
                attemptJson.put("apkEvidence", attempt.apkEvidence);
                attemptJson.put("targetEvidence", attempt.targetEvidence);
                JSONArray storageJson = new JSONArray();
                for (StorageFile storageFile : attempt.storageFiles) {
                    storageJson.put(storageFile.toJson());
                }
                attemptJson.put("storageFiles", storageJson);
                attemptJson.put("format", attempt.evidence.format);
                attemptJson.put("formatEvidence", attempt.evidence.detail);
                attemptJson.put("width", attempt.evidence.width);
                attemptJson.put("height", attempt.evidence.height);
                attemptJson.put("decodeDetail", attempt.decodeDetail);
                attemptJson.put("requestedMode", attempt.mode);
                List<String> logLines;
                // This takes the same locked copy of the log as buildResultText.
                synchronized (attempt.log) {
                    logLines = CollectionUtils.toList(attempt.log);
                }
                attemptJson.put("log", new JSONArray(logLines));
                attemptsJson.put(attemptJson);
            }
            json.put("attempts", attemptsJson);
            // report.json is written before result.txt, so a failure while building or writing the
            // text comes after the JSON step.
            FileUtils.writeText(new File(directory, "report.json"), json.toString(2));
            FileUtils.writeText(new File(directory, "result.txt"), buildResultText());
            // The marker uses the first stream-ready attempt, which is the same attempt
            // selectPrimaryAttempt would return.
            ProbeAttempt verified =
                    attempts.stream().filter(ProbeAttempt::isStreamReady).findFirst().orElse(null);
            File verifiedMarker = new File(directory, "SUPPORTED_DEVICE_VIDEO_VERIFIED.txt");
            // The marker is written only for a session that is not cancelled, not head-unit-only
            // and has a verified attempt. Otherwise a marker left by an earlier run in the same
            // folder is deleted, so it cannot outlast the current result.
            if (verified != null && !cancelled && !headUnitOnly) {
                FileUtils.writeText(verifiedMarker, "SUPPORTED DEVICE - VIDEO RECEPTION AND DECODING VERIFIED\n"
                        + "Submission ID: " + submissionId + '\n'
                        + "Device: " + deviceName + '\n'
                        + "VID:PID = " + HexFormat.toHex(vid, 4) + ":" + HexFormat.toHex(pid, 4) + '\n'
                        + "Connection: " + verified.method + " / " + verified.startMethod + '\n'
                        + "Stream format: " + verified.evidence.format + '\n'
                        + "Decoded frames: " + verified.decodedFrames + '\n'
                        + "Continuity verified: " + verified.continuityVerified + '\n'
                        + "This session verified short reception and decoding; long playback and reconnection remain unverified.\n"
                        + "The complete diagnostic submission is still included and sent normally.\n");
            } else if (verifiedMarker.exists() && !verifiedMarker.delete()) {
                // When the delete fails, the method returns after Errors.fail, so the
                // obsolete-marker cleanup below does not run.
                Errors.fail("Unable to remove an outdated supported-device marker.");
                return;
            }
            File obsoleteMarker = new File(directory, "CAMERA2_VIDEO_VERIFIED_USB_ASSOCIATION_UNCONFIRMED.txt");
            // Whether or not video was verified, each run that reaches this point removes the
            // obsolete marker.
            if (obsoleteMarker.exists() && !obsoleteMarker.delete()) {
                Errors.fail("Unable to remove an obsolete camera marker.");
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves unchanged through sneakyThrow, including
            // anything Errors.fail throws. The throw keyword lets the compiler treat the block as
            // ending here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Value equality over all eleven fields: object fields go through ByteUtils.areEqual and
     * primitives use ==. Two reports that differ only in submissionId are unequal. Because
     * cancelled and submissionPrefix can be reassigned, equality can change after creation.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ProbeReport)) return false;
        ProbeReport report = (ProbeReport) other;
        if (!ByteUtils.areEqual(deviceName, report.deviceName)) return false;
        if (vid != report.vid) return false;
        if (pid != report.pid) return false;
        if (!ByteUtils.areEqual(directory, report.directory)) return false;
        if (!ByteUtils.areEqual(descriptors, report.descriptors)) return false;
        if (!ByteUtils.areEqual(attempts, report.attempts)) return false;
        if (!ByteUtils.areEqual(notes, report.notes)) return false;
        if (cancelled != report.cancelled) return false;
        if (!ByteUtils.areEqual(submissionId, report.submissionId)) return false;
        if (!ByteUtils.areEqual(submissionPrefix, report.submissionPrefix)) return false;
        return headUnitOnly == report.headUnitOnly;
    }

    /**
     * Folds the same eleven fields in the same order, multiplying by 31 between steps. descriptors
     * and submissionPrefix add 0 when null. Changing cancelled or submissionPrefix changes the
     * hash, so a report must not be changed while it sits in a hash-based collection.
     */
    @Override
    public final int hashCode() {
        // deviceName, directory, attempts and notes are dereferenced directly, so hashing needs
        // all four to be non-null.
        int result = deviceName.hashCode() * 31;
        result = HashCombiner.hashCombine(vid, result, 31);
        result = HashCombiner.hashCombine(pid, result, 31);
        result = (directory.hashCode() + result) * 31;
        result = (result + (descriptors == null ? 0 : descriptors.hashCode())) * 31;
        result = (attempts.hashCode() + result) * 31;
        result = (notes.hashCode() + result) * 31;
        result = (Boolean.hashCode(cancelled) + result) * 31;
        result = HashCombiner.hashCombineString(submissionId, result, 31);
        result = (result + (submissionPrefix != null ? submissionPrefix.hashCode() : 0)) * 31;
        return Boolean.hashCode(headUnitOnly) + result;
    }

    /**
     * Lists every field by name. attempts, notes and descriptors appear through their own
     * toString.
     */
    @Override
    public final String toString() {
        return "ProbeReport(deviceName=" + deviceName + ", vid=" + vid + ", pid=" + pid
                + ", directory=" + directory + ", descriptors=" + descriptors
                + ", attempts=" + attempts + ", notes=" + notes + ", cancelled=" + cancelled
                + ", submissionId=" + submissionId
                + ", submissionPrefix=" + submissionPrefix + ", headUnitOnly=" + headUnitOnly + ")";
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so nothing is cast at run time and the original
        // throwable propagates. At the call site T is inferred as RuntimeException, which lets the
        // caller write throw without declaring a checked exception.
        throw (T) thrown;
    }
}
