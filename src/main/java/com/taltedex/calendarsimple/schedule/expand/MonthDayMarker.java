/*
 * Flags which days of the month have an occurrence, for a month grid. markDaysInMonth builds a
 * fresh dayFlags array and computes the range end, storing it in endDate. It then calls the
 * inherited expand, which calls collectOccurrence for each rule. collectOccurrence walks day by
 * day up to a due date capped at endDate and sets the flag for each day strictly inside
 * (currentCal, nextCal). No events are returned; the flags are the only result.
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
 * 月天标记，标记一个月的天
 */
public class MonthDayMarker extends RepeatExpander {

	/**
	 * Shared by every call and instance, so it must stay empty.
	 */
	private static final List<Object> EMPTY_RESULT = new ArrayList<Object>();

	boolean[] dayFlags;
	/**
	 * Set before expand, because collectOccurrence caps its walk with it.
	 */
	Date endDate;

	public boolean[] markDaysInMonth(List<Event> events, Date startDate, int dayCount) {
		// Indexed directly by DAY_OF_MONTH, so slot 0 stays unused. If a dayCount span crosses
		// a month boundary, the same day number in both months shares one flag.
		dayFlags = new boolean[43];

		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);
		// A dayCount of 0 covers the whole calendar month from day 1. Otherwise the range is
		// dayCount days starting from startDate's own day.
		if (dayCount == 0) {
			startCal.set(java.util.Calendar.DAY_OF_MONTH, 1);
		}
		startCal.set(java.util.Calendar.HOUR_OF_DAY, 0);
		startCal.set(java.util.Calendar.MINUTE, 0);
		startCal.set(java.util.Calendar.SECOND, 0);
		startDate = startCal.getTime();

		// Example: with dayCount 7 from day 10, the range runs from day 10 00:00:00 to day 16
		// 23:59:59 after the one-second step back. With dayCount 0, it runs from day 1 to the last
		// second of the month's last day.
		if (dayCount == 0) {
			startCal.add(Calendar.MONTH, 1);
		} else {
			startCal.add(Calendar.DAY_OF_MONTH, dayCount);
		}
		// 把发生日期设置成为end考虑
		startCal.add(Calendar.SECOND, -1);
		Date end = startCal.getTime();
		endDate = (Date) end.clone();

		List<RepeatRule> repeatRules = new ArrayList<RepeatRule>();
		for (Event e : events) {
			repeatRules.add(e);
		}

		// The returned list is ignored; the results arrive through dayFlags.
		super.expand(repeatRules, startDate, end);
		return dayFlags;
	}

	@Override
	public List<Object> collectOccurrence(RepeatRule repeatRule, Calendar currentCal, Calendar nextCal, boolean completed) {

		Calendar occurrence = Calendar.getInstance();
		occurrence.setTime((Date) repeatRule.getStartDate().clone());

		// 截至时间
		Calendar cal = Calendar.getInstance();
		// Due date is start plus reminder, moved to the start of that day, plus one day, then
		// capped at endDate. The walk covers each day before it.
		cal.setTimeInMillis(occurrence.getTimeInMillis() + (long) repeatRule.getReminderSeconds() * 1000);
		cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal.set(java.util.Calendar.MINUTE, 0);
		cal.set(java.util.Calendar.SECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		Date dueDate = cal.getTime();
		if (dueDate.getTime() > this.endDate.getTime()) {
			dueDate = (Date) this.endDate.clone();
		}

		while (dueDate.getTime() > occurrence.getTimeInMillis()) {
			// Strict bounds: an occurrence exactly at currentCal or nextCal sets no flag.
			if (occurrence.after(currentCal) && occurrence.before(nextCal)) {
				dayFlags[occurrence.get(Calendar.DAY_OF_MONTH)] = true;
			}
			occurrence.add(Calendar.DAY_OF_MONTH, 1);
		}
		return EMPTY_RESULT;
	}

	@Override
	public Map<String, Integer> getCategoryColors() {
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
