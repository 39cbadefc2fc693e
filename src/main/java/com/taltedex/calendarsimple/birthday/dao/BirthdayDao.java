/*
 * Stores and reads birthday rows through a content provider URI, turning Birthday objects into
 * column values and cursor rows back into Birthday objects. Insert and update send an update
 * broadcast twice when the write changed something: once to any matching receiver and once
 * straight to the widget receiver component. Each query builds a SQL selection from date parts,
 * leaves out rows whose syncstate is 'd' in any case, and passes the cursor to fillBirthdayList or
 * readBirthday. The month column holds the model's month plus one: writes add 1, reads subtract 1,
 * and date arguments compared directly with the column must be 1-based.
 */
package com.taltedex.calendarsimple.birthday.dao;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BirthdayDao {

	/**
	 * Used to reach the content resolver, to send broadcasts and to build the widget receiver's
	 * ComponentName.
	 */
	private Context context;

	/**
	 * Taken from the context in the constructor; each query and delete method fetches it again if
	 * it is null, while insert and update call context.getContentResolver() directly.
	 */
	ContentResolver contentResolver;

	public BirthdayDao(Context context) {

		this.context = context;

		contentResolver = context.getContentResolver();
	}

	/**
	 * 插入生日数据。
	 */
	public long insertBirthday(Birthday birthday) {

		ContentValues values = new ContentValues();

		values.put("uuid", birthday.getUuid());
		values.put("name", birthday.getName());
		values.put("birthdaytime", birthday.getBirthdayTime()
				.getTime());
		values.put("islunar", birthday.getCalendarType());
		values.put("note", birthday.getNote());

		values.put("syncstate", birthday.getSyncState());
		values.put("created", birthday.getCreated()
				.getTime());
		values.put("modified", birthday.getModified()
				.getTime());
		values.put("isignoreyear",
				birthday.getIsIgnoreYear());
		values.put("ownerid", birthday.getOwnerId());

		values.put("mobile", birthday.getMobile());
		values.put("sex", birthday.getSex());

		values.put("year", birthday.getYear());
		// Stored one higher than the model's month, so the column lines up with the 1-based months
		// the queries compare against; model month 0 is stored as 1.
		values.put("month", birthday.getMonth() + 1);
		values.put("day", birthday.getDay());

		values.put("is_memorial",
				birthday.getIsMemorial());

		Uri uri = context
				.getContentResolver()
				.insert(
						Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday"),
						values);

		// The new row id is parsed from the path of the Uri the provider returns, so that path
		// must parse as a long.
		long newId = Long.parseLong(uri.getPath());

		// Listeners are notified only when the provider reports a positive row id.
		if (newId > 0) {
			Intent intent = new Intent(
					"com.taltedex.calendarsimple.action.birthday.update");
			context.sendBroadcast(intent);

			Intent widgetIntent = new Intent(
					"com.taltedex.calendarsimple.action.birthday.update");
			// The explicit component makes this copy go to the widget receiver itself, not only to
			// receivers that match the action.
			widgetIntent.setComponent(new ComponentName(context,
					"com.taltedex.calendarsimple.receiver.WidgetReceiver"));
			context.sendBroadcast(widgetIntent);

		}

		return newId;

	}

	/**
	 * 更新生日数据。
	 */
	public void updateBirthday(Birthday birthday) {

		ContentValues values = new ContentValues();

		values.put("name", birthday.getName());
		values.put("birthdaytime", birthday.getBirthdayTime()
				.getTime());
		values.put("islunar", birthday.getCalendarType());
		values.put("note", birthday.getNote());

		// The passed object is also changed: its modified time becomes the current time before it
		// is written.
		birthday.setModified(new Date());
		values.put("modified", birthday.getModified()
				.getTime());

		values.put("isignoreyear",
				birthday.getIsIgnoreYear());
		values.put("ownerid", birthday.getOwnerId());

		values.put("syncstate", birthday.getSyncState());

		values.put("mobile", birthday.getMobile());
		values.put("sex", birthday.getSex());

		values.put("year", birthday.getYear());
		values.put("month", birthday.getMonth() + 1);
		values.put("day", birthday.getDay());

		values.put("is_memorial",
				birthday.getIsMemorial());

		// Matches the row by _id only. uuid and created are not in the values, so they keep their
		// stored contents.
		int affected = context
				.getContentResolver()
				.update(Uri
						.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday"),
						values,
						"_id = "
								+ birthday.getId(), null);

		if (affected > 0) {
			Intent intent = new Intent(
					"com.taltedex.calendarsimple.action.birthday.update");
			context.sendBroadcast(intent);

			Intent widgetIntent = new Intent(
					"com.taltedex.calendarsimple.action.birthday.update");
			widgetIntent.setComponent(new ComponentName(context,
					"com.taltedex.calendarsimple.receiver.WidgetReceiver"));
			context.sendBroadcast(widgetIntent);
		}

	}

	/**
	 * 根据农历日期获取所有生日事件。
	 */
	public List<Birthday> getLunarBirthdays(int year, int month, int day) {

		List<Birthday> birthdays = new ArrayList<Birthday>();

		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}

		Uri uri = Uri
				.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday");

		// A row matches when it has no year (0) or a year on or before the given one, and its
		// month and day are equal to the arguments. The month is used as given, so callers pass a
		// 1-based month. For example, year 2020, month 3, day 15 matches lunar rows for 3/15 whose
		// year is 0 or at most 2020.
		String q1 = "( (year = 0 or year <= " + year + ") "
				+ " and month = "
				+ month + " and day = "
				+ day + " and UPPER(islunar) = 'L') ";

		String selection = " ( " + q1 + " ) "
				+ " and LOWER(syncstate) <> 'd' ";

		Cursor cursor = contentResolver
				.query(uri, null, selection, null, null);

		// With no cursor the method returns the empty list rather than failing.
		if (cursor == null) {
			return birthdays;
		}

		fillBirthdayList(cursor, birthdays);
		cursor.close();

		return birthdays;

	}

	/**
	 * 删除单个生日数据。
	 */
	public void deleteBirthday(long birthdayId) {

		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}

		Uri uri = Uri
				.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday");

		// Removes the row through the provider. Unlike insert and update, this sends no update
		// broadcast.
		contentResolver.delete(uri, "_id = "
				+ birthdayId, null);

	}

	/**
	 * 获取所有生日数据。
	 */
	public List<Birthday> getAllBirthdays() {

		List<Birthday> birthdays = new ArrayList<Birthday>();

		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}

		Uri uri = Uri
				.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday");

		// Every row except those marked 'd' in syncstate.
		String selection = "LOWER(syncstate) <> 'd' ";

		Cursor cursor = contentResolver
				.query(uri, null, selection, null, null);

		if (cursor == null) {
			return birthdays;
		}

		fillBirthdayList(cursor, birthdays);
		cursor.close();
		return birthdays;

	}

	/**
	 * 根据id获取生日对象。
	 */
	public Birthday getBirthdayById(long birthdayId) {

		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}

		Uri uri = Uri
				.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday");

		String selection = "_id = "
				+ birthdayId;

		Cursor cursor = contentResolver.query(uri, null, selection, null, null);

		// readBirthday closes the cursor and returns null when no row has this id.
		return readBirthday(cursor);

	}

	/**
	 * 根据给定日期获取公历和农历生日事件。
	 */
	public List<Birthday> getBirthdaysOnDate(Calendar calendar) {

		List<Birthday> birthdays = new ArrayList<Birthday>();

		int solarYear = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so March gives solarMonth 3, the same as the stored column.
		int solarMonth = calendar.get(Calendar.MONTH) + 1;
		int solarDay = calendar.get(Calendar.DAY_OF_MONTH);

		LunarDate lunarDate = new LunarDate(calendar);
		int lunarYear = lunarDate.getLunarYear();
		// The lunar month gets the same +1 so it can be compared with stored lunar months.
		int lunarMonth = lunarDate.getLunarMonth() + 1;
		int lunarDay = lunarDate.getLunarDay();

		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}

		Uri uri = Uri
				.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday");

		String q1 = "( (year = 0 or year <= " + solarYear
				+ ") " + " and month = " + solarMonth + " and day = " + solarDay
				+ " and UPPER(islunar) = 'S') ";

		String q2 = "( (year = 0 or year <= " + lunarYear
				+ ") " + " and month = " + lunarMonth + " and day = " + lunarDay
				+ " and UPPER(islunar) = 'L') ";

		// One query returns both solar rows matching the solar date and lunar rows matching the
		// lunar date for the same day.
		String selection = " ( " + q1 + " or " + q2 + " ) "
				+ " and LOWER(syncstate) <> 'd' ";

		Cursor cursor = contentResolver
				.query(uri, null, selection, null, null);

		if (cursor == null) {
			return birthdays;
		}

		fillBirthdayList(cursor, birthdays);
		cursor.close();
		return birthdays;

	}

	/**
	 * 根据公历日期获取生日事件。
	 */
	public List<Birthday> getSolarBirthdays(int year, int month, int day) {

		List<Birthday> birthdays = new ArrayList<Birthday>();

		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}

		Uri uri = Uri
				.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday");

		String q1 = "( (year = 0 or year <= " + year + ") "
				+ " and month = "
				+ month + " and day = "
				+ day + " and UPPER(islunar) = 'S') ";

		String selection = " ( " + q1 + " ) "
				+ " and LOWER(syncstate) <> 'd' ";

		Cursor cursor = contentResolver
				.query(uri, null, selection, null, null);

		if (cursor == null) {
			return birthdays;
		}

		fillBirthdayList(cursor, birthdays);
		cursor.close();
		return birthdays;

	}

	/**
	 * 获取从startCal到endCal之间的生日列表。
	 */
	public List<Birthday> getBirthdaysBetween(Calendar startCal,
			Calendar endCal) {

		List<Birthday> birthdays = new ArrayList<Birthday>();

		// Only the start's month and day are used. The end year is kept for the later filter that
		// drops births after the end date.
		int sourceMonth = startCal.get(Calendar.MONTH) + 1;
		int sourceDay = startCal.get(Calendar.DAY_OF_MONTH);

		int endYear = endCal.get(Calendar.YEAR);
		int endMonth = endCal.get(Calendar.MONTH) + 1;
		int endDay = endCal.get(Calendar.DAY_OF_MONTH);

		LunarDate sourceLunarDate = new LunarDate(startCal);
		int sourceLunarMonth = sourceLunarDate.getLunarMonth() + 1;
		int sourceLunarDay = sourceLunarDate.getLunarDay();

		LunarDate endLunarDate = new LunarDate(endCal);
		int endLunarYear = endLunarDate.getLunarYear();
		int endLunarMonth = endLunarDate.getLunarMonth() + 1;
		int endLunarDay = endLunarDate.getLunarDay();

		// If the end date falls in the lunar year's leap month, or LunarDate reports a leap month,
		// the lunar day bounds widen to 1 and 30. The lunar range is then decided by month alone.
		int leapMonth = LunarDate.getLeapMonth(endLunarDate.getLunarYear());
		if (endLunarMonth == leapMonth && leapMonth > 0) {
			sourceLunarDay = 1;
			endLunarDay = 30;
		} else if (endLunarDate.isLeapMonth()) {
			sourceLunarDay = 1;
			endLunarDay = 30;
		}

		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}

		Uri uri = Uri
				.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday");

		String q1 = "";

		// When the start month/day comes after the end month/day, the range wraps past year end
		// and the two bounds are ORed; otherwise they are ANDed. Start Dec 20 and end Jan 10 give
		// (month 12 with day >= 20) or (month 1 with day <= 10). Start Mar 1 and end Mar 31
		// require month 3 with day >= 1 and day <= 31.
		if (!(sourceMonth <= endMonth && (sourceMonth != endMonth || sourceDay <= endDay))) {

			q1 = "( (((month = "
					+ sourceMonth
					+ " and day >= "
					+ sourceDay
					+ ") or (month > "
					+ sourceMonth
					+ ")) or  ((month = "
					+ endMonth
					+ " and day <= "
					+ endDay
					+ ") or (month < "
					+ endMonth
					+ "))) and UPPER(islunar) = 'S' ) ";

		} else {
			q1 = "( ((month = "
					+ sourceMonth
					+ " and day >= "
					+ sourceDay
					+ ") or (month > "
					+ sourceMonth
					+ ")) and "
					+ "  ((month = "
					+ endMonth
					+ " and day <= "
					+ endDay
					+ ") or (month < "
					+ endMonth
					+ ")) and UPPER(islunar) = 'S' ) ";

		}

		String q2 = "";

		// Same wrap test and clause shapes as the solar case, built from the lunar month and day
		// bounds.
		if (!(sourceLunarMonth <= endLunarMonth
				&& (sourceLunarMonth != endLunarMonth || sourceLunarDay <= endLunarDay))) {

			q2 = "( (((month = "
					+ sourceLunarMonth
					+ " and day >= "
					+ sourceLunarDay
					+ ") or (month>"
					+ sourceLunarMonth
					+ ")) or   ((month = "
					+ endLunarMonth
					+ " and day <= "
					+ endLunarDay
					+ ") or (month < "
					+ endLunarMonth
					+ "))) and UPPER(islunar) = 'L') ";

		} else {

			q2 = "( ((month = "
					+ sourceLunarMonth
					+ " and day >= "
					+ sourceLunarDay
					+ ") or (month>"
					+ sourceLunarMonth
					+ ")) and   ((month = "
					+ endLunarMonth
					+ " and day <= "
					+ endLunarDay
					+ ") or (month < "
					+ endLunarMonth
					+ ")) and UPPER(islunar) = 'L') ";

		}

		// Solar and lunar clauses are ORed, and each is limited to its own calendar type.
		String selection = "(" + q1 + " or " + q2 + ") and LOWER(syncstate) <> 'd' ";

		Cursor cursor = contentResolver.query(uri, null, selection, null, null);
		if (cursor == null) {
			return birthdays;
		}

		fillBirthdayList(cursor, birthdays);

		// 去掉出生日期晚于结束日期的记录
		for (int i = birthdays.size() - 1; i >= 0; i--) {

			// The walk runs from the end so that remove(i) never shifts an element not yet
			// visited.
			Birthday birthday = birthdays.get(i);

			// Rows with year 0 have no birth year and always stay.
			if (birthday.getYear() == 0) {
				continue;
			}

			// Lunar rows are checked against the lunar end date and all others against the solar
			// end date; getMonth() + 1 brings the model month back to the stored scale. With a
			// solar end of 2024-03-10, a birthday of 2024, model month 2 (March), day 15 is
			// removed.
			if (birthday.getCalendarType().equalsIgnoreCase("L")) {
				if (birthday.getYear() > endLunarYear
						|| (birthday.getYear() == endLunarYear && birthday.getMonth() + 1 > endLunarMonth)
						|| (birthday.getYear() == endLunarYear
								&& birthday.getMonth() + 1 == endLunarMonth && birthday
								.getDay() > endLunarDay)) {
					birthdays.remove(i);
				}
			} else {

				if (birthday.getYear() > endYear
						|| (birthday.getYear() == endYear && birthday.getMonth() + 1 > endMonth)
						|| (birthday.getYear() == endYear
								&& birthday.getMonth() + 1 == endMonth && birthday.getDay() > endDay)) {
					birthdays.remove(i);
				}

			}

		}

		// The cursor is closed only after fillBirthdayList has read all of its rows.
		cursor.close();

		return birthdays;

	}

	/**
	 * 将游标转成生日列表。
	 */
	private void fillBirthdayList(Cursor cursor, List<Birthday> birthdays) {

		// Column indexes are looked up once before the loop. getColumnIndexOrThrow throws if the
		// query did not return one of these columns, which the null projections used here avoid.
		int columnId = cursor.getColumnIndexOrThrow("_id");
		int columnUuid = cursor
				.getColumnIndexOrThrow("uuid");

		int columnName = cursor
				.getColumnIndexOrThrow("name");

		int columnBirthdaytime = cursor
				.getColumnIndexOrThrow("birthdaytime");

		int columnIslunar = cursor
				.getColumnIndexOrThrow("islunar");

		int columnNote = cursor
				.getColumnIndexOrThrow("note");

		int columnSyncstate = cursor
				.getColumnIndexOrThrow("syncstate");

		int columnCreated = cursor
				.getColumnIndexOrThrow("created");

		int columnModified = cursor
				.getColumnIndexOrThrow("modified");

		int columnIsignoryear = cursor
				.getColumnIndexOrThrow("isignoreyear");

		int columnOwnerId = cursor
				.getColumnIndexOrThrow("ownerid");

		int columnMobile = cursor
				.getColumnIndexOrThrow("mobile");

		int columnSex = cursor
				.getColumnIndexOrThrow("sex");

		int columnYear = cursor
				.getColumnIndexOrThrow("year");

		int columnMonth = cursor
				.getColumnIndexOrThrow("month");

		int columnDay = cursor.getColumnIndexOrThrow("day");
		
		int columnIsmemorial = cursor.getColumnIndexOrThrow("is_memorial");

		// On an empty cursor isAfterLast is true straight away, so nothing is added. The cursor is
		// left open for the caller to close.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			Birthday birthday = new Birthday();

			birthday.setId(cursor.getLong(columnId));
			birthday.setUuid(cursor.getString(columnUuid));
			birthday.setName(cursor.getString(columnName));
			// Times are stored as epoch milliseconds and rebuilt into Date objects.
			birthday.setBirthdayTime(new Date(cursor.getLong(columnBirthdaytime)));
			birthday.setCalendarType(cursor.getString(columnIslunar));
			birthday.setNote(cursor.getString(columnNote));

			birthday.setSyncState(cursor.getString(columnSyncstate));
			birthday.setCreated(new Date(cursor.getLong(columnCreated)));
			birthday.setModified(new Date(cursor.getLong(columnModified)));
			birthday.setIsIgnoreYear(cursor.getInt(columnIsignoryear));
			birthday.setOwnerId(cursor.getInt(columnOwnerId));
			birthday.setMobile(cursor.getString(columnMobile));
			birthday.setSex(cursor.getInt(columnSex));
			birthday.setYear(cursor.getInt(columnYear));
			// Reverses the +1 applied on insert and update, so stored 1 becomes model month 0.
			birthday.setMonth(cursor.getInt(columnMonth) - 1);
			birthday.setDay(cursor.getInt(columnDay));
			birthday.setIsMemorial(cursor.getInt(columnIsmemorial));

			birthdays.add(birthday);

			cursor.moveToNext();

		}

	}

	/**
	 * 将游标转成一个生日对象。
	 */
	private Birthday readBirthday(Cursor cursor) {

		// With no rows the cursor is closed and null is returned. Otherwise only the first row is
		// read.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();

		int columnId = cursor.getColumnIndexOrThrow("_id");
		int columnUuid = cursor
				.getColumnIndexOrThrow("uuid");

		int columnName = cursor
				.getColumnIndexOrThrow("name");

		int columnBirthdaytime = cursor
				.getColumnIndexOrThrow("birthdaytime");

		int columnIslunar = cursor
				.getColumnIndexOrThrow("islunar");

		int columnNote = cursor
				.getColumnIndexOrThrow("note");

		int columnSyncstate = cursor
				.getColumnIndexOrThrow("syncstate");

		int columnCreated = cursor
				.getColumnIndexOrThrow("created");

		int columnModified = cursor
				.getColumnIndexOrThrow("modified");

		int columnIsignoryear = cursor
				.getColumnIndexOrThrow("isignoreyear");

		int columnOwnerId = cursor
				.getColumnIndexOrThrow("ownerid");

		int columnMobile = cursor
				.getColumnIndexOrThrow("mobile");

		int columnSex = cursor
				.getColumnIndexOrThrow("sex");

		int columnYear = cursor
				.getColumnIndexOrThrow("year");

		int columnMonth = cursor
				.getColumnIndexOrThrow("month");

		int columnDay = cursor
				.getColumnIndexOrThrow("day");
		
		int columnIsmemorial = cursor.getColumnIndexOrThrow("is_memorial");

		Birthday birthday = new Birthday();
		birthday.setId(cursor.getLong(columnId));
		birthday.setUuid(cursor.getString(columnUuid));
		birthday.setName(cursor.getString(columnName));
		birthday.setBirthdayTime(new Date(cursor.getLong(columnBirthdaytime)));
		birthday.setCalendarType(cursor.getString(columnIslunar));
		birthday.setNote(cursor.getString(columnNote));

		birthday.setSyncState(cursor.getString(columnSyncstate));
		birthday.setCreated(new Date(cursor.getLong(columnCreated)));
		birthday.setModified(new Date(cursor.getLong(columnModified)));
		birthday.setIsIgnoreYear(cursor.getInt(columnIsignoryear));
		birthday.setOwnerId(cursor.getInt(columnOwnerId));
		birthday.setMobile(cursor.getString(columnMobile));
		birthday.setSex(cursor.getInt(columnSex));

		birthday.setYear(cursor.getInt(columnYear));
		birthday.setMonth(cursor.getInt(columnMonth) - 1);
		birthday.setDay(cursor.getInt(columnDay));
		birthday.setIsMemorial(cursor.getInt(columnIsmemorial));

		// Closed here on both paths, so callers must not use the cursor afterwards.
		cursor.close();

		return birthday;

	}

	/**
	 * 根据uuid获取生日数据。
	 */
	public Birthday getBirthdayByUuid(String uuid) {

		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}

		Uri uri = Uri
				.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday");

		// The uuid is passed as a bound argument rather than joined into the SQL.
		String selection = "uuid = ?";

		Cursor cursor = contentResolver.query(uri, null, selection, new String[] { uuid }, null);

		return readBirthday(cursor);
		
	}

	/**
	 * 查询指定名称和指定时间的生日事件的数量
	 */
	public int countBirthdays(String name, int year, int month, int day, String isLunar) {

		int count = 0;
		
		// Uppercased so it matches the UPPER(islunar) comparison in the query.
		isLunar = isLunar.toUpperCase();

		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}

		Uri uri = Uri
				.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday");

		// The month is shifted by +1, so callers pass the model's month. Single quotes are removed
		// from the name before it is bound, while year, month and day are joined into the SQL
		// text.
		Cursor cursor = contentResolver.query(uri, null ,"name = ?"
				+ " and year=" + year
				+ " and month=" + (month + 1)
				+ " and day=" + day 
				+ " and LOWER(syncstate) <> 'd' and UPPER(islunar) = ?",
				new String[] { name.replaceAll("'",""), isLunar },null);

		// The count is the number of rows in the cursor; a null cursor gives 0.
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}

		return count;

	}


}
