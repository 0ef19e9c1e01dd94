/*
 * Holds one published release: its package, version code and name, minimum SDK, APK address, size,
 * SHA-256 and release notes. equals and hashCode cover all eight fields and treat the URL by its
 * text, so the two stay consistent.
 */
package unnamed;

import java.net.URL;

/**
 * One published release as read from the update information (SwitchFunction case 1). The field
 * names follow the JSON keys.
 */
public final class UpdateInfo {
    public final String packageName;
    public final long versionCode;
    public final String versionName;
    public final int minSdkVersion;
    public final URL apkUrl;
    /**
     * UpdateDownloadCallback fails once more than this many bytes arrive, and reports progress as
     * written * 100 / sizeBytes.
     */
    public final long sizeBytes;
    public final String sha256;
    public final String releaseNotes;

    /**
     * No argument is checked; equals and hashCode call methods on every reference field, so each
     * must be non-null.
     */
    public UpdateInfo(String packageName, long versionCode, String versionName, int minSdkVersion, URL apkUrl, long sizeBytes, String sha256, String releaseNotes) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.minSdkVersion = minSdkVersion;
        this.apkUrl = apkUrl;
        this.sizeBytes = sizeBytes;
        this.sha256 = sha256;
        this.releaseNotes = releaseNotes;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // A null argument fails this test, so it returns false.
        if (!(object instanceof UpdateInfo)) {
            return false;
        }
        UpdateInfo other = (UpdateInfo) object;
        // The URL is compared by its text: URL.equals would resolve the host name.
        return packageName.equals(other.packageName) && versionCode == other.versionCode
                && versionName.equals(other.versionName) && minSdkVersion == other.minSdkVersion
                && apkUrl.toString().equals(other.apkUrl.toString()) && sizeBytes == other.sizeBytes
                && sha256.equals(other.sha256) && releaseNotes.equals(other.releaseNotes);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order as equals, multiplying by 31 each step; the URL is
        // hashed through toString, so equal objects hash alike.
        int hash = packageName.hashCode();
        hash = hash * 31 + Long.hashCode(versionCode);
        hash = hash * 31 + versionName.hashCode();
        hash = hash * 31 + minSdkVersion;
        hash = hash * 31 + apkUrl.toString().hashCode();
        hash = hash * 31 + Long.hashCode(sizeBytes);
        hash = hash * 31 + sha256.hashCode();
        return hash * 31 + releaseNotes.hashCode();
    }

    @Override
    public final String toString() {
        return "AppUpdateInfo(packageName=" + packageName + ", versionCode=" + versionCode + ", versionName=" + versionName + ", minSdkVersion=" + minSdkVersion + ", apkUrl=" + apkUrl + ", sizeBytes=" + sizeBytes + ", sha256=" + sha256 + ", releaseNotes=" + releaseNotes + ")";
    }
}
