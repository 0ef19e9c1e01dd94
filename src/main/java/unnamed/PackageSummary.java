package unnamed;

import java.util.Set;

/**
 * What the update check compares between the installed app and a downloaded APK.
 */
public final class PackageSummary {
    public final String packageName;
    /**
     * A long, so version codes beyond the int range still compare.
     */
    public final long versionCode;
    public final String versionName;
    public final int minSdkVersion;
    // SHA-256 of each signing certificate.
    public final Set signerDigests;

    public PackageSummary(String packageName, long versionCode, String versionName, int minSdkVersion, Set signerDigests) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.minSdkVersion = minSdkVersion;
        // Stores the given set itself, so later changes to it show through here.
        this.signerDigests = signerDigests;
    }
}
