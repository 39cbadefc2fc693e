/*
 * Orders events for a list view, reading the clock once per comparison. Two events that are both
 * status 3 are ordered by days from now to their due dates. When upcomingFirst is set, a status-3
 * event sorts after other events. After that, all-day events go after timed ones. Among all-day
 * events, those with a reminder come first, then the order follows start plus reminder. Timed
 * events are ordered by start time.
 */
package com.taltedex.calendarsimple.schedule.expand;

import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.util.DateUtil;

import java.util.Calendar;
import java.util.Comparator;

/**
 * 事件比较器， 比较两个事件的提醒时间大小
 */
public class EventComparator implements Comparator<Event> {

	/**
	 * Only affects pairs in which exactly one event has status 3.
	 */
	boolean upcomingFirst = false;

	public EventComparator() {
		this.upcomingFirst = false;
	}

	public EventComparator(boolean upcomingFirst) {
		this.upcomingFirst = upcomingFirst;
	}

	@Override
	public int compare(Event lhs, Event rhs) {
		// Both statuses and all day counts in this call use this one instant.
		Calendar now = Calendar.getInstance();
		// Two events that are both status 3 are ordered by due date.
		if (lhs.computeStatus(lhs.getDueDate(), now.getTime()) == 3
			&& rhs.computeStatus(rhs.getDueDate(), now.getTime()) == 3) {
			// 如果都是过期的事件，显示越过期的，比较前返回越小，将放在最前面
			if (DateUtil.daysBetween(now.getTime(), lhs.getDueDate()) > DateUtil.daysBetween(now.getTime(), rhs.getDueDate())) {
				// A larger daysBetween value sorts later. Example: lhs -5 and rhs -2 returns -1,
				// so lhs comes first.
				return 1;
			} else if (DateUtil.daysBetween(now.getTime(), lhs.getDueDate()) < DateUtil.daysBetween(now.getTime(), rhs.getDueDate())) {
				return -1;
			}
			return 0;
		}

		// 过期事件放在后面
		if (upcomingFirst) {
			if (lhs.computeStatus(lhs.getDueDate(), now.getTime()) == 3) {
				return 1;
			}
			if (rhs.computeStatus(rhs.getDueDate(), now.getTime()) == 3) {
				return -1;
			}
		}

		// 如果都是全天事件，比较有没有提醒时间
		if (lhs.isAllDayEvent() && rhs.isAllDayEvent()) {
			// 负数，lhs排在前面
			if (lhs.getReminderSeconds() != 0 && rhs.getReminderSeconds() == 0) {
				return -1;
			}
			if (lhs.getReminderSeconds() == 0 && rhs.getReminderSeconds() != 0) {
				return 1;
			}
			// The reminder is widened to long before multiplying. 3000000 s times 1000 would
			// exceed the int range.
			if (lhs.getStartDate().getTime() + (long) lhs.getReminderSeconds() * 1000 > rhs.getStartDate().getTime()
				+ (long) rhs.getReminderSeconds() * 1000) {
				// 有提醒后，哪个提醒后的时间较大，哪个就显示在后面
				return 1;
			} else if (lhs.getStartDate().getTime() + (long) lhs.getReminderSeconds() * 1000 < rhs.getStartDate().getTime()
				+ (long) rhs.getReminderSeconds() * 1000) {
				// 比较前情况，提醒后时间小的显示在前面
				return -1;
			}
			return 0;
		}

		// Only one of the two is all-day here, and that one goes after the timed event.
		if (lhs.isAllDayEvent()) {
			return 1;
		}

		if (rhs.isAllDayEvent()) {
			return -1;
		}

		// 既然两个都不是全天，比较开始时间，值小的排在前面
		if (lhs.getStartDate().getTime() > rhs.getStartDate().getTime()) {
			return 1;
		} else if (lhs.getStartDate().getTime() < rhs.getStartDate().getTime()) {
			return -1;
		}
		return 0;
	}

}
