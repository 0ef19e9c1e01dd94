// Stand-in for androidx.profileinstaller DexProfileData (R8-renamed).
package unnamed;

import java.util.TreeMap;

public final class ProfileEntry {
    public final String apkName;
    public final String dexName;
    public final long dexChecksum;
    public long typeIdCount;
    public int classSetSize;
    public final int hotMethodRegionSize;
    public final int numMethodIds;
    public int[] classes;
    // Method index -> flags (1 hot, 2 startup, 4 post-startup).
    public final TreeMap methods;

    /**
     * Leaves typeIdCount at 0, unlike the library's DexProfileData, whose constructor also takes
     * and sets it.
     */
    public ProfileEntry(String apkName, String dexName, long dexChecksum, int classSetSize,
                        int hotMethodRegionSize, int numMethodIds, int[] classes, TreeMap methods) {
        this.apkName = apkName;
        this.dexName = dexName;
        this.dexChecksum = dexChecksum;
        this.classSetSize = classSetSize;
        this.hotMethodRegionSize = hotMethodRegionSize;
        this.numMethodIds = numMethodIds;
        this.classes = classes;
        this.methods = methods;
    }
}
