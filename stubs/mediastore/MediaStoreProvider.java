// Stand-in for the device's media store (a host part): a ContentProvider for authority "media" keeping
// images as in-memory rows (_id, _display_name, bucket_display_name, datetaken, mime_type, _data) with
// their files under the provider's files dir. Not in the app's manifest: the device provides the real one;
// the start and the tests register this one. Plain Java rows, no SQLite, so it runs on any host.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {"_id", "_display_name", "bucket_display_name", "datetaken", "mime_type", "_data"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int IMAGES = 1, IMAGE_ID = 2;

    static {
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/media/#", IMAGE_ID);
    }

    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != IMAGES) {
            return null;
        }
        long id = nextId++;
        ContentValues row = new ContentValues(values);
        row.put("_id", id);
        File file = new File(getContext().getFilesDir(), "media/" + id + "_" + row.getAsString("_display_name"));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        row.put("_data", file.getPath());
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Selection: terms "column=?" joined by OR (the form the app uses), each compared with its argument. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            return null;
        }
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            if ((match == IMAGES || row.getAsLong("_id") == ContentUris.parseId(uri)) && matches(row, selection, selectionArgs)) {
                found.add(row);
            }
        }
        if (sortOrder != null) {
            // Only one column with an optional DESC is read; the platform provider takes a full
            // SQL ORDER BY.
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<ContentValues> byColumn = (a, b) -> ((Comparable) a.get(order[0])).compareTo(b.get(order[0]));
            found.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        // Only OR-joined column=? terms are understood; the platform provider takes any SQL
        // selection, including AND and literals.
        String[] terms = selection.split("(?i)\\s+OR\\s+");
        for (int i = 0; i < terms.length; i++) {
            String column = terms[i].replaceAll("\\s*=\\s*\\?", "").trim();
            if (args[i].equals(row.getAsString(column))) {
                return true;
            }
        }
        return false;
    }

    private ContentValues find(Uri uri) {
        if (MATCHER.match(uri) == IMAGE_ID) {
            for (ContentValues row : rows) {
                if (row.getAsLong("_id") == ContentUris.parseId(uri)) {
                    return row;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = find(uri);
        if (row == null) {
            return 0;
        }
        rows.remove(row);
        new File(row.getAsString("_data")).delete();
        return 1;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = find(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(row.getAsString("_data")), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = find(uri);
        return row == null ? null : row.getAsString("mime_type");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
