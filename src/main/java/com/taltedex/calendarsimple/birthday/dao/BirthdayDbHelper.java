/*
 * Opens the SQLite database "birthdaydb" at schema version 2 and keeps one writable handle in a
 * static field, which getDatabase returns to every caller. onCreate builds the birthday and
 * birthday_alarm tables inside one transaction. onUpgrade from version 1 adds the is_memorial
 * column and then sets it to 0 on every existing row.
 */
package com.taltedex.calendarsimple.birthday.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BirthdayDbHelper extends SQLiteOpenHelper {

	/**
	 * Filled by the first getDatabase call and shared after that; the Context from that first call
	 * is the one used to open the database.
	 */
	private static SQLiteDatabase database;

	private BirthdayDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * 将所有生日的纪念日标记重置为0
	 */
	private void resetMemorialFlags(SQLiteDatabase db) {

		// Each row's _id is read and a separate update is issued per row.
		Cursor cursor = db.query("birthday", new String[] {
				"_id",
				"birthdaytime",
				"islunar",
				"isignoreyear"
		}, null, null, null, null, null);

		if (cursor == null) {
			return;
		}

		int columnId = cursor.getColumnIndex("_id");

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			long id = cursor.getLong(columnId);

			ContentValues values = new ContentValues();

			values.put("is_memorial", 0);

			db.update("birthday", values, "_id = " + id, null);

			cursor.moveToNext();

		}

		cursor.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created in one transaction. If an exception stops the code before
		// setTransactionSuccessful, endTransaction is never reached and neither table is
		// committed.
		db.beginTransaction();
		createBirthdayTable(db);
		db.execSQL("CREATE TABLE IF NOT EXISTS birthday_alarm " +
				"(_id INTEGER PRIMARY KEY," +
				"birthday_id INTEGER," +
				"alarm_id INTEGER," +
				"before_minutes INTEGER," +
				"next_alarm INTEGER" +
				")");
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private void createBirthdayTable(SQLiteDatabase db) {

		// IF NOT EXISTS makes the call harmless when the table is already there.
		db.execSQL("CREATE TABLE IF NOT EXISTS birthday (_id INTEGER PRIMARY KEY," +
				"uuid VARCHAR(60)," +
                "name VARCHAR(60)," +
				"birthdaytime INTEGER," +
				"islunar VARCHAR(5)," +
				"note VARCHAR(200)," +
				"syncstate VARCHAR(5)," +
				"created INTEGER," +
				"modified INTEGER," +
                "isignoreyear INTEGER," +
				"ownerid INTEGER," +
				"mobile VARCHAR(20)," +
				"sex INTEGER," +
				"year INTEGER," +
				"month INTEGER," +
				"day INTEGER," +
				"is_memorial INTEGER" +
				")");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only old version 1 has a step. Any other old version leaves the schema unchanged.
		switch (oldVersion) {
			case 1:
				// The column default fills existing rows with 0 when the column is added;
				// resetMemorialFlags then writes 0 to each row explicitly.
				String add_is_memorial = "ALTER TABLE birthday ADD is_memorial INTEGER default 0 ";
				db.execSQL(add_is_memorial);
				resetMemorialFlags(db);
				break;
		}
	}

	public static SQLiteDatabase getDatabase(Context context) {
		if (database == null) {
			// Version 2 makes a database still at version 1 go through onUpgrade when it is
			// opened.
			BirthdayDbHelper dbHelper = new BirthdayDbHelper(context, "birthdaydb", null, 2);
			database = dbHelper.getWritableDatabase();
			// Write-ahead logging is switched off on the shared handle, so it uses the default
			// journal mode.
			database.disableWriteAheadLogging();
		}
		return database;
	}

}
