// Stand-in for androidx.profileinstaller WritableFileSection (R8-renamed).
package unnamed;

public final class ProfileSection {
    // 1..5 = DEX_FILES, EXTRA_DESCRIPTORS, CLASSES, METHODS, AGGREGATION_COUNT.
    public final int type;
    public final byte[] data;
    public final boolean compressed;

    public ProfileSection(int type, byte[] data, boolean compressed) {
        this.type = type;
        this.data = data;
        this.compressed = compressed;
    }
}
