/*
 * Collects unrelated static helpers: null-safe equality and uninitialized-property failures, small
 * list and range builders, big- and little-endian integer packing for SCSI and Bulk-Only data,
 * reading, writing and deflating of the profile-installer format, saved-state restoration, emoji
 * font metadata lookup, Material colour and theme checks, and the stored application-locale read.
 * Instances carry two emoji load callbacks and a corner-size property that do nothing unless
 * overridden. No helper keeps state between calls.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Process;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

/**
 * R8 merged Kotlin intrinsics and collection statics, the SCSI byte helpers, the profile-installer
 * encoding, a few Material and appcompat statics, and the emoji load callback base into one class.
 */
public class ByteUtils {
    /** Profile versions and metadata versions of the profile installer, NUL-terminated ASCII. */
    public static final byte[] MARKER_015 = {'0', '1', '5', 0};
    public static final byte[] MARKER_010 = {'0', '1', '0', 0};
    public static final byte[] MARKER_009 = {'0', '0', '9', 0};
    public static final byte[] MARKER_005 = {'0', '0', '5', 0};
    public static final byte[] MARKER_001A = {'0', '0', '1', 0};
    public static final byte[] METADATA_001 = {'0', '0', '1', 0};
    public static final byte[] METADATA_002 = {'0', '0', '2', 0};
    /** The profile version wanted on API 31+ and on API 29-30. */
    public static final Object sdk31Value = MARKER_015;
    /**
     * Both are the same array objects as the markers above, typed Object; writing into one also
     * changes the marker.
     */
    public static final Object sdk29Value = MARKER_010;

    // Emoji metadata load callback: both do nothing unless a subclass overrides them.
    public void onSuccess(DashcamDiscovery metadataRepo) {
    }

    public void onFailure(Throwable throwable) {
    }

    // Corner-size property of a shape drawable; CornerSizeProperty overrides both.
    public float getCornerSize(ShapeState shapeState) {
        return 0.0f;
    }

    public void setCornerSize(ShapeState shapeState, float cornerSize) {
    }

    public static boolean areEqual(Object first, Object second) {
        // Null equals only null; otherwise first's equals decides, so the check is only as
        // symmetric as that method.
        return first == null ? second == null : first.equals(second);
    }

    public static void throwUninitialized(String propertyName) {
        RuntimeException exception = new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
        // Strips this class's own frames so the reported trace starts at the code that called
        // throwUninitialized.
        filterStackTrace(exception, ByteUtils.class.getName());
        throw exception;
    }

    /** Drops the leading stack frames up to and including the last one of className. */
    public static Throwable filterStackTrace(Throwable throwable, String className) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // When no frame matches, last stays -1 and copyOfRange from 0 keeps the whole trace.
        int last = -1;
        // Scans the whole trace for the last match, not only the leading frames: for frames A,
        // this class, B, this class, C only C is kept.
        for (int i = 0; i < stackTrace.length; i++) {
            if (className.equals(stackTrace[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, last + 1, stackTrace.length));
        return throwable;
    }

    /**
     * singletonList is immutable, so add or set on the result throws
     * UnsupportedOperationException; mutableListOf returns a list that can change.
     */
    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }

    public static ArrayList mutableListOf(Object element) {
        ArrayList list = new ArrayList();
        list.add(element);
        return list;
    }

    /** from until to: from..to-1, empty when to <= from. */
    public static IndexRange until(int from, int to) {
        // Only to equal to Integer.MIN_VALUE takes the first branch, where to - 1 would wrap round
        // to Integer.MAX_VALUE; the fixed 1, 0 replaces it. Example: until(2, 5) builds
        // IndexRange(2, 4, 1).
        return to <= Integer.MIN_VALUE ? new IndexRange(1, 0, 1) : new IndexRange(from, to - 1, 1);
    }

