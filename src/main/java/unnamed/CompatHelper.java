/*
 * Static helpers that share no fields, in three groups: baseline profile reading and writing, a
 * USB card-reader preview protocol, and small Android compatibility and collection routines.
 * Profile reading goes from a file stream through a length-prefixed compressed block into
 * ProfileEntry objects, which the metadata readers then enrich; writeProfile turns those entries
 * back into one of several format versions through buildProfileBytes and the per-entry writers.
 * The preview path checks a device descriptor and a JSON configuration, parses a 512-byte frame
 * header, reads the payload in sector chunks and extracts the JPEG it carries, while verifyDecode
 * test-decodes sample JPEG or H.264/H.265 data. Most validation failures go through Errors helpers
 * and are followed by a null or default return.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.lifecycle.LegacySavedStateHandleController$tryToAddRecreator$1;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.SavedStateHandleController;

import com.ixvenix.usbvideoprobe.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its static helpers, the class declares three abstract instance hooks that subclasses
 * implement; none of the static methods here call them.
 */
public abstract class CompatHelper {

    /**
     * Attribute id arrays for the root vector element, groups, paths, clip paths, drawable items
     * and animation targets. When such an array is passed to obtainAttributes or
     * obtainStyledAttributes, each value's index in the returned TypedArray is its position in the
     * array, so reordering entries shifts every index a reader uses.
     */
    public static final int[] VECTOR_DRAWABLE_ATTRS = new int[]{android.R.attr.name, android.R.attr.tint, android.R.attr.height, android.R.attr.width, android.R.attr.alpha, android.R.attr.autoMirrored, android.R.attr.tintMode, android.R.attr.viewportWidth, android.R.attr.viewportHeight};

    public static final int[] GROUP_ATTRS = new int[]{android.R.attr.name, android.R.attr.pivotX, android.R.attr.pivotY, android.R.attr.scaleX, android.R.attr.scaleY, android.R.attr.rotation, android.R.attr.translateX, android.R.attr.translateY};

    public static final int[] PATH_ATTRS = new int[]{android.R.attr.name, android.R.attr.fillColor, android.R.attr.pathData, android.R.attr.strokeColor, android.R.attr.strokeWidth, android.R.attr.trimPathStart, android.R.attr.trimPathEnd, android.R.attr.trimPathOffset, android.R.attr.strokeLineCap, android.R.attr.strokeLineJoin, android.R.attr.strokeMiterLimit, android.R.attr.strokeAlpha, android.R.attr.fillAlpha, android.R.attr.fillType};

    public static final int[] CLIP_PATH_ATTRS = new int[]{android.R.attr.name, android.R.attr.pathData, android.R.attr.fillType};

    public static final int[] ITEM_DRAWABLE_ATTRS = new int[]{android.R.attr.drawable};

    public static final int[] ANIMATION_ITEM_ATTRS = new int[]{android.R.attr.name, android.R.attr.animation};

    /**
     * Shared zero-length result of toObjectArray for empty collections; a zero-length array has no
     * slots to modify, so handing out one instance is harmless.
     */
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    public static final String[] INTERPOLATOR_NAMES = new String[]{"standard", "accelerate", "decelerate", "linear"};
    public static final FieldType NULL_TYPE = new FieldType("NULL", (byte) 1);

    /**
     * Four-byte signatures for the profile file and the profile metadata file formats handled
     * below.
     */
    public static final byte[] PROFILE_MAGIC = new byte[]{112, 114, 111, 0};
    public static final byte[] METADATA_MAGIC = new byte[]{112, 114, 109, 0};

    public static final Object LOCK = new Object();

    /**
     * Reads a frame payload whose byte count comes from a parsed header, returning a buffer
     * rounded to whole 512-byte sectors. The buffer size uses the same formula that
     * parsePreviewFrame demands of its frame argument, so the result of this method can be passed
     * straight to it.
     */
    public static byte[] readPayload(ScsiCommandRunner runner, FrameHeader header) {
        int payloadBytes = header.payloadBytes;
        // Payload sizes from 1 to 593920 bytes are accepted, the same upper bound that
        // parseDoFunHeader enforces and that checkDoFunConfig expects as maxPayloadBytes (0x91000
        // is 593920).
        if (1 <= payloadBytes && payloadBytes < 593921) {
            // Always one sector more than the whole sectors of the payload: 1000 bytes gives (1 +
            // 1) * 512 = 1024, and an exact 1024 still gives (2 + 1) * 512 = 1536.
            int totalBytes = ((payloadBytes / 512) + 1) * 512;
            byte[] payload = new byte[totalBytes];
            int offset = 0;
            while (offset < totalBytes) {
                // Each read covers at most 65536 bytes, or 128 sectors. For the largest payload,
                // 594432 bytes are read as nine chunks of 128 sectors and then one chunk of 9
                // sectors.
                int sectors = Math.min(65536, totalBytes - offset) / 512;
                // payload sectors start at LBA 705
                long firstLba = (long) 705;
                // The sector address advances with the byte offset, so the second 128-sector chunk
                // starts at 705 + 128 = 833.
                byte[] chunk = runner.readSectors(sectors, firstLba + ((long) (offset / 512)));
                // A short read is reported as a failure rather than leaving part of the buffer
                // unfilled.
                if (chunk.length != sectors * 512) {
                    Errors.fail("Incomplete DoFun payload chunk.");
                    return null;
                }
                ArrayUtils.copyInto(chunk, payload, offset, 12);
                offset += chunk.length;
            }
            return payload;
        }
        Errors.fail("Failed requirement.");
        return null;

    }

    /**
     * Decodes a list of ascending indices stored as unsigned 16-bit deltas from the previous
     * value, starting from zero: deltas 3, 2, 5 become 3, 5, 10. A count of zero reads nothing and
     * returns an empty array.
     */
    public static int[] readDeltaIndices(ByteArrayInputStream stream, int count) throws IOException {
        int[] indices = new int[count];
        int current = 0;
        for (int i = 0; i < count; i++) {
            // The running total is an int, so indices may go past 65535 even though each step is
            // at most 65535.
            current += (int) ByteUtils.readUnsigned(stream, 2);
            indices[i] = current;
        }
        return indices;
    }

    /**
     * Reads the metadata that follows a profile and merges it into the entries already read from
     * the profile itself. The caller passes the metadata version and the profile version; the
     * result is either the updated entries, an empty array for an empty block, or null after a
     * reported failure.
     */
    public static ProfileEntry[] readProfileMetadata(FileInputStream fileInputStream, byte[] metadataVersion, byte[] profileVersion, ProfileEntry[] entries) throws IOException {
        // Version 001 stores a one-byte dex count; version 002 (the final branch) stores a
        // two-byte count and matches dex files by name instead of by position.
        if (Arrays.equals(metadataVersion, ByteUtils.METADATA_001)) {
            if (Arrays.equals(ByteUtils.MARKER_015, profileVersion)) {
                Errors.failState("Requires new Baseline Profile Metadata. Please rebuild the APK with Android Gradle Plugin 7.2 Canary 7 or higher");
                return null;
            } else if (Arrays.equals(metadataVersion, ByteUtils.METADATA_001)) {
                // Header layout: dex count, then the uncompressed block size, then the compressed
                // size. The compressed size is read inside the readBlock argument list, which Java
                // evaluates left to right, so it comes after the uncompressed size in the file.
                int dexCount = (int) ByteUtils.readUnsigned(fileInputStream, 1);
                long uncompressedSize = ByteUtils.readUnsigned(fileInputStream, 4);
                byte[] block = ByteUtils.readBlock(fileInputStream, (int) ByteUtils.readUnsigned(fileInputStream, 4), (int) uncompressedSize);
                // One extra read checks that the compressed block was the last content of the
                // file.
                if (fileInputStream.read() > 0) {
                    Errors.failState("Content found after the end of file");
                    return null;
                }
                ByteArrayInputStream blockStream = new ByteArrayInputStream(block);
                // Closes the block stream on both paths and attaches any close failure as
                // suppressed to the original error, as try-with-resources would.
                try {
                    ProfileEntry[] result = readDexMetadata(blockStream, dexCount, entries);
                    blockStream.close();
                    return result;
                } catch (Throwable th) {
                    try {
                        blockStream.close();
                    } catch (Throwable closeFailure) {
                        th.addSuppressed(closeFailure);
                    }
                    throw th;
                }

            } else {
                Errors.failState("Unsupported meta version");
                return null;
            }
        } else if (!Arrays.equals(metadataVersion, ByteUtils.METADATA_002)) {
            Errors.failState("Unsupported meta version");
            return null;
        } else {
            int dexCount = (int) ByteUtils.readUnsigned(fileInputStream, 2);
            long uncompressedSize = ByteUtils.readUnsigned(fileInputStream, 4);
            byte[] block = ByteUtils.readBlock(fileInputStream, (int) ByteUtils.readUnsigned(fileInputStream, 4), (int) uncompressedSize);
            if (fileInputStream.read() > 0) {
                Errors.failState("Content found after the end of file");
                return null;
            }
            ByteArrayInputStream blockStream = new ByteArrayInputStream(block);
            try {
                ProfileEntry[] result = readMetadataV2(blockStream, profileVersion, dexCount, entries);
                blockStream.close();
                return result;
            } catch (Throwable th) {
                try {
                    blockStream.close();
                } catch (Throwable closeFailure) {
                    th.addSuppressed(closeFailure);
                }
                throw th;
            }
        }
    }


    /**
     * Version 001 metadata: all dex headers (name length, class count, name) come first, then the
     * class index lists for every dex in the same order. Entries are matched by position, so the
     * metadata must list dex files in exactly the order of the baseline entries.
     */
    public static ProfileEntry[] readDexMetadata(ByteArrayInputStream stream, int count, ProfileEntry[] entries) throws IOException {
        // An empty block returns a new empty array, not the entries passed in.
        if (stream.available() == 0) {
            return new ProfileEntry[0];
        }
        if (count != entries.length) {
            Errors.failState("Mismatched number of dex files found in metadata");
            return null;
        }
        int[] classSetSizes = new int[count];
        String[] dexNames = new String[count];
        // Headers are collected in a first pass because the class lists only start after the last
        // header.
        for (int i = 0; i < count; i++) {
            int nameSize = (int) ByteUtils.readUnsigned(stream, 2);
            classSetSizes[i] = (int) ByteUtils.readUnsigned(stream, 2);
            dexNames[i] = new String(ByteUtils.readBytes(stream, nameSize), StandardCharsets.UTF_8);
        }
        for (int i = 0; i < count; i++) {
            ProfileEntry entry = entries[i];
            // A name that differs at the same position stops the whole merge; no partial result is
            // returned.
            if (entry.dexName.equals(dexNames[i])) {
                entry.classSetSize = classSetSizes[i];
                entry.classes = readDeltaIndices(stream, classSetSizes[i]);
            } else {
                Errors.failState("Order of dexfiles in metadata did not match baseline");
                return null;
            }
        }
        return entries;
    }


