// Stand-in for kotlin.io FilesKt / TextStreamsKt statics (R8-renamed).
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public final class FileUtils {
    private FileUtils() {
    }

    public static String readText(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return new String(readAll(in, file.length()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>rethrow(e);
        }
    }

    // Reads to the end; the reader is left open.
    public static String readText(Reader reader) {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[8192];
        try {
            for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) {
                builder.append(buffer, 0, n);
            }
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>rethrow(e);
        }
        return builder.toString();
    }

    public static void writeText(File file, String text) {
        writeBytes(file, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeBytes(File file, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>rethrow(e);
        }
    }

    public static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    // Deletes the files and directories of the tree bottom-up, the root too; true if all are gone.
    public static boolean deleteRecursively(File file) {
        boolean deleted = true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleted &= deleteRecursively(child);
            }
        }
        return (file.delete() || !file.exists()) && deleted;
    }

    private static byte[] readAll(FileInputStream in, long sizeHint) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, Math.min(sizeHint, Integer.MAX_VALUE - 8)));
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // Kotlin declares no checked exceptions: the IOException reaches the caller unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
