package unnamed;

import java.io.File;

/**
 * One result file of a submission: its length, the name it is sent under and its SHA-256.
 */
public final class FileDigest {
    public final File file;
    public final long length;
    public final String exportName;
    public final String sha256;

    /**
     * Values are stored as passed, with no check that length or sha256 match the file.
     */
    public FileDigest(File file, long length, String exportName, String sha256) {
        this.file = file;
        this.length = length;
        this.exportName = exportName;
        this.sha256 = sha256;
    }
}