    /**
     * Version 002 metadata: each record holds a profile index, a profile key, a type id count, a
     * class count and that many delta-coded class indices. Records are matched to entries by dex
     * name, so their order may differ from the baseline.
     */
    public static ProfileEntry[] readMetadataV2(ByteArrayInputStream stream, byte[] profileVersion, int count, ProfileEntry[] entries) throws IOException {
        if (stream.available() == 0) {
            return new ProfileEntry[0];
        }
        if (count != entries.length) {
            Errors.failState("Mismatched number of dex files found in metadata");
            return null;
        }
        for (int i = 0; i < count; i++) {
            ProfileEntry entry = null;
            // profile index, not needed here
            ByteUtils.readUnsigned(stream, 2);
            // The key is read as a two-byte length followed by that many UTF-8 bytes.
            String profileKey = new String(ByteUtils.readBytes(stream, (int) ByteUtils.readUnsigned(stream, 2)), StandardCharsets.UTF_8);
            long typeIdCount = ByteUtils.readUnsigned(stream, 4);
            int classSetSize = (int) ByteUtils.readUnsigned(stream, 2);
            if (entries.length > 0) {
                // The dex name is the part after the first "!" or, failing that, the first ":";
                // "base.apk!classes2.dex" gives "classes2.dex". A key with no separator, or one
                // starting with it, is used whole, because only an index above zero triggers the
                // split.
                int indexOf = profileKey.indexOf("!");
                if (indexOf < 0) {
                    indexOf = profileKey.indexOf(":");
                }
                String dexName = profileKey;
                if (indexOf > 0) {
                    dexName = profileKey.substring(indexOf + 1);
                }
                // Linear search for the first entry with that dex name; with duplicate names only
                // the first is ever updated.
                int j = 0;
                while (true) {
                    if (j >= entries.length) {
                        break;
                    } else if (entries[j].dexName.equals(dexName)) {
                        entry = entries[j];
                        break;
                    } else {
                        j++;
                    }
                }
            }
            if (entry == null) {
                Errors.failState("Missing profile key: ".concat(profileKey));
                return null;
            }
            entry.typeIdCount = typeIdCount;
            // The class indices are always read so that the stream stays aligned with the next
            // record, but they replace the entry's classes only when the profile version is
            // MARKER_001A.
            int[] classes = readDeltaIndices(stream, classSetSize);
            if (Arrays.equals(profileVersion, ByteUtils.MARKER_001A)) {
                entry.classSetSize = classSetSize;
                entry.classes = classes;
            }
        }
        return entries;
    }


    /**
     * Reads the body of a MARKER_010 profile: a one-byte dex count, the uncompressed size, the
     * compressed size and a compressed block that readProfileEntries decodes; any other version is
     * rejected.
     */
    public static ProfileEntry[] readProfileFile(FileInputStream fileInputStream, byte[] version, String apkName) throws IOException {
        if (Arrays.equals(version, ByteUtils.MARKER_010)) {
            int dexCount = (int) ByteUtils.readUnsigned(fileInputStream, 1);
            long uncompressedSize = ByteUtils.readUnsigned(fileInputStream, 4);
            byte[] block = ByteUtils.readBlock(fileInputStream, (int) ByteUtils.readUnsigned(fileInputStream, 4), (int) uncompressedSize);
            if (fileInputStream.read() > 0) {
                Errors.failState("Content found after the end of file");
                return null;
            }
            ByteArrayInputStream blockStream = new ByteArrayInputStream(block);
            try {
                ProfileEntry[] result = readProfileEntries(blockStream, apkName, dexCount);
                blockStream.close();
                return result;
            } catch (Throwable th) {
                try {
                    blockStream.close();
                } catch (Throwable closeFailure) {
                    th.addSuppressed(closeFailure);
                }
                throw th;
            }
        } else {
            Errors.failState("Unsupported version");
            return null;
        }
    }

    /**
     * Decodes the uncompressed profile body. All dex headers come first, then for each dex in
     * order its hot method region, its class index list and its method flag bitmap. Methods go
     * into a TreeMap keyed by method index, so the writers later see them in ascending order.
     */
    public static ProfileEntry[] readProfileEntries(ByteArrayInputStream stream, String apkName, int count) throws IOException {
        if (stream.available() == 0) {
            return new ProfileEntry[0];
        }
        // An empty stream returns before this allocation, so the count is not checked against an
        // empty block.
        ProfileEntry[] entries = new ProfileEntry[count];
        for (int i = 0; i < count; i++) {
            int nameSize = (int) ByteUtils.readUnsigned(stream, 2);
            int classSetSize = (int) ByteUtils.readUnsigned(stream, 2);
            long hotMethodRegionSize = ByteUtils.readUnsigned(stream, 4);
            long dexChecksum = ByteUtils.readUnsigned(stream, 4);
            long numMethodIds = ByteUtils.readUnsigned(stream, 4);
            entries[i] = new ProfileEntry(apkName, new String(ByteUtils.readBytes(stream, nameSize), StandardCharsets.UTF_8), dexChecksum, classSetSize, (int) hotMethodRegionSize, (int) numMethodIds, new int[classSetSize], new TreeMap());
        }
        // Second pass: bodies appear in the same order as the headers read above.
        for (int i = 0; i < count; i++) {
            ProfileEntry entry = entries[i];
            int available = stream.available();
            int hotMethodRegionSize = entry.hotMethodRegionSize;
            int numMethodIds = entry.numMethodIds;
            TreeMap methods = entry.methods;
            // The hot region is bounded by byte count, not by method count: parsing continues
            // until the number of bytes left in the stream falls to the value it would have once
            // the region is consumed.
            int regionEnd = available - hotMethodRegionSize;
            int methodIndex = 0;
            while (stream.available() > regionEnd) {
                methodIndex += (int) ByteUtils.readUnsigned(stream, 2);
                // Every method listed in the hot region gets flag 1; the bitmap below may add
                // flags 2 and 4.
                methods.put(methodIndex, 1);
                // Inline cache data is parsed only to skip it: a 2-byte dex pc, a 1-byte map size
                // and, unless that size is 6 or 7, per map entry a 1-byte value and a counted list
                // of 2-byte class indices.
                for (int inlineCaches = (int) ByteUtils.readUnsigned(stream, 2); inlineCaches > 0; inlineCaches--) {
                    ByteUtils.readUnsigned(stream, 2);
                    int dexPcMapSize = (int) ByteUtils.readUnsigned(stream, 1);
                    if (dexPcMapSize != 6 && dexPcMapSize != 7) {
                        while (dexPcMapSize > 0) {
                            ByteUtils.readUnsigned(stream, 1);
                            for (int classCount = (int) ByteUtils.readUnsigned(stream, 1); classCount > 0; classCount--) {
                                ByteUtils.readUnsigned(stream, 2);
                            }
                            dexPcMapSize--;
                        }
                    }
                }
            }
            // Ending past the computed boundary means the region's declared size did not match its
            // contents.
            if (stream.available() != regionEnd) {
                Errors.failState("Read too much data during profile line parse");
                return null;
            }
            entry.classes = readDeltaIndices(stream, entry.classSetSize);
            // The bitmap holds 2 * numMethodIds bits rounded up to whole bytes: 10 methods give
            // (20 + 7) & -8 = 24 bits, or 3 bytes. BitSet.valueOf reads bit j from byte j / 8, bit
            // j % 8, the same layout writeEntryFlags produces.
            BitSet bitmap = BitSet.valueOf(ByteUtils.readBytes(stream, (((numMethodIds * 2) + 7) & -8) / 8));
            // Bit j in the first half adds flag 2 and bit j + numMethodIds in the second half adds
            // flag 4 for method j.
            for (int j = 0; j < numMethodIds; j++) {
                int flags = 0;
                if (bitmap.get(j)) {
                    flags = 2;
                }
                if (bitmap.get(j + numMethodIds)) {
                    flags |= 4;
                }
                // Only methods with a set bit are touched; flags are ORed into any existing value,
                // so a hot method with both bits set ends up with 1 | 2 | 4 = 7.
                if (flags != 0) {
                    Integer num = (Integer) methods.get(j);
                    if (num == null) {
                        num = 0;
                    }
                    methods.put(j, Integer.valueOf(num | flags));
                }
            }
        }
        return entries;
    }

    /**
     * Registers a receiver while requiring the caller to state its export mode. Exactly one of
     * RECEIVER_EXPORTED and RECEIVER_NOT_EXPORTED must be set in flags; having neither or both is
     * reported as a failure.
     */
    public static void registerReceiverCompat(MainActivity activity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        String permission;
        if ((flags & Context.RECEIVER_EXPORTED) != 0 || (flags & Context.RECEIVER_NOT_EXPORTED) != 0) {
            if ((flags & Context.RECEIVER_EXPORTED) == 0 || (flags & Context.RECEIVER_NOT_EXPORTED) == 0) {
                // From API 33 (TIRAMISU) the platform accepts the export flags directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(broadcastReceiver, intentFilter, null, null, flags);
                } else if ((flags & Context.RECEIVER_NOT_EXPORTED) != 0) {
                    permission = (activity.getApplicationContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
                    // The permission name is first built from the application context's package
                    // name and, if that permission is not granted, from the op package name;
                    // registration uses whichever one is granted.
                    boolean missing = ByteUtils.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
                    if (missing) {
                        permission = (activity.getOpPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
                        if (ByteUtils.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                            missing = true;
                        } else {
                            missing = false;
                        }
                    }
                    if (!missing) {
                        activity.registerReceiver(broadcastReceiver, intentFilter, permission, null);
                        return;
                    }
                    // Neither permission variant is granted, which means the manifest does not
                    // declare it.
                    throw new RuntimeException(HashCombiner.concat3("Permission ", permission, " is required by your application to receive broadcasts, please add it to your manifest"));
                } else {
                    // Before API 33 an exported receiver is registered with no permission and no
                    // flags.
                    activity.registerReceiver(broadcastReceiver, intentFilter, null, null, 0);
                }
            } else {
                Errors.fail("Cannot specify both RECEIVER_EXPORTED and RECEIVER_NOT_EXPORTED");
            }
        } else {
            Errors.fail("One of either RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED is required");
        }
    }

    /**
     * Resolves a theme attribute, following references to the final value because resolveRefs is
     * true; returns null when the theme cannot resolve it.
     */
    public static TypedValue resolveTypedAttr(Resources.Theme theme, int attr) {
        TypedValue typedValue = new TypedValue();
        if (theme.resolveAttribute(attr, typedValue, true)) {
            return typedValue;
        }
        return null;
    }


    public static boolean resolveBooleanAttr(Resources.Theme theme, int attr, boolean defaultValue) {
        TypedValue resolveTypedAttr = resolveTypedAttr(theme, attr);
        // An unresolved attribute or any other type yields the default.
        if (resolveTypedAttr == null || resolveTypedAttr.type != TypedValue.TYPE_INT_BOOLEAN) {
            return defaultValue;
        }
        return resolveTypedAttr.data != 0;
    }


    /**
     * Builds a set from varargs whose concrete type depends on the count. Zero elements give the
     * shared empty-set instance, one gives an immutable Collections.singleton, and more give a
     * LinkedHashSet that keeps first-occurrence order and drops duplicates, so (a, b, a) yields
     * [a, b]. Only the last case is mutable.
     */
    public static Set setOf(Object... elements) {
        if (elements.length == 0) {
            return EmptySetHolder.INSTANCE;
        }
        if (elements.length == 1) {
            Set<Object> singleton = Collections.singleton(elements[0]);
            return singleton;
        }
        // The capacity comes from MapsKt.mapCapacity for the element count.
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(elements.length));
        for (Object element : elements) {
            linkedHashSet.add(element);
        }
        return linkedHashSet;
    }

