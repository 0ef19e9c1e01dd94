package unnamed;

import java.io.File;
import java.util.Objects;

/**
 * One part of a submission: the file sent, the name it is sent under, its content type and the
 * report id the server returned for it (set once the upload is confirmed).
 */
public final class UploadedFile {
    public final File file;
    public final String filename;
    public final String contentType;
    /**
     * Part of equals and hashCode, so setting it changes the hash. An instance must not be updated
     * while it is a HashSet member or HashMap key.
     */
    public String serverReportId;

    /**
     * Mask bit 4 marks an archive (application/zip); without it the part is an APK. A null
     * filename takes the file's own name.
     */
    public UploadedFile(File file, String filename, int mask) {
        this.file = file;
        // file must be non-null even when filename is given, since equals and hashCode use it.
        this.filename = filename != null ? filename : file.getName();
        // Only bit 4 of mask is read here; other bits have no effect on the content type.
        this.contentType = (mask & 4) != 0 ? "application/zip" : "application/vnd.android.package-archive";
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof UploadedFile)) {
            return false;
        }
        UploadedFile other = (UploadedFile) object;
        return file.equals(other.file) && filename.equals(other.filename) && contentType.equals(other.contentType)
                && Objects.equals(serverReportId, other.serverReportId);
    }

    @Override
    public final int hashCode() {
        int hash = (file.hashCode() * 31 + filename.hashCode()) * 31 + contentType.hashCode();
        return hash * 31 + Objects.hashCode(serverReportId);
    }

    @Override
    public final String toString() {
        return "UploadedFile(file=" + file + ", filename=" + filename + ", contentType=" + contentType + ", serverReportId=" + serverReportId + ")";
    }
}
