/*
 * Mutable record of one video probe attempt on a USB interface. It holds which method and startup
 * were used, the interface, alternate setting, IN endpoint and transfer text. It also holds the
 * results gathered as the probe runs, such as byte counts, frame counts, decode detail, log lines
 * and storage files. The constructor fills fixed starting values and picks some optional fields
 * from a flag word; after that, callers update the public fields or the few setters directly.
 * equals, hashCode and toString cover all 28 fields in declaration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ProbeAttempt {
    public String method;
    public String startMethod;
    /**
     * interfaceNumber and endpointIn are final, so they fix the attempt's target for its whole
     * life, while alternate can still be changed.
     */
    public final int interfaceNumber;
    public int alternate;
    public final int endpointIn;
    public String transfer;
    /**
     * Starts as "Unverified" and is replaced through setStatus.
     */
    public String status;
    /**
     * The three long counters start at zero. All three enter equals and hashCode, so the attempt's
     * hash changes as they grow.
     */
    public long receivedBytes;
    public long videoBytes;
    public long durationMs;
    public int framedCount;
    /**
     * framedCount and decodedFrames start at zero; isStreamReady reads decodedFrames.
     */
    public int decodedFrames;
    public StreamEvidence evidence;
    public String decodeDetail;
    public String mode;
    public boolean continuityVerified;
    /**
     * Raw, untyped list created empty per instance; it is final, so entries are added in place
     * rather than the list being replaced.
     */
    public final List log;
    /**
     * The five file and APK text fields start null and are only set by callers; hashCode treats a
     * null among them as 0.
     */
    public String communicationFile;
    public String embeddedApk;
    public String apkSha256;
    public String apkEvidence;
    public String targetEvidence;
    /**
     * Typed list of StorageFile, created empty and final like log; its contents count toward
     * equality.
     */
    public final List<StorageFile> storageFiles;
    /**
     * Starts true, unlike continuityVerified, which comes from the constructor's flag word.
     */
    public boolean transportSynchronized;
    public String streamType;
    /**
     * May be null when bit 0x2000000 of the constructor's flag word is set; hashCode and toString
     * tolerate that.
     */
    public JSONObject streamParameters;
    public String databaseStreamId;
    public String discoveryPhase;

    /**
     * Every attempt starts with status "Unverified", zero counters, empty log and storage lists, a
     * fresh StreamEvidence, decode detail "Decoding unverified", null file and APK fields, and
     * transportSynchronized true. Only the listed parameters and the flag word n vary it.
     */
    public ProbeAttempt(String method, String startMethod, int interfaceNumber, int alternate, int endpoint, String transfer, String mode, JSONObject streamParameters, String databaseStreamId, String discoveryPhase, int n) {
        StreamEvidence evidence = new StreamEvidence(null, null, 0, 0, 0, null, null, 127);
        ArrayList log = new ArrayList();
        ArrayList storageFiles = new ArrayList();
        // Flag bits in n choose the values of the optional fields
        String resolvedMode = (n & 0x4000) != 0 ? null : mode;
        // continuityVerified ignores any argument and is true only when bit 0x8000 is set.
        boolean continuityVerified = (0x8000 & n) != 0;
        // Bit 0x1000000 clears streamType; otherwise it takes the fixed default text.
        String streamType = (0x1000000 & n) != 0 ? null : "dofun_bot_mjpeg";
        JSONObject resolvedParameters = (0x2000000 & n) != 0 ? null : streamParameters;
        String resolvedStreamId = (0x4000000 & n) != 0 ? null : databaseStreamId;
        // Bit 0x8000000 works the other way round from the clearing bits: it replaces the given
        // phase with "discovery" instead of nulling it. Example: n = 0x8000 | 0x2000000 keeps
        // mode, streamId, the default streamType and the given phase, and sets continuityVerified
        // true and streamParameters null. Bits other than these six have no effect.
        String resolvedPhase = (n & 0x8000000) != 0 ? "discovery" : discoveryPhase;
        this.method = method;
        this.startMethod = startMethod;
        this.interfaceNumber = interfaceNumber;
        this.alternate = alternate;
        this.endpointIn = endpoint;
        this.transfer = transfer;
        this.status = "Unverified";
        this.receivedBytes = 0L;
        this.videoBytes = 0L;
        this.durationMs = 0L;
        this.framedCount = 0;
        this.decodedFrames = 0;
        this.evidence = evidence;
        this.decodeDetail = "Decoding unverified";
        this.mode = resolvedMode;
        this.continuityVerified = continuityVerified;
        this.log = log;
        this.communicationFile = null;
        this.embeddedApk = null;
        this.apkSha256 = null;
        this.apkEvidence = null;
        this.targetEvidence = null;
        this.storageFiles = storageFiles;
        this.transportSynchronized = true;
        this.streamType = streamType;
        this.streamParameters = resolvedParameters;
        this.databaseStreamId = resolvedStreamId;
        this.discoveryPhase = resolvedPhase;
    }

    /**
     * Both conditions must hold. decodedFrames = 5 with continuityVerified false gives false, and
     * so does 1 frame with it true.
     */
    public final boolean isStreamReady() {
        return this.decodedFrames >= 2 && this.continuityVerified;
    }

    public final void setDecodeDetail(String string) {
        this.decodeDetail = string;
    }

    public final void setMethod(String string) {
        this.method = string;
    }

    /**
     * Overwrites startMethod with a fixed description, whatever it held before.
     */
    public final void markRepeatedRead() {
        this.startMethod = "Repeated READ(10) of communication file without a startup request";
    }

    public final void setStatus(String string) {
        this.status = string;
    }

    /**
     * Compares all 28 fields one by one and stops at the first difference; references go through
     * ByteUtils.areEqual and primitives through ==. Counters, status, lists and other mutable
     * fields take part. Two attempts equal now may therefore differ after either is updated, so an
     * attempt should not sit in a hash-based set or map while it changes.
     */
    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ProbeAttempt)) {
            return false;
        }
        ProbeAttempt probeAttempt = (ProbeAttempt)object;
        if (!ByteUtils.areEqual(this.method, probeAttempt.method)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.startMethod, probeAttempt.startMethod)) {
            return false;
        }
        if (this.interfaceNumber != probeAttempt.interfaceNumber) {
            return false;
        }
        if (this.alternate != probeAttempt.alternate) {
            return false;
        }
        if (this.endpointIn != probeAttempt.endpointIn) {
            return false;
        }
        if (!ByteUtils.areEqual(this.transfer, probeAttempt.transfer)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.status, probeAttempt.status)) {
            return false;
        }
        if (this.receivedBytes != probeAttempt.receivedBytes) {
            return false;
        }
        if (this.videoBytes != probeAttempt.videoBytes) {
            return false;
        }
        if (this.durationMs != probeAttempt.durationMs) {
            return false;
        }
        if (this.framedCount != probeAttempt.framedCount) {
            return false;
        }
        if (this.decodedFrames != probeAttempt.decodedFrames) {
            return false;
        }
        if (!ByteUtils.areEqual(this.evidence, probeAttempt.evidence)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.decodeDetail, probeAttempt.decodeDetail)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.mode, probeAttempt.mode)) {
            return false;
        }
        if (this.continuityVerified != probeAttempt.continuityVerified) {
            return false;
        }
        if (!ByteUtils.areEqual(this.log, probeAttempt.log)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.communicationFile, probeAttempt.communicationFile)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.embeddedApk, probeAttempt.embeddedApk)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.apkSha256, probeAttempt.apkSha256)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.apkEvidence, probeAttempt.apkEvidence)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.targetEvidence, probeAttempt.targetEvidence)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.storageFiles, probeAttempt.storageFiles)) {
            return false;
        }
        if (this.transportSynchronized != probeAttempt.transportSynchronized) {
            return false;
        }
        if (!ByteUtils.areEqual(this.streamType, probeAttempt.streamType)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.streamParameters, probeAttempt.streamParameters)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.databaseStreamId, probeAttempt.databaseStreamId)) {
            return false;
        }
        return ByteUtils.areEqual(this.discoveryPhase, probeAttempt.discoveryPhase);
    }

    @Override
    public final int hashCode() {
        // method, evidence, log and storageFiles are hashed with no null guard, so a null in any of
        // them throws here; the constructor fills evidence, log and storageFiles itself.
        int n = this.method.hashCode() * 31;
        n = HashCombiner.hashCombineString(this.startMethod, n, 31);
        n = HashCombiner.hashCombine(this.interfaceNumber, n, 31);
        n = HashCombiner.hashCombine(this.alternate, n, 31);
        n = HashCombiner.hashCombine(this.endpointIn, n, 31);
        n = HashCombiner.hashCombineString(this.transfer, n, 31);
        n = HashCombiner.hashCombineString(this.status, n, 31);
        // Long.hashCode folds the high and low 32 bits together, so 5 contributes 5 and 4294967296
        // contributes 1. Each inline step computes n = (hash + n) * 31.
        n = (Long.hashCode(this.receivedBytes) + n) * 31;
        n = (Long.hashCode(this.videoBytes) + n) * 31;
        n = (Long.hashCode(this.durationMs) + n) * 31;
        n = HashCombiner.hashCombine(this.framedCount, n, 31);
        n = HashCombiner.hashCombine(this.decodedFrames, n, 31);
        n = (this.evidence.hashCode() + n) * 31;
        n = HashCombiner.hashCombineString(this.decodeDetail, n, 31);
        String mode = this.mode;
        // From mode on, the nullable text and JSON fields add 0 when null, so they can stay unset
        // without breaking hashCode.
        n = (n + (mode == null ? 0 : mode.hashCode())) * 31;
        n = (Boolean.hashCode(this.continuityVerified) + n) * 31;
        n = (this.log.hashCode() + n) * 31;
        String communicationFile = this.communicationFile;
        n = (n + (communicationFile == null ? 0 : communicationFile.hashCode())) * 31;
        String embeddedApk = this.embeddedApk;
        n = (n + (embeddedApk == null ? 0 : embeddedApk.hashCode())) * 31;
        String apkSha256 = this.apkSha256;
        n = (n + (apkSha256 == null ? 0 : apkSha256.hashCode())) * 31;
        String apkEvidence = this.apkEvidence;
        n = (n + (apkEvidence == null ? 0 : apkEvidence.hashCode())) * 31;
        String targetEvidence = this.targetEvidence;
        n = (n + (targetEvidence == null ? 0 : targetEvidence.hashCode())) * 31;
        n = (this.storageFiles.hashCode() + n) * 31;
        n = (Boolean.hashCode(this.transportSynchronized) + n) * 31;
        String streamType = this.streamType;
        n = (n + (streamType == null ? 0 : streamType.hashCode())) * 31;
        JSONObject streamParameters = this.streamParameters;
        n = (n + (streamParameters == null ? 0 : streamParameters.hashCode())) * 31;
        String databaseStreamId = this.databaseStreamId;
        n = (n + (databaseStreamId == null ? 0 : databaseStreamId.hashCode())) * 31;
        String discoveryPhase = this.discoveryPhase;
        // The last field is added without the trailing multiply by 31.
        return (discoveryPhase == null ? 0 : discoveryPhase.hashCode()) + n;
    }

    @Override
    public final String toString() {
        // Builds one line listing every field in declaration order. endpointIn is printed under
        // the label endpoint, and null fields appear as the text null because StringBuilder.append
        // writes that for them.
        String method = this.method;
        String startMethod = this.startMethod;
        int interfaceNumber = this.interfaceNumber;
        int alternate = this.alternate;
        int endpoint = this.endpointIn;
        String transfer = this.transfer;
        String status = this.status;
        long receivedBytes = this.receivedBytes;
        long videoBytes = this.videoBytes;
        long durationMs = this.durationMs;
        int framedCount = this.framedCount;
        int decodedFrames = this.decodedFrames;
        StreamEvidence streamEvidence = this.evidence;
        String decodeDetail = this.decodeDetail;
        String mode = this.mode;
        boolean continuityVerified = this.continuityVerified;
        List log = this.log;
        String communicationFile = this.communicationFile;
        String embeddedApk = this.embeddedApk;
        String apkSha256 = this.apkSha256;
        String apkEvidence = this.apkEvidence;
        String targetEvidence = this.targetEvidence;
        List storageFiles = this.storageFiles;
        boolean transportSynchronized = this.transportSynchronized;
        String streamType = this.streamType;
        JSONObject streamParameters = this.streamParameters;
        String databaseStreamId = this.databaseStreamId;
        String discoveryPhase = this.discoveryPhase;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ProbeAttempt(method=");
        stringBuilder.append(method);
        stringBuilder.append(", startMethod=");
        stringBuilder.append(startMethod);
        stringBuilder.append(", interfaceNumber=");
        stringBuilder.append(interfaceNumber);
        stringBuilder.append(", alternate=");
        stringBuilder.append(alternate);
        stringBuilder.append(", endpoint=");
        stringBuilder.append(endpoint);
        stringBuilder.append(", transfer=");
        stringBuilder.append(transfer);
        stringBuilder.append(", status=");
        stringBuilder.append(status);
        stringBuilder.append(", receivedBytes=");
        stringBuilder.append(receivedBytes);
        stringBuilder.append(", videoBytes=");
        stringBuilder.append(videoBytes);
        stringBuilder.append(", durationMs=");
        stringBuilder.append(durationMs);
        stringBuilder.append(", framedCount=");
        stringBuilder.append(framedCount);
        stringBuilder.append(", decodedFrames=");
        stringBuilder.append(decodedFrames);
        stringBuilder.append(", evidence=");
        stringBuilder.append(streamEvidence);
        stringBuilder.append(", decodeDetail=");
        stringBuilder.append(decodeDetail);
        stringBuilder.append(", mode=");
        stringBuilder.append(mode);
        stringBuilder.append(", continuityVerified=");
        stringBuilder.append(continuityVerified);
        stringBuilder.append(", log=");
        stringBuilder.append(log);
        stringBuilder.append(", communicationFile=");
        stringBuilder.append(communicationFile);
        stringBuilder.append(", embeddedApk=");
        stringBuilder.append(embeddedApk);
        stringBuilder.append(", apkSha256=");
        stringBuilder.append(apkSha256);
        stringBuilder.append(", apkEvidence=");
        stringBuilder.append(apkEvidence);
        stringBuilder.append(", targetEvidence=");
        stringBuilder.append(targetEvidence);
        stringBuilder.append(", storageFiles=");
        stringBuilder.append(storageFiles);
        stringBuilder.append(", transportSynchronized=");
        stringBuilder.append(transportSynchronized);
        stringBuilder.append(", streamType=");
        stringBuilder.append(streamType);
        stringBuilder.append(", streamParameters=");
        stringBuilder.append(streamParameters);
        stringBuilder.append(", databaseStreamId=");
        stringBuilder.append(databaseStreamId);
        stringBuilder.append(", discoveryPhase=");
        stringBuilder.append(discoveryPhase);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
