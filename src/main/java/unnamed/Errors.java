/*
 * Serves two roles: static helpers that always throw an exception built from their arguments, and
 * an instance whose kind byte chooses what apply does with its argument. apply turns a byte into
 * two hex digits, opens a connection only for https URLs, labels a database entry, reads night
 * mode from resources, describes a stream mode or sums up a USB port's roles. onApplyInsets
 * ignores kind and pads a view by the window insets. Any failure inside apply, checked exceptions
 * included, goes out unchanged through sneakyThrow.
 */
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.ixvenix.usbvideoprobe.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class Errors implements Transform, InsetsListener {
    /**
     * Fixed at construction and read only by apply; a kind with no case of its own (5, 6, 7, 9 and
     * so on) falls to the default branch, which expects a UsbPortStatus.
     */
    public final byte kind;

    public Errors(byte kind) {
        this.kind = kind;
    }

    /**
     * None of these helpers ever returns normally, so a caller's return statement after the call
     * is never reached.
     */
    public static void throwClassCast() {
        throw new ClassCastException();
    }

    /**
     * The message is turned into text with toString, so a null message throws NullPointerException
     * before the IllegalArgumentException exists.
     */
    public static void throwIllegalArg(Object message) {
        throw new IllegalArgumentException(message.toString());
    }

    /**
     * The prefix comes first and the message is appended to it, for example prefix "bad: " with
     * message 3 gives "bad: 3", and a null message appends "null".
     */
    public static void throwWithMessage(Object message, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(message).toString());
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * No separator goes between the count and the value, so prefix "x", count 2 and value "y" give
     * "x2y".
     */
    public static void failWithValues(String prefix, int count, Object value) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(count).append(value).toString());
    }

    public static void failWithLong(String prefix, long value) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    /**
     * The original throwable is kept as the cause of the new RuntimeException.
     */
    public static void wrapFailure(String prefix, Object value, Throwable cause) {
        throw new RuntimeException(new StringBuilder(prefix).append(value).toString(), cause);
    }

    public static void failState(String message) {
        throw new IllegalStateException(message);
    }

    @Override
    public final Object apply(Object argument) {
        // The try block lets checked exceptions such as an IOException from openConnection leave
        // through sneakyThrow unchanged, and a ClassCastException is thrown when the argument's
        // type does not match the kind.
        try {
            switch (this.kind) {
                case 0:
                    // Masking with 255 maps the signed byte to 0..255, so byte -1 formats as "ff"
                    // and not as the sign-extended "ffffffff".
                    Object[] fields = {Integer.valueOf(((Byte) argument).byteValue() & 255)};
                    StringBuilder sb = new StringBuilder();
                    sb.append("%02x");
                    // Kinds 0 and 3 format with the default locale while kinds 2 and 15 pass
                    // Locale.ROOT; each turns byte 10 into "0a".
                    return String.format(sb.toString(), Arrays.copyOf(fields, 1));
                case 1:
                    URL url = (URL) argument;
                    // getClass serves as a null check, throwing NullPointerException for a null
                    // URL before it is used.
                    url.getClass();
                    if (ByteUtils.areEqual(url.getProtocol(), "https")) {
                        URLConnection connection = url.openConnection();
                        connection.getClass();
                        // An https URL yields an HTTPS connection, which is a subclass of
                        // HttpURLConnection, so this cast holds whenever the protocol check
                        // passed.
                        return (HttpURLConnection) connection;
                    }
                    // Any protocol other than https, plain http included, ends here with an
                    // exception.
                    Errors.fail("Updates require HTTPS.");
                    return null;
                case 2:
                    Object[] element = new Object[1];
                    int d = (Byte) argument & 255;
                    Locale locale = Locale.ROOT;
                    element[0] = Integer.valueOf(d);
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append("%02x");
                    return String.format(locale, sb1.toString(), Arrays.copyOf(element, 1));
                case 3:
                    Object[] args = {Integer.valueOf(((Byte) argument).byteValue() & 255)};
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("%02x");
                    return String.format(sb3.toString(), Arrays.copyOf(args, 1));
                case 4:
                    DatabaseEntry entry = (DatabaseEntry) argument;
                    entry.getClass();
                    String name = entry.name;
                    String detail = entry.id;
                    // Builds "name (id)", for example name "Cam" and id "X1" give "Cam (X1)"; null
                    // fields appear as "null".
                    StringBuilder entryLabel = new StringBuilder();
                    entryLabel.append(name);
                    entryLabel.append(" (");
                    entryLabel.append(detail);
                    entryLabel.append(")");
                    return entryLabel.toString();
                case 8:
                    ((List) argument).getClass();
                    // The list is only checked for null and is otherwise unused.
                    return MultiCallback.UNIT;
                case 15:
                    int p = (Byte) argument & 255;
                    Locale locale1 = Locale.ROOT;
                    Object[] args1 = new Object[1];
                    args1[0] = Integer.valueOf(p);
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("%02x");
                    return String.format(locale1, sb5.toString(), Arrays.copyOf(args1, 1));
                case 18:
                    Resources resources = (Resources) argument;
                    resources.getClass();
                    // Only the night bits of uiMode are compared, so a mode that is unset or set
                    // to "no" both give false.
                    return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                case 19:
                    UvcMode streamMode = (UvcMode) argument;
                    streamMode.getClass();
                    return streamMode.describe();
                default:
                    UsbPortStatus usbState = (UsbPortStatus) argument;
                    usbState.getClass();
                    String pow = usbState.powerRole;
                    String powerLabel;
                    if (pow != null) {
                        // Each hash case checks equals again, so a different string whose hash
                        // happens to match still gets the unknown label.
                        switch (pow.hashCode()) {
                            case -896505829:
                                if (pow.equals("source")) {
                                    powerLabel = "Power source (voltage/current not measured)";
                                } else {
                                    powerLabel = "Unknown power role";
                                }
                                break;
                            case -440560135:
                                if (pow.equals("no-power")) {
                                    powerLabel = "No power role";
                                } else {
                                    powerLabel = "Unknown power role";
                                }
                                break;
                            case 3530387:
                                if (pow.equals("sink")) {
                                    powerLabel = "Power sink";
                                } else {
                                    powerLabel = "Unknown power role";
                                }
                                break;
                            default:
                                powerLabel = "Unknown power role";
                                break;
                        }
                    } else {
                        // A null role gets the same unknown label as an unrecognised one.
                        powerLabel = "Unknown power role";
                    }
                    String dr = usbState.dataRole;
                    String dataLabel;
                    if (dr != null) {
                        switch (dr.hashCode()) {
                            case -1335157162:
                                if (dr.equals("device")) {
                                    dataLabel = "Device";
                                } else {
                                    dataLabel = "Unknown data role";
                                }
                                break;
                            case 3208616:
                                if (dr.equals("host")) {
                                    dataLabel = "Host";
                                } else {
                                    dataLabel = "Unknown data role";
                                }
                                break;
                            case 2063627318:
                                if (dr.equals("no-data")) {
                                    dataLabel = "No data role";
                                } else {
                                    dataLabel = "Unknown data role";
                                }
                                break;
                            default:
                                dataLabel = "Unknown data role";
                                break;
                        }
                    } else {
                        dataLabel = "Unknown data role";
                    }
                    String connected = usbState.connected;
                    // A null connected value shows as "Unknown", so the summary never contains
                    // "null".
                    if (connected == null) {
                        connected = "Unknown";
                    }
                    // For power role "sink", data role "host" and connected "true" the result is
                    // "USB port: Power sink / Host / connected=true".
                    StringBuilder portSummary = new StringBuilder();
                    portSummary.append("USB port: ");
                    portSummary.append(powerLabel);
                    portSummary.append(" / ");
                    portSummary.append(dataLabel);
                    portSummary.append(" / connected=");
                    portSummary.append(connected);
                    return portSummary.toString();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
        int defaultFlags = MainActivity.DEFAULT_FLAGS;
        view.getClass();
        InsetsCompat bars = insets.impl.getInsets(519);
        bars.getClass();
        // Whatever padding the view had before is replaced with the inset sizes on all four sides.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // The same insets object is handed back, not a consumed copy.
        return insets;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
