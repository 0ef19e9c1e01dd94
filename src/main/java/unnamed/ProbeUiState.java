/*
 * Immutable value holding probe progress text, a report, a live preview flag and upload status;
 * all seven fields take part in equals, hashCode and toString.
 */
package unnamed;

public final class ProbeUiState {
    public final boolean running;
    public final String progress;
    public final ProbeReport report;
    public final boolean livePreview;
    public final boolean uploading;
    public final String uploadMessage;
    public final boolean uploaded;

    /**
     * Bits 2, 4, 8 and 32 override progress with the prompt text, report with null, livePreview
     * with false and uploadMessage with an empty string. The three booleans without parameters,
     * running (bit 1), uploading (16) and uploaded (64), are true when their bit is clear and
     * false when it is set. Mask 127 yields running false, the prompt, null report, no preview,
     * not uploading, empty message and not uploaded.
     */
    public ProbeUiState(String progress, ProbeReport report, boolean livePreview, String uploadMessage, int defaultsMask) {
        this((defaultsMask & 1) == 0,
                (defaultsMask & 2) != 0 ? "Connect a USB camera and tap Start detection." : progress,
                (defaultsMask & 4) != 0 ? null : report,
                (defaultsMask & 8) != 0 ? false : livePreview,
                (defaultsMask & 16) == 0,
                (defaultsMask & 32) != 0 ? "" : uploadMessage,
                (defaultsMask & 64) == 0);
    }

    /**
     * Takes every field as given, with no defaults applied.
     */
    public ProbeUiState(boolean running, String progress, ProbeReport report, boolean livePreview, boolean uploading, String uploadMessage, boolean uploaded) {
        this.running = running;
        this.progress = progress;
        this.report = report;
        this.livePreview = livePreview;
        this.uploading = uploading;
        this.uploadMessage = uploadMessage;
        this.uploaded = uploaded;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ProbeUiState)) {
            return false;
        }
        ProbeUiState uiStateVar = (ProbeUiState) object;
        if (this.running != uiStateVar.running) {
            return false;
        }
        if (!ByteUtils.areEqual(this.progress, uiStateVar.progress)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.report, uiStateVar.report)) {
            return false;
        }
        if (this.livePreview != uiStateVar.livePreview) {
            return false;
        }
        if (this.uploading != uiStateVar.uploading) {
            return false;
        }
        if (!ByteUtils.areEqual(this.uploadMessage, uiStateVar.uploadMessage)) {
            return false;
        }
        if (this.uploaded != uiStateVar.uploaded) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order as h = 31 * h + fieldHash, counting a null report
        // as 0. The two strings go through HashCombiner.hashCombineString with the accumulated
        // hash and multiplier 31.
        int hashCode = Boolean.hashCode(this.running) * 31;
        int progressHash = HashCombiner.hashCombineString(this.progress, hashCode, 31);
        ProbeReport probeReport = this.report;
        int reportHash = (progressHash + (probeReport == null ? 0 : probeReport.hashCode())) * 31;
        int livePreviewHash = (Boolean.hashCode(this.livePreview) + reportHash) * 31;
        int uploadingHash = (Boolean.hashCode(this.uploading) + livePreviewHash) * 31;
        int messageHash = HashCombiner.hashCombineString(this.uploadMessage, uploadingHash, 31);
        return Boolean.hashCode(this.uploaded) + messageHash;
    }

    @Override
    public final String toString() {
        return "ProbeUiState(running=" + this.running + ", progress=" + this.progress + ", report=" + this.report + ", livePreview=" + this.livePreview + ", uploading=" + this.uploading + ", uploadMessage=" + this.uploadMessage + ", uploaded=" + this.uploaded + ")";
    }
}
