/*
 * Exposes one SQLite database, opened through AlarmDatabaseHelper, via the ContentProvider
 * interface, taking the table name from the last path segment of each Uri. onCreate must run
 * first, because every other method uses the shared db field it sets. Each read or write catches
 * SQLiteException, prints it, runs the helper's onCreate on the same database and returns a
 * default result: 0 rows, a null cursor, or a Uri of "0". applyBatch wraps the framework's
 * per-operation dispatch in a single transaction.
 */
package com.taltedex.calendarsimple.scheduledata.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.taltedex.calendarsimple.storage.database.AlarmDatabaseHelper;

import java.util.ArrayList;

public class DatabaseProvider extends ContentProvider {


    /**
     * Set once in onCreate and shared by every call; if onCreate failed it stays null and later
     * calls throw NullPointerException.
     */
    SQLiteDatabase db;

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        ContentProviderResult[] results = null;
        // super.applyBatch runs each operation through this provider's insert, update and delete,
        // so they all share this transaction; if an exception escapes, setTransactionSuccessful is
        // skipped and endTransaction rolls the whole batch back.
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowNum = 0;
        // A Uri ending in "/events" targets the table named events; the rest of the path is
        // ignored.
        String table = uri.getLastPathSegment();
        try {
            rowNum = db.delete(table, selection, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            // The failed delete is not retried after the helper's onCreate runs, so the caller
            // still receives 0.
            new AlarmDatabaseHelper(getContext()).onCreate(db);
        }
        return rowNum;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getLastPathSegment();
        long rowId = 0;
        try {
            rowId = db.insert(table, null, values);
        } catch (SQLiteException e) {
            e.printStackTrace();
            new AlarmDatabaseHelper(getContext()).onCreate(db);
        }

        // The Uri holds only the row id as text: for example "42" on success, "-1" when
        // SQLiteDatabase.insert fails without throwing, and "0" after the exception path.
        return Uri.parse("" + rowId);
    }

    @Override
    public boolean onCreate() {
        try {
            db = new AlarmDatabaseHelper(getContext()).getWritableDatabase();
            if (db != null) {
                db.disableWriteAheadLogging();
                return true;
            } else {
                // Returning false tells the framework that the provider failed to start.
                return false;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String table = uri.getLastPathSegment();

        Cursor c = null;
        try {
            // No grouping or having clause is applied; the caller owns the cursor and must close
            // it.
            c = db.query(table, projection, selection, selectionArgs, null,
                    null, sortOrder);
        } catch (SQLiteException e) {
            e.printStackTrace();
            new AlarmDatabaseHelper(getContext()).onCreate(db);
        }
        // Null when the query threw, so callers must check before reading.
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int rowNum = 0;
        String table = uri.getLastPathSegment();
        try {
            // The count is the number of rows changed, or 0 after a caught failure.
            rowNum = db.update(table, values, selection, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            new AlarmDatabaseHelper(getContext()).onCreate(db);
        }
        return rowNum;
    }
}
