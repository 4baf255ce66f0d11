/*
 * Test content provider registered under the media authority by install(), which also drops rows
 * left by earlier tests. Tests add rows per table path with add(). query returns every row of the
 * requested path in insertion order, limited to the projection's columns and ignoring selection,
 * arguments and sort order. Writes do nothing.
 */
package com.bralerix.watemark;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Android's media provider: rows that a test adds are answered to queries of their
 * MediaStore table, in the columns asked for.
 */
public class MediaRows extends ContentProvider {
    /**
     * Keyed by URI path, such as /external/images/media. Static, so rows live across provider
     * instances until install() runs again.
     */
    private static final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

    public static void install() {
        tables.clear();
        Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    /** keysAndValues: column, value, column, value... */
    public static void add(Uri table, Object... keysAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // An odd count leaves the last key without a value and throws an out-of-bounds error.
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        tables.computeIfAbsent(table.getPath(), k -> new ArrayList<>()).add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : tables.getOrDefault(uri.getPath(), new ArrayList<>())) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Columns a row lacks come back as null. projection must not be null, since its
                // length sizes each row.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
