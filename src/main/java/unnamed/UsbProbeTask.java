/*
 * Runs one of three USB probing jobs through Supplier.get(), chosen by the byte kind, with the
 * three Object fields cast to that job's inputs. Kind 0 writes stream-discoveries.json from the
 * verified probe attempts. When a USB identity is known and the run was not cancelled, it also
 * merges the measured streams into the learned database and saves it through a temporary file and
 * rename. Kind 1 lists a directory as JSON, and for the sysfs USB device directory hands
 * connection.putField a kind-2 task per attribute. Any other kind reads the head of one file.
 * Every exception, checked or not, leaves get() unchanged through sneakyThrow.
 */
package unnamed;

import android.system.Os;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UsbProbeTask implements Supplier {
    public final byte kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public UsbProbeTask(Object primary, Object secondary, Object tertiary, byte kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public final Object get() {
        try {
            String path;
            switch (kind) {
                case 0: {
                    DeviceDatabase database = (DeviceDatabase) this.primary;
                    DashcamUsbIdentity usb = (DashcamUsbIdentity) this.secondary;
                    ProbeReport report = (ProbeReport) ((ConnectionHolder) this.tertiary).value;
                    String version = database.databaseVersion;
                    Set knownInterfaces = DeviceDatabase.knownInterfaces;
                    File outputDir = report.directory;
                    Iterable attempts = report.attempts;
                    ArrayList discoveries = new ArrayList<>();
                    // An attempt is kept only if its stream is ready, it has parameters, and its
                    // type is in DeviceDatabase.knownInterfaces.
                    for (Object item : attempts) {
                        ProbeAttempt attempt = (ProbeAttempt) item;
                        if (attempt.isStreamReady() && attempt.streamParameters != null
                                && CollectionUtils.contains(DeviceDatabase.knownInterfaces, attempt.streamType)) {
                            discoveries.add(item);
                        }
                    }
                    ArrayList streams = new ArrayList<>(IterableUtils.collectionSizeOrDefault(discoveries));
                    int discoveryCount = discoveries.size();
                    for (int i = 0; i < discoveryCount; i++) {
                        ProbeAttempt d = (ProbeAttempt) discoveries.get(i);
                        // Each kept attempt becomes one JSON stream object; the timestamp is taken
                        // per object, so objects from one run can differ slightly.
                        streams.add(new JSONObject().put("type", d.streamType)
                                .put("parameters", d.streamParameters)
                                .put("videoVerified", true)
                                .put("usbAssociationVerified", true)
                                .put("source", "measured_by_usb_video_probe")
                                .put("submissionId", report.submissionId)
                                .put("observedAtEpochMs", System.currentTimeMillis())
                                .put("decodedFrames", d.decodedFrames)
                                .put("continuityVerified", d.continuityVerified));
                    }

                    File output = new File(outputDir, "stream-discoveries.json");
                    JSONObject root = new JSONObject().put("schemaVersion", 1);
                    Object usbJson;
                    // A missing identity and a null toJson() result both write JSON null under
                    // usb.
                    if (usb == null || (usbJson = usb.toJson()) == null) {
                        usbJson = JSONObject.NULL;
                    }
                    String json = root.put("usb", usbJson)
                            .put("streams", new JSONArray(streams))
                            .toString(2);

                    FileUtils.writeText(output, json);

                    // Learning is skipped when the identity is unknown, the report was cancelled,
                    // or nothing was verified; the discoveries file above and writeDatabase below
                    // still run.
                    if (usb != null && !report.cancelled && !streams.isEmpty()) {
                        DatabaseEntry entry = (DatabaseEntry) CollectionUtils.firstOrNull(database.matchingEntries(usb));
                        // Without a matching entry, the id is "usb-" plus the first 20 hex
                        // characters of the SHA-256 of the joined identity keys, so an identical
                        // joined string always yields the same id.
                        String identifier = entry != null ? entry.id : "usb-".concat(TextSearch.takeFirst(20, CharComparator.sha256Hex(CharComparator.joinKeys(usb.toJson()))));
                        DatabaseEntry existing = null;

                        // Find the existing entry
                        Iterator iterator = database.entries.iterator();
                        while (iterator.hasNext()) {
                            DatabaseEntry e = (DatabaseEntry) iterator.next();
                            if (e.id.equals(identifier)) {
                                existing = e;
                                break;
                            }
                        }
                        // Take the list of streams and create CaptureSources out of them
                        ArrayList sources = new ArrayList<>(IterableUtils.collectionSizeOrDefault(streams));

                        int streamCount = streams.size();
                        for (int i = 0; i < streamCount; i++) {
                            JSONObject stream = (JSONObject) streams.get(i);
                            String type = stream.getString("type");
                            String parameters = CharComparator.joinKeys(stream.getJSONObject("parameters"));
                            // The stream objects built above carry no host key, so the empty
                            // object is used here.
                            JSONObject hostJson = stream.optJSONObject("host");
                            if (hostJson == null) {
                                hostJson = new JSONObject();
                            }
                            String host = CharComparator.joinKeys(hostJson);
                            // Adding id mutates the same objects that went into the discoveries
                            // file, but that file was already written, so it contains no ids.
                            stream.put("id", "observed-".concat(TextSearch.takeFirst(20, CharComparator.sha256Hex(type + parameters + host))));

                            sources.add(new CaptureSource(identifier, stream));
                        }

                        ObservationList observations = new ObservationList(sources);
                        List defaults = (existing != null) ? existing.streams : null;
                        // New observations come first, so the deduplication below keeps them over
                        // stored streams with the same id.
                        List combined = CollectionUtils.plus(observations, defaults == null ? EmptyItems.INSTANCE : defaults);

                        // Deduplicate by key
                        Set seen = new HashSet<>();
                        ArrayList unique = new ArrayList<>();

                        int combinedCount = combined.size();
                        for (int i = 0; i < combinedCount; i++) {
                            Object src = combined.get(i);
                            // HashSet.add returns false for an id already seen, so only the first
                            // occurrence of each id survives.
                            if (seen.add(((CaptureSource) src).getId())) {
                                unique.add(src);
                            }
                        }
                        // At most 64 streams are kept for one entry.
                        List taken = CollectionUtils.take(unique, 64);
                        if (!taken.isEmpty()) {
                            String resource;
                            // The name comes from the matched entry; otherwise it is the trimmed
                            // product name, and the fixed fallback text when trimming leaves
                            // nothing.
                            if (entry != null) {
                                resource = entry.name;
                            } else {
                                resource = TextSearch.trim(usb.productName).toString();
                                if (resource.length() == 0) {
                                    resource = "USB Dashcam candidate";
                                }
                            }

                            JSONObject fallback = usb.toJson();
                            List replacement = ByteUtils.listOf(
                                    new DatabaseEntry(identifier, resource, fallback, taken));
                            ArrayList others = new ArrayList<>();
                            for (Object item : database.entries) {
                                if (!((DatabaseEntry) item).id.equals(identifier)) {
                                    others.add(item);
                                }
                            }
                            // The updated entry goes first and any old entry with the same id is
                            // dropped; the list is then capped at 256, so entries at the end are
                            // the ones cut.
                            database.entries = CollectionUtils.take(CollectionUtils.plus(replacement, others), 256);

                            File databaseFile = database.databaseFile;

                            File parentFile = databaseFile.getParentFile();
                            if (parentFile != null) {
                                parentFile.mkdirs();
                            }
                            // The temp file sits in the database's own directory, so renameTo does
                            // not move it across directories.
                            File tempFile = new File(databaseFile.getParentFile(), databaseFile.getName() + ".tmp");
                            String databaseJson = CharComparator.buildDatabaseJson(database.entries).put("databaseVersion", version).toString(2);
                            Charset charset = CharsetConstants.UTF8;
                            // Drop trailing entries until the serialized database fits in 4 MiB
                            while (databaseJson.getBytes(charset).length > 0x400000 && database.entries.size() > 1) {
                                // Because the new entry is first, trimming from the end removes it
                                // last; each pass drops one tail entry and re-serializes the whole
                                // list.
                                List sub = database.entries;
                                int keep = sub.size() - 1;
                                database.entries = CollectionUtils.take(sub, keep < 0 ? 0 : keep);
                                databaseJson = CharComparator.buildDatabaseJson(database.entries).put("databaseVersion", version).toString(2);
                            }
                            // The loop stops at one entry, so a single entry over 0x400000 bytes
                            // (4,194,304) still fails here, before any file is written.
                            if (databaseJson.getBytes(charset).length > 0x400000) {
                                Errors.fail("Learned database exceeds the 4 MiB limit.");
                                return null;
                            }
                            FileUtils.writeText(tempFile, databaseJson);
                            // A failed rename reports through Errors.fail and returns null instead
                            // of UNIT.
                            if (!tempFile.renameTo(databaseFile)) {
                                Errors.fail("Unable to atomically save learned stream database.");
                                return null;
                            }
                        }
                    }
                    // Reached on every path that did not return null above, including when
                    // learning was skipped.
                    database.writeDatabase(outputDir);
                    return MultiCallback.UNIT;
                }
                case 1: {
                    path = (String) this.primary;
                    JSONObject result = (JSONObject) this.secondary;
                    UsbConnection connection = (UsbConnection) this.tertiary;
                    // Os.stat throws ErrnoException when the path cannot be stat'ed, so an
                    // inaccessible path fails before listing.
                    Os.stat(path);
                    String[] entries = new File(path).list();
                    // File.list returns null when the directory cannot be read; that case is
                    // turned into an IOException.
                    if (entries == null) {
                        throw new IOException("Directory listing unavailable to this app UID.");
                    }
                    // truncated tells whether the listing had more names than the 256 written
                    // below.
                    result.put("truncated", entries.length > 256);
                    JSONArray array = new JSONArray();
                    // Sort a copy of the listing
                    Comparable[] sorted = entries;
                    // Sorting happens before the cut to 256, so truncation keeps the
                    // alphabetically first 256 names; an empty listing skips the copy and a single
                    // name skips the sort.
                    if (sorted.length != 0) {
                        sorted = Arrays.copyOf(sorted, sorted.length);
                        if (sorted.length > 1) {
                            Arrays.sort(sorted);
                        }
                    }
                    List names = Arrays.asList(sorted);
                    for (String name : (List<String>) CollectionUtils.take(names, 256)) {
                        // Cancellation is checked once per name, so a long listing can stop
                        // between entries.
                        connection.checkCancelled();
                        File file = new File(path, name);
                        JSONObject object = new JSONObject().put("name", name);
                        connection.putField(object, "metadata", new FileTextTask(file, connection));
                        // Only the sysfs USB device directory gets the descriptor fields; each key
                        // is read by a kind-2 task from the file of that name inside the entry.
                        if (ByteUtils.areEqual(path, "/sys/bus/usb/devices")) {
                            for (String key : (List<String>) Exceptions.listOf(new String[]{"idVendor", "idProduct",
                                    "bInterfaceClass", "bInterfaceSubClass", "bInterfaceProtocol",
                                    "bAlternateSetting"})) {
                                connection.putField(object, key, new UsbProbeTask(connection, file, key, (byte) 2));
                            }
                            connection.putField(object, "driver", new HeadUnitSource(file, (byte) 1));
                            connection.putField(object, "driverModule", new HeadUnitSource(file, (byte) 2));
                        }
                        array.put(object);
                    }
                    return array;
                }
                default:
                    // Passes readHead the file named by tertiary inside directory secondary, with
                    // a limit of 4096; this is the job the kind-2 tasks above perform.
                    return ((UsbConnection) this.primary).readHead(new File((File) this.secondary, (String) this.tertiary), 4096);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // as is, and the caller's inferred T needs no throws clause.
        throw (T) thrown;
    }
}