    public static long coerceIn(long value, long min, long max) {
        // An inverted range throws even when value lies between the bounds. Example: coerceIn(700,
        // 0, 512) returns 512, coerceIn(-3, 0, 512) returns 0.
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
        }
        return value < min ? min : value > max ? max : value;
    }

    /** Big-endian unsigned 32 bits, as SCSI READ CAPACITY data is laid out. */
    public static long readUInt32(int offset, byte[] bytes) {
        // Masking with 0xFFL keeps each byte unsigned, so the result is never negative. Example:
        // 00 00 10 00 gives 4096 and FF FF FF FF gives 4294967295, not -1. Needs offset + 3 inside
        // the array.
        return ((bytes[offset] & 0xFFL) << 24) | ((bytes[offset + 1] & 0xFFL) << 16)
                | ((bytes[offset + 2] & 0xFFL) << 8) | (bytes[offset + 3] & 0xFFL);
    }

    /** Little-endian, byteCount bytes, as the Bulk-Only CBW fields are laid out. */
    public static void writeUInt(byte[] destination, int offset, long value, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            // Unsigned shift, least significant byte first; bits above byteCount bytes are
            // dropped. Example: 0x12345678 with byteCount 4 writes 78 56 34 12.
            destination[offset + i] = (byte) (value >>> (i * 8));
        }
    }

    /** The log line of the GET_INTERFACE check made before a DoFun capture. */
    public static String formatControlTransfer(int result, int alternate, int interfaceNumber, Set accepted) {
        // A result below 1 is reported as no reply without looking at alternate. contains receives
        // a boxed Integer, so accepted must hold Integer values to match; for example alternate 2
        // against a set printing as [0, 1] gives "not in [0, 1]".
        String state = result < 1 ? "no reply" : accepted.contains(alternate) ? "accepted" : "not in " + accepted;
        return "GET_INTERFACE IF" + interfaceNumber + " result=" + result + " activeAlt=" + alternate + " (" + state + ")";
    }

    // Profile-installer encoding: little-endian unsigned fields, deflated blocks.
    public static byte[] readBytes(InputStream stream, int length) throws IOException {
        byte[] buffer = new byte[length];
        int offset = 0;
        while (offset < length) {
            // A read may return fewer bytes than asked, so the loop goes on until length bytes are
            // in; length 0 reads nothing, and an early end of stream is an IllegalStateException,
            // not an IOException.
            int count = stream.read(buffer, offset, length - offset);
            if (count < 0) {
                throw new IllegalStateException("Not enough bytes to read: " + length);
            }
            offset += count;
        }
        return buffer;
    }

    public static long readUnsigned(InputStream stream, int byteCount) throws IOException {
        byte[] bytes = readBytes(stream, byteCount);
        long value = 0;
        for (int i = 0; i < byteCount; i++) {
            // Each byte lands in its own eight bits, so += works like |. Example: 34 12 with
            // byteCount 2 gives 0x1234 = 4660; byteCount 8 with a top byte of 0x80 or more gives a
            // negative long.
            value += (bytes[i] & 0xFFL) << (i * 8);
        }
        return value;
    }

    public static byte[] readBlock(InputStream stream, int compressedSize, int uncompressedSize) throws IOException {
        Inflater inflater = new Inflater();
        try {
            // All compressed bytes are handed over at once, so needsInput afterwards means they
            // ended before the deflate stream did.
            inflater.setInput(readBytes(stream, compressedSize));
            byte[] result = new byte[uncompressedSize];
            int size = 0;
            // Stops when the output is full, the stream is finished, or the inflater needs a
            // dictionary or more input.
            while (size < uncompressedSize && !inflater.finished() && !inflater.needsDictionary() && !inflater.needsInput()) {
                size += inflater.inflate(result, size, uncompressedSize - size);
            }
            // Data that would inflate past uncompressedSize fills the buffer without finishing and
            // is rejected here, as is truncated input.
            if (!inflater.finished()) {
                throw new IllegalStateException("Inflater did not finish");
            }
            if (size != uncompressedSize) {
                throw new IllegalStateException("Didn't read enough bytes during decompression. expected=" + uncompressedSize + " actual=" + size);
            }
            return result;
        } catch (DataFormatException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            // end frees the inflater's native memory on every path, including the throws above.
            inflater.end();
        }
    }

    /** Writes a 16-bit little-endian value (the profile format's short field). */
    public static void writeVarint(OutputStream stream, int value) throws IOException {
        // Example: 300 writes 2C 01; bits above 16 are dropped.
        writeUnsigned(stream, value, 2);
    }

    public static void writeUnsigned(OutputStream stream, long value, int byteCount) throws IOException {
        byte[] bytes = new byte[byteCount];
        for (int i = 0; i < byteCount; i++) {
            bytes[i] = (byte) (value >>> (i * 8));
        }
        stream.write(bytes);
    }

    public static byte[] deflate(byte[] data) throws IOException {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Closing the stream finishes compression and writes the remaining output before
        // toByteArray reads it; close does not end a deflater passed in, hence the finally.
        try (DeflaterOutputStream stream = new DeflaterOutputStream(output, deflater)) {
            stream.write(data);
        } finally {
            deflater.end();
        }
        return output.toByteArray();
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission must be non-null");
        }
        // Checks against this process's own pid and uid; the result is PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * SavedStateHandle.createHandle: the defaults' keys first, then the restored "keys" and
     * "values" lists pairwise.
     */
    public static StateHandle createHandle(Bundle restored, Bundle defaults) {
        // Insertion-ordered: a restored key that also has a default replaces its value but keeps
        // the default's position.
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        if (defaults != null) {
            for (String key : defaults.keySet()) {
                values.put(key, defaults.get(key));
            }
        }
        if (restored != null) {
            ArrayList keys = restored.getParcelableArrayList("keys");
            ArrayList saved = restored.getParcelableArrayList("values");
            if (keys == null || saved == null || keys.size() != saved.size()) {
                throw new IllegalStateException("Invalid bundle passed as restored state");
            }
            for (int i = 0; i < keys.size(); i++) {
                values.put((String) keys.get(i), saved.get(i));
            }
        }
        return new StateHandle(values);
    }

    /**
     * emoji2 MetadataListReader.read: finds the emoji data of the font's "meta" table and returns
     * its flatbuffer root.
     */
    public static MetadataList createMetadataRepo(MappedByteBuffer font) throws IOException {
        // duplicate gives an independent position and byte order, so the caller's buffer is left
        // where it was.
        ByteBuffer buffer = font.duplicate();
        buffer.order(ByteOrder.BIG_ENDIAN);
        // Skips four header bytes before the table count, then six more before the 16-byte table
        // records, of which tag and offset are used; more than 100 tables is treated as
        // unreadable.
        buffer.position(buffer.position() + 4);
        int tableCount = buffer.getShort() & 0xFFFF;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        buffer.position(buffer.position() + 6);
        long metaOffset = -1;
        for (int i = 0; i < tableCount; i++) {
            int tag = buffer.getInt();
            buffer.getInt();
            long offset = buffer.getInt() & 0xFFFFFFFFL;
            buffer.getInt();
            if (tag == 0x6D657461) {
                metaOffset = offset;
                break;
            }
        }
        // A font without the table, or a table without a matching map, reaches the IOException
        // below.
        if (metaOffset != -1) {
            // The map count follows 12 bytes into the table; each map record is three ints, of
            // which tag and offset are used, the offset counted from the table start.
            buffer.position((int) metaOffset + 12);
            long mapCount = buffer.getInt() & 0xFFFFFFFFL;
            for (long i = 0; i < mapCount; i++) {
                int tag = buffer.getInt();
                long dataOffset = buffer.getInt() & 0xFFFFFFFFL;
                buffer.getInt();
                if (tag == 0x456D6A69 || tag == 0x656D6A69) {
                    buffer.position((int) (metaOffset + dataOffset));
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    // The map data is little-endian; the root lies at the data start plus the int
                    // stored there.
                    return new MetadataList(buffer, buffer.getInt(buffer.position()) + buffer.position());
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }

    /** MaterialColors.layer: overlay, its alpha scaled by alpha, composited over background. */
    public static int blendColors(int background, int overlay, float alpha) {
        // Alpha is made unsigned with >>>, then scaled and rounded. Example: overlay 0xFF000000 at
        // 0.5 over opaque white gives overlay alpha 128, result alpha 255 and each channel (255 *
        // 255 * 127) / 65025 = 127, so 0xFF7F7F7F.
        int overlayAlpha = Math.round((overlay >>> 24) * alpha);
        int backgroundAlpha = background >>> 24;
        int resultAlpha = 0xFF - (((0xFF - backgroundAlpha) * (0xFF - overlayAlpha)) / 0xFF);
        int color = resultAlpha << 24;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int top = (overlay >> shift) & 0xFF;
            int bottom = (background >> shift) & 0xFF;
            // A fully transparent result gets zero channels, which also avoids dividing by zero.
            int component = resultAlpha == 0 ? 0
                    : ((0xFF * top * overlayAlpha) + (bottom * backgroundAlpha * (0xFF - overlayAlpha))) / (resultAlpha * 0xFF);
            color |= component << shift;
        }
        return color;
    }

    /** MaterialColors.getColor: the colour that the theme attribute names. */
    public static int resolveColor(View view, int attr) {
        Context context = view.getContext();
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            throw new IllegalArgumentException(view.getClass().getCanonicalName() + " requires a value for the "
                    + context.getResources().getResourceName(attr) + " attribute to be set in your app theme. "
                    + "You can either set the attribute in your theme or update your theme to inherit from "
                    + "Theme.MaterialComponents (or a descendant).");
        }
        // A resource id means the attribute points at a colour resource, which getColor resolves;
        // otherwise data holds the colour value itself.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    /** ThemeEnforcement.checkCompatibleTheme: a view that enforces a MaterialComponents theme needs one. */
    public static void checkTheme(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        // Attributes are looked up by name in the app's own package, so when enforceMaterialTheme
        // is not defined there no check runs.
        if (styledFlag(context, set, "enforceMaterialTheme", defStyleAttr, defStyleRes)
                && !themeHas(context, "colorPrimaryVariant")) {
            throw new IllegalArgumentException("The style on this component requires your app theme to be "
                    + "Theme.MaterialComponents (or a descendant).");
        }
    }

    /** ThemeEnforcement.checkTextAppearance: a view that enforces a text appearance needs a valid one. */
    public static void checkAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes, int[] textAppearanceIndices) {
        if (!styledFlag(context, set, "enforceTextAppearance", defStyleAttr, defStyleRes)) {
            return;
        }
        boolean valid = true;
        // With no indices only android:textAppearance is checked; otherwise every listed index
        // into attrs must name a resource.
        TypedArray array = textAppearanceIndices.length == 0
                ? context.obtainStyledAttributes(set, new int[]{android.R.attr.textAppearance}, defStyleAttr, defStyleRes)
                : context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes);
        if (textAppearanceIndices.length == 0) {
            valid = array.getResourceId(0, -1) != -1;
        } else {
            for (int index : textAppearanceIndices) {
                valid &= array.getResourceId(index, -1) != -1;
            }
        }
        array.recycle();
        if (!valid) {
            throw new IllegalArgumentException("This component requires that you specify a valid TextAppearance "
                    + "attribute. Update your app theme to inherit from Theme.MaterialComponents (or a descendant).");
        }
    }

    private static boolean styledFlag(Context context, AttributeSet set, String name, int defStyleAttr, int defStyleRes) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0) {
            return false;
        }
        TypedArray array = context.obtainStyledAttributes(set, new int[]{id}, defStyleAttr, defStyleRes);
        boolean flag = array.getBoolean(0, false);
        array.recycle();
        return flag;
    }

    private static boolean themeHas(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return id != 0 && context.getTheme().resolveAttribute(id, new TypedValue(), true);
    }

    /** appcompat AppLocalesStorageHelper.readLocales: the stored application locales, "" if none. */
    public static String getLanguageTags(Context context) {
        try (FileInputStream stream = context.openFileInput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            // Returns at the first locales tag; a missing file, a parse error or a document
            // without that tag all give "".
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "locales".equals(parser.getName())) {
                    String tags = parser.getAttributeValue(null, "application_locales");
                    return tags == null ? "" : tags;
                }
            }
        } catch (Exception e) {
            // A missing or unreadable record means no stored locales.
        }
        return "";
    }
}
