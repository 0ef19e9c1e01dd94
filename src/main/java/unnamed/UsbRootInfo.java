package unnamed;

/**
 * A file being saved from the camera storage: its name and total size, for progress lines.
 */
public final class UsbRootInfo {
    public final String name;
    /**
     * Full file size, the denominator of the progress lines; saveFile passes the chain's file
     * size.
     */
    public final long totalBytes;

    public UsbRootInfo(String name, long totalBytes) {
        this.name = name;
        this.totalBytes = totalBytes;
    }
}