    /**
     * Keeps the shape's record of the summed elevation of its ancestors current, so elevation
     * overlays can account for depth.
     */
    public static void syncElevation(View view, ShapeState holder) {
        ParentElevation overlay = holder.state.elevationOverlay;
        if (overlay != null && overlay.enabled) {
            ViewParent parent = view.getParent();
            float elevation = 0.0f;
            // Adds getElevation of every ancestor that is a View, stopping at the first non-View
            // parent; parents with elevations 2 and 4 give 6.
            while (parent instanceof View) {
                elevation += ((View) parent).getElevation();
                parent = parent.getParent();
            }
            ShapeDrawableState state = holder.state;
            // updateZ runs only when the sum actually changed, so repeated calls with an unchanged
            // hierarchy do no extra work.
            if (state.parentAbsoluteElevation != elevation) {
                state.parentAbsoluteElevation = elevation;
                holder.updateZ();
            }
        }
    }

    /**
     * Copies a collection into a new Object[] while tolerating a collection that yields more or
     * fewer elements than size() reported. Extra elements grow the array, fewer elements trim it
     * to the count actually read, and an empty collection returns EMPTY_OBJECTS.
     */
    public static final Object[] toObjectArray(Collection collection) {
        int size = collection.size();
        if (size != 0) {
            Iterator it = collection.iterator();
            if (it.hasNext()) {
                Object[] result = new Object[size];
                int i = 0;
                while (true) {
                    int next = i + 1;
                    result[i] = it.next();
                    if (next >= result.length) {
                        if (!it.hasNext()) {
                            return result;
                        }
                        // Grows by about 1.5 times: with 4 slots full, (4 * 3 + 1) >>> 1 = 6. If
                        // the multiplication overflows, the result is not larger than the current
                        // size, so the capacity is clamped to 2147483645, and an OutOfMemoryError
                        // is thrown once even that is full.
                        int newSize = (next * 3 + 1) >>> 1;
                        if (newSize <= next) {
                            newSize = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, newSize);
                    } else if (!it.hasNext()) {
                        return Arrays.copyOf(result, next);
                    }
                    i = next;
                }
            }
        }
        return EMPTY_OBJECTS;
    }


    /**
     * Copies a collection into the caller's array when it is large enough, otherwise into a new
     * array of the same component type, following the Collection.toArray(T[]) contract.
     */
    public static final Object[] toTypedArray(Collection collection, Object[] array) {
        int size = collection.size();
        int i = 0;
        if (size == 0) {
            // Empty collection: the slot after the last element, here slot 0, is set to null when
            // the array has room.
            if (array.length > 0) {
                array[0] = null;
                return array;
            }
        } else {
            Iterator it = collection.iterator();
            if (it.hasNext()) {
                Object[] result;
                if (size <= array.length) {
                    result = array;
                } else {
                    // Reflection creates an array of the caller's component type, so a String[]
                    // argument yields a String[] result.
                    Object newInstance = Array.newInstance(array.getClass().getComponentType(), size);
                    result = (Object[]) newInstance;
                }
                while (true) {
                    int next = i + 1;
                    result[i] = it.next();
                    if (next >= result.length) {
                        if (!it.hasNext()) {
                            return result;
                        }
                        int newSize = (next * 3 + 1) >>> 1;
                        if (newSize <= next) {
                            newSize = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, newSize);
                    } else if (!it.hasNext()) {
                        // When the caller's array was used and has spare room, the slot right
                        // after the last element is set to null: three elements in a five-slot
                        // array set slot 3 to null.
                        if (result == array) {
                            array[next] = null;
                            return array;
                        }
                        return Arrays.copyOf(result, next);
                    }
                    i = next;
                }
            }
            if (array.length > 0) {
                array[0] = null;
            }
        }
        return array;
    }


