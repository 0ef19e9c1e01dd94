package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file seen on a camera's storage volume: its kind ("APK" or "Communication file"), its name on the
 * camera, its size, whether it was selected for collection and whether the volume is a bounded mini-storage
 * layout; once collected, the file name in the report directory and its SHA-256, or the collection error.
 */
public final class StorageFile {
    public final String type;
    public final String originalName;
    public final long size;
    public final boolean selected;
    public final boolean boundedLayout;
    /**
     * entryName and sha256 are set together after a successful collection, error after a failed
     * one; all three are null for files not collected.
     */
    public final String entryName;
    public final String sha256;
    public final String error;

    public StorageFile(String type, String originalName, long size, boolean selected, boolean boundedLayout,
                       String entryName, String sha256, String error) {
        this.type = type;
        this.originalName = originalName;
        this.size = size;
        this.selected = selected;
        this.boundedLayout = boundedLayout;
        this.entryName = entryName;
        this.sha256 = sha256;
        this.error = error;
    }

    /**
     * Missing values are written as JSON null, so every key is always present.
     */
    public final JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("type", this.type)
                .put("originalName", this.originalName)
                .put("size", this.size)
                .put("selected", this.selected)
                .put("boundedLayout", this.boundedLayout)
                .put("entryName", this.entryName != null ? this.entryName : JSONObject.NULL)
                .put("sha256", this.sha256 != null ? this.sha256 : JSONObject.NULL)
                .put("error", this.error != null ? this.error : JSONObject.NULL);
    }

    @Override
    public String toString() {
        // Leaves out the flags, the hash and the error.
        return "StorageFile(type=" + this.type + ", originalName=" + this.originalName + ", size=" + this.size
                + ", entryName=" + this.entryName + ")";
    }
}
