package unnamed;

import java.io.File;

import org.json.JSONObject;

/**
 * Head-unit collector step: the text of one system file (/system/etc/version, /proc/modules), cut at
 * 64 KiB with the cut recorded.
 */
public final class PathTextTask implements Supplier {
    private static final int LIMIT = 65536;

    public final UsbConnection collector;
    public final String path;

    public PathTextTask(UsbConnection collector, String path) {
        this.collector = collector;
        this.path = path;
    }

    @Override
    public final Object get() {
        try {
            // A result longer than LIMIT counts as truncated, and only its first LIMIT bytes are
            // kept.
            byte[] head = collector.readPrefix(new File(path), LIMIT);
            boolean truncated = head.length > LIMIT;
            return new JSONObject()
                    .put("output", new String(head, 0, truncated ? LIMIT : head.length, CharsetConstants.UTF8))
                    .put("truncated", truncated);
        } catch (Exception e) {
            // Supplier.get declares no checked exceptions, so the exception is rethrown as is
            // rather than wrapped.
            throw sneakyThrow(e);
        }
    }

    // Lets the IOException reach the collector, which records it for this path.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so any Throwable passes through unchanged.
        throw (T) thrown;
    }
}
