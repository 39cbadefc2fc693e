/*
 * Exposes the single alarm table to ContentResolver calls, so any process that uses the authority
 * sees the same rows. Each operation ignores the Uri and applies the caller's selection directly
 * to the table. The database is opened once in onCreate and kept open. When an operation hits an
 * SQLiteException, it logs the exception, runs the helper's CREATE TABLE on the open database, and
 * returns an empty result: a null cursor, a null Uri or a count of 0.
 */
package com.taltedex.calendarsimple.alarm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;


public class MixedAlarmContentProvider extends ContentProvider {

    String tableName = "alarm";

    SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        try {
            AlarmDatabaseHelper databaseHelper = new AlarmDatabaseHelper(getContext());
            // onCreate returns false when no database is available. The other methods then work
            // with a null database field.
            database = databaseHelper.getWritableDatabase();
            if (database != null) {
                database.disableWriteAheadLogging();
                return true;
            }
            return false;
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            // No grouping or filtering on groups; the projection and sort order pass straight
            // through.
            cursor = database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            new AlarmDatabaseHelper(getContext()).onCreate(database);
        }
        // AlarmRepository treats a null cursor as no rows.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = -1;
        try {
            // SQLite returns -1 when it rejects the row, and id stays -1 if an SQLiteException is
            // thrown. Either failure returns null, as ContentResolver callers expect.
            id = database.insert(tableName, null, values);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            new AlarmDatabaseHelper(getContext()).onCreate(database);
        }
        return id < 0 ? null : Uri.parse(id + "");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            count = database.delete(tableName, selection, selectionArgs);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            new AlarmDatabaseHelper(getContext()).onCreate(database);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            count = database.update(tableName, values, selection, selectionArgs);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            new AlarmDatabaseHelper(getContext()).onCreate(database);
        }
        return count;
    }
}