    /**
     * Serialises profile entries in the format named by version: MARKER_015, MARKER_010,
     * MARKER_009, MARKER_005 or MARKER_001A. Returns false for any other version and true
     * otherwise; checked exceptions, such as I/O errors, are rethrown unchecked through
     * sneakyThrow.
     */
    public static boolean writeProfile(ByteArrayOutputStream output, byte[] version, ProfileEntry[] entries) {
        try {
            byte[] v001 = ByteUtils.MARKER_001A;
            byte[] v005 = ByteUtils.MARKER_005;
            byte[] v015 = ByteUtils.MARKER_015;
            // The MARKER_015 layout builds three sections in memory (dex files, classes, methods),
            // then writes a section count, a table of section records and finally the section
            // payloads in table order.
            if (Arrays.equals(version, v015)) {
                ArrayList sections = new ArrayList(3);
                ArrayList payloads = new ArrayList(3);
                ProfileSection dexFilesSection;
                // Dex file section: a varint entry count, then per dex its checksum, type id count
                // and method id count as four-byte values, followed by the varint-prefixed profile
                // key. It is stored uncompressed.
                try (ByteArrayOutputStream dexFilesStream = new ByteArrayOutputStream()) {
                    ByteUtils.writeVarint(dexFilesStream, entries.length);
                    int expectedSize = 2;
                    for (ProfileEntry entry : entries) {
                        ByteUtils.writeUnsigned(dexFilesStream, entry.dexChecksum, 4);
                        ByteUtils.writeUnsigned(dexFilesStream, entry.typeIdCount, 4);
                        ByteUtils.writeUnsigned(dexFilesStream, entry.numMethodIds, 4);
                        String key = profileKey(entry.apkName, entry.dexName, v015);
                        expectedSize += 14;
                        Charset charset = StandardCharsets.UTF_8;
                        int keyLength = key.getBytes(charset).length;
                        ByteUtils.writeVarint(dexFilesStream, keyLength);
                        expectedSize += keyLength;
                        dexFilesStream.write(key.getBytes(charset));
                    }
                    byte[] bytes = dexFilesStream.toByteArray();
                    // Every section keeps a running expected size and throws IllegalStateException
                    // if the bytes written differ, instead of emitting a section that its size
                    // fields would misdescribe.
                    if (expectedSize != bytes.length) {
                        throw new IllegalStateException("Expected size " + expectedSize + ", does not match actual size " + bytes.length);
                    }
                    dexFilesSection = new ProfileSection(1, bytes, false);
                }
                sections.add(dexFilesSection);
                ProfileSection classesSection;
                // Class section: per dex its position, class count and class indices as deltas
                // from the previous index, so ascending classes 5, 9 are written as 5, 4.
                try (ByteArrayOutputStream classesStream = new ByteArrayOutputStream()) {
                    int expectedSize = 0;
                    for (int i = 0; i < entries.length; i++) {
                        ProfileEntry entry = entries[i];
                        ByteUtils.writeVarint(classesStream, i);
                        expectedSize += 4;
                        ByteUtils.writeVarint(classesStream, entry.classSetSize);
                        expectedSize += entry.classSetSize * 2;
                        int previous = 0;
                        for (int classIndex : entry.classes) {
                            ByteUtils.writeVarint(classesStream, classIndex - previous);
                            previous = classIndex;
                        }
                    }
                    byte[] bytes = classesStream.toByteArray();
                    if (expectedSize != bytes.length) {
                        throw new IllegalStateException("Expected size " + expectedSize + ", does not match actual size " + bytes.length);
                    }
                    classesSection = new ProfileSection(3, bytes, true);
                }
                sections.add(classesSection);
                ProfileSection methodsSection;
                try (ByteArrayOutputStream methodsStream = new ByteArrayOutputStream()) {
                    int expectedSize = 0;
                    for (int i = 0; i < entries.length; i++) {
                        ProfileEntry entry = entries[i];
                        // The entry's flags are the OR of every method's flags; that combined
                        // value decides how many bitmap slots writeFlagBits emits for the entry.
                        int flags = 0;
                        for (Map.Entry mapEntry : (Set<Map.Entry>) entry.methods.entrySet()) {
                            flags |= ((Integer) mapEntry.getValue()).intValue();
                        }
                        byte[] flagBits;
                        try (ByteArrayOutputStream flagStream = new ByteArrayOutputStream()) {
                            writeFlagBits(flagStream, flags, entry);
                            flagBits = flagStream.toByteArray();
                        }
                        byte[] methodIndices;
                        try (ByteArrayOutputStream indexStream = new ByteArrayOutputStream()) {
                            writeMethodIndices(indexStream, entry);
                            methodIndices = indexStream.toByteArray();
                        }
                        ByteUtils.writeVarint(methodsStream, i);
                        // The length field counts the flag bitmap, the method index list and two
                        // bytes for the flags value.
                        int length = flagBits.length + 2 + methodIndices.length;
                        expectedSize += 6;
                        ByteUtils.writeUnsigned(methodsStream, (long) length, 4);
                        ByteUtils.writeVarint(methodsStream, flags);
                        methodsStream.write(flagBits);
                        methodsStream.write(methodIndices);
                        expectedSize += length;
                    }
                    byte[] bytes = methodsStream.toByteArray();
                    if (expectedSize != bytes.length) {
                        throw new IllegalStateException("Expected size " + expectedSize + ", does not match actual size " + bytes.length);
                    }
                    methodsSection = new ProfileSection(4, bytes, true);
                }
                sections.add(methodsSection);
                // Payload offsets start after a 12-byte base plus one 16-byte record per section,
                // so with three sections the first payload starts at 12 + 3 * 16 = 60, and each
                // later one starts after the previous payload's stored length.
                long offset = 12L + sections.size() * 16;
                ByteUtils.writeUnsigned(output, (long) sections.size(), 4);
                for (int i = 0; i < sections.size(); i++) {
                    ProfileSection section = (ProfileSection) sections.get(i);
                    int sectionId;
                    // Section ids are the section type minus one; any other type reaches throw
                    // null, which throws a NullPointerException.
                    switch (section.type) {
                        case 1:
                            sectionId = 0;
                            break;
                        case 2:
                            sectionId = 1;
                            break;
                        case 3:
                            sectionId = 2;
                            break;
                        case 4:
                            sectionId = 3;
                            break;
                        case 5:
                            sectionId = 4;
                            break;
                        default:
                            throw null;
                    }
                    ByteUtils.writeUnsigned(output, (long) sectionId, 4);
                    ByteUtils.writeUnsigned(output, offset, 4);
                    int length;
                    // Each record holds id, offset, stored length and uncompressed length;
                    // uncompressed sections store 0 as their uncompressed length, and compressed
                    // ones store the deflated length as their size.
                    if (section.compressed) {
                        long uncompressedLength = section.data.length;
                        byte[] deflate = ByteUtils.deflate(section.data);
                        payloads.add(deflate);
                        ByteUtils.writeUnsigned(output, (long) deflate.length, 4);
                        ByteUtils.writeUnsigned(output, uncompressedLength, 4);
                        length = deflate.length;
                    } else {
                        payloads.add(section.data);
                        ByteUtils.writeUnsigned(output, (long) section.data.length, 4);
                        ByteUtils.writeUnsigned(output, 0L, 4);
                        length = section.data.length;
                    }
                    offset += (long) length;
                }
                for (int i = 0; i < payloads.size(); i++) {
                    output.write((byte[]) payloads.get(i));
                }
            } else {
                // MARKER_010 and MARKER_009 share one framing: a one-byte dex count, the body
                // length, the deflated length and the deflated body; they differ only in the body
                // order chosen by buildProfileBytes.
                byte[] v010 = ByteUtils.MARKER_010;
                if (Arrays.equals(version, v010)) {
                    byte[] body = buildProfileBytes(entries, v010);
                    ByteUtils.writeUnsigned(output, (long) entries.length, 1);
                    ByteUtils.writeUnsigned(output, (long) body.length, 4);
                    byte[] deflate = ByteUtils.deflate(body);
                    ByteUtils.writeUnsigned(output, (long) deflate.length, 4);
                    output.write(deflate);
                    return true;
                }
                // MARKER_005: per dex the key length, class count, method bytes (four per method),
                // checksum and key, then each method index followed by a 0 and the class indices
                // as absolute values, not deltas.
                if (Arrays.equals(version, v005)) {
                    ByteUtils.writeUnsigned(output, (long) entries.length, 1);
                    for (ProfileEntry entry : entries) {
                        int methodsSize = entry.methods.size() * 4;
                        String key = profileKey(entry.apkName, entry.dexName, v005);
                        Charset charset = StandardCharsets.UTF_8;
                        ByteUtils.writeVarint(output, key.getBytes(charset).length);
                        ByteUtils.writeVarint(output, entry.classes.length);
                        ByteUtils.writeUnsigned(output, (long) methodsSize, 4);
                        ByteUtils.writeUnsigned(output, entry.dexChecksum, 4);
                        output.write(key.getBytes(charset));
                        for (Integer num : (Set<Integer>) entry.methods.keySet()) {
                            ByteUtils.writeVarint(output, num);
                            ByteUtils.writeVarint(output, 0);
                        }
                        for (int classIndex : entry.classes) {
                            ByteUtils.writeVarint(output, classIndex);
                        }
                    }
                } else {
                    byte[] v009 = ByteUtils.MARKER_009;
                    if (Arrays.equals(version, v009)) {
                        byte[] body = buildProfileBytes(entries, v009);
                        ByteUtils.writeUnsigned(output, (long) entries.length, 1);
                        ByteUtils.writeUnsigned(output, (long) body.length, 4);
                        byte[] deflate = ByteUtils.deflate(body);
                        ByteUtils.writeUnsigned(output, (long) deflate.length, 4);
                        output.write(deflate);
                        return true;
                    }
                    // MARKER_001A is the last format accepted; it writes the dex count as a varint
                    // and, per dex, method indices without the trailing 0 that MARKER_005 adds.
                    if (!Arrays.equals(version, v001)) {
                        return false;
                    }
                    ByteUtils.writeVarint(output, entries.length);
                    for (ProfileEntry entry : entries) {
                        String apkName = entry.apkName;
                        TreeMap methods = entry.methods;
                        String key = profileKey(apkName, entry.dexName, v001);
                        Charset charset = StandardCharsets.UTF_8;
                        ByteUtils.writeVarint(output, key.getBytes(charset).length);
                        ByteUtils.writeVarint(output, methods.size());
                        ByteUtils.writeVarint(output, entry.classes.length);
                        ByteUtils.writeUnsigned(output, entry.dexChecksum, 4);
                        output.write(key.getBytes(charset));
                        for (Integer num : (Set<Integer>) methods.keySet()) {
                            ByteUtils.writeVarint(output, num);
                        }
                        for (int classIndex : entry.classes) {
                            ByteUtils.writeVarint(output, classIndex);
                        }
                    }
                }
            }
            return true;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Checks that a device configuration matches the one fixed protocol layout this code supports
     * and reports the first differing field by name. The integers are the same constants the
     * reading code hard-codes: 0x2C1 is 705, the payload start sector in readPayload; 0x91000 is
     * 593920, the payload limit; 65536 is the chunk size; and 0xe9 is 233, the kind
     * parsePreviewFrame accepts.
     */
    public static void checkDoFunConfig(JSONObject config) throws JSONException {
        ValuePair[] expected = new ValuePair[]{new ValuePair("configuration", 1), new ValuePair("interface", 0), new ValuePair("alternate", 0), new ValuePair("endpointIn", 0x81),
                new ValuePair("endpointOut", 2), new ValuePair("sectorBytes", 512), new ValuePair("headerLba", 0x2C0), new ValuePair("payloadLba", 0x2C1), new ValuePair("headerBytes", 0x200),
                new ValuePair("maxChunkBytes", 65536), new ValuePair("maxPayloadBytes", 0x91000), new ValuePair("previewKind", 0xe9)};
        // A LinkedHashMap keeps the listed order, so fields are checked and the first mismatch is
        // reported in that order.
        LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(12));
        for (int i = 0; i < 12; i++) {
            ValuePair pair = expected[i];
            map.put(pair.first, pair.second);
        }
        // getInt throws JSONException for a missing or non-numeric field, so an absent field fails
        // before any comparison.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            if (config.getInt(key) != ((Number) entry.getValue()).intValue()) {
                Errors.throwIllegalArg(HashCombiner.concat3("Unrecognized DoFun ", key, "; no requests sent."));
                return;
            }
        }
        // After the numeric fields, the initialisation, protocol and codec strings must all equal
        // their fixed values.
        if (ByteUtils.areEqual(config.getString("initialisation"), "read_only") &&
                ByteUtils.areEqual(config.getString("protocol"), "dofun_endpoint_v1") && ByteUtils.areEqual(config.getString("codec"), "MJPEG")) {
            return;
        }
        Errors.fail("Unsupported DoFun protocol or startup procedure.");
    }


    /**
     * Test-decodes a captured sample and returns the number of images or frames that decoded,
     * together with a text summary. JPEG ranges take priority; otherwise H.264 and H.265 samples
     * are split into access units and run through MediaCodec for up to 1.8 s. The cancel signal is
     * polled between steps, and exceptions in the video path become an "unverified" result rather
     * than propagating.
     */
    public static DecodeResult verifyDecode(byte[] sample, StreamEvidence index, Supplier cancelSignal) {
        MultiCallback unit = MultiCallback.UNIT;
        List nalUnits = index.nals;
        int height = index.height;
        int width = index.width;
        Collection jpegRanges = index.jpegRanges;
        String format = index.format;
        ProbeLogger.write("DECODE", "Starting decode verification format=" + format + " sampleBytes=" + sample.length, null);
        // Cancellation before any work returns a zero-count result at once.
        if ((Boolean) cancelSignal.get()) {
            return new DecodeResult(0, "Decode verification cancelled.");
        }
        // At most the first three JPEG ranges are tried; a cancelled signal skips the remaining
        // ranges but still returns the summary for the ones already decoded.
        if (!jpegRanges.isEmpty()) {
            Iterator it = CollectionUtils.take(jpegRanges, 3).iterator();
            int decoded = 0;
            while (it.hasNext()) {
                IndexRange range = (IndexRange) it.next();
                if (!(Boolean) cancelSignal.get()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only pass reads the dimensions without allocating pixels; images
                    // with no size, or more than 16777216 pixels (4096 x 4096), are not decoded.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(sample, range.start, CollectionUtils.rangeLength(range), options);
                    int outWidth = options.outWidth;
                    if (outWidth > 0) {
                        int outHeight = options.outHeight;
                        if (outHeight > 0 && ((long) outWidth) * outHeight <= 16777216L) {
                            options.inJustDecodeBounds = false;
                            // The full decode uses inSampleSize 4, giving a quarter of the width
                            // and height, to keep memory low; each bitmap is recycled straight
                            // away because only success is counted.
                            options.inSampleSize = 4;
                            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(sample, range.start, CollectionUtils.rangeLength(range), options);
                            if (decodeByteArray != null) {
                                decoded++;
                                decodeByteArray.recycle();
                            }
                        }
                    }
                }
            }
            StringBuilder summary = new StringBuilder();
            summary.append("Sample JPEG decode verification: ");
            summary.append(decoded);
            summary.append(" images.");
            return new DecodeResult(decoded, summary.toString());
        }
        // Without JPEG ranges, only H.264 and H.265 can be verified.
        if (!Exceptions.listOf(new String[]{"H.264", "H.265"}).contains(format)) {
            return new DecodeResult(0, "Decode verification is unsupported for this format.");
        }
        MediaCodec mediaCodec = null;
        DecodeResult result;
        try {
            boolean isHevc = format.equals("H.265");
            String mime = isHevc ? "video/hevc" : "video/avc";
            MediaFormat createVideoFormat = MediaFormat.createVideoFormat(mime, width, height);
            // parameter set NAL types: VPS/SPS/PPS for HEVC, SPS/PPS for AVC
            Iterable parameterTypes;
            if (isHevc) {
                parameterTypes = Exceptions.listOf(new Integer[]{32, 33, 34});
            } else {
                parameterTypes = Exceptions.listOf(new Integer[]{7, 8});
            }
            ArrayList parameterSets = new ArrayList(IterableUtils.collectionSizeOrDefault(parameterTypes));
            // For each wanted type, the first NAL unit of that type is taken. If a type is absent,
            // the NoSuchElementException is caught below and turned into an "unverified" result.
            for (Object typeObj : parameterTypes) {
                int wantedType = ((Number) typeObj).intValue();
                Iterator candidates = nalUnits.iterator();
                while (true) {
                    if (!candidates.hasNext()) {
                        throw new NoSuchElementException("Collection contains no element matching the predicate.");
                    }
                    NalUnit candidate = (NalUnit) candidates.next();
                    int type;
                    if (isHevc) {
                        // The type is read from the NAL header byte at the payload index: HEVC
                        // uses bits 1 to 6 (0x40 >>> 1 gives 32), AVC the low five bits (0x67 &
                        // 0x1f gives 7).
                        type = (sample[candidate.payload] & 0xff) >>> 1 & 0x3f;
                    } else {
                        type = sample[candidate.payload] & 0x1f;
                    }
                    if (type == wantedType) {
                        parameterSets.add(candidate);
                        break;
                    }
                }
            }
            // AVC parameter sets go into separate buffers csd-0, csd-1 in the order found, while
            // HEVC needs them concatenated into csd-0. Each copies the bytes from the NAL's start
            // to its end.
            if (!isHevc) {
                int csdIndex = 0;
                for (Object o : parameterSets) {
                    int next = csdIndex + 1;
                    if (csdIndex < 0) {
                        Exceptions.throwIndexOverflow();
                        throw null;
                    }
                    NalUnit nal = (NalUnit) o;
                    int start = nal.start;
                    createVideoFormat.setByteBuffer("csd-" + csdIndex, ByteBuffer.wrap(sample, start, nal.end - start).slice());
                    csdIndex = next;
                }
            } else {
                ByteArrayOutputStream csdStream = new ByteArrayOutputStream();
                for (Object o : parameterSets) {
                    NalUnit nal = (NalUnit) o;
                    int start = nal.start;
                    csdStream.write(sample, start, nal.end - start);
                }
                createVideoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csdStream.toByteArray()));
            }
            List<byte[]> frames = new ArrayList<>();
            ByteArrayOutputStream current = new ByteArrayOutputStream();
            // Groups VCL NAL units into access units for the decoder; non-VCL units are not copied
            // into frames.
            Iterator nalIterator = nalUnits.iterator();
            boolean hasData = false;
            boolean hasIdr = false;
            while (nalIterator.hasNext()) {
                NalUnit nal = (NalUnit) nalIterator.next();
                int headerIndex = nal.payload;
                int nalType;
                if (isHevc) {
                    nalType = (sample[headerIndex] & 255) >>> 1 & 63;
                } else {
                    nalType = sample[headerIndex] & 31;
                }
                int end = nal.end;
                boolean isVcl;
                if (isHevc) {
                    // HEVC types 0 to 31 are VCL; for AVC only non-IDR slices (1) and IDR slices
                    // (5) are treated as VCL.
                    isVcl = nalType <= 31;
                } else {
                    isVcl = nalType == 1 || nalType == 5;
                }
                // a slice that starts a new picture closes the current access unit
                boolean firstSlice;
                if (isVcl) {
                    Object check;
                    try {
                        boolean first;
                        if (isHevc) {
                            // HEVC: the top bit of the byte after the two-byte NAL header is the
                            // first-slice-in-picture flag. AVC: the slice header starts with an
                            // Exp-Golomb first macroblock number, which is 0 for the first slice.
                            first = (sample[headerIndex + 2] & 0x80) != 0;
                        } else {
                            first = new NalParser(ArrayUtils.copyOfRange(sample, headerIndex + 1, end)).readUnsignedExpGolomb() == 0;
                        }
                        check = first;
                    } catch (Throwable th) {
                        check = new ExecutionFailure(th);
                    }
                    // A parse failure counts as not first, so the slice joins the current access
                    // unit.
                    if (check instanceof ExecutionFailure) {
                        check = Boolean.FALSE;
                    }
                    firstSlice = (Boolean) check;
                } else {
                    firstSlice = false;
                }
                // A new picture closes the current unit, which is kept only once a random-access
                // picture has been seen; earlier units are dropped, and the unit still open when
                // the NAL list ends is not added.
                if (isVcl && firstSlice && hasData) {
                    if (hasIdr) {
                        frames.add(current.toByteArray());
                    }
                    current = new ByteArrayOutputStream();
                    // Eight complete access units are enough for the check.
                    if (frames.size() >= 8) {
                        break;
                    }
                    hasData = false;
                }
                if (isVcl) {
                    // HEVC types 16 to 21 are the random-access (IRAP) pictures and AVC type 5 is
                    // IDR; once set, the flag stays set for all later units.
                    if (isHevc && 16 <= nalType && nalType < 22 || !isHevc && nalType == 5) {
                        hasIdr = true;
                    }
                    int start = nal.start;
                    current.write(sample, start, end - start);
                    hasData = true;
                }
            }
            if (frames.isEmpty()) {
                return new DecodeResult(0, "Insufficient frames starting with a complete IDR.");
            }
            // The codec is created only after frames exist, so early returns above leave nothing
            // to release.
            mediaCodec = MediaCodec.createDecoderByType(mime);
            ProbeLogger.write("DECODE", "MediaCodec created name=" + mediaCodec.getName() + " mime=" + mime + " width=" + width + " height=" + height, null);
            mediaCodec.configure(createVideoFormat, null, null, 0);
            boolean endOfStreamQueued = false;
            mediaCodec.start();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // The loop ends after 1800 ms, on cancellation, after three output frames, or at an
            // end-of-stream output buffer, whichever comes first.
            long deadline = SystemClock.elapsedRealtime() + 1800;
            int frameIndex = 0;
            int outputFrames = 0;
            while (SystemClock.elapsedRealtime() < deadline && !((Boolean) cancelSignal.get()).booleanValue() && outputFrames < 3) {
                if (!endOfStreamQueued) {
                    int dequeueInputBuffer = mediaCodec.dequeueInputBuffer(10000);
                    if (dequeueInputBuffer >= 0) {
                        if (frameIndex < frames.size()) {
                            ByteBuffer inputBuffer = mediaCodec.getInputBuffer(dequeueInputBuffer);
                            if (inputBuffer != null) {
                                byte[] frame = frames.get(frameIndex);
                                if (frame.length <= inputBuffer.capacity()) {
                                    inputBuffer.clear();
                                    inputBuffer.put(frame);
                                    // Presentation times are spaced 100000 µs apart; a frame
                                    // larger than the input buffer throws and ends verification as
                                    // unverified.
                                    mediaCodec.queueInputBuffer(dequeueInputBuffer, 0, frame.length, ((long) frameIndex) * 100000, 0);
                                    frameIndex++;
                                } else {
                                    throw new IllegalArgumentException("Frame exceeds decoder input buffer.");
                                }
                            } else {
                                throw new IllegalStateException("No input buffer");
                            }
                        } else {
                            // After the last frame an empty buffer with flag 4
                            // (BUFFER_FLAG_END_OF_STREAM) is queued once, and input dequeuing then
                            // stops.
                            mediaCodec.queueInputBuffer(dequeueInputBuffer, 0, 0, ((long) frameIndex) * 100000, 4);
                            endOfStreamQueued = true;
                        }
                    }
                }
                int dequeueOutputBuffer = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000);
                if (dequeueOutputBuffer >= 0) {
                    // Only non-empty buffers without flag 2 (BUFFER_FLAG_CODEC_CONFIG) count as
                    // decoded frames.
                    if (bufferInfo.size > 0 && (bufferInfo.flags & 2) == 0) {
                        outputFrames++;
                    }
                    mediaCodec.releaseOutputBuffer(dequeueOutputBuffer, false);
                    // Flag 4 on an output buffer is end of stream, so nothing more will arrive.
                    if ((bufferInfo.flags & 4) != 0) {
                        break;
                    }
                }
            }
            StringBuilder summary = new StringBuilder();
            summary.append("MediaCodec decode verification: ");
            summary.append(outputFrames);
            summary.append(" frames. Decoder: ");
            summary.append(mediaCodec.getName());
            result = new DecodeResult(outputFrames, summary.toString());
        } catch (Exception e) {
            ProbeLogger.write("DECODE", "Decode verification failed", e);
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getSimpleName();
            }
            result = new DecodeResult(0, "Decoding unverified: " + message);
        } finally {
            // stop and release each catch their own failure and log it, so release is still
            // attempted when stop fails and cleanup never replaces the result.
            if (mediaCodec != null) {
                Object stopResult;
                try {
                    mediaCodec.stop();
                    stopResult = unit;
                } catch (Throwable th) {
                    stopResult = new ExecutionFailure(th);
                }
                Throwable stopError = ResultUnwrapper.exceptionOrNull(stopResult);
                if (stopError != null) {
                    ProbeLogger.write("DECODE", "Failed to stop decoder", stopError);
                }
                Object releaseResult;
                try {
                    mediaCodec.release();
                    releaseResult = unit;
                } catch (Throwable th) {
                    releaseResult = new ExecutionFailure(th);
                }
                Throwable releaseError = ResultUnwrapper.exceptionOrNull(releaseResult);
                if (releaseError != null) {
                    ProbeLogger.write("DECODE", "Failed to release decoder", releaseError);
                }
                ProbeLogger.write("DECODE", "Decoder released", null);
            }
        }
        return result;
    }

    /**
     * Writes one dex body for the MARKER_010 and MARKER_009 layouts: the hot method region, the
     * class index deltas and the flag bitmap, which is the order readProfileEntries reads them in.
     */
    public static void writeEntryFlags(ByteArrayOutputStream stream, ProfileEntry entry) throws IOException {
        writeMethodIndices(stream, entry);
        int numMethodIds = entry.numMethodIds;
        int previous = 0;
        for (int classIndex : entry.classes) {
            ByteUtils.writeVarint(stream, classIndex - previous);
            previous = classIndex;
        }
        // The bitmap has 2 * numMethodIds bits rounded up to bytes. Flag 2 sets bit methodIndex
        // and flag 4 sets bit methodIndex + numMethodIds: with 10 methods, method 3 with flags 6
        // sets byte 0 bit 3 and byte 1 bit 5.
        byte[] bitmap = new byte[((((numMethodIds * 2) + 7) & -8) / 8)];
        for (Map.Entry mapEntry : (Set<Map.Entry>) entry.methods.entrySet()) {
            int methodIndex = (Integer) mapEntry.getKey();
            int flags = (Integer) mapEntry.getValue();
            if ((flags & 2) != 0) {
                int byteIndex = methodIndex / 8;
                bitmap[byteIndex] = (byte) (bitmap[byteIndex] | (1 << (methodIndex % 8)));
            }
            if ((flags & 4) != 0) {
                int bit = methodIndex + numMethodIds;
                int byteIndex = bit / 8;
                bitmap[byteIndex] = (byte) (bitmap[byteIndex] | (1 << (bit % 8)));
            }
        }
        stream.write(bitmap);
    }


    /**
     * Writes one dex header: key length, class count, hot region size, checksum, method id count
     * and then the UTF-8 key bytes.
     */
    public static void writeKeyHeader(ByteArrayOutputStream stream, ProfileEntry entry, String key) throws IOException {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        ByteUtils.writeVarint(stream, bytes.length);
        ByteUtils.writeVarint(stream, entry.classSetSize);
        ByteUtils.writeUnsigned(stream, (long) entry.hotMethodRegionSize, 4);
        ByteUtils.writeUnsigned(stream, entry.dexChecksum, 4);
        ByteUtils.writeUnsigned(stream, (long) entry.numMethodIds, 4);
        stream.write(bytes);
    }

    /**
     * Writes the MARKER_015 method bitmap, which has one slot of numMethodIds bits for each of
     * flags 2 and 4 that appear in the entry's combined flags. Flag 1 never gets a slot, because
     * hot methods are listed by writeMethodIndices instead.
     */
    public static void writeFlagBits(ByteArrayOutputStream stream, int flags, ProfileEntry entry) throws IOException {
        int numMethodIds = entry.numMethodIds;
        // flags & -2 clears bit 0: combined flags 7 give two slots, or 2 * numMethodIds bits;
        // flags 1 | 4 give one slot.
        byte[] bitmap = new byte[(((Integer.bitCount(flags & -2) * numMethodIds) + 7) & -8) / 8];
        for (Map.Entry mapEntry : (Set<Map.Entry>) entry.methods.entrySet()) {
            int methodIndex = (Integer) mapEntry.getKey();
            int methodFlags = (Integer) mapEntry.getValue();
            int flag = 1;
            int slot = 0;
            while (flag <= 4) {
                // slot counts only the flags present, so with combined flags 1 | 4 flag 4 uses
                // slot 0 and a method's bit is its own index; with flags 7 it uses slot 1, at
                // methodIndex + numMethodIds.
                if (flag != 1 && (flag & flags) != 0) {
                    if ((flag & methodFlags) == flag) {
                        int bit = (slot * numMethodIds) + methodIndex;
                        int byteIndex = bit / 8;
                        bitmap[byteIndex] = (byte) (bitmap[byteIndex] | (1 << (bit % 8)));
                    }
                    slot++;
                }
                flag <<= 1;
            }
        }
        stream.write(bitmap);

    }

    /**
     * Lists hot methods, those with flag 1, as deltas from the previous hot method, each followed
     * by a zero inline-cache count: hot methods 3, 7, 8 become 3, 0, 4, 0, 1, 0. The TreeMap's
     * ascending keys keep every delta non-negative.
     */
    public static void writeMethodIndices(ByteArrayOutputStream stream, ProfileEntry entry) throws IOException {
        int previous = 0;
        for (Map.Entry mapEntry : (Set<Map.Entry>) entry.methods.entrySet()) {
            int methodIndex = (Integer) mapEntry.getKey();
            if ((((Integer) mapEntry.getValue()).intValue() & 1) != 0) {
                ByteUtils.writeVarint(stream, methodIndex - previous);
                ByteUtils.writeVarint(stream, 0);
                previous = methodIndex;
            }
        }
    }

    /**
     * Finds the controller stored under the saved-state tag in the owner's tag map and, if it is
     * not yet attached, attaches it and arranges the registry's recreation hook.
     */
    public static final void attachSavedStateHandle(AbstractStore owner, StateRegistry registry, LifecycleRegistry lifecycle) {
        Object tag;
        // The tag map is read while holding its own monitor.
        synchronized (owner.tags) {
            tag = owner.tags.get("androidx.lifecycle.savedstate.vm.tag");
        }
        SavedStateHandleController controller = (SavedStateHandleController) tag;
        if (controller != null && !controller.isAttached) {
            controller.attachToLifecycle(registry, lifecycle);
            LifecycleState state = lifecycle.state;
            // In INITIALIZED, or in any state at or after STARTED, recreation is scheduled now; in
            // other states an observer is added to do it on a later lifecycle change.
            if (state != LifecycleState.INITIALIZED && state.compareTo(LifecycleState.STARTED) < 0) {
                lifecycle.addObserver(new LegacySavedStateHandleController$tryToAddRecreator$1(registry, lifecycle));
                return;
            }

            registry.scheduleRecreation();
        }
    }

    /**
     * Checks a half-open range against a size, so toIndex may equal size. Bounds come first: (2,
     * 5, 4) throws IndexOutOfBoundsException, while (3, 2, 4) is reported through Errors.fail.
     */
    public static void checkRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        } else if (fromIndex > toIndex) {
            Errors.fail(HashCombiner.concatIntsAndStrings("fromIndex: ", fromIndex, " > toIndex: ", toIndex));
        }
    }


    /**
     * Permission check for the current process; null throws NullPointerException.
     */
    public static int checkSelfPermission(ComponentActivityBase activity, String permission) {
        int result;
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
            return activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        } else {
            if (new NotificationManagerWrapper(activity).notificationManager.areNotificationsEnabled()) {
                result = PackageManager.PERMISSION_GRANTED;
            } else {
                result = PackageManager.PERMISSION_DENIED;
            }
            return result;
        }
    }

    /**
     * Closes a resource for use in a finally block. Without a pending throwable a close failure
     * propagates; with one, the close failure is attached as suppressed and swallowed, so the
     * caller's original error is not replaced. A null resource is ignored.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable th) {
        try {
            if (closeable != null) {
                if (th == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeFailure) {
                    CharComparator.addSuppressedSafe(th, closeFailure);
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns a float array of newLength that truncates or zero-pads the source: [1, 2, 3] with 5
     * gives [1, 2, 3, 0, 0], with 2 gives [1, 2].
     */
    public static float[] copyOfFloats(float[] source, int newLength) {
        if (newLength < 0) {
            throw new IllegalArgumentException();
        }
        int length = source.length;
        if (length < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        float[] copy = new float[newLength];
        System.arraycopy(source, 0, copy, 0, Math.min(newLength, length));
        return copy;
    }

    /**
     * Copies until read reports end of stream; neither stream is closed here.
     */
    public static final void copyStream(FileInputStream input, OutputStream output, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * Looks up a content provider that answers the emoji font action and builds an emoji
     * configuration for it, or returns null when no suitable provider is found or its package
     * cannot be read.
     */
    public static ProfileWorker createEmojiConfig(Context context) {
        PackageManager packageManager = context.getPackageManager();
        CharComparator.requireNonNull(packageManager, "Package manager required to locate emoji font provider");
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        ProviderInfo info = null;
        for (ResolveInfo resolveInfo : packageManager.queryIntentContentProviders(intent, 0)) {
            ProviderInfo candidate = resolveInfo.providerInfo;
            if (candidate == null) {
                continue;
            }
            ApplicationInfo applicationInfo = candidate.applicationInfo;
            // only providers from system apps are trusted
            if (applicationInfo != null && (applicationInfo.flags & 1) == 1) {
                info = candidate;
                break;
            }
        }
        ProviderFontRequest query;
        if (info != null) {
            try {
                String authority = info.authority;
                String packageName = info.packageName;
                // Flag 64 is GET_SIGNATURES; every signature goes into a single certificate set,
                // which becomes the only entry of the certificate list for the font request.
                Signature[] signatures = packageManager.getPackageInfo(packageName, 64).signatures;
                ArrayList certificates = new ArrayList();
                for (Signature signature : signatures) {
                    certificates.add(signature.toByteArray());
                }
                List certificateSets = Collections.singletonList(certificates);
                query = new ProviderFontRequest(authority, packageName, "emojicompat-emoji-font", certificateSets, null, null);
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
                query = null;
            }
        } else {
            query = null;
        }
        return query != null ? new ProfileWorker(new EmojiMetadata(context, query)) : null;
    }

    /**
     * Builds the uncompressed body for MARKER_010 or MARKER_009 and verifies its length against a
     * size computed in advance.
     */
    public static byte[] buildProfileBytes(ProfileEntry[] entries, byte[] version) throws IOException {
        // Per dex the expected size is key bytes + 16 header bytes, 2 bytes per class, the hot
        // region size and the bitmap bytes, for example 10 methods giving 3 bitmap bytes.
        int expectedSize = 0;
        for (ProfileEntry entry : entries) {
            int headerSize = profileKey(entry.apkName, entry.dexName, version).getBytes(StandardCharsets.UTF_8).length + 16;
            int withClasses = entry.classSetSize * 2 + headerSize + entry.hotMethodRegionSize;
            expectedSize += ((((entry.numMethodIds * 2) + 7) & -8) / 8) + withClasses;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(expectedSize);
        // MARKER_009 interleaves each header with its body; the other format writes all headers
        // and then all bodies, the two-pass order readProfileEntries expects.
        if (Arrays.equals(version, ByteUtils.MARKER_009)) {
            for (ProfileEntry entry : entries) {
                writeKeyHeader(byteArrayOutputStream, entry, profileKey(entry.apkName, entry.dexName, version));
                writeEntryFlags(byteArrayOutputStream, entry);
            }
        } else {
            for (ProfileEntry entry : entries) {
                writeKeyHeader(byteArrayOutputStream, entry, profileKey(entry.apkName, entry.dexName, version));
            }
            for (ProfileEntry entry : entries) {
                writeEntryFlags(byteArrayOutputStream, entry);
            }
        }
        // A size mismatch throws instead of returning a body whose length fields would disagree
        // with its content.
        if (byteArrayOutputStream.size() == expectedSize) {
            return byteArrayOutputStream.toByteArray();
        }
        throw new IllegalStateException("The bytes saved do not match expectation. actual=" + byteArrayOutputStream.size() + " expected=" + expectedSize);
    }

    /**
     * kind 1 gets a UtilsHolder; every other kind, including 0, gets a CornerTreatment.
     */
    public static ByteUtils createProfileCodec(int kind) {
        if (kind != 0) {
            if (kind != 1) {
                return new CornerTreatment();
            }
            return new UtilsHolder();
        }
        return new CornerTreatment();
    }

    public static final ExecutionFailure failureOf(Throwable th) {
        return new ExecutionFailure(th);
    }

    /**
     * Splits vector path data into commands and their numeric arguments. A command runs from one
     * letter to the next, skipping e and E because they belong to exponents; z and Z take no
     * numbers. A parse error is wrapped in a RuntimeException that quotes the command.
     */
    public static PathNode[] createPathNodes(String pathData) {
        ArrayList nodes = new ArrayList();
        int start = 0;
        int end;
        for (end = 1; end < pathData.length(); end++) {
            // advance to the next command letter; 'e'/'E' belong to exponents
            for (; end < pathData.length(); end++) {
                char c = pathData.charAt(end);
                // (c - 'Z') * (c - 'A') <= 0 holds only for A to Z inclusive: for 'M' it is -13 *
                // 12. The second product does the same for lower case.
                if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                    break;
                }
            }
            // The segment is trimmed, so whitespace between commands produces no empty node.
            String command = pathData.substring(start, end).trim();
            if (!command.isEmpty()) {
                float[] values;
                if (command.charAt(0) != 'z' && command.charAt(0) != 'Z') {
                    try {
                        // Sized by the command's length, which is an upper bound on how many
                        // numbers it can hold; copyOfFloats trims it to the count parsed.
                        float[] results = new float[command.length()];
                        int length = command.length();
                        int count = 0;
                        // Parsing starts at index 1, after the command letter.
                        int position = 1;
                        while (position < length) {
                            boolean prevWasExponent = false;
                            boolean seenDot = false;
                            boolean foundSeparator = false;
                            boolean endsWithNegOrDot = false;
                            int current;
                            for (current = position; current < command.length(); current++) {
                                char c = command.charAt(current);
                                if (c != ' ') {
                                    if (c != 'E' && c != 'e') {
                                        switch (c) {
                                            case ',':
                                                prevWasExponent = false;
                                                foundSeparator = true;
                                                break;
                                            // A minus sign that is neither first in the token nor
                                            // right after an exponent starts a new number and
                                            // stays with it: "10-5" gives 10 and -5, while "1e-3"
                                            // stays one number.
                                            case '-':
                                                if (current != position && !prevWasExponent) {
                                                    foundSeparator = true;
                                                    endsWithNegOrDot = true;
                                                }
                                                prevWasExponent = false;
                                                break;
                                            // A second dot starts a new number, so ".5.5" gives
                                            // 0.5 and 0.5.
                                            case '.':
                                                if (!seenDot) {
                                                    seenDot = true;
                                                } else {
                                                    foundSeparator = true;
                                                    endsWithNegOrDot = true;
                                                }
                                                prevWasExponent = false;
                                                break;
                                            default:
                                                prevWasExponent = false;
                                                break;
                                        }
                                    } else {
                                        prevWasExponent = true;
                                    }
                                } else {
                                    prevWasExponent = false;
                                    foundSeparator = true;
                                }
                                if (foundSeparator) {
                                    break;
                                }
                            }
                            if (position < current) {
                                results[count] = Float.parseFloat(command.substring(position, current));
                                count++;
                            }
                            // For a minus sign or dot the next token starts at that character; for
                            // a space or comma it starts after it.
                            if (endsWithNegOrDot) {
                                position = current;
                            } else {
                                position = current + 1;
                            }
                        }
                        values = copyOfFloats(results, count);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(HashCombiner.concat3("error in parsing \"", command, "\""), e);
                    }
                } else {
                    values = new float[0];
                }
                nodes.add(new PathNode(command.charAt(0), values));
            }
            start = end;
        }
        // A single letter left at the end, such as the final z of "M1 2z", is not reached by the
        // loop, so it is added here with no arguments.
        if (end - start == 1 && start < pathData.length()) {
            nodes.add(new PathNode(pathData.charAt(start), new float[0]));
        }
        return (PathNode[]) nodes.toArray(new PathNode[0]);
    }

    /**
     * Converts hex text to bytes after removing spaces: "0a 1B" gives {0x0a, 0x1b}, and "ff"
     * parses as 255 and is stored as (byte) -1.
     */
    public static byte[] hexToBytes(String text) {
        String hex = TextUtilsBase.replace(text, " ", "");
        // At most 2048 hex digits (1024 bytes) of even length; the pattern also matches an empty
        // string, which gives an empty array.
        if (hex.length() <= 2048 && hex.length() % 2 == 0) {
            Pattern pattern = Pattern.compile("[0-9a-fA-F]*");
            if (pattern.matcher(hex).matches()) {
                int size = hex.length() / 2;
                byte[] bytes = new byte[size];
                for (int i = 0; i < size; i++) {
                    int offset = i * 2;
                    String pair = hex.substring(offset, offset + 2);
                    CharComparator.checkRadix(16);
                    bytes[i] = (byte) Integer.parseInt(pair, 16);
                }
                return bytes;
            }
        }
        Errors.fail("Failed requirement.");
        return null;
    }

    /**
     * Deletes a file or the files below a directory, returning false if a directory cannot be
     * listed or any child reports failure.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return false;
            }
            boolean success = true;
            for (File child : files) {
                // The recursive call is evaluated before &&, so every child is processed even
                // after an earlier failure.
                success = deleteRecursively(child) && success;
            }
            return success;
        }
        file.delete();
        return true;
    }

    /**
     * Builds the profile key for a dex file, using ":" as separator for MARKER_001A and MARKER_005
     * and "!" for other versions. The result is the form readMetadataV2 splits apart again.
     */
    public static String profileKey(String apkPath, String fileName, byte[] version) {

        String separator;
        if (Arrays.equals(version, ByteUtils.MARKER_001A) || Arrays.equals(version, ByteUtils.MARKER_005)) {
            separator = ":";
        } else {
            separator = "!";
        }

        if (apkPath.length() > 0) {

            // The primary dex is keyed by the APK path alone.
            if (fileName.equals("classes.dex")) {
                return apkPath;
            }

            // A name that already looks like a full key or an APK is returned with its separators
            // switched to the version's separator.
            if (fileName.contains("!") || fileName.contains(":") || fileName.endsWith(".apk")) {
                if ("!".equals(separator)) {
                    return fileName.replace(":", "!");
                } else if (":".equals(separator)) {
                    return fileName.replace("!", ":");
                } else {
                    return fileName;
                }

            }
            // Otherwise the APK path and dex name are joined: ("base.apk", "classes2.dex") with
            // MARKER_010 gives "base.apk!classes2.dex".
            return new StringBuilder(apkPath)
                    .append(
                            (Arrays.equals(version, ByteUtils.MARKER_001A) ||
                                    Arrays.equals(version, ByteUtils.MARKER_005)) ? ":" : "!")
                    .append(fileName).toString();
        }

        // Without an APK path, only the separators in the file name are normalised.
        if ("!".equals(separator)) {
            fileName = fileName.replace(":", "!");
        } else if (":".equals(separator)) {
            fileName = fileName.replace("!", ":");

        }

        return fileName;
    }

    /**
     * Loads a ColorStateList through a cache keyed by resources and theme and then by resource id,
     * inflating XML definitions itself and leaving other value types to
     * Resources.getColorStateList.
     */
    public static ColorStateList loadColorStateList(Context context, int id) {

        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ThemedResourcesKey key = new ThemedResourcesKey(resources, theme);
        ColorStateList colorStateList = null;
        ColorStateList cached = null;
        // The lock covers only the lookup and the later insert; inflation happens outside it, so
        // two threads may inflate the same id.
        synchronized (ColorStateCache.lock) {
            SparseArray sparseArray = (SparseArray) ColorStateCache.cache.get(key);
            if (sparseArray != null) {
                if (sparseArray.size() > 0) {
                    ColorStateEntry entry = (ColorStateEntry) sparseArray.get(id);
                    if (entry != null) {
                        // A cached entry is valid only for an equal configuration and the same
                        // theme hash (0 stands for no theme); a stale entry is removed so that it
                        // gets replaced.
                        if (entry.configuration.equals(resources.getConfiguration()) && ((theme == null && entry.themeHash == 0) || (theme != null && entry.themeHash == theme.hashCode()))) {
                            cached = entry.list;
                        } else {
                            sparseArray.remove(id);
                        }
                    }
                }
            }
        }
        if (cached != null) {
            return cached;
        }
        // Each thread reuses one TypedValue instead of allocating one per call.
        ThreadLocal typedValueHolder = ColorStateCache.typedValue;
        TypedValue typedValue = (TypedValue) typedValueHolder.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            typedValueHolder.set(typedValue);
        }
        resources.getValue(id, typedValue, true);
        int type = typedValue.type;
        // plain color values are left to the framework
        if (type < 28 || type > 31) {
            XmlResourceParser xml = resources.getXml(id);
            try {
                colorStateList = ColorStateListParser.createFromXml(resources, xml, theme);
            } catch (Exception e) {
                Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }
        // Only lists inflated here are cached; when inflation fails or the value is a plain color,
        // the framework's result is returned without caching.
        if (colorStateList != null) {
            synchronized (ColorStateCache.lock) {
                WeakHashMap weakHashMap = ColorStateCache.cache;
                SparseArray themeEntries = (SparseArray) weakHashMap.get(key);
                if (themeEntries == null) {
                    themeEntries = new SparseArray<>();
                    weakHashMap.put(key, themeEntries);
                }
                themeEntries.append(id, new ColorStateEntry(colorStateList, key.resources.getConfiguration(), theme));
            }
        } else {
            colorStateList = resources.getColorStateList(id, theme);
        }
        return colorStateList;
    }

    /**
     * Maps a primitive class to its wrapper class, for example int to Integer and void to Void;
     * other classes are returned as they are. The argument must be a ClassHolder, or the cast
     * throws.
     */
    public static final Class boxedClass(ReflectedType type) {

        Class javaClass = ((ClassHolder) type).getJavaClass();
        if (javaClass.isPrimitive()) {
            switch (javaClass.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return javaClass;
    }

    /**
     * Parses the 512-byte frame header into a FrameHeader made of the 32-bit values at offsets 0,
     * 4, 8 and 12, where offset 4 holds the payload byte count.
     */
    public static FrameHeader parseDoFunHeader(byte[] header) {
        if (header.length == 512) {
            // Status bytes 16, 17 and 22 may be only 0 or 1, and byte 19 at most 3; anything else
            // rejects the header before its sizes are used.
            if ((header[19] & 255) <= 3 && (header[17] & 255) <= 1 && (header[22] & 255) <= 1 && (header[16] & 255) <= 1) {
                long payloadBytes = HexFormat.readUInt32(4, header);
                // 593920 is the same payload limit that readPayload and parsePreviewFrame accept.
                if (payloadBytes <= 593920) {
                    return new FrameHeader(HexFormat.readUInt32(0, header), (int) payloadBytes, HexFormat.readUInt32(8, header), HexFormat.readUInt32(12, header));
                }
                Errors.failWithLong("DoFun payload exceeds the bounded SDK preview size: ", payloadBytes);
                return null;
            }
            Errors.fail("Invalid DoFun status fields.");
            return null;
        }
        Errors.fail("DoFun header must be exactly 512 bytes.");
        return null;
    }

    /**
     * Extracts the JPEG image from a payload buffer returned by readPayload, after checking the
     * frame kind, the sizes and the trailer value.
     */
    public static Image parsePreviewFrame(FrameHeader header, byte[] frame) {
        int payloadBytes = header.payloadBytes;
        long kind = header.kind;
        // 233 is the previewKind value (0xe9) that checkDoFunConfig requires.
        if (kind == 233) {
            // The buffer must have exactly the sector-rounded length readPayload produces: a
            // 1000-byte payload needs a 1024-byte frame.
            if (20 <= payloadBytes && payloadBytes < 593921 && frame.length == ((payloadBytes / 512) + 1) * 512) {
                int trailerOffset = payloadBytes - 16;
                // The 32-bit value 16 bytes before the payload end must match the header; the JPEG
                // is then searched only in the bytes before that point (984 bytes for a 1000-byte
                // payload).
                if (HexFormat.readUInt32(trailerOffset, frame) == header.trailerValue) {
                    byte[] copyOf = Arrays.copyOf(frame, trailerOffset);
                    ValuePair jpeg = CharComparator.findJpegMarkers(0, copyOf);
                    if (jpeg != null) {
                        ValuePair size = (ValuePair) jpeg.second;
                        int width = ((Number) size.first).intValue();
                        int height = ((Number) size.second).intValue();
                        // Width and height must each be 1 to 8192 and their product at most
                        // 16777216 pixels; the image bytes are cut at the end offset the marker
                        // search reported.
                        if (1 <= width && width < 8193 && 1 <= height && height < 8193 && ((long) width) * ((long) height) <= 16777216) {
                            return new Image(Arrays.copyOf(copyOf, ((Number) jpeg.first).intValue()), width, height);
                        }
                        Errors.fail("JPEG dimensions exceed decoder limits.");
                        return null;
                    }
                    Errors.fail("No complete JPEG at the start of the DoFun payload.");
                    return null;
                }
                Errors.fail("DoFun header/trailer value mismatch.");
                return null;
            }
            Errors.fail("Invalid DoFun frame size.");
            return null;
        } else {
            Errors.failWithLong("Not a DoFun preview frame: ", kind);
            return null;
        }
    }

    /**
     * Returns the hex SHA-256 of a stream and, when scan is set, adds every marker that appears
     * followed by a NUL byte to found. Reading stops with a failure once more than limit bytes
     * have been read.
     */
    public static final String hashAndScan(CancellationToken token, List markers, LinkedHashSet found, InputStream inputStream, long limit, boolean scan) throws IOException, NoSuchAlgorithmException {
        long tailLength;
        MessageDigest instance = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[32768];
        String tail = "";
        long total = 0;
        while (true) {
            token.checkCancelled();
            // Cancellation is checked before every 32 KiB read.
            int read = inputStream.read(buffer);
            if (read < 0) {
                byte[] digest = instance.digest();
                return HexFormat.toHex(digest);
            }
            total += (long) read;
            // The byte limit is checked before the chunk is hashed, so an oversized stream never
            // produces a digest.
            if (total > limit) {
                Errors.fail("APK inspection exceeded the extraction limit.");
                return null;
            }
            instance.update(buffer, 0, read);
            if (scan) {
                // keep the last 128 chars so markers spanning two reads are found
                String window = tail.concat(new String(buffer, 0, read, CharsetConstants.ISO_8859_1));
                Iterator it = markers.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    // ISO-8859-1 maps each byte to exactly one char, so the text search matches
                    // raw byte sequences; the set ignores markers that are found again.
                    if (TextSearch.indexOfString(window, ((String) next) + "\0", 0, false) >= 0) {
                        found.add(next);
                    }
                }
                // The carried tail is the last 128 chars of the window, or all of it when shorter.
                int length = window.length();
                if (128 > length) {
                    tailLength = (long) length;
                } else {
                    tailLength = 128;
                }
                tail = window.substring((int) (((long) length) - tailLength));
            }
        }
    }

    /**
     * Returns true only for one exact device identity: fixed vendor and product ids, a product
     * name that is absent, blank or matching, one configuration with one interface, and a fixed
     * descriptor hash.
     */
    public static boolean isCardReaderDescriptor(int vendorId, int productId, String productName, DeviceDescriptor device) {
        boolean z = false;
        if (vendorId == 2385 && productId == 5734 && (productName == null || TextSearch.isBlank(productName) || TextUtilsBase.matchesText(TextSearch.trim(productName).toString(), "USB-CardReader")) && device.configurationCount == 1 && device.interfaceCount == 1 && device.descriptorSha256.equalsIgnoreCase("cf889d217aa9834bbd1120b3f1d7526c6bd57f62a7612503e11f451b7122c1dc")) {
            List<InterfaceDescriptor> interfaces = (List<InterfaceDescriptor>) device.interfaces;
            if (!interfaces.isEmpty()) {
                for (InterfaceDescriptor usbInterface : interfaces) {
                    // Interface 0, alternate 0, class 8, subclass 6, protocol 80 are the USB
                    // mass-storage bulk-only SCSI values, and the interface must have exactly two
                    // endpoints.
                    if (usbInterface.interfaceNumber == 0 && usbInterface.alternateSetting == 0 && usbInterface.interfaceClass == 8 && usbInterface.interfaceSubclass == 6 && usbInterface.interfaceProtocol == 80) {
                        List<EndpointInfo> endpoints = (List<EndpointInfo>) usbInterface.endpoints;
                        if (endpoints.size() == 2) {
                            if (!endpoints.isEmpty()) {
                                Iterator<EndpointInfo> it = endpoints.iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    }
                                    EndpointInfo endpoint = it.next();
                                    // Both endpoints must be bulk (type 2) with 512-byte packets,
                                    // at address 129 (0x81, IN) and address 2 (OUT), the same
                                    // endpoints checkDoFunConfig expects.
                                    if (endpoint.address == 129 && endpoint.type == 2 && endpoint.maxPacket == 512) {
                                        if (!endpoints.isEmpty()) {
                                            Iterator<EndpointInfo> it2 = endpoints.iterator();
                                            while (true) {
                                                if (!it2.hasNext()) {
                                                    break;
                                                }
                                                EndpointInfo endpoint2 = it2.next();
                                                if (endpoint2.address == 2 && endpoint2.type == 2 && endpoint2.maxPacket == 512) {
                                                    z = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return z;
    }

    public static void findRootParent(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        if (!(inputConnection == null || editorInfo.hintText != null)) {
            for (ViewParent parent = textView.getParent(); parent instanceof View; parent = parent.getParent()) {
            }
        }
    }

    /**
     * Parses a JSON device profile, rejecting it at the first failed check. In order these are: at
     * most 65536 UTF-8 bytes, schemaVersion 1, verified true, a non-blank name, an in-range
     * interface, a valid IN endpoint, a 64-digit hex descriptor hash, and then the ids and step
     * lists. Checked JSON errors are rethrown unchecked through sneakyThrow.
     */
    public static ProtocolProfile parseProfile(String json) {
        try {
            byte[] bytes = json.getBytes(CharsetConstants.UTF8);
            if (bytes.length <= 65536) {
                JSONObject jSONObject = new JSONObject(json);
                if (jSONObject.getInt("schemaVersion") == 1) {
                    if (jSONObject.getBoolean("verified")) {
                        String string = jSONObject.getString("name");
                        // The name is cut to its first 100 characters before the blank check.
                        String name = TextSearch.takeFirst(100, string);
                        if (!TextSearch.isBlank(name)) {
                            int interfaceNumber = getIntField(255, "interfaceNumber", jSONObject);
                            int endpointIn = getIntField(255, "endpointIn", jSONObject);
                            // The endpoint needs the IN direction bit and a non-zero endpoint
                            // number: 0x81 passes, while 0x80 and 0x01 fail.
                            if ((endpointIn & 128) != 0 && (endpointIn & 15) != 0) {
                                String string2 = jSONObject.getString("descriptorSha256");
                                // The hash is upper-cased with Locale.ROOT before matching, so
                                // lower-case hex is accepted and stored in upper case.
                                String upperCase = string2.toUpperCase(Locale.ROOT);
                                Pattern pattern = Pattern.compile("[0-9A-F]{64}");
                                if (pattern.matcher(upperCase).matches()) {
                                    // The arguments are evaluated left to right, so among vid,
                                    // pid, bcdDevice, alternate and the two step lists, the first
                                    // invalid one in that order is the one reported.
                                    return new ProtocolProfile(name, getIntField(65535, "vid", jSONObject), getIntField(65535, "pid", jSONObject), getIntField(65535, "bcdDevice", jSONObject), upperCase, interfaceNumber, getIntField(255, "alternate", jSONObject), endpointIn, parseSteps(interfaceNumber, "start", jSONObject), parseSteps(interfaceNumber, "stop", jSONObject));
                                }
                                Errors.fail("Descriptor SHA-256 required.");
                                return null;
                            }
                            Errors.fail("Failed requirement.");
                            return null;
                        }
                        Errors.fail("Failed requirement.");
                        return null;
                    }
                    Errors.fail("Only analyzed and verified profiles can be used.");
                    return null;
                }
                Errors.fail("Unsupported profile version.");
                return null;
            }
            Errors.fail("Profiles must be 64 KiB or smaller.");
            return null;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Accepts a JSON number only when it holds a whole value: 5.0 gives 5 and 5.5 is rejected. NaN
     * fails the comparison with Double.MAX_VALUE, and infinity exceeds it.
     */
    public static final long getLongField(String name, JSONObject json) throws JSONException {
        Object value = json.get(name);
        if (value instanceof Number) {
            Number number = (Number) value;
            if (Math.abs(number.doubleValue()) <= Double.MAX_VALUE && number.doubleValue() == ((double) number.longValue())) {
                return number.longValue();
            }
        }
        Errors.throwIllegalArg("Invalid update field: ".concat(name));
        return 0L;
    }

    /**
     * Reads an int that must lie between 0 and max inclusive; note the argument order is max,
     * name, object.
     */
    public static final int getIntField(int max, String name, JSONObject jSONObject) throws JSONException {
        int value = jSONObject.getInt(name);
        if (value >= 0 && value <= max) {
            return value;
        }
        Errors.throwIllegalArg(name.concat(" is out of bounds."));
        return 0;
    }

    /**
     * Parses one list of 1 to 12 profile steps (wait, bulkOut or control), checking each field's
     * range as it goes; any other step type ends in failState.
     */
    public static final ArrayList parseSteps(int interfaceNumber, String name, JSONObject jSONObject) throws JSONException {
        JSONArray jSONArray = jSONObject.getJSONArray(name);
        int length = jSONArray.length();
        if (!(1 <= length && length < 13)) {
            Errors.throwIllegalArg(name.concat(" must contain 1 to 12 steps."));
            return null;
        }
        IndexRange indices = ByteUtils.until(0, jSONArray.length());
        ArrayList steps = new ArrayList(IterableUtils.collectionSizeOrDefault(indices));
        Iterator iterator = indices.iterator();
        int totalDelay = 0;
        while (true) {
            IntRangeIterator indexIterator = (IntRangeIterator) iterator;
            if (!indexIterator.hasMore) {
                return steps;
            }
            JSONObject stepObject = jSONArray.getJSONObject(indexIterator.nextInt());
            String type = stepObject.getString("type");
            if (type == null) {
                break;
            }
            ProfileStep step;
            // Each wait is 0 to 1000 ms and the waits of one list may total at most 2000 ms; start
            // and stop lists are counted separately.
            if (type.equals("wait")) {
                int milliseconds = stepObject.getInt("milliseconds");
                if (milliseconds < 0 || milliseconds >= 1001) {
                    Errors.fail("Failed requirement.");
                    return null;
                }
                totalDelay += milliseconds;
                if (totalDelay > 2000) {
                    Errors.fail("Failed requirement.");
                    return null;
                }
                step = new DelayStep(milliseconds);
            } else if (type.equals("bulkOut")) {
                // Bulk OUT steps need an endpoint number from 1 to 15 and non-empty hex data,
                // which hexToBytes limits to 1024 bytes.
                int endpoint = stepObject.getInt("endpoint");
                if (1 > endpoint || endpoint >= 16) {
                    Errors.fail("Failed requirement.");
                    return null;
                }
                String dataText = stepObject.getString("data");
                byte[] data = hexToBytes(dataText);
                if (data.length == 0) {
                    Errors.fail("Failed requirement.");
                    return null;
                }
                step = new BulkOutStep(endpoint, data);
            } else if (type.equals("control")) {
                int requestType = stepObject.getInt("requestType");
                // Only vendor requests are allowed: 64 and 65 send to the device or interface, 192
                // and 193 read from the device or interface.
                if (!Exceptions.listOf(new Integer[]{64, 65, 192, 193}).contains(requestType)) {
                    Errors.fail("Failed requirement.");
                    return null;
                }
                int request = stepObject.getInt("request");
                if (request < 0 || request >= 256) {
                    Errors.fail("Failed requirement.");
                    return null;
                }
                int value = stepObject.optInt("value", 0);
                if (value < 0 || value >= 65536) {
                    Errors.fail("Failed requirement.");
                    return null;
                }
                int index = stepObject.optInt("index", 0);
                if (index < 0 || index >= 65536) {
                    Errors.fail("Failed requirement.");
                    return null;
                }
                // interface-recipient requests must target the profile's interface
                if ((requestType & 31) == 1 && (index & 255) != interfaceNumber) {
                    Errors.fail("Failed requirement.");
                    return null;
                }
                String optString = stepObject.optString("data", "");
                byte[] data = hexToBytes(optString);
                // Bit 128 marks an IN request: its length comes from the length field, it must
                // carry no data, and the expected reply must have exactly that many bytes, at
                // least one. An OUT request's length is its data length; either way the length is
                // 0 to 1024.
                boolean isIn = (requestType & 128) != 0;
                int dataLength;
                if (isIn) {
                    dataLength = stepObject.getInt("length");
                } else {
                    dataLength = data.length;
                }
                if (dataLength < 0 || dataLength >= 1025 || isIn && data.length != 0) {
                    Errors.fail("Failed requirement.");
                    return null;
                }
                byte[] expected;
                if (isIn) {
                    String expectedText = stepObject.getString("expected");
                    expected = hexToBytes(expectedText);
                } else {
                    expected = null;
                }
                if (isIn) {
                    if (expected.length != dataLength || dataLength <= 0) {
                        Errors.fail("Failed requirement.");
                        return null;
                    }
                }
                step = new ControlStep(requestType, request, value, index, data, dataLength, expected);
            } else {
                break;
            }
            steps.add(step);
        }
        // Reached through the breaks above for a null or unknown step type.
        Errors.failState("Unsupported step.");
        return null;
    }

    public abstract void setAllCaps(boolean allCaps);

    public abstract void setEnabled(boolean enabled);

    public abstract InputFilter[] getFilters(InputFilter[] filters);

    /**
     * Generic erasure turns the cast into a no-op, so checked exceptions are rethrown without
     * being declared. The RuntimeException return type lets callers write throw sneakyThrow(e), so
     * the compiler knows the method cannot complete normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
