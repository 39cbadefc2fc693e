/*
 * Opens the app's SQLite database, version 1, and creates its two tables: schedules with their
 * repeat rules, and alarms. Each alarm row refers to a schedule through schedule_id. That column
 * is a plain integer, with no constraint tying it to schedule._id.
 */
package com.taltedex.calendarsimple.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 日程数据库：日程表 schedule 与日程提醒表 schedule_alarm。
 * onCreate 可在已打开的数据库上重复调用（DatabaseProvider 出错后会再次调用）。
 */
public class AlarmDatabaseHelper extends SQLiteOpenHelper {

	public AlarmDatabaseHelper(Context context) {
		// The database name and version are fixed here. The null factory means the default cursors
		// are used.
		super(context, "ddnDatabase", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS leaves an existing table and its rows as they are, so a repeated call
		// creates only what is missing.
		db.execSQL("CREATE TABLE IF NOT EXISTS schedule ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uuid TEXT,"
				+ "title TEXT,"
				+ "description TEXT,"
				+ "location TEXT,"
				+ "url TEXT,"
				+ "all_day INTEGER,"
				+ "calendar_type TEXT,"
				+ "completed INTEGER,"
				+ "start_time INTEGER,"
				+ "time_zone TEXT,"
				+ "duration INTEGER,"
				+ "repeat_type INTEGER,"
				+ "repeat_interval INTEGER,"
				+ "repeat_count INTEGER,"
				+ "repeat_until INTEGER,"
				+ "by_day TEXT,"
				+ "by_month_day TEXT,"
				+ "by_month TEXT,"
				+ "extension TEXT,"
				+ "access_type INTEGER,"
				+ "owner_id INTEGER,"
				+ "sync_state TEXT,"
				+ "created INTEGER,"
				+ "modified INTEGER)");
		// Each alarm row holds the schedule it belongs to and the minutes before the event. It
		// also holds the next alarm time and the schedule time as INTEGER columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS schedule_alarm ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "created INTEGER,"
				+ "modified INTEGER,"
				+ "sync_state TEXT,"
				+ "schedule_id INTEGER,"
				+ "user_id INTEGER,"
				+ "alarm_id INTEGER,"
				+ "before_minutes INTEGER,"
				+ "next_alarm INTEGER,"
				+ "schedule_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
