/*
 * Builds a device list from bundled JSON plus an optional saved file, merges both by entry id,
 * matches USB identities against the merged result and writes it back out. Every field is fixed at
 * construction except entries, which stays assignable. mergeEntries rebuilds the merged view on
 * each call, and matchingEntries and writeDatabase both go through it.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceDatabase {
    public static final Set knownInterfaces = CompatHelper.setOf(new String[]{"scsi_communication_file", "dofun_bot_mjpeg", "uvc", "bulk_in"});
    public final File databaseFile;
    public final String databaseVersion;
    public final ArrayList warnings;
    public final ArrayList bundledEntries;
    public List entries;

    /**
     * Bundled parsing sits outside the try, so bad json throws JSONException. Any failure with the
     * saved file instead becomes a warning plus the EmptyItems.INSTANCE fallback.
     */
    public DeviceDatabase(JSONObject json, File file) throws JSONException {
        this.databaseFile = file;
        this.databaseVersion = json.optString("databaseVersion", "unversioned");
        this.warnings = new ArrayList<>();
        ArrayList bundled = CharComparator.parseDatabase(json);
        this.bundledEntries = bundled;
        // A missing path or a directory gives no saved entries and no warning.
        File savedFile = file.isFile() ? file : null;
        List savedEntries = null;
        try {
            if (savedFile != null) {
                // Saved files over 4,194,304 bytes (4 MiB) are refused, and the catch below turns
                // this into a warning.
                if (savedFile.length() > 4194304L) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                savedEntries = CharComparator.parseDatabase(new JSONObject(FileUtils.readText(savedFile)));
            }
        } catch (Exception ex) {
            this.warnings.add("Saved database unavailable: " + ex.getMessage() + "; using bundled entries.");
            savedEntries = EmptyItems.INSTANCE;
        }
        this.entries = savedEntries != null ? savedEntries : EmptyItems.INSTANCE;
    }

    /**
     * Groups bundled then saved entries by id in first-seen order. Each merged entry keeps id,
     * name and usb from its group's first entry. Its streams are the group's captures,
     * deduplicated by getId, sorted with SortComparator and cut to 64. At most 256 merged entries
     * are returned.
     */
    public final List mergeEntries() throws JSONException {
        ArrayList combined = CollectionUtils.plus(this.bundledEntries, this.entries);
        LinkedHashMap byKey = new LinkedHashMap<>();
        int size = combined.size();
        int i = 0;
        while (i < size) {
            Object item = combined.get(i);
            i++;
            String key = ((DatabaseEntry) item).id;
            Object group = byKey.get(key);
            if (group == null) {
                group = new ArrayList<>();
                byKey.put(key, group);
            }
            ((List) group).add(item);
        }
        ArrayList merged = new ArrayList<>(byKey.size());
        for (Map.Entry entry : (Set<Map.Entry>) byKey.entrySet()) {
            List group = (List) entry.getValue();
            DatabaseEntry first = (DatabaseEntry) CollectionUtils.first(group);
            ReversedListView reversed = new ReversedListView(group);
            // Later entries are visited first so their captures win during de-duplication
            ArrayList captures = new ArrayList<>();
            Iterator iterator = reversed.iterator();
            while (true) {
                ListIterator delegate = ((ReverseListIterator) iterator).delegate;
                if (!delegate.hasPrevious()) {
                    break;
                }
                CollectionUtils.addAll(captures, ((DatabaseEntry) delegate.previous()).streams);
            }
            // Example: bundled A with streams p, q and saved A with q2, r, where q2 and q share an
            // id, are gathered as q2, r, p, q, so q is dropped and q2 is kept.
            HashSet seenIds = new HashSet<>();
            ArrayList uniqueCaptures = new ArrayList<>();
            int captureCount = captures.size();
            int j = 0;
            while (j < captureCount) {
                Object capture = captures.get(j);
                j++;
                if (seenIds.add(((CaptureSource) capture).getId())) {
                    uniqueCaptures.add(capture);
                }
            }
            List limitedCaptures = CollectionUtils.take(CollectionUtils.sortedWith(uniqueCaptures, new SortComparator((byte) 0)), 64);
            String key = first.id;
            String name = first.name;
            JSONObject json = first.usb;
            merged.add(new DatabaseEntry(key, name, json, limitedCaptures));
        }
        return CollectionUtils.take(merged, 256);
    }

    /**
     * Keeps merged entries whose usb vendorId, productId and bcdDevice equal the query's and whose
     * descriptorSha256 passes TextUtilsBase.sameText. An entry missing any of these keys makes
     * getInt or getString throw JSONException.
     */
    public final ArrayList matchingEntries(DashcamUsbIdentity deviceQuery) throws JSONException {
        Iterable mergeEntries = mergeEntries();
        ArrayList arrayList = new ArrayList<>();
        candidates: for (Object next : mergeEntries) {
            DatabaseEntry deviceEntry = (DatabaseEntry) next;
            String productName = deviceQuery.productName;
            JSONObject json = deviceEntry.usb;
            if (json.getInt("vendorId") == deviceQuery.vendorId && json.getInt("productId") == deviceQuery.productId
                    && json.getInt("bcdDevice") == deviceQuery.bcdDevice
                    && TextUtilsBase.sameText(json.getString("descriptorSha256"), deviceQuery.descriptorSha256)) {
                JSONArray productNames = json.getJSONArray("productNames");
                // A blank query name skips the name check. Otherwise some productNames element
                // must match it after both are trimmed, and an empty array never matches.
                if (!TextSearch.isBlank(productName)) {
                    IndexRange indices = ByteUtils.until(0, productNames.length());
                    if (indices instanceof Collection && ((Collection) indices).isEmpty()) {
                        continue;
                    }
                    Iterator iterator = indices.iterator();
                    String candidateName;
                    do {
                        IntRangeIterator indexIterator = (IntRangeIterator) iterator;
                        if (!indexIterator.hasMore) {
                            continue candidates;
                        }
                        candidateName = productNames.getString(indexIterator.nextInt());
                    } while (!TextUtilsBase.sameText(TextSearch.trim(candidateName).toString(), TextSearch.trim(productName).toString()));
                }
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    public final void writeDatabase(File file) throws JSONException {
        File file2 = new File(file, "dashcam-device-database.json");
        // Saves the merged entries, not the raw saved ones, with the loaded databaseVersion,
        // indented two spaces, to a fixed file name under the given path.
        String jSONObject = CharComparator.buildDatabaseJson(mergeEntries()).put("databaseVersion", this.databaseVersion).toString(2);
        FileUtils.writeText(file2, jSONObject);
    }
}
