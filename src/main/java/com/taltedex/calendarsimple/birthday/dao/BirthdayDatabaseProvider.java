/*
 * Exposes the SQLite database from BirthdayDbHelper under one authority, where any URI of the form
 * name/<table> acts on the table named by its last path segment. query, insert, update and delete
 * pass the selection and arguments straight to SQLiteDatabase and throw IllegalArgumentException
 * for any other URI. applyBatch runs a batch inside one database transaction.
 */
package com.taltedex.calendarsimple.birthday.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Content Provider
 */
public class BirthdayDatabaseProvider extends ContentProvider {

	SQLiteDatabase database;

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int TABLE = 1;

	static {
		uriMatcher.addURI("com.taltedex.calendarsimple.birthday.provider.database", "name/*", TABLE);
	}

	private static HashMap<String, String> projectionMap = new HashMap<String, String>();

	static {
		projectionMap.put("_id", "_id");
	}

	@Override
	public boolean onCreate() {
		database = BirthdayDbHelper.getDatabase(getContext());
		// Returning false reports that the provider failed to start when no database could be
		// opened.
		if (database == null) {
			return false;
		}
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		switch (uriMatcher.match(uri)) {
		case TABLE:
			String tableName = uri.getLastPathSegment();
			return database.delete(tableName, selection, selectionArgs);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (uriMatcher.match(uri)) {
		case TABLE:
			String tableName = uri.getLastPathSegment();
			long rowId = database.insert(tableName, null, values);
			// The returned Uri holds only the row id, not the table URI; SQLiteDatabase.insert
			// gives -1 on failure, which yields "-1".
			return Uri.parse("" + rowId);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
		switch (uriMatcher.match(uri)) {
		case TABLE:
			String tableName = uri.getLastPathSegment();
			return database.query(tableName, projection, selection, selectionArgs, null, null, sort);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
		case TABLE:
			String tableName = uri.getLastPathSegment();
			return database.update(tableName, values, selection, selectionArgs);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		// super.applyBatch calls this provider's own insert, update and delete on the same
		// database, so all operations commit together. If one throws, setTransactionSuccessful is
		// skipped and endTransaction rolls the whole batch back.
		database.beginTransaction();
		try {
			final ContentProviderResult[] results = super.applyBatch(operations);
			database.setTransactionSuccessful();
			return results;
		} finally {
			database.endTransaction();
		}
	}

}
