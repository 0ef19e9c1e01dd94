package unnamed;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.File;

import org.json.JSONObject;

/**
 * Head-unit collector step: what one directory entry is (directory, file or link), its size and
 * readability, and where a link points.
 */
public final class FileTextTask implements Supplier {
    public final File file;
    public final UsbConnection collector;

    public FileTextTask(File file, UsbConnection collector) {
        this.file = file;
        this.collector = collector;
    }

    @Override
    public final Object get() {
        try {
            // Uses lstat rather than stat, so a link is described as itself and not as its target.
            StructStat stat = Os.lstat(file.getPath());
            boolean link = OsConstants.S_ISLNK(stat.st_mode);
            JSONObject facts = new JSONObject()
                    .put("type", link ? "link" : OsConstants.S_ISDIR(stat.st_mode) ? "dir" : OsConstants.S_ISREG(stat.st_mode) ? "file" : "other")
                    .put("size", stat.st_size)
                    .put("readable", file.canRead());
            if (link) {
                facts.put("target", new HeadUnitSource(file, (byte) 3).get());
            }
            return facts;
        } catch (ErrnoException | org.json.JSONException e) {
            // sneakyThrow always throws; the throw keyword only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    // Lets the checked exception reach the collector, which records it for this entry.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
