/*
 * Packs a report directory's result files into upload archives, sends them and their APKs over
 * HTTP POST, and records the server's receipts. It also holds small callbacks chosen by a kind
 * byte, and helpers that build an Android font-fallback typeface. Upload flow: buildUploadArchives
 * checks the IDs and picks the files, hashes them, and writes zip archives through writeZip and
 * buildManifest. That yields an UploadBatch, whose files uploadFile sends one at a time, checking
 * each response with validateUploadResponse. writeReceipts then saves the batch's parts beside the
 * first file. Font flow: buildFallbackTypeface builds each family through buildFontFamily, then
 * picks the style of the closest font with findBestFont and styleDistance.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class serves as menu, compression and scroll listener; only toString, onCompressedAsset and
 * onResult read the kind byte, and the other callbacks do nothing.
 */
public class MultiCallback
        implements
            MenuPresenterCallback,
            CompressionFallback,
            ScrollFeedbackListener {
    public static MultiCallback shared;
    public static final MultiCallback KIND_TWO = new MultiCallback((byte) 2);
    public static final MultiCallback UNIT = new MultiCallback((byte) 3);
    public static final MultiCallback KIND_FOUR = new MultiCallback((byte) 4);
    public static final MultiCallback KIND_FIVE = new MultiCallback((byte) 5);
    /**
     * Set once by a constructor; kind 3 changes toString, and kind 13 silences onCompressedAsset
     * and onResult.
     */
    public final byte kind;

    /**
     * The no-argument constructor fixes the kind at 25, so these instances take the logging path
     * in both profile callbacks.
     */
    public MultiCallback() {
        this.kind = (byte) 25;
        new ConcurrentHashMap();
    }

    public MultiCallback(byte b) {
        this.kind = b;
    }

    /**
     * Turns an HTTP status and body into the server's report ID, or throws IOException; only
     * status 201 with a JSON body whose status is "accepted" and whose reportId has the 8-4-4-4-12
     * hex form succeeds.
     */
    public static String validateUploadResponse(int responseCode, String body) throws IOException {
        Object objFail;
        // On any status other than 201 the "error" field is quoted when present, e.g. 413 with
        // {"error":"too big"} gives "Server rejected upload (HTTP 413): too big", while a body
        // that is not JSON gives "Server rejected upload (HTTP 413).".
        if (responseCode != 201) {
            try {
                objFail = new JSONObject(body).optString("error");
            } catch (Throwable th) {
                objFail = new ExecutionFailure(th);
            }
            // A parse failure is held as an ExecutionFailure instead of a string, and here it
            // becomes the empty string so the message ends with a plain period.
            String strError = (String) (objFail instanceof ExecutionFailure ? "" : objFail);
            String strConcat = "Server rejected upload (HTTP " + responseCode + ")" + (strError.length() == 0 ? "." : ": ".concat(strError));
            throw new IOException(strConcat);
        }
        try {
            objFail = new JSONObject(body);
        } catch (Throwable th) {
            objFail = new ExecutionFailure(th);
        }
        // A 201 with a body that is not a JSON object is treated as unconfirmed storage, not as
        // success.
        if (ResultUnwrapper.exceptionOrNull(objFail) != null) {
            throw new IOException("Invalid server response. Storage was not confirmed.");
        }
        JSONObject response = (JSONObject) objFail;
        String reportId = response.optString("reportId");
        // optString yields an empty string for a missing key, so a missing status or reportId
        // falls through to the final IOException.
        if (ByteUtils.areEqual(response.optString("status"), "accepted")) {
            Pattern uuidPattern = Pattern.compile("[a-fA-F0-9]{8}(-[a-fA-F0-9]{4}){3}-[a-fA-F0-9]{12}");
            if (uuidPattern.matcher(reportId).matches()) {
                return reportId;
            }
        }
        throw new IOException("Server did not confirm storage. Check the upload service.");
    }

    private final void noOp() {
    }

    private final void handleEvent(int i, Object obj) {
    }

    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean z) {
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menuBuilder) {
        return false;
    }

    @Override
    public void onScrollProgress(int i, int i2, int i3, int i4) {
    }

    @Override
    public void onScrollLimit(int i, int i2, int i3, boolean z) {
    }

    @Override
    public String toString() {
        // Kind 3 reports a fixed name; every other kind uses the default Object form of class name
        // and hash.
        if (this.kind != 3) {
            return super.toString();
        }
        return "kotlin.Unit";
    }

    /**
     * Matches a mass storage (class 8), SCSI (subclass 6), bulk-only (protocol 80) interface
     * with two bulk endpoints of which exactly one is an IN endpoint.
     */
    public static boolean hasExactlyOneMatch(InterfaceDescriptor interfaceDescriptor) {
        int matches;
        List list = interfaceDescriptor.endpoints;
        // alternateSetting must be 0 and there must be exactly two endpoints before any endpoint
        // is checked.
        if (interfaceDescriptor.interfaceClass == 8 && interfaceDescriptor.interfaceSubclass == 6 && interfaceDescriptor.interfaceProtocol == 80 && interfaceDescriptor.alternateSetting == 0 && list.size() == 2) {
            if (!list.isEmpty()) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    // Returns false as soon as any endpoint has a type other than 2.
                    if (((EndpointInfo) it.next()).type != 2) {
                        return false;
                    }
                }
            }
            if (list.isEmpty()) {
                matches = 0;
            } else {
                Iterator it2 = list.iterator();
                matches = 0;
                while (it2.hasNext()) {
                    // Counts the endpoints whose isIn is true; with two endpoints the result is
                    // true only when one is IN and the other is not.
                    if (((EndpointInfo) it2.next()).isIn() && ++matches < 0) {
                        Exceptions.throwCountOverflow();
                        throw null;
                    }
                }
            }
            if (matches == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the font in the family closest to a Typeface style flag, where bit 1 asks for bold and
     * bit 2 for italic. The family must hold at least one font because font 0 is the starting
     * best.
     */
    public static Font findBestFont(FontFamily fontFamily, int style) {
        // Example: style 3 asks for weight 700 with italic slant 1, and style 0 asks for weight
        // 400 upright.
        FontStyle fontStyle = new FontStyle((style & 1) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL, (style & 2) != 0 ? 1 : 0);
        Font font = fontFamily.getFont(0);
        int bestDistance = styleDistance(fontStyle, font.getStyle());
        for (int i = 1; i < fontFamily.getSize(); i++) {
            Font candidate = fontFamily.getFont(i);
            int candidateDistance = styleDistance(fontStyle, candidate.getStyle());
            // The comparison is strict, so on a tie the earlier font in the family is kept.
            if (candidateDistance < bestDistance) {
                font = candidate;
                bestDistance = candidateDistance;
            }
        }
        return font;
    }

    /**
     * Lowercases with the root locale so the lookup does not depend on the device language; a name
     * with no entry gives null.
     */
    public static LookupEntry fromName(String name) {
        LinkedHashMap byName = LookupEntry.BY_NAME;
        String key = name.toLowerCase(Locale.ROOT);
        return (LookupEntry) byName.get(key);
    }

    /**
     * The first array in the list becomes the primary family and the rest become custom fallbacks
     * in list order. An empty list, a failed primary family or any exception gives null after a
     * warning.
     */
    public Typeface buildFallbackTypeface(Context context, List<FontInfo[]> list, int style) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // If no font of the primary array loads, there is nothing to build on, so the whole
            // typeface is null.
            FontFamily fontFamilyBuildFontFamily = buildFontFamily(list.get(0), contentResolver);
            if (fontFamilyBuildFontFamily == null) {
                return null;
            }
            Typeface.CustomFallbackBuilder customFallbackBuilder = new Typeface.CustomFallbackBuilder(fontFamilyBuildFontFamily);
            for (int i = 1; i < list.size(); i++) {
                FontFamily fallbackFamily = buildFontFamily(list.get(i), contentResolver);
                if (fallbackFamily != null) {
                    customFallbackBuilder.addCustomFallback(fallbackFamily);
                }
            }
            // The style of the primary family's closest font is used, so the built typeface asks
            // for an available weight and slant and not the raw request.
            return customFallbackBuilder.setStyle(findBestFont(fontFamilyBuildFontFamily, style).getStyle()).build();
        } catch (Exception e) {
            Log.w("TypefaceCompatApi29Impl", "Font load failed", e);
            return null;
        }
    }

    /**
     * Builds a family from whichever fonts load and returns null when none do. Fonts that fail
     * with IOException are logged and skipped, and order is kept.
     */
    public FontFamily buildFontFamily(FontInfo[] fontInfoArr, ContentResolver contentResolver) {
        FontFamily.Builder builder = null;
        for (FontInfo fontInfo : fontInfoArr) {
            Font fontFromTypeface = null;
            // Entries with the "systemfont" scheme go to fontFromTypeface, which always throws
            // here. Nothing in this method catches that exception, so buildFallbackTypeface logs
            // it and returns null.
            if (Objects.equals(fontInfo.uri.getScheme(), "systemfont")) {
                fontFromTypeface = fontFromTypeface(fontInfo);
            } else {
                try {
                    Uri uri = fontInfo.uri;
                    String str = fontInfo.variationSettings;
                    // Opens the URI read-only; the descriptor is closed after the font is built,
                    // whether or not the build succeeds.
                    ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null);
                    if (descriptor != null) {
                        try {
                            // Slant 1 marks italic and 0 upright; the ttc index picks a face
                            // inside a font collection file.
                            Font.Builder fontBuilder = new Font.Builder(descriptor).setWeight(fontInfo.weight).setSlant(fontInfo.italic ? 1 : 0).setTtcIndex(fontInfo.ttcIndex);
                            if (!TextUtils.isEmpty(str)) {
                                fontBuilder.setFontVariationSettings(str);
                            }
                            Font fontBuild = fontBuilder.build();
                            // Built before the descriptor is closed, because Font.Builder reads
                            // from the descriptor.
                            descriptor.close();
                            fontFromTypeface = fontBuild;
                        } catch (Throwable th) {
                            try {
                                descriptor.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                    } else if (descriptor != null) {
                        descriptor.close();
                    }
                } catch (IOException e) {
                    Log.w("TypefaceCompatApi29Impl", "Font load failed", e);
                }
            }
            if (fontFromTypeface != null) {
                // FontFamily.Builder needs a font in its constructor, so it is created lazily from
                // the first font that loads.
                if (builder == null) {
                    builder = new FontFamily.Builder(fontFromTypeface);
                } else {
                    builder.addFont(fontFromTypeface);
                }
            }
        }
        if (builder == null) {
            return null;
        }
        return builder.build();
    }

    /**
     * Always throws UnsupportedOperationException, whatever the argument.
     */
    public Font fontFromTypeface(FontInfo fontInfo) {
        throw new UnsupportedOperationException("Getting font from Typeface is not supported before API31");
    }

    /**
     * Each 100 units of weight difference count 1 and a slant mismatch counts 2. Example: wanting
     * 700 italic, a 400 upright font scores 3+2=5, a 700 upright scores 2, and a 400 italic scores
     * 3.
     */
    public static int styleDistance(FontStyle fontStyle, FontStyle fontStyle2) {
        return Math.abs(fontStyle.getWeight() - fontStyle2.getWeight()) / 100 + (fontStyle.getSlant() == fontStyle2.getSlant() ? 0 : 2);
    }

    @Override
    public void onCompressedAsset() {
        // Kind 13 ignores the notice; every other kind writes a debug log line.
        switch (this.kind) {
            case 13:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    @Override
    public void onResult(int i, Object obj) {
        switch (this.kind) {
            case 13:
                break;
            default: {
                String str;
                // Maps a numeric result code to its name for the log; code 9 and unknown codes log
                // an empty message.
                switch (i) {
                    case 1:
                        str = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        str = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        str = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        str = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        str = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        str = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    default:
                        str = "";
                        break;
                }
                // Codes 6, 7 and 8 are logged as errors with obj cast to Throwable, so callers
                // must pass a Throwable or null with those codes; other codes log at debug level
                // and ignore obj.
                if (i != 6 && i != 7 && i != 8) {
                    Log.d("ProfileInstaller", str);
                    break;
                }
                Log.e("ProfileInstaller", str, (Throwable) obj);
                break;
            }
        }
    }

    /**
     * Prepares an UploadBatch from a probe report: it checks the IDs, picks and hashes the files,
     * and writes one or more zip archives into the output directory. APKs are sent on their own
     * outside the archives. Failures go through Errors.fail, and any throwable is rethrown
     * unchecked.
     */
    public static UploadBatch buildUploadArchives(ProbeReport probeReport, File file) {
        try {
            File directory = probeReport.directory;
            String submissionId = probeReport.submissionId;
            // The submission ID must be exactly 36 characters of lowercase hex digits and hyphens.
            Pattern idPattern = Pattern.compile("[a-f0-9-]{36}");
            if (!idPattern.matcher(submissionId).matches()) {
                Errors.fail("Failed requirement.");
                return null;
            }
            String prefix = probeReport.submissionPrefix;
            if (prefix == null) {
                Errors.fail("Upload filename prefix required.");
                return null;
            }
            // The prefix is checked because it becomes part of every export, archive and manifest
            // entry name.
            ConnectionHolder connectionHolder = UploadPatterns.PREFIX_PATTERN;
            if (!((Pattern) connectionHolder.value).matcher(prefix).matches()) {
                Errors.fail("Invalid upload filename prefix.");
                return null;
            }
            // Makes sure the output directory exists before old archives are listed and new ones
            // are written.
            file.mkdirs();
            // listFiles gives null for a path that is not a readable directory; that case is
            // treated like an empty directory and ends in "No result files to send.".
            File[] listedFiles = directory.listFiles();
            List resultFiles = null;
            if (listedFiles != null) {
                ArrayList regularFiles = new ArrayList();
                for (File candidate : listedFiles) {
                    if (candidate.isFile()) {
                        regularFiles.add(candidate);
                    }
                }
                SortComparator sortComparator = new SortComparator((byte) 6);
                resultFiles = CollectionUtils.sortedWith(regularFiles, new ComparatorWrapper(sortComparator, (byte) 0));
            }
            if (resultFiles == null) {
                resultFiles = EmptyItems.INSTANCE;
            }
            if (resultFiles.isEmpty()) {
                Errors.fail("No result files to send.");
                return null;
            }
            // APKs with a size outside the accepted range are not sent.
            ArrayList invalidApks = new ArrayList();
            Iterator it = resultFiles.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                File resultFile = (File) next;
                if (FileUtils.extension(resultFile).equalsIgnoreCase("apk")) {
                    long length = resultFile.length();
                    if (1 <= length && length < 100000001) {
                        continue;
                    }
                    invalidApks.add(next);
                }
            }
            // Keeps every listed file except the APKs rejected above, so the digests cover results
            // and in-range APKs only.
            ArrayList uploadableFiles = new ArrayList();
            Iterator filterIterator = resultFiles.iterator();
            while (filterIterator.hasNext()) {
                Object candidate = filterIterator.next();
                if (!invalidApks.contains((File) candidate)) {
                    uploadableFiles.add(candidate);
                }
            }
            int iSizeOf = IterableUtils.collectionSizeOrDefault(uploadableFiles);
            ArrayList digests = new ArrayList(iSizeOf);
            int size2 = uploadableFiles.size();
            int i = 0;
            while (i < size2) {
                Object obj = uploadableFiles.get(i);
                i++;
                File uploadable = (File) obj;
                // A fresh SHA-256 digest per file, fed in 64 KiB reads until end of stream; the
                // stream is closed on both the normal and the error path.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                FileInputStream fileInputStream = new FileInputStream(Objects.requireNonNull(uploadable));
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 8192);
                try {
                    byte[] buffer = new byte[65536];
                    while (true) {
                        int read = bufferedInputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        messageDigest.update(buffer, 0, read);
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CompatHelper.closeWithSuppressed(bufferedInputStream, th);
                    }
                }
                bufferedInputStream.close();
                long fileLength = uploadable.length();
                // The export name is the prefix, an underscore, and the file's own name.
                String exportName = HashCombiner.concat3(prefix, "_", uploadable.getName());
                byte[] hash = messageDigest.digest();
                // The length is read after hashing, and writeZip later copies exactly this many
                // bytes; a file that shrinks in the meantime fails there.
                digests.add(new FileDigest(uploadable, fileLength, exportName, ArrayUtils.joinToString(hash, new Errors((byte) 15))));
            }
            ArrayList apkDigests = new ArrayList();
            int size3 = digests.size();
            for (int digestIndex = 0; digestIndex < size3; digestIndex++) {
                Object digest = digests.get(digestIndex);
                if (FileUtils.extension(((FileDigest) digest).file).equalsIgnoreCase("apk")) {
                    apkDigests.add(digest);
                }
            }
            // Result files are every non-APK digest; at least one is needed, so a directory
            // holding only APKs is refused.
            ArrayList resultDigests = new ArrayList();
            int size4 = digests.size();
            for (int digestIndex = 0; digestIndex < size4; digestIndex++) {
                Object digest = digests.get(digestIndex);
                if (!FileUtils.extension(((FileDigest) digest).file).equalsIgnoreCase("apk")) {
                    resultDigests.add(digest);
                }
            }
            if (resultDigests.isEmpty()) {
                Errors.fail("No result files to send.");
                return null;
            }
            int iSizeOf2 = IterableUtils.collectionSizeOrDefault(apkDigests);
            ArrayList apkUploads = new ArrayList(iSizeOf2);
            int size5 = apkDigests.size();
            for (int apkIndex = 0; apkIndex < size5; apkIndex++) {
                Object apkDigest = apkDigests.get(apkIndex);
                FileDigest fileDigest = (FileDigest) apkDigest;
                // Each in-range APK becomes its own upload with type code 2, using its export
                // name, and is added after the archives.
                apkUploads.add(new UploadedFile(fileDigest.file, fileDigest.exportName, 2));
            }
            // Gathers the storage file records of every probe attempt into one list; buildManifest
            // repeats this gathering for the manifest.
            Iterable iterable = probeReport.attempts;
            ArrayList storageFiles = new ArrayList();
            Iterator attemptIterator = iterable.iterator();
            while (attemptIterator.hasNext()) {
                CollectionUtils.addAll(storageFiles, ((ProbeAttempt) attemptIterator.next()).storageFiles);
            }
            ArrayList storedApks = new ArrayList();
            int size6 = storageFiles.size();
            for (int storageIndex = 0; storageIndex < size6; storageIndex++) {
                Object storageEntry = storageFiles.get(storageIndex);
                if (((StorageFile) storageEntry).type.equals("APK")) {
                    storedApks.add(storageEntry);
                }
            }
            // Selected APKs that are absent or whose size does not match.
            ArrayList missingStoredApks = new ArrayList();
            int size7 = storedApks.size();
            for (int storedIndex = 0; storedIndex < size7; storedIndex++) {
                Object storedApk = storedApks.get(storedIndex);
                StorageFile storageFile = (StorageFile) storedApk;
                // Only selected APK records are checked. Such a record counts as missing when it
                // has no entry name, or when the file on disk differs from the recorded size, or
                // when the recorded size is outside 1 to 100,000,000 bytes.
                if (storageFile.selected) {
                    if (storageFile.entryName != null) {
                        String entryName = storageFile.entryName;
                        // File.length gives 0 for a file that does not exist, which fails the
                        // lower bound, so an absent file counts as missing.
                        long storedLength = new File(directory, entryName).length();
                        long expectedSize = storageFile.size;
                        if (storedLength == expectedSize && 1 <= expectedSize && expectedSize < 100000001) {
                            continue;
                        }
                    }
                    missingStoredApks.add(storedApk);
                }
            }
            int iSizeOf3 = IterableUtils.collectionSizeOrDefault(missingStoredApks);
            ArrayList missingStoredNames = new ArrayList(iSizeOf3);
            int size8 = missingStoredApks.size();
            for (int missingIndex = 0; missingIndex < size8; missingIndex++) {
                Object missingApk = missingStoredApks.get(missingIndex);
                missingStoredNames.add(((StorageFile) missingApk).originalName);
            }
            int iSizeOf4 = IterableUtils.collectionSizeOrDefault(invalidApks);
            ArrayList invalidApkNames = new ArrayList(iSizeOf4);
            int size9 = invalidApks.size();
            for (int invalidIndex = 0; invalidIndex < size9; invalidIndex++) {
                Object invalidEntry = invalidApks.get(invalidIndex);
                File invalidApk = (File) invalidEntry;
                // Looks for a stored APK record whose entry name equals the rejected file's name,
                // so the report can use the record's original name.
                Object match = null;
                int size10 = storedApks.size();
                int storedIndex = 0;
                while (true) {
                    if (storedIndex >= size10) {
                        break;
                    }
                    Object storedApk = storedApks.get(storedIndex);
                    storedIndex++;
                    if (ByteUtils.areEqual(((StorageFile) storedApk).entryName, invalidApk.getName())) {
                        match = storedApk;
                        break;
                    }
                }
                StorageFile matchedStorageFile = (StorageFile) match;
                // Falls back to the file name on disk when no record matches.
                invalidApkNames.add(matchedStorageFile != null ? matchedStorageFile.originalName : invalidApk.getName());
            }
            // The two name lists are joined and duplicates removed, so an APK both missing from
            // storage and rejected by size is listed once.
            List missingApks = CollectionUtils.distinct(CollectionUtils.plus(missingStoredNames, invalidApkNames));
            // Deletes every earlier archive named with this prefix plus "_upload_" and the zip
            // extension, so no stale part from an earlier run remains beside the new set.
            File[] outputFiles = file.listFiles();
            if (outputFiles != null) {
                ArrayList previousArchives = new ArrayList();
                for (File outputFile : outputFiles) {
                    String name = outputFile.getName();
                    if (name.startsWith(prefix.concat("_upload_")) && FileUtils.extension(outputFile).equals("zip")) {
                        previousArchives.add(outputFile);
                    }
                }
                int size11 = previousArchives.size();
                for (int archiveIndex = 0; archiveIndex < size11; archiveIndex++) {
                    Object previousArchive = previousArchives.get(archiveIndex);
                    if (!((File) previousArchive).delete()) {
                        Errors.fail("Unable to replace previous upload archive.");
                        return null;
                    }
                }
            }
            int iSizeOf5 = IterableUtils.collectionSizeOrDefault(resultDigests);
            ArrayList wholeFragments = new ArrayList(iSizeOf5);
            int size12 = resultDigests.size();
            for (int digestIndex = 0; digestIndex < size12; digestIndex++) {
                Object digest = resultDigests.get(digestIndex);
                FileDigest fileDigest2 = (FileDigest) digest;
                // In the first attempt every result file is a single fragment from offset 0 over
                // its whole length, named with its export name.
                wholeFragments.add(new FileFragment(fileDigest2, 0L, fileDigest2.length, fileDigest2.exportName));
            }
            // The single archive is the same file that index 0 names in the split path,
            // "<prefix>_upload_001.zip".
            File singleArchive = archiveFileName(file, prefix, 0);
            // The fragment list is wrapped as the only archive, so the manifest says archiveCount
            // 1 and gives each fragment archiveIndex 1.
            writeZip(prefix, singleArchive, wholeFragments, buildManifest(resultDigests, probeReport, prefix, missingApks, apkDigests, storedApks, ByteUtils.mutableListOf(wholeFragments)));
            long singleLength = singleArchive.length();
            // An archive from 4 to 20,000,000 bytes is sent as it is; a larger one falls through
            // to splitting.
            if (4 <= singleLength && singleLength < 20000001) {
                // The archive goes first in the batch with type code 14, followed by the
                // standalone APKs.
                return new UploadBatch(submissionId, CollectionUtils.plus(ByteUtils.mutableListOf(new UploadedFile(singleArchive, null, 14)), apkUploads), missingApks, prefix);
            }
            // Too large for one archive: split the files into parts of at most 19000000 bytes per archive.
            ArrayList archives = new ArrayList();
            int size13 = resultDigests.size();
            long archiveBytes = 0;
            for (int digestIndex = 0; digestIndex < size13; digestIndex++) {
                Object digest = resultDigests.get(digestIndex);
                FileDigest fileDigest3 = (FileDigest) digest;
                // A new archive starts when there is none yet or the current one already holds
                // exactly 19,000,000 bytes.
                if (archives.isEmpty() || archiveBytes == 19000000) {
                    archives.add(new ArrayList());
                    archiveBytes = 0;
                }
                // Ceiling division over the file plus what the current archive already holds.
                // Example: an empty archive and a 45,000,000-byte file give 63,999,999/19,000,000
                // = 3 parts (19M, 19M, 7M). A following 15,000,000-byte file, with 7M already
                // held, gives 2 parts (12M, then 3M in a new archive).
                int partCount = Math.max(1, (int) ((fileDigest3.length + archiveBytes + 18999999) / 19000000));
                long fileOffset = 0;
                for (int partIndex = 0; partIndex < partCount; partIndex++) {
                    String partName = fileDigest3.exportName;
                    if (partCount != 1) {
                        // Split files get a three-digit, 1-based suffix, e.g. "r_log.txt.part002";
                        // a file that fits in one piece keeps its export name.
                        partName = HashCombiner.concat3(partName, ".part", String.format(Locale.ROOT, "%03d", partIndex + 1));
                    }
                    if (archiveBytes == 19000000) {
                        archives.add(new ArrayList());
                        archiveBytes = 0;
                    }
                    // Each part takes the smaller of the room left in the archive and the bytes
                    // left in the file, so an archive's fragments never exceed 19,000,000 bytes in
                    // total.
                    long partBytes = Math.min(19000000 - archiveBytes, fileDigest3.length - fileOffset);
                    ((Collection) CollectionUtils.last(archives)).add(new FileFragment(fileDigest3, fileOffset, partBytes, partName));
                    archiveBytes += partBytes;
                    fileOffset += partBytes;
                }
            }
            // One manifest covering every archive is built once and written into each archive.
            byte[] manifest = buildManifest(resultDigests, probeReport, prefix, missingApks, apkDigests, storedApks, archives);
            int iSizeOf6 = IterableUtils.collectionSizeOrDefault(archives);
            ArrayList archiveUploads = new ArrayList(iSizeOf6);
            int archiveCount = archives.size();
            int position = 0;
            int archiveIndex = 0;
            while (position < archiveCount) {
                Object archive = archives.get(position);
                position++;
                int nextIndex = archiveIndex + 1;
                if (archiveIndex < 0) {
                    Exceptions.throwIndexOverflow();
                    throw null;
                }
                List list = (List) archive;
                // FileOutputStream truncates, so archive index 0 overwrites the oversized single
                // archive of the same name.
                File partArchive = archiveFileName(file, prefix, archiveIndex);
                writeZip(prefix, partArchive, list, manifest);
                long partLength = partArchive.length();
                // Each part must be from 4 to 20,000,000 bytes after the manifest and zip overhead
                // are added. An archive above that stops the whole batch, and archives already
                // written stay on disk.
                if (4 <= partLength && partLength < 20000001) {
                    archiveUploads.add(new UploadedFile(partArchive, null, 14));
                    archiveIndex = nextIndex;
                } else {
                    Errors.fail("Archive exceeds the upload limit.");
                    return null;
                }
            }
            return new UploadBatch(submissionId, CollectionUtils.plus(archiveUploads, apkUploads), missingApks, prefix);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Index 0 gives "<prefix>_upload_001.zip"; the number is index+1 padded to three digits.
     */
    public static final File archiveFileName(File file, String prefix, int index) {
        return new File(file, prefix + "_upload_" + String.format(Locale.ROOT, "%03d", index + 1) + ".zip");
    }

    /**
     * Builds the UTF-8 manifest JSON: each result file with its hash and fragments, the storage
     * records, the standalone APKs, the missing APK names and reassembly text. The encoded form
     * must stay under 500,000 bytes.
     */
    public static final byte[] buildManifest(
        ArrayList resultDigests,
        ProbeReport probeReport,
        String prefix,
        List<String> missingApks,
        ArrayList apkDigests,
        ArrayList storedApks,
        List<? extends List<FileFragment>> archives) {
        try {
            JSONArray filesArray = new JSONArray();
            int size = resultDigests.size();
            for (int i = 0; i < size; i++) {
                Object obj = resultDigests.get(i);
                FileDigest fileDigest = (FileDigest) obj;
                JSONArray fragmentsArray = new JSONArray();
                // Walks the archives in order and lists this file's fragments in each, which
                // yields the order in which the fragments must be joined.
                Iterator it = archives.iterator();
                int archiveIndex = 0;
                while (it.hasNext()) {
                    Object next = it.next();
                    int nextIndex = archiveIndex + 1;
                    if (archiveIndex < 0) {
                        Exceptions.throwIndexOverflow();
                        throw null;
                    }
                    List archive = (List) next;
                    ArrayList matchingFragments = new ArrayList();
                    for (Object fragment : archive) {
                        if (((FileFragment) fragment).source.equals(fileDigest)) {
                            matchingFragments.add(fragment);
                        }
                    }
                    int size2 = matchingFragments.size();
                    for (int j = 0; j < size2; j++) {
                        Object fragment = matchingFragments.get(j);
                        FileFragment fileFragment = (FileFragment) fragment;
                        // archiveIndex in the manifest is 1-based and matches the number in the
                        // archive file name.
                        fragmentsArray.put(new JSONObject().put("name", fileFragment.name).put("offset", fileFragment.offset).put("bytes", fileFragment.bytes).put("archiveIndex", nextIndex));
                    }
                    archiveIndex = nextIndex;
                }
                filesArray.put(new JSONObject().put("sourceName", fileDigest.file.getName()).put("exportName", fileDigest.exportName).put("bytes", fileDigest.length).put("sha256", fileDigest.sha256).put("fragments", fragmentsArray));
            }
            // org.json put returns the same object, so manifest, manifestWithStorage and
            // completeManifest below are one JSONObject built up in place.
            JSONObject manifest = new JSONObject().put("schemaVersion", 2).put("submissionId", probeReport.submissionId).put("filePrefix", prefix).put("archiveCount", archives.size()).put("files", filesArray);
            JSONArray storageArray = new JSONArray();
            Iterable iterable = probeReport.attempts;
            ArrayList storageFiles = new ArrayList();
            Iterator attemptIterator = iterable.iterator();
            while (attemptIterator.hasNext()) {
                CollectionUtils.addAll(storageFiles, ((ProbeAttempt) attemptIterator.next()).storageFiles);
            }
            int size4 = storageFiles.size();
            for (int i = 0; i < size4; i++) {
                Object storageFile = storageFiles.get(i);
                storageArray.put(((StorageFile) storageFile).toJson());
            }
            JSONObject manifestWithStorage = manifest.put("cameraStorageFiles", storageArray);
            JSONArray apkArray = new JSONArray();
            int size5 = apkDigests.size();
            for (int i = 0; i < size5; i++) {
                Object apk = apkDigests.get(i);
                FileDigest apkDigest = (FileDigest) apk;
                JSONObject apkEntry = new JSONObject().put("sourceName", apkDigest.file.getName());
                int size6 = storedApks.size();
                Object match = null;
                int storedIndex = 0;
                while (true) {
                    if (storedIndex >= size6) {
                        break;
                    }
                    Object storedApk = storedApks.get(storedIndex);
                    storedIndex++;
                    // Matches an APK to its storage record by entry name so the manifest can show
                    // the name it had on the device.
                    if (ByteUtils.areEqual(((StorageFile) storedApk).entryName, apkDigest.file.getName())) {
                        match = storedApk;
                        break;
                    }
                }
                StorageFile storageFile = (StorageFile) match;
                apkArray.put(apkEntry.put("originalName", storageFile == null ? apkDigest.file.getName() : storageFile.originalName).put("uploadName", apkDigest.exportName).put("bytes", apkDigest.length).put("sha256", apkDigest.sha256));
            }
            JSONObject completeManifest = manifestWithStorage.put("standaloneApks", apkArray).put("missingApks", new JSONArray(missingApks)).put("reassembly", "Extract all archives together. Concatenate each file's fragments in manifest order, then verify its byte count and SHA-256.");
            // Pretty-printed with an indent of 2; the size limit is checked on the encoded bytes,
            // not on the character count.
            String string = completeManifest.toString(2);
            byte[] bytes = string.getBytes(CharsetConstants.UTF8);
            if (bytes.length >= 500000) {
                Errors.fail("Submission manifest too large.");
                return null;
            }
            return bytes;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Writes one zip: the manifest entry first, then one entry per fragment copied byte for byte
     * from its source file. The zip stream, and each source stream, is closed on both success and
     * failure, with close errors kept as suppressed.
     */
    public static final void writeZip(String prefix, File file, List<FileFragment> list, byte[] manifest) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file), 8192));
        try {
            zipOutputStream.putNextEntry(new ZipEntry(prefix + "_manifest.json"));
            zipOutputStream.write(manifest);
            zipOutputStream.closeEntry();
            for (FileFragment fragment : list) {
                zipOutputStream.putNextEntry(new ZipEntry(fragment.name));
                FileInputStream fileInputStream = new FileInputStream(fragment.source.file);
                try {
                    long skipped;
                    // skip may move fewer bytes than asked, so it loops until the offset is
                    // reached; a skip that makes no progress, e.g. past end of file, throws.
                    for (long remaining = fragment.offset; remaining > 0; remaining -= skipped) {
                        skipped = fileInputStream.skip(remaining);
                        if (skipped <= 0) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                    }
                    byte[] buffer = new byte[65536];
                    int read;
                    // Reads at most the bytes still owed, so a fragment never takes bytes that
                    // belong to the next part of the file.
                    for (long remaining = fragment.bytes; remaining > 0; remaining -= read) {
                        read = fileInputStream.read(buffer, 0, (int) Math.min(65536L, remaining));
                        // End of file before the fragment's byte count means the file shrank after
                        // it was measured and hashed, so the archive is abandoned.
                        if (read <= 0) {
                            throw new IllegalArgumentException("Result file changed during preparation.");
                        }
                        zipOutputStream.write(buffer, 0, read);
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CompatHelper.closeWithSuppressed(fileInputStream, th);
                    }
                }
                fileInputStream.close();
                zipOutputStream.closeEntry();
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CompatHelper.closeWithSuppressed(zipOutputStream, th);
            }
        }
        zipOutputStream.close();
    }

    /**
     * Writes receipts.json holding the submission ID, the prefix and each part's file name,
     * content type and server report ID. Any throwable is rethrown unchecked.
     */
    public static void writeReceipts(UploadBatch uploadBatch) {
        try {
            List<UploadedFile> list = uploadBatch.parts;
            UploadedFile firstOf = CollectionUtils.first(list);
            // The receipts file goes in the directory of the first part, so the batch must hold at
            // least one part.
            File file = new File(firstOf.file.getParentFile(), "receipts.json");
            JSONObject receipts = new JSONObject().put("submissionId", uploadBatch.id).put("filePrefix", uploadBatch.prefix);
            JSONArray partsArray = new JSONArray();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Object obj = list.get(i);
                UploadedFile uploadedFile = (UploadedFile) obj;
                partsArray.put(new JSONObject().put("filename", uploadedFile.filename).put("contentType", uploadedFile.contentType).put("serverReportId", uploadedFile.serverReportId));
            }
            JSONObject receiptsWithParts = receipts.put("parts", partsArray);
            String string = receiptsWithParts.toString(2);
            FileUtils.writeText(file, string);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * POSTs one file as the whole request body and returns the report ID from
     * validateUploadResponse. Only zip and APK content types are allowed; a zip may be 4 to
     * 20,000,000 bytes and an APK 4 to 100,000,000 bytes.
     */
    public static String uploadFile(File file, String fileName, String contentType, ProgressListener progressListener) {
        try {
            URL url = new URL("https://uploads.example/upload");
            boolean isZip = contentType.equals("application/zip");
            long maxLength = 20000000;
            if (!isZip && !contentType.equals("application/vnd.android.package-archive")) {
                Errors.fail("Failed requirement.");
                return null;
            }
            if (contentType.equals("application/vnd.android.package-archive")) {
                maxLength = 100000000;
            }
            long fileLength = file.length();
            if (4 > fileLength || fileLength > maxLength) {
                Errors.fail("Failed requirement.");
                return null;
            }
            URLConnection connection = url.openConnection();
            HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
            ScheduledExecutorService timeoutExecutor = Executors.newSingleThreadScheduledExecutor();
            // The scheduled delay grows with file size but is never below 480 seconds. Example: a
            // 100,000,000-byte APK gives 100,000,000 × 480 / 20,000,000 = 2400 seconds, and a
            // 20,000,000-byte zip gives 480.
            Future<?> timeoutFuture = timeoutExecutor.schedule(new ConnectionTimeoutTask(httpURLConnection, (byte) 1), Math.max(480L, (file.length() * 480) / 20000000), TimeUnit.SECONDS);
            try {
                httpURLConnection.setRequestMethod("POST");
                // Redirects are not followed, so a 3xx status reaches validateUploadResponse and
                // is rejected as not 201.
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setReadTimeout(60000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", contentType);
                httpURLConnection.setRequestProperty("Accept", "application/json");
                httpURLConnection.setRequestProperty("X-Upload-Filename", fileName);
                // Fixed-length streaming sends the body as it is written, with a declared
                // Content-Length, instead of buffering the whole file in memory.
                httpURLConnection.setFixedLengthStreamingMode(file.length());
                OutputStream outputStream = httpURLConnection.getOutputStream();
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[65536];
                        long sent = 0;
                        int lastPercent = -1;
                        while (true) {
                            int read = fileInputStream.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                            sent += read;
                            // The listener is called only when the whole percentage changes.
                            // Example: 65,536 of 655,360 bytes sent gives 10.
                            int percent = (int) ((100 * sent) / file.length());
                            if (percent != lastPercent) {
                                progressListener.onProgress(percent);
                                lastPercent = percent;
                            }
                        }
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CompatHelper.closeWithSuppressed(fileInputStream, th);
                        }
                    }
                    fileInputStream.close();
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CompatHelper.closeWithSuppressed(outputStream, th);
                    }
                }
                // The request body is closed before the response code is read.
                CompatHelper.closeWithSuppressed(outputStream, null);
                int responseCode = httpURLConnection.getResponseCode();
                // Success statuses are read from the input stream, and others from the error
                // stream, which may be null, leaving the body empty.
                InputStream responseStream = 200 <= responseCode && responseCode < 300 ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
                String body = "";
                if (responseStream != null) {
                    try {
                        // The buffer is one byte larger than the 8192-byte limit, so a longer
                        // response is caught by reading at most 8193 bytes, not the whole stream.
                        byte[] responseBuffer = new byte[8193];
                        int read = 0;
                        int total = 0;
                        while (total < 8193 && (read = responseStream.read(responseBuffer, total, 8193 - total)) >= 0) {
                            total += read;
                        }
                        if (total > 8192) {
                            throw new IOException("Server response exceeds limit.");
                        }
                        body = new String(responseBuffer, 0, total, CharsetConstants.UTF8);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CompatHelper.closeWithSuppressed(responseStream, th);
                        }
                    }
                    responseStream.close();
                }
                String reportId = validateUploadResponse(responseCode, body);
                // The timeout task is cancelled and its executor stopped on both success and
                // failure, so no delayed task outlives the upload.
                timeoutFuture.cancel(false);
                timeoutExecutor.shutdownNow();
                httpURLConnection.disconnect();
                return reportId;
            } catch (Throwable th) {
                timeoutFuture.cancel(false);
                timeoutExecutor.shutdownNow();
                httpURLConnection.disconnect();
                throw th;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
