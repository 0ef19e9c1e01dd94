package unnamed;

/**
 * A byte range of a result file, stored in one upload archive under name.
 */
public final class FileFragment {
    public final FileDigest source;
    /**
     * offset and bytes select the range from offset up to offset + bytes of source.file.
     */
    public final long offset;
    public final long bytes;
    public final String name;

    public FileFragment(FileDigest source, long offset, long bytes, String name) {
        this.source = source;
        this.offset = offset;
        this.bytes = bytes;
        this.name = name;
    }
}
