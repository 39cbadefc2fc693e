/*
 * Groups events into DayItem entries keyed by the local midnight of each event's start. A day is
 * created the first time its date appears and is inserted before the first later day, so the list
 * always stays ascending. Each event becomes an EventRecord appended to its day in input order,
 * and an event that runs across several days is listed only on its start day.
 */
package com.taltedex.calendarsimple.schedule;

import android.content.Context;

import com.taltedex.calendarsimple.entity.DayItem;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.model.EventRecord;
import com.taltedex.calendarsimple.model.Record;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 把每天的日程（每次发生一项）按天归成 DayItem，日期升序
 */
public class ScheduleDayBuilder {

	public static List<DayItem> build(Context context, List<Event> events) {
		List<DayItem> days = new ArrayList<DayItem>();
		for (Event event : events) {
			// Uses the default time zone, so which day an event falls on depends on the device
			// zone.
			Calendar day = Calendar.getInstance();
			day.setTime(event.getStartDate());
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			DayItem item = null;
			for (DayItem d : days) {
				// Both sides are cut to midnight, so equal millis means the same day.
				if (d.date.getTimeInMillis() == day.getTimeInMillis()) {
					item = d;
					break;
				}
			}
			if (item == null) {
				item = new DayItem();
				item.date = day;
				item.items = new ArrayList<Record>();
				int index = 0;
				// Finds the first day that is not earlier. With days for the 1st and the 5th, a
				// new 3rd goes in at index 1.
				while (index < days.size() && days.get(index).date.before(day)) {
					index++;
				}
				days.add(index, item);
			}
			EventRecord record = new EventRecord();
			record.setId(event.getId());
			record.setTitle(event.getTitle());
			record.setNote(event.getTitle());
			record.setAllDay(event.isAllDayEvent());
			record.setStartTime(event.getStartDate().getTime());
			record.setEndTime(event.getDueDate().getTime());
			record.setLocation(event.getLocation());
			item.items.add(record);
		}
		return days;
	}
}
