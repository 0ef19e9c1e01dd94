package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Build;
import android.util.AttributeSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * R8 merged several unrelated classes here; the constructor decides the role. Kind 3 is the
 * Bulk-Only Transport pipe of a DoFun capture, the (Context, CancelCheck, SwitchFunction) form is the
 * head-unit collector, and the rest are library pieces kept as plain members: emoji2's processor,
 * the constraint solver's variable cache and appcompat's TintTypedArray.
 */
public final class UsbConnection {
    /** Properties read back by HeadUnitSource (the first two) and shown for context. */
    private static final String[] HOST_PROPERTIES = {"ro.systemtw.version", "ro.tw.version",
            "ro.build.display.id", "ro.build.version.release", "ro.product.board", "ro.hardware"};
    /**
     * Each bulk transfer waits at most this long before returning a negative result.
     */
    private static final int BULK_TIMEOUT_MS = 2000;
    /**
     * Output bytes kept per command. One more byte is read only to detect truncation.
     */
    private static final int COMMAND_OUTPUT_LIMIT = 4096;

    /**
     * 0 collector, 1 emoji processor, 2 TintTypedArray, caller-given for the transport. Fields of
     * the other roles stay null.
     */
    public final byte kind;
    // BOT transport
    public final UsbDeviceCapture capture;
    public final UsbEndpoint outEndpoint;
    public final UsbEndpoint inEndpoint;
    // Head-unit collector
    public final Context context;
    public final CancelCheck cancelCheck;
    public final SwitchFunction progress;
    // emoji2 EmojiProcessor
    public final DashcamDiscovery metadataRepo;
    public final Object spanFactory;
    public final Object glyphChecker;
    public final Set emojiExceptions;
    // ConstraintLayout solver Cache: LinearVariable[] indexed by id
    public Object variables;
    // appcompat TintTypedArray
    public final TypedArray typedArray;

    public UsbConnection(UsbDeviceCapture capture, UsbEndpoint outEndpoint, UsbEndpoint inEndpoint, byte kind) {
        this(kind, capture, outEndpoint, inEndpoint, null, null, null, null, null, null, null, null);
    }

    public UsbConnection(Context context, CancelCheck cancelCheck, SwitchFunction progress) {
        this((byte) 0, null, null, null, context, cancelCheck, progress, null, null, null, null, null);
    }

    public UsbConnection(DashcamDiscovery metadataRepo, Object spanFactory, Object glyphChecker, Set emojiExceptions) {
        this((byte) 1, null, null, null, null, null, null, metadataRepo, spanFactory, glyphChecker, emojiExceptions, null);
    }

    private UsbConnection(Context context, TypedArray typedArray) {
        this((byte) 2, null, null, null, context, null, null, null, null, null, null, typedArray);
    }

    private UsbConnection(byte kind, UsbDeviceCapture capture, UsbEndpoint outEndpoint, UsbEndpoint inEndpoint,
            Context context, CancelCheck cancelCheck, SwitchFunction progress, DashcamDiscovery metadataRepo,
            Object spanFactory, Object glyphChecker, Set emojiExceptions, TypedArray typedArray) {
        this.kind = kind;
        this.capture = capture;
        this.outEndpoint = outEndpoint;
        this.inEndpoint = inEndpoint;
        this.context = context;
        this.cancelCheck = cancelCheck;
        this.progress = progress;
        this.metadataRepo = metadataRepo;
        this.spanFactory = spanFactory;
        this.glyphChecker = glyphChecker;
        this.emojiExceptions = emojiExceptions;
        this.typedArray = typedArray;
    }

    /** Sends length bytes of buffer from offset on the OUT endpoint; returns the count sent or a negative error. */
    public int write(byte[] buffer, int offset, int length) {
        // Only valid on a transport instance. capture.connection must be a UsbDeviceConnection;
        // other roles have no capture.
        return ((UsbDeviceConnection) capture.connection).bulkTransfer(outEndpoint, buffer, offset, length, BULK_TIMEOUT_MS);
    }

    /** Receives up to length bytes into buffer at offset from the IN endpoint; returns the count or a negative error. */
    public int read(byte[] buffer, int offset, int length) {
        return ((UsbDeviceConnection) capture.connection).bulkTransfer(inEndpoint, buffer, offset, length, BULK_TIMEOUT_MS);
    }

    /**
     * Collects what the head unit exposes about its USB host side into dir/head-unit-usb.json. Each
     * step that fails records its error in place of its value, so the file is always written; only
     * cancellation stops the collection.
     */
    public void collect(File dir) throws InterruptedException, IOException, JSONException {
        // The result is ignored. A directory that cannot be made shows up as a write failure
        // below.
        dir.mkdirs();
        JSONObject result = new JSONObject()
                .put("collectedAtMs", System.currentTimeMillis())
                .put("fingerprint", Build.FINGERPRINT)
                .put("manufacturer", Build.MANUFACTURER)
                .put("model", Build.MODEL)
                .put("sdkInt", Build.VERSION.SDK_INT);
        progress.apply("Reading head unit system properties\u2026");
        JSONObject properties = new JSONObject();
        for (String name : HOST_PROPERTIES) {
            checkCancelled();
            // A getprop that cannot start or times out is recorded in its entry and does not end
            // the loop.
            properties.put(name, commandJson(runCommand("/system/bin/getprop", name)));
        }
        result.put("properties", properties);
        progress.apply("Reading the DoFun recorder package\u2026");
        putField(result, "recorderPackage", new DeviceInfoTask(this, (byte) 0));
        progress.apply("Reading attached USB devices\u2026");
        putField(result, "usbDevices", new DeviceInfoTask(this, (byte) 1));
        progress.apply("Reading USB driver paths\u2026");
        putField(result, "paths", new DeviceInfoTask(this, (byte) 2));
        // Last check before writing, so a cancelled run leaves the earlier file untouched.
        checkCancelled();
        File target = new File(dir, "head-unit-usb.json");
        File temp = new File(dir, "head-unit-usb.json.tmp");
        // Written to .tmp and renamed, so head-unit-usb.json is never seen half-written. A failed
        // rename leaves the .tmp behind.
        FileUtils.writeText(temp, result.toString(2));
        if (!temp.renameTo(target)) {
            throw new IOException("Unable to write " + target);
        }
    }

