/*
 * Maps Event to and from rows of the schedule table through a ContentResolver at URI. toValues and
 * fromCursor must cover the same columns, or a round trip loses fields. Every write sets
 * timestamps and broadcasts ACTION_UPDATE only to this package. Every read goes through query,
 * which always closes its cursor and returns an empty list for a null cursor. getEventsBetween
 * widens the range to whole days, lets queryByRange narrow the candidates in SQL, and then hands
 * them to DailyRepeatExpander.
 */
package com.taltedex.calendarsimple.schedule2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.schedule.expand.DailyRepeatExpander;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日程表（schedule）的读写，经由 DatabaseProvider。每次修改后发出 …action.schedule.update 广播。
 */
public class ScheduleDao {

	public static final String ACTION_UPDATE = "com.taltedex.calendarsimple.action.schedule.update";

	static final Uri URI = Uri.parse("content://com.taltedex.calendarsimple.provider.database/name/schedule");

	Context context;
	ContentResolver resolver;

	public ScheduleDao(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	public long insertSchedule(Event event) {
		// created and modified get the same instant on insert.
		long now = System.currentTimeMillis();
		event.setCreated(now);
		event.setModified(now);
		Uri uri = resolver.insert(URI, toValues(event));
		long id = 0;
		try {
			// Expects the whole text of the returned Uri to be the row id. A null or unparsable
			// result counts as a failure and returns 0 with no broadcast.
			id = uri == null ? 0 : Long.parseLong(uri.toString());
		} catch (NumberFormatException e) {
			id = 0;
		}
		if (id > 0) {
			notifyUpdate();
			return id;
		}
		return 0;
	}

	public void updateSchedule(Event event) {
		event.setModified(System.currentTimeMillis());
		// Matches the row by _id and broadcasts even when no row matched.
		resolver.update(URI, toValues(event), "_id = ?", new String[] { String.valueOf(event.getId()) });
		notifyUpdate();
	}

	public void deleteSchedule(long id) {
		// Deletes the schedule's reminder rows as well, so none of them outlive it.
		resolver.delete(URI, "_id = ?", new String[] { String.valueOf(id) });
		resolver.delete(Uri.parse("content://com.taltedex.calendarsimple.provider.database/name/schedule_alarm"),
				"schedule_id = ?", new String[] { String.valueOf(id) });
		notifyUpdate();
	}

	public Event getEventById(long id) {
		List<Event> list = query("_id = ?", new String[] { String.valueOf(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public Event getEventByTitle(String title) {
		// When titles repeat, the most recent start wins.
		List<Event> list = query("title = ?", new String[] { title }, "start_time DESC");
		return list.isEmpty() ? null : list.get(0);
	}

	public Event getEventByKeyword(String keyword) {
		// The keyword is wrapped in %, so any % or _ inside it also act as LIKE wildcards.
		List<Event> list = query("title LIKE ? OR description LIKE ?",
				new String[] { "%" + keyword + "%", "%" + keyword + "%" }, "start_time DESC");
		return list.isEmpty() ? null : list.get(0);
	}

	public List<Event> getAllEvents() {
		return query(null, null, "start_time ASC");
	}

	/**
	 * [start 当天 0 点, end 当天 24 点) 内每天发生的日程，重复与跨天的日程每天一项
	 */
	public List<Event> getEventsBetween(Date start, Date end) {
		Calendar from = Calendar.getInstance();
		from.setTime(start);
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		Calendar to = Calendar.getInstance();
		to.setTime(end);
		to.set(Calendar.HOUR_OF_DAY, 0);
		to.set(Calendar.MINUTE, 0);
		to.set(Calendar.SECOND, 0);
		to.set(Calendar.MILLISECOND, 0);
		// Going to the next midnight and stepping back 1 ms ends the range at 23:59:59.999 of
		// end's day.
		to.add(Calendar.DAY_OF_MONTH, 1);
		to.add(Calendar.MILLISECOND, -1);
		List<Event> events = queryByRange(from.getTime(), to.getTime());
		return new DailyRepeatExpander().collectInRange(events, from.getTime(), to.getTime());
	}

	/**
	 * 可能在 [start, end] 内发生的日程（重复日程未展开）
	 */
	public List<Event> queryByRange(Date start, Date end) {
		// In SQL AND binds tighter than OR, so this reads start_time ≤ end AND ((repeating AND (no
		// until OR until ≥ start)) OR stored end ≥ start). CAST makes the computed end compare as
		// a number with the bound argument.
		return query("start_time <= ? AND (repeat_type != 0 AND (repeat_until = 0 OR repeat_until >= ?)"
						+ " OR start_time + duration * 1000 >= CAST(? AS INTEGER))",
				new String[] { String.valueOf(end.getTime()), String.valueOf(start.getTime()),
						String.valueOf(start.getTime()) }, "start_time ASC");
	}

	private void notifyUpdate() {
		Intent intent = new Intent(ACTION_UPDATE);
		// setPackage limits delivery to this app's own receivers.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private List<Event> query(String selection, String[] args, String order) {
		List<Event> list = new ArrayList<Event>();
		// A null projection returns all columns, and fromCursor relies on that.
		Cursor cursor = resolver.query(URI, null, selection, args, order);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			// The cursor is closed even when fromCursor throws, for example when
			// getColumnIndexOrThrow finds a column missing.
			cursor.close();
		}
		return list;
	}

	private ContentValues toValues(Event e) {
		ContentValues v = new ContentValues();
		v.put("uuid", e.getUuid());
		v.put("title", e.getTitle());
		v.put("description", e.getDescription());
		v.put("location", e.getLocation());
		v.put("url", e.getUrl());
		v.put("all_day", e.isAllDayEvent() ? 1 : 0);
		v.put("calendar_type", e.getCalendarType());
		v.put("completed", e.isCompleted() ? 1 : 0);
		// getStartDate must not be null here.
		v.put("start_time", e.getStartDate().getTime());
		v.put("time_zone", e.getTimeZone());
		v.put("duration", e.getReminderSeconds());
		v.put("repeat_type", e.getRepeatType());
		v.put("repeat_interval", e.getInterval());
		v.put("repeat_count", e.getCount());
		// A null until is stored as 0, and fromCursor turns 0 back into null.
		v.put("repeat_until", e.getRepeatEndDate() == null ? 0 : e.getRepeatEndDate().getTime());
		v.put("by_day", e.getRepeatWeekday());
		v.put("by_month_day", e.getMonthDayText());
		v.put("by_month", e.getByMonth());
		// The extension is stored as JSON and read back through setExtensionJson.
		v.put("extension", new Gson().toJson(e.getExtension()));
		v.put("access_type", e.getAccessType());
		v.put("owner_id", e.getOwnerId());
		v.put("sync_state", e.getSyncState());
		v.put("created", e.getCreated());
		v.put("modified", e.getModified());
		return v;
	}

	private Event fromCursor(Cursor c) {
		Event e = new Event();
		e.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
		e.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
		e.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
		e.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
		e.setLocation(c.getString(c.getColumnIndexOrThrow("location")));
		e.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
		e.setAllDayEvent(c.getInt(c.getColumnIndexOrThrow("all_day")) == 1);
		e.setCalendarType(c.getString(c.getColumnIndexOrThrow("calendar_type")));
		e.setRepeatType(c.getInt(c.getColumnIndexOrThrow("repeat_type")));
		e.setStartDate(new Date(c.getLong(c.getColumnIndexOrThrow("start_time"))));
		e.setCompleted(c.getInt(c.getColumnIndexOrThrow("completed")) == 1);
		e.setTimeZone(c.getString(c.getColumnIndexOrThrow("time_zone")));
		e.setReminderSeconds(c.getInt(c.getColumnIndexOrThrow("duration")));
		e.setInterval(c.getInt(c.getColumnIndexOrThrow("repeat_interval")));
		e.setCount(c.getInt(c.getColumnIndexOrThrow("repeat_count")));
		long until = c.getLong(c.getColumnIndexOrThrow("repeat_until"));
		e.setRepeatEndDate(until == 0 ? null : new Date(until));
		e.setRepeatWeekday(c.getString(c.getColumnIndexOrThrow("by_day")));
		e.setMonthDayText(c.getString(c.getColumnIndexOrThrow("by_month_day")));
		e.setByMonth(c.getString(c.getColumnIndexOrThrow("by_month")));
		e.setAccessType(c.getInt(c.getColumnIndexOrThrow("access_type")));
		e.setOwnerId(c.getLong(c.getColumnIndexOrThrow("owner_id")));
		e.setSyncState(c.getString(c.getColumnIndexOrThrow("sync_state")));
		e.setCreated(c.getLong(c.getColumnIndexOrThrow("created")));
		e.setModified(c.getLong(c.getColumnIndexOrThrow("modified")));
		e.setExtensionJson(c.getString(c.getColumnIndexOrThrow("extension")));
		return e;
	}
}
