/*
 * Applies one of several operations, chosen by a kind byte, to an argument, using a target object
 * fixed at construction. The largest reads an HTTPS update response and checks every field before
 * it builds an UpdateInfo. Kinds 2 and 3 work together to render JSON compactly: kind 3 renders a
 * "key":value pair and, for an array value, creates kind-2 instances that render each element.
 * Other kinds describe a USB interface, pass JPEG bytes to a decoder, post a UI state or call a
 * supplier. Any throwable, checked ones included, goes out unchanged through sneakyThrow.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import com.ixvenix.usbvideoprobe.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SwitchFunction implements Transform {
    public final byte kind;
    public final Object target;

    public SwitchFunction(Object value, byte kind) {
        this.kind = kind;
        this.target = value;
    }

    @Override
    public final Object apply(Object argument) {
        try {
            switch (this.kind) {
                case 0:
                    // The comparison is by identity, so a collection that contains itself prints a
                    // placeholder and is not rendered again.
                    return argument == target ? "(this Collection)" : String.valueOf(argument);
                case 1:
                    URL updateUrl = (URL) target;
                    HttpURLConnection connection = (HttpURLConnection) argument;
                    connection.getClass();
                    // The buffer is one byte larger than the 65536-byte limit, so a response that
                    // fills it can be told apart from one that only reaches the limit; exactly
                    // 65536 bytes is accepted.
                    byte[] responseBytes = new byte[65537];
                    InputStream stream = connection.getInputStream();
                    int totalRead = 0;
                    try {
                        while (totalRead < responseBytes.length) {
                            // The interrupt flag is checked before each read, so cancelling the
                            // thread stops the download with an InterruptedException between
                            // chunks.
                            if (Thread.currentThread().isInterrupted()) {
                                throw new InterruptedException("Update check cancelled.");
                            }
                            int bytesRead = stream.read(responseBytes, totalRead, responseBytes.length - totalRead);
                            // End of stream gives -1 and ends the loop before the buffer is full.
                            if (bytesRead < 0) {
                                break;
                            }
                            totalRead += bytesRead;
                        }
                    } catch (Throwable e) {
                        // On any failure the stream is closed with that failure passed in, and
                        // then the failure is thrown again.
                        CompatHelper.closeWithSuppressed(stream, e);
                        throw e;
                    }
                    CompatHelper.closeWithSuppressed(stream, null);
                    if (totalRead > 65536) {
                        Errors.fail("Update information exceeds the size limit.");
                        return null;
                    }
                    // Only the bytes actually read are decoded, so the unused end of the buffer
                    // never reaches the JSON parser.
                    String responseText = new String(responseBytes, 0, totalRead, CharsetConstants.UTF8);
                    JSONObject root = new JSONObject(responseText);
                    // Only schemaVersion 1 is accepted; any other value is rejected before other
                    // fields are read.
                    if (CompatHelper.getLongField("schemaVersion", root) != 1) {
                        Errors.fail("Unsupported update format.");
                        return null;
                    }
                    String packageName = root.getString("packageName");
                    if (!ByteUtils.areEqual(packageName, "com.ixvenix.usbvideoprobe")) {
                        Errors.fail("Update information is for a different app.");
                        return null;
                    }
                    long versionCode = CompatHelper.getLongField("versionCode", root);
                    // Accepts version codes from 1 to 2100000000 inclusive.
                    if (versionCode < 1 || versionCode >= 2100000001L) {
                        Errors.fail("Invalid update version.");
                        return null;
                    }
                    String versionName = root.getString("versionName");
                    versionName.getClass();
                    // A name that is blank or longer than 100 characters is rejected, and the loop
                    // below also rejects any control character, such as a newline.
                    if (TextSearch.isBlank(versionName) || versionName.length() > 100) {
                        Errors.fail("Invalid update version name.");
                        return null;
                    }
                    int nameIndex = 0;
                    while (nameIndex < versionName.length()) {
                        if (Character.isISOControl(versionName.charAt(nameIndex))) {
                            Errors.fail("Invalid update version name.");
                            return null;
                        }
                        nameIndex++;
                    }
                    long minimumSdk = CompatHelper.getLongField("minSdk", root);
                    // Accepts 1 to 1000 inclusive, so the int cast when UpdateInfo is built cannot
                    // overflow.
                    if (minimumSdk < 1 || minimumSdk >= 1001) {
                        Errors.fail("Invalid minimum Android version.");
                        return null;
                    }
                    long apkSize = CompatHelper.getLongField("sizeBytes", root);
                    // Accepts sizes from 4 bytes to 512000000 bytes inclusive.
                    if (apkSize < 4 || apkSize >= 512000001L) {
                        Errors.fail("Invalid update file size.");
                        return null;
                    }
                    String digest = root.getString("sha256");
                    digest.getClass();
                    // Lowercasing with Locale.ROOT before matching means an uppercase digest is
                    // accepted and stored in lowercase.
                    String sha256Digest = digest.toLowerCase(Locale.ROOT);
                    sha256Digest.getClass();
                    Pattern sha256Pattern = Pattern.compile("[a-f0-9]{64}");
                    sha256Pattern.getClass();
                    if (!sha256Pattern.matcher(sha256Digest).matches()) {
                        Errors.fail("Invalid update SHA-256.");
                        return null;
                    }
                    // A malformed apkUrl throws MalformedURLException, which leaves unchanged
                    // through sneakyThrow.
                    URL apkUrl = new URL(root.getString("apkUrl"));
                    // The APK must be served over HTTPS from the same host and port as the update information.
                    if (!ByteUtils.areEqual(updateUrl.getProtocol(), "https") || !ByteUtils.areEqual(apkUrl.getProtocol(), "https")
                            || !TextUtilsBase.textEquals(apkUrl.getHost(), updateUrl.getHost())
                            || (apkUrl.getPort() == -1 ? apkUrl.getDefaultPort() : apkUrl.getPort())
                                    != (updateUrl.getPort() == -1 ? updateUrl.getDefaultPort() : updateUrl.getPort())
                            || apkUrl.getUserInfo() != null
                            || apkUrl.getQuery() != null || apkUrl.getRef() != null) {
                        Errors.fail("Invalid update download URL.");
                        return null;
                    }
                    String apkPath = apkUrl.getPath();
                    apkPath.getClass();
                    // Flags 2 and 64 are CASE_INSENSITIVE and UNICODE_CASE, so ".APK" also
                    // matches; matches() needs the whole path, for example "/releases/app-1.2.apk"
                    // passes and "/releases/.x.apk" fails.
                    Pattern apkPattern = Pattern.compile("/releases/[A-Za-z0-9][A-Za-z0-9._-]{0,159}\\.apk", 2 | 64);
                    apkPattern.getClass();
                    if (!apkPattern.matcher(apkPath).matches()) {
                        Errors.fail("Invalid update download URL.");
                        return null;
                    }
                    // Release notes are optional and default to an empty string; more than 4000
                    // characters are rejected.
                    String notes = root.optString("releaseNotes", "");
                    if (notes.length() > 4000) {
                        Errors.fail("Update notes are too long.");
                        return null;
                    }
                    return new UpdateInfo(packageName, versionCode, versionName, (int) minimumSdk, apkUrl, apkSize, sha256Digest, notes);
                case 2:
                    JSONArray arr = (JSONArray) target;
                    // The argument is an index into the target array; a nested object goes to
                    // joinKeys, and anything else is put in a one-element JSONArray whose brackets
                    // are stripped, giving its JSON literal, for example "hi" with its quotes or
                    // 5.
                    Object element = arr.get(((Integer) argument).intValue());
                    String text;
                    if (element instanceof JSONObject) {
                        Set entries = DeviceDatabase.knownInterfaces;
                        text = CharComparator.joinKeys((JSONObject) element);
                    } else {
                        Set entries = DeviceDatabase.knownInterfaces;
                        String wrapped = new JSONArray().put(element).toString();
                        text = wrapped.substring(1, wrapped.length() - 1);
                    }
                    return text;
                case 3:
                    org.json.JSONObject owner = (org.json.JSONObject) target;
                    String key = (String) argument;
                    // The key is written quoted and escaped, followed by a colon and the rendered
                    // value, for example "a":5.
                    Object elem = owner.get(key);
                    StringBuilder sb = new StringBuilder();
                    sb.append(JSONObject.quote(key));
                    sb.append(":");
                    String value;
                    if (elem instanceof JSONObject) {
                        Set entries = DeviceDatabase.knownInterfaces;
                        value = CharComparator.joinKeys((JSONObject) elem);
                    } else if (elem instanceof JSONArray) {
                        JSONArray nested = (JSONArray) elem;
                        // Each element of a nested array is rendered by a kind-2 instance over
                        // that array and joined with commas inside square brackets.
                        value = CollectionUtils.joinToString(ByteUtils.until(0, nested.length()), ",", "[", "]", new SwitchFunction(nested, (byte) 2), 24);
                    } else {
                        Set entries = DeviceDatabase.knownInterfaces;
                        String wrapped = new JSONArray().put(elem).toString();
                        value = wrapped.substring(1, wrapped.length() - 1);
                    }
                    sb.append(value);
                    return sb.toString();
                case 5:
                    UsbDevice device = (UsbDevice) target;
                    int interfaceIndex = ((Integer) argument).intValue();
                    int defaultFlags = MainActivity.DEFAULT_FLAGS;
                    UsbInterface iface = device.getInterface(interfaceIndex);
                    iface.getClass();
                    // Builds an "IF<id>/alt<setting>/class=<hex>/EPs=<count>" label for the
                    // interface at the given index.
                    return "IF" + iface.getId() + "/alt" + iface.getAlternateSetting() + "/class="
                            + HexFormat.toHex(iface.getInterfaceClass(), 2) + "/EPs=" + iface.getEndpointCount();
                case 7:
                    JpegPreviewDecoder decoder = (JpegPreviewDecoder) target;
                    byte[] jpegBytes = (byte[]) argument;
                    jpegBytes.getClass();
                    // The frame bytes are stored on the decoder before decoding is started.
                    decoder.displayFrame.put(jpegBytes);
                    decoder.startDecoding();
                    return MultiCallback.UNIT;
                case 9:
                    ((MainViewModel) target).detectionState.postValue(new ProbeUiState((String) argument, null, false, null, 124));
                    return MultiCallback.UNIT;
                default:
                    // Every kind without its own case, such as 4, 6 or 8, treats the target as a
                    // Supplier and returns its value.
                    return ((Supplier) target).get();
            }
        } catch (Throwable thrown) {
            // Rethrows whatever was thrown without wrapping it, so callers see the original
            // exception type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