    /** Throws InterruptedException once the user has cancelled the collection. */
    public void checkCancelled() throws InterruptedException {
        // get() must yield a Boolean; null would throw NullPointerException on unboxing.
        if ((Boolean) cancelCheck.get()) {
            throw new InterruptedException("Head unit collection cancelled.");
        }
    }

    /**
     * Runs step and stores its value under key; a failing step stores {"error": ...} instead.
     * Cancellation is not a failure and passes through.
     */
    public void putField(JSONObject object, String key, Supplier step) throws InterruptedException, JSONException {
        checkCancelled();
        Object value;
        try {
            value = step.get();
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                throw (InterruptedException) e;
            }
            value = new JSONObject().put("error", describe(e));
        }
        // JSONObject.put with null would remove the key, so a null result is stored as
        // JSONObject.NULL to keep the field present.
        object.put(key, value == null ? JSONObject.NULL : value);
    }

    /** The first limit bytes of file as UTF-8 text, without trailing whitespace. */
    public String readHead(File file, int limit) throws IOException {
        byte[] head = readPrefix(file, limit);
        // Drops the extra byte from readPrefix. For limit 100 and a 150-byte file, 101 bytes come
        // back and 100 are decoded. A multi-byte character cut at the limit decodes as a
        // replacement character.
        int length = Math.min(head.length, limit);
        return TextSearch.trim(new String(head, 0, length, StandardCharsets.UTF_8)).toString();
    }

    /** Up to limit + 1 bytes of file, so that a caller can tell whether the file is longer than limit. */
    public byte[] readPrefix(File file, int limit) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readBounded(in, limit + 1);
        }
    }

    /** One shell command with a time and output limit, as a DiagnosticCommandResult. */
    public DiagnosticCommandResult runCommand(String... command) throws InterruptedException {
        Process process;
        try {
            // stderr is merged into stdout, so one bounded read captures both.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            return new DiagnosticCommandResult("", null, false, false, describe(e));
        }
        try {
            // Waits up to two seconds. A command still running after that is killed and reported
            // as timed out.
            boolean finished = process.waitFor(2, TimeUnit.SECONDS);
            if (!finished) {
                // The pipe reaches its end once the process is gone, so the read below cannot hang.
                process.destroyForcibly();
            }
            byte[] output = readBounded(process.getInputStream(), COMMAND_OUTPUT_LIMIT + 1);
            boolean truncated = output.length > COMMAND_OUTPUT_LIMIT;
            String text = new String(output, 0, Math.min(output.length, COMMAND_OUTPUT_LIMIT), StandardCharsets.UTF_8);
            // exitValue is valid only for a finished process, so a timeout gives a null exit code.
            return new DiagnosticCommandResult(TextSearch.trim(text).toString(), finished ? process.exitValue() : null,
                    !finished, truncated, null);
        } catch (IOException e) {
            return new DiagnosticCommandResult("", null, false, false, describe(e));
        } finally {
            // Also ends the process when waitFor is interrupted. The InterruptedException still
            // reaches the caller.
            process.destroy();
        }
    }

    private static JSONObject commandJson(DiagnosticCommandResult result) throws JSONException {
        return new JSONObject().put("output", result.output)
                .put("exitCode", result.exitCode == null ? JSONObject.NULL : result.exitCode)
                .put("timedOut", result.timedOut)
                .put("truncated", result.truncated)
                .put("error", result.error == null ? JSONObject.NULL : result.error);
    }

    private static String describe(Exception e) {
        String message = e.getMessage();
        // For example "IOException: Permission denied", or just "NullPointerException" when there
        // is no message.
        return message == null ? e.getClass().getSimpleName() : e.getClass().getSimpleName() + ": " + message;
    }

    private static byte[] readBounded(InputStream in, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Never asks for more than the remaining room, so the result holds at most limit bytes. It
        // stops early at end of stream, and a limit of 0 reads nothing.
        while (out.size() < limit && (n = in.read(buffer, 0, Math.min(buffer.length, limit - out.size()))) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** TintTypedArray.obtainStyledAttributes. */
    public static UsbConnection obtainStyled(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        // defStyleRes 0: only defStyleAttr supplies defaults.
        return new UsbConnection(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /** A colour state list resource is loaded through the context, so that its theme attributes resolve. */
    public ColorStateList getColorStateList(int index) {
        if (typedArray.hasValue(index)) {
            // An inline colour has no resource id (0) and falls through to the TypedArray.
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList list = context.getColorStateList(resourceId);
                if (list != null) {
                    return list;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    public void recycle() {
        // The TypedArray returns to the system pool; the instance must not be read afterwards.
        typedArray.recycle();
    }
}
