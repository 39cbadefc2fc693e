/*
 * Expands events into one Event copy per day, for display over a date range. collectInRange stores
 * rangeEnd and then calls the inherited expand, which calls collectOccurrence for each rule.
 * collectOccurrence walks forward a day at a time from the rule's start until a due date capped at
 * rangeEnd. It keeps only the days strictly between currentCal and nextCal. The passed rule's
 * start date is overwritten for each kept day, and it is left at the last kept day.
 */
package com.taltedex.calendarsimple.schedule.expand;

import com.taltedex.calendarsimple.category.Category;
import com.taltedex.calendarsimple.category.CategoryManager;
import com.taltedex.calendarsimple.schedule.RepeatRule;
import com.taltedex.calendarsimple.event.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每日的附加信息
 */
public class DailyRepeatExpander extends RepeatExpander {

	/**
	 * Must be set before expand runs, because collectOccurrence reads it to cap the due date.
	 */
	Date rangeEnd;

	@Override
	public List<Object> collectOccurrence(RepeatRule repeatRule, Calendar currentCal, Calendar nextCal, boolean completed) {
		// Records the start before the loop below overwrites it through setStartDate.
		repeatRule.setOriginalStart(new Date(repeatRule.getStartDate().getTime()));

		// Deal with event occurrence
		List<Object> occurrences = new ArrayList<Object>();
		Date occurrence = (Date) repeatRule.getStartDate().clone();

		Calendar cal = Calendar.getInstance();
		// Due date is start plus reminder, moved to the start of that day (hour, minute, second),
		// plus one day. Example: start 14:00 on day D, reminder 43200 s gives 02:00 on D+1, which
		// becomes midnight of D+2. The walk then covers day D and day D+1 at 14:00.
		cal.setTimeInMillis(occurrence.getTime() + (long) repeatRule.getReminderSeconds() * 1000);
		cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal.set(java.util.Calendar.MINUTE, 0);
		cal.set(java.util.Calendar.SECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		Date dueDate = cal.getTime();
		if (dueDate.getTime() > this.rangeEnd.getTime()) {
			dueDate = (Date) this.rangeEnd.clone();
		}
		while (dueDate.getTime() > occurrence.getTime()) {
			// Both bounds are strict, so an occurrence exactly on currentCal or nextCal is
			// skipped.
			if (occurrence.after(currentCal.getTime()) && occurrence.before(nextCal.getTime())) {
				repeatRule.setStartDate((Date) occurrence.clone());
				// The clone is taken after setStartDate, so each copy carries its own day. The
				// cast assumes every rule passed in is an Event.
				Event clone = (Event) repeatRule.clone();
				if (completed) {
					clone.setCompleted(true);
				}
				occurrences.add(clone);
			}
			// Steps a fixed 86400000 ms rather than a calendar day.
			occurrence.setTime(occurrence.getTime() + 86400000L);
		}
		return occurrences;
	}

	public List<Event> collectInRange(List<Event> events, Date startDate, Date endDate) {

		// 这是含引用的结果集合
		List<Event> results = new ArrayList<Event>();

		List<RepeatRule> repeatRules = new ArrayList<RepeatRule>();
		for (Event e : events) {
			repeatRules.add(e);
		}

		// Stored before super.expand because collectOccurrence depends on it.
		this.rangeEnd = (Date) endDate.clone();
		for (Event event : (List<Event>) (List) super.expand(repeatRules, startDate, endDate)) {
			results.add(event);
		}

		return results;

	}

	@Override
	public Map<String, Integer> getCategoryColors() {
		// Builds a new CategoryManager on each call and maps category keys to colors. It returns
		// an empty map when the manager gives null.
		CategoryManager categoryManager = new CategoryManager();
		Map<String, Category> categoryStyles = categoryManager.getCategories();

		Map<String, Integer> map = new HashMap<String, Integer>();
		if (categoryStyles != null) {
			for (Map.Entry<String, Category> entry : categoryStyles.entrySet()) {
				map.put(entry.getKey(), entry.getValue().getColor());
			}
		}
		return map;
	}
}
