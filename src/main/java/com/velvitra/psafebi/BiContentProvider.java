package com.velvitra.psafebi;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.DbHelper;

/**
 * The BI store behind {@link unnamed.VelvitraBiContract}: each content URI's last path segment
 * names its table (Event, EventCount, State) in {@link DbHelper}'s database. Inserts replace a row
 * with the same key, so the EventCount row of an endpoint and event code is rewritten in place.
 */
public class BiContentProvider extends ContentProvider {
    private DbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        // Only the three known tables pass, so the segment is never handed to SQL as an arbitrary
        // table name. Anything else throws.
        if (!"Event".equals(table) && !"EventCount".equals(table) && !"State".equals(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE deletes the clashing row and inserts a new one, so the row id changes.
        // A failed insert returns -1, which becomes null.
        long id = dbHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id == -1 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // For example, vnd.android.cursor.dir/Event.
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
