// Stand-in for the phone's media store (the host's, not the app's): image rows kept in memory,
// each with a file under the external Pictures folder. Tests register it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MediaStoreProvider extends ContentProvider {

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    // Image rows by _id, in id order.
    private final TreeMap<Long, Map<String, Object>> rows = new TreeMap<Long, Map<String, Object>>();

    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Gives image/jpeg for every uri, including the images table itself, where Android's media
     * store gives a directory type for the table.
     */
    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        Map<String, Object> row = new HashMap<String, Object>();
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, new File(dir, id + ".jpg").getAbsolutePath());
        if (row.get(MediaStore.MediaColumns.TITLE) == null) {
            // As the real store does: the display name without its extension.
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            if (name != null && name.lastIndexOf('.') > 0) {
                name = name.substring(0, name.lastIndexOf('.'));
            }
            row.put(MediaStore.MediaColumns.TITLE, name);
        }
        rows.put(id, row);
        return ContentUris.withAppendedId(IMAGES, id);
    }

    /**
     * Ignores selection, selectionArgs and sortOrder and returns all matching rows in id order;
     * Android's media store applies them. With a null projection, the columns are those of every
     * stored row, not only the rows found.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> found = find(uri);
        if (projection == null) {
            Set<String> columns = new LinkedHashSet<String>();
            for (Map<String, Object> row : rows.values()) {
                columns.addAll(row.keySet());
            }
            projection = columns.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * The selection is ignored here too, so an update on the table uri changes every row; the real
     * store filters by it.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        List<Map<String, Object>> found = find(uri);
        for (Map<String, Object> row : found) {
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
        }
        return found.size();
    }

    /**
     * The selection is ignored, so a delete on the table uri removes every row and its file; the
     * real store filters by it.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Map<String, Object>> found = find(uri);
        for (Map<String, Object> row : found) {
            rows.remove(row.get(MediaStore.MediaColumns._ID));
            new File((String) row.get(MediaStore.MediaColumns.DATA)).delete();
        }
        return found.size();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Map<String, Object>> found;
        synchronized (this) {
            found = find(uri);
        }
        if (found.size() != 1) {
            throw new FileNotFoundException("No image row for " + uri);
        }
        File file = new File((String) found.get(0).get(MediaStore.MediaColumns.DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    // The row of an id uri, or every row for the images table; other tables have none.
    private List<Map<String, Object>> find(Uri uri) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        String path = uri.getPath();
        String table = IMAGES.getPath();
        if (path.equals(table)) {
            found.addAll(rows.values());
        } else if (path.startsWith(table + "/")) {
            Map<String, Object> row = rows.get(ContentUris.parseId(uri));
            if (row != null) {
                found.add(row);
            }
        }
        return found;
    }
}
