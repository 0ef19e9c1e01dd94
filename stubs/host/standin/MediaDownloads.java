// Stand-in for Android's MediaStore provider (authority "media"), as far as saving files to Downloads goes.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.TreeMap;

/** Rows are files under the external storage directory at relative_path/_display_name; pending rows are hidden from others. */
public final class MediaDownloads extends ContentProvider {
    private final Map<Long, ContentValues> rows = new TreeMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The file a row stands for. */
    public File file(ContentValues row) {
        return new File(new File(Environment.getExternalStorageDirectory(), row.getAsString("relative_path")),
                row.getAsString("_display_name"));
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (row.getAsString("_display_name") == null || row.getAsString("relative_path") == null) {
            throw new IllegalArgumentException("A display name and a relative path are required.");
        }
        long id = nextId++;
        row.put("_id", id);
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            throw new FileNotFoundException("No such item: " + uri);
        }
        File file = file(row);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        if (values.containsKey("is_pending") && values.getAsInteger("is_pending") == 0) {
            // What the system's download notification would tell the user.
            System.out.println("system: saved " + row.getAsString("relative_path") + "/" + row.getAsString("_display_name")
                    + " (" + file(row).length() + " bytes)");
        }
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = rows.remove(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        file(row).delete();
        return 1;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {"_id", "_display_name", "relative_path", "mime_type", "is_pending", "_size"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows.values()) {
            if (uri.getPathSegments().size() < 3 || row.getAsLong("_id") == ContentUris.parseId(uri)) {
                cursor.addRow(new Object[] {row.get("_id"), row.get("_display_name"), row.get("relative_path"),
                        row.get("mime_type"), row.get("is_pending"), file(row).length()});
            }
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = uri.getPathSegments().size() < 3 ? null : rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString("mime_type");
    }
}
