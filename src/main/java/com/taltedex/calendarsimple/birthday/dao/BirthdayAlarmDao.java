/*
 * Reads and writes rows of the birthday_alarm table through the app's content resolver, addressing
 * the provider below, which treats the last URI path segment as the table name. Each read builds
 * its selection by concatenating the numeric argument into the SQL text, then copies the five
 * columns _id, birthday_id, alarm_id, before_minutes and next_alarm into BirthdayAlarm objects.
 * next_alarm is stored as epoch milliseconds and turned into a Date on every read. One shared
 * instance is kept in a static field and created from the first Context passed in.
 */
package com.taltedex.calendarsimple.birthday.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taltedex.calendarsimple.reminder.model.BirthdayAlarm;
import com.taltedex.calendarsimple.util.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用来将产/删/改/查 生日提醒数据
 */
public class BirthdayAlarmDao {

	private Context context;
	/**
	 * Set once on the first getInstance call and never replaced, so every later caller uses that
	 * first Context.
	 */
	private static BirthdayAlarmDao instance;

	private BirthdayAlarmDao(Context context) {
		this.context = context;
	}

	/**
	 * Later calls return the existing instance whatever Context they pass; their argument is
	 * ignored.
	 */
	public static BirthdayAlarmDao getInstance(Context context) {
		if (instance == null) {
			instance = new BirthdayAlarmDao(context);
		}
		return instance;
	}

