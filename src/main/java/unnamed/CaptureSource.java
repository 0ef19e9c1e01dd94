package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stream setting of a device: a database stream, a learned observation or a session replay. The JSON holds
 * id, type and the transport parameters.
 */
public final class CaptureSource {
    public final String deviceId;
    /**
     * The object is kept by reference, and the getters read it on every call, so later edits to it
     * show up.
     */
    public final JSONObject json;

    public CaptureSource(String deviceId, JSONObject json) {
        this.deviceId = deviceId;
        this.json = json;
    }

    public final String getType() {
        try {
            return this.json.getString("type");
        } catch (JSONException e) {
            // sneakyThrow never returns normally. The leading throw only ends the method without a
            // dummy return value.
            throw sneakyThrow(e);
        }
    }

    public final String getId() {
        try {
            return this.json.getString("id");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final JSONObject getParameters() {
        try {
            return this.json.getJSONObject("parameters");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // A missing key throws JSONException unchecked, as the Kotlin getters did.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at run time, so the JSONException passes through unwrapped and callers need
        // no throws clause.
        throw (T) thrown;
    }

    @Override
    public String toString() {
        return "CaptureSource(deviceId=" + this.deviceId + ", json=" + this.json + ")";
    }
}
