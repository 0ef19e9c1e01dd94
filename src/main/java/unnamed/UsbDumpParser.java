/*
 * Parses the text dump of the OS USB service into a UsbPortState. extractBlocks finds each named
 * brace block by counting nested openers and closers line by line, and parseKeyValues reads the
 * top-level key=value lines of one block. parseUsbState chains the two over the port_manager,
 * host_manager and handler blocks. The class also holds unrelated static helpers for bit-flag
 * indexes, memory-mapping a content URI and TextView line height.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class UsbDumpParser implements PhaseListener {

    // Returns the bodies of every "blockName={ ... }" block, matching nested braces.
    public static ArrayList<String> extractBlocks(String dump, String blockName) {
        // The lines are collected into a list because the scan below walks forward from each
        // header by index.
        LineSplitIterator lines = new LineSplitIterator(dump);
        List linesList;
        if (!lines.hasNext()) {
            linesList = EmptyItems.INSTANCE;
        } else {
            Object first = lines.next();
            if (!lines.hasNext()) {
                linesList = ByteUtils.listOf(first);
            } else {
                ArrayList<Object> collected = new ArrayList<>();
                collected.add(first);
                while (lines.hasNext()) {
                    collected.add(lines.next());
                }
                linesList = collected;
            }
        }
        ArrayList<String> resultBlocks = new ArrayList<>();
        int size = linesList.size();
        for (int i = 0; i < size; i++) {
            String trimmedLine = TextSearch.trim((String) linesList.get(i)).toString();
            // Only a line that trims to exactly name={ opens a block. The outer loop continues
            // past it, so every occurrence, nested ones included, is returned in order.
            if (ByteUtils.areEqual(trimmedLine, blockName.concat("={"))) {
                StringBuilder sb = new StringBuilder();
                int braceCount = 1;
                int lastIndex = linesList.size();
                String line = "";
                int j = i + 1;
                while (true) {
                    // A block with no matching closer before the end of the text is dropped.
                    if (j >= lastIndex) {
                        break;
                    }
                    line = TextSearch.trim((String) linesList.get(j)).toString();
                    // A closer is counted before the check and an opener after the append, so the
                    // block's own closing line is left out while nested lines are kept. For
                    // example, status={, a=1, x={, b=2, }, } yields a=1, x={, b=2, } in their
                    // original indentation.
                    if (ByteUtils.areEqual(line, "}") || ByteUtils.areEqual(line, "},")) {
                        braceCount--;
                    }
                    if (braceCount == 0) {
                        String blockText = sb.toString();
                        resultBlocks.add(blockText);
                        break;
                    }
                    sb.append(((String) linesList.get(j) + '\n'));
                    if (ByteUtils.areEqual(line, "{") || TextUtilsBase.endsWith(line, "={")) {
                        braceCount++;
                    }
                    j++;
                }
            }
        }
        return resultBlocks;
    }

    // Collects the top-level "key=value" lines of a block, skipping nested blocks.
    public static LinkedHashMap parseKeyValues(String blockText) {
        LinkedHashMap result = new LinkedHashMap();
        blockText.getClass();
        LineSplitIterator lines = new LineSplitIterator(blockText);
        int depth = 0;
        while (lines.hasNext()) {
            String line = TextSearch.trim((String) lines.next()).toString();
            // Closers include ] and ], while openers include lines ending in =[, so array contents
            // are skipped too. Stray closers push depth below zero, and no later line is read as a
            // pair.
            if (Exceptions.listOf(new String[]{"}", "},", "]", "],"}).contains(line)) {
                depth--;
            } else {
                if (ByteUtils.areEqual(line, "{") || TextUtilsBase.endsWith(line, "={") || line.endsWith("=[")) {
                    depth++;
                } else if (depth == 0 && TextSearch.indexOfChar(line, '=', 2) >= 0) {
                    // The key comes from substringBefore and the value is the text after the
                    // separator, so connected=true gives key connected and value true. A repeated
                    // key replaces the value but keeps its first position.
                    String substringBefore = TextSearch.substringBefore(line, '=');
                    int separator = TextSearch.indexOfChar(line, '=', 6);
                    if (separator != -1) {
                        line = line.substring(separator + 1, line.length());
                    }
                    result.put(substringBefore, line);
                }
            }
        }
        return result;
    }

    /**
     * Maps a single-bit type from 1 to 512 to its bit position from 0 to 9; for example, 64 gives
     * 6. Any other value, including 0 or combined bits such as 3, goes to Errors.fail, and 0 is
     * returned if that call returns.
     */
    public static int indexOfType(int type) {
        switch (type) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
            case 512:
                return 9;
            default:
                Errors.fail(HashCombiner.appendInt(type, "type needs to be >= FIRST and <= LAST, type="));
                return 0;
        }
    }

    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        // A null descriptor from the provider or any IOException gives null. The descriptor and
        // stream close on exit, but the returned mapping stays valid after its channel closes.
        try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = stream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static UsbPortState parseUsbState(String dump) {
        // A dump containing Permission Denial goes to Errors.fail below instead of being parsed.
        if (TextSearch.indexOfString(dump, "Permission Denial", 0, true) < 0) {
            String portManager = CollectionUtils.firstOrNull(extractBlocks(dump, "port_manager"));
            // A missing block becomes empty text, so the later parsing yields empty results
            // instead of failing.
            if (portManager == null) {
                portManager = "";
            }
            String hostManager = CollectionUtils.firstOrNull(extractBlocks(dump, "host_manager"));
            if (hostManager == null) {
                hostManager = "";
            }
            ArrayList<String> statusBlocks = extractBlocks(portManager, "status");
            ArrayList<UsbPortStatus> ports = new ArrayList<>(IterableUtils.collectionSizeOrDefault(statusBlocks));
            int size = statusBlocks.size();
            for (int i = 0; i < size; i++) {
                LinkedHashMap fields = parseKeyValues(statusBlocks.get(i));
                // Each status block of port_manager becomes one UsbPortStatus; a key absent from
                // the block gives null.
                ports.add(new UsbPortStatus((String) fields.get("connected"), (String) fields.get("current_mode"),
                        (String) fields.get("power_role"), (String) fields.get("data_role")));
            }
            String handler = CollectionUtils.firstOrNull(extractBlocks(dump, "handler"));
            LinkedHashMap handlerFields = parseKeyValues(handler != null ? handler : "");
            LinkedHashMap filtered = new LinkedHashMap<>();
            // Keeps only these four handler keys, in the order they appear in the dump.
            for (Map.Entry entry : (Set<Map.Entry>) handlerFields.entrySet()) {
                String key = (String) entry.getKey();
                if (Exceptions.listOf(new String[]{"host_connected", "source_power", "sink_power", "kernel_state"}).contains(key)) {
                    filtered.put(entry.getKey(), entry.getValue());
                }
            }
            return new UsbPortState(ports, (String) parseKeyValues(hostManager).get("num_connects"),
                    "handler=" + filtered + "\nhost_manager={" + hostManager + "}\nport_manager={" + portManager + "}");
        }
        Errors.fail("OS USB state access denied");
        return null;
    }

    public static void setLineHeight(TextView view, int lineHeight) {
        if (lineHeight < 0) {
            throw new IllegalArgumentException();
        }
        // getFontMetricsInt(null) returns the font's recommended line spacing, and the difference
        // becomes extra spacing. A target of 24 with a font height of 19 adds 5 pixels, while an
        // equal value leaves the current spacing untouched.
        int fontHeight = view.getPaint().getFontMetricsInt(null);
        if (lineHeight != fontHeight) {
            view.setLineSpacing(lineHeight - fontHeight, 1.0F);
        }
    }

    /**
     * The PhaseListener animation callbacks do nothing here.
     */
    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd() {
    }
}