	/**
	 * Returns null when the cursor is null or no row has this _id; if several rows matched, only
	 * the first is read.
	 */
	public BirthdayAlarm getBirthdayAlarm(long alarmId) {
		Cursor cursor = context.getContentResolver().query(
				Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday_alarm"), null,
				"_id = " + alarmId, null, null);
		BirthdayAlarm alarm = null;
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();

				int columnId = cursor.getColumnIndexOrThrow("_id");
				int columnBirthdayId = cursor.getColumnIndexOrThrow("birthday_id");
				int columnAlarmId = cursor.getColumnIndexOrThrow("alarm_id");
				int columnBeforeMinutes = cursor.getColumnIndexOrThrow("before_minutes");
				int columnNextAlarm = cursor.getColumnIndexOrThrow("next_alarm");

				alarm = new BirthdayAlarm();

				alarm.setId(cursor.getLong(columnId));
				alarm.setBirthdayId(cursor.getLong(columnBirthdayId));
				alarm.setAlarmId(cursor.getLong(columnAlarmId));
				alarm.setBeforeMinutes(cursor.getLong(columnBeforeMinutes));
				alarm.setNextAlarm(new Date(cursor.getLong(columnNextAlarm)));
			}
			cursor.close();
		}

		return alarm;
	}

	// 未来第一次提醒时间
	public List<BirthdayAlarm> getNextAlarms(long currentMillis) {
		// Returns every alarm that shares the earliest next_alarm at or after currentMillis, or an
		// empty list when none is due.
		List<BirthdayAlarm> alarms = new ArrayList<BirthdayAlarm>();
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday_alarm");

		// "LIMIT 1" rides inside the sort argument so that the first query yields just the
		// earliest time. For example, with next_alarm values 100, 200, 200 and 300 and
		// currentMillis 150, this row has 200.
		cursor = cr.query(uri, null,
				"next_alarm >= " + currentMillis, null,
				"next_alarm ASC LIMIT 1");
		if (cursor != null) {
			if (cursor.getCount() != 0) {

				cursor.moveToFirst();

				// A second query collects all rows at exactly that time, so alarms due together
				// come back as one batch; in the example above, both rows at 200.
				Cursor sameTimeCursor = cr.query(uri, null,
						"next_alarm = "
								+ cursor.getLong(cursor.getColumnIndexOrThrow("next_alarm")), null, null);

				int columnId = sameTimeCursor.getColumnIndexOrThrow("_id");
				int columnBirthdayId = sameTimeCursor.getColumnIndexOrThrow("birthday_id");
				int columnAlarmId = sameTimeCursor.getColumnIndexOrThrow("alarm_id");
				int columnBeforeMinutes = sameTimeCursor.getColumnIndexOrThrow("before_minutes");
				int columnNextAlarm = sameTimeCursor.getColumnIndexOrThrow("next_alarm");

				sameTimeCursor.moveToFirst();

				while (!sameTimeCursor.isAfterLast()) {

					BirthdayAlarm alarm = new BirthdayAlarm();

					alarm.setId(sameTimeCursor.getLong(columnId));
					alarm.setBirthdayId(sameTimeCursor.getLong(columnBirthdayId));
					alarm.setAlarmId(sameTimeCursor.getLong(columnAlarmId));
					alarm.setBeforeMinutes(sameTimeCursor.getLong(columnBeforeMinutes));
					alarm.setNextAlarm(new Date(sameTimeCursor.getLong(columnNextAlarm)));

					alarms.add(alarm);
					DebugLog.log(">>>getEarlyBirthayAlarmsByNextAlarmAfterToday---add<<<");
					sameTimeCursor.moveToNext();

				}
				sameTimeCursor.close();

			}
			cursor.close();
		}
		return alarms;
	}

	/**
	 * Uses a strict "<", so with timeMillis 200 a row at 100 is returned but one at 200 is not.
	 * Together with the ">=" in getNextAlarms, each row falls into exactly one of the two for the
	 * same instant.
	 */
	public List<BirthdayAlarm> getAlarmsBefore(long timeMillis) {
		List<BirthdayAlarm> alarmList = new ArrayList<BirthdayAlarm>();
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();

		cursor = cr.query(Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday_alarm"),
				null, "next_alarm < " + timeMillis, null, null);

		if (cursor != null) {
			if (cursor.getCount() != 0) {
				int columnId = cursor.getColumnIndexOrThrow("_id");
				int columnBirthdayId = cursor.getColumnIndexOrThrow("birthday_id");
				int columnAlarmId = cursor.getColumnIndexOrThrow("alarm_id");
				int columnBeforeMinutes = cursor.getColumnIndexOrThrow("before_minutes");
				int columnNextAlarm = cursor.getColumnIndexOrThrow("next_alarm");

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					BirthdayAlarm alarm = new BirthdayAlarm();
					alarm.setId(cursor.getLong(columnId));
					alarm.setBirthdayId(cursor.getLong(columnBirthdayId));
					alarm.setAlarmId(cursor.getLong(columnAlarmId));
					alarm.setBeforeMinutes(cursor.getLong(columnBeforeMinutes));
					alarm.setNextAlarm(new Date(cursor.getLong(columnNextAlarm)));
					alarmList.add(alarm);
					cursor.moveToNext();
				}
			}

			cursor.close();
		}
		return alarmList;
	}

	/**
	 * Unlike the other readers, this one has no getCount check. On an empty cursor, isAfterLast is
	 * already true, so the loop is skipped and an empty list is returned.
	 */
	public List<BirthdayAlarm> getAlarmsByBirthday(long birthdayId) {
		List<BirthdayAlarm> alarms = new ArrayList<BirthdayAlarm>();
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();

		cursor = cr.query(Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday_alarm"),
				null, "birthday_id = " + birthdayId, null, null);
		if (cursor == null) {
			return alarms;
		}

		int columnId = cursor.getColumnIndexOrThrow("_id");
		int columnBirthdayId = cursor.getColumnIndexOrThrow("birthday_id");
		int columnAlarmId = cursor.getColumnIndexOrThrow("alarm_id");
		int columnBeforeMinutes = cursor.getColumnIndexOrThrow("before_minutes");
		int columnNextAlarm = cursor.getColumnIndexOrThrow("next_alarm");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BirthdayAlarm alarm = new BirthdayAlarm();
			alarm.setId(cursor.getLong(columnId));
			alarm.setBirthdayId(cursor.getLong(columnBirthdayId));
			alarm.setAlarmId(cursor.getLong(columnAlarmId));
			alarm.setBeforeMinutes(cursor.getLong(columnBeforeMinutes));
			alarm.setNextAlarm(new Date(cursor.getLong(columnNextAlarm)));
			alarms.add(alarm);
			cursor.moveToNext();
		}

		cursor.close();
		return alarms;
	}

	public void addAlarm(BirthdayAlarm alarm) {
		// _id is not put, so the database assigns it and any id set on the alarm is ignored.
		// getNextAlarm must not be null, or getTime throws. The new row id is not returned to the
		// caller.
		ContentValues values = new ContentValues();
		values.put("birthday_id", alarm.getBirthdayId());
		values.put("alarm_id", alarm.getAlarmId());
		values.put("before_minutes", alarm.getBeforeMinutes());
		values.put("next_alarm", alarm.getNextAlarm().getTime());

		context.getContentResolver().insert(
				Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday_alarm"), values);
	}
	
	/**
	 * Removes every alarm row for the birthday at once, whatever its before_minutes.
	 */
	public void deleteAlarmsByBirthday(long birthdayId){
		context.getContentResolver().delete(
				Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday_alarm"),
				"birthday_id"+" = "+birthdayId, null);
	}
	/**
	 * beforeTimeId is matched against _id, and the keys in values must be column names of
	 * birthday_alarm. A null values argument makes the call a no-op.
	 */
	public void updateAlarm(long beforeTimeId,ContentValues values){
		if (values==null) {
			return;
		}
		int updated = context.getContentResolver().update(
				Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday_alarm"),
				values, "_id"+" = "+beforeTimeId, null);
		// The logged count is 0 when no row has that _id.
		DebugLog.log("The before time update result: "+updated+" "+beforeTimeId);
	}
	
}
