package unnamed;

import java.util.List;

import org.json.JSONObject;

/**
 * One device of the dashcam device database: its id, display name, USB identity (vendorId, productId, bcdDevice,
 * descriptorSha256, productNames) and its stream settings (CaptureSource).
 */
public final class DatabaseEntry {
    public final String id;
    public final String name;
    public final JSONObject usb;
    /**
     * Kept as given with no element type; the class comment lists CaptureSource as the stream
     * settings.
     */
    public final List streams;

    /**
     * Stores the given references as they are: nothing is copied or checked, so null values pass
     * through.
     */
    public DatabaseEntry(String id, String name, JSONObject usb, List streams) {
        this.id = id;
        this.name = name;
        this.usb = usb;
        this.streams = streams;
    }
}
