// Stands in for the phone's calendar provider (CalendarContract.AUTHORITY), which can't be had here:
// it keeps the rows of the calendars, events and reminders tables in memory. A table's URI holds
// all its rows, and the table's URI with an id appended holds that one row.
package provider.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CalendarProvider extends ContentProvider {

    private final Map<String, TreeMap<Long, ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private TreeMap<Long, ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), name -> new TreeMap<>());
    }

    /** The rows that the URI names: one row by id, or the whole table. */
    private Map<Long, ContentValues> rows(Uri uri) {
        TreeMap<Long, ContentValues> table = table(uri);
        if (uri.getPathSegments().size() < 2) {
            return table;
        }
        long id = ContentUris.parseId(uri);
        return table.containsKey(id) ? Map.of(id, table.get(id)) : Map.of();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // As on the phone, only a sync adapter adds calendars, naming its account in the URI.
        if (uri.getPathSegments().get(0).equals("calendars") && !(uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false)
                && uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME) != null
                && uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE) != null)) {
            throw new IllegalArgumentException("Only sync adapters may add calendars: " + uri);
        }
        // One counter numbers the rows of every table, whereas on the phone each table numbers its
        // own rows.
        long id = nextId++;
        ContentValues row = new ContentValues(values);
        row.put(BaseColumns._ID, id);
        table(uri).put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Unlike the phone's provider, selection, selectionArgs and sortOrder are ignored here, so
     * every row the URI names comes back in id order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<Long, ContentValues> rows = rows(uri);
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            columns.addAll(List.of(projection));
        } else {
            columns.add(BaseColumns._ID);
            rows.values().forEach(row -> columns.addAll(row.keySet()));
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows.values()) {
            List<Object> values = new ArrayList<>();
            for (String column : columns) {
                values.add(row.get(column));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * The selection is ignored, unlike on the phone, so a table URI updates every row in it.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Map<Long, ContentValues> rows = rows(uri);
        rows.values().forEach(row -> row.putAll(values));
        return rows.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Map<Long, ContentValues> rows = rows(uri);
        table(uri).keySet().removeAll(new ArrayList<>(rows.keySet()));
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
