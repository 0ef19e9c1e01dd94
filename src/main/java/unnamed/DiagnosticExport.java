/*
 * Immutable pair of an exported diagnostic file and an error message, compared and hashed by value
 * on both fields.
 */
package unnamed;

import java.io.File;

public final class DiagnosticExport {
    public final File file;
    public final String error;

    /**
     * Bit 1 of defaultsMask replaces file with null and bit 2 replaces error with null, whatever
     * was passed; mask 3 gives an export with both fields null.
     */
    public DiagnosticExport(File file, String error, int defaultsMask) {
        file = (defaultsMask & 1) != 0 ? null : file;
        error = (defaultsMask & 2) != 0 ? null : error;
        this.file = file;
        this.error = error;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof DiagnosticExport)) {
            return false;
        }
        DiagnosticExport diagnosticExport = (DiagnosticExport) object;
        if (!ByteUtils.areEqual(this.file, diagnosticExport.file)) {
            return false;
        }
        if (!ByteUtils.areEqual(this.error, diagnosticExport.error)) {
            return false;
        }
        return true;
    }

    /**
     * Combines as 31 * hash(file) + hash(error), counting a null field as 0, over the same two
     * fields equals compares.
     */
    @Override
    public final int hashCode() {
        File file = this.file;
        int errorHash = 0;
        int fileHash = (file == null ? 0 : file.hashCode()) * 31;
        String error = this.error;
        if (error != null) {
            errorHash = error.hashCode();
        }
        return fileHash + errorHash;
    }

    @Override
    public final String toString() {
        return "DiagnosticExport(file=" + this.file + ", error=" + this.error + ")";
    }
}
