/*
 * Turns repeat rules into concrete occurrence start times and hands each one to a subclass. expand
 * calls walk. For each rule, walk asks occurrences for the start times in range, clones the rule
 * with each start, works out the completed flag from the Event, and passes the copy to
 * collectOccurrence. occurrences counts steps up from 0 and asks nth for each step's candidate by
 * repeat type. Candidates are filtered by the first start, the range end, the end date, the count
 * and excluded day offsets. Lunar types convert dates through the Lunar, Solar and LunarMonth
 * classes of com.nlf.calendar.
 */
package com.taltedex.calendarsimple.schedule.expand;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.Solar;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.schedule.RepeatRule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 重复规则展开：按规则依次算出每次发生的开始时间，把开始时间设为该次发生的规则副本交给
 * collectOccurrence。currentCal/nextCal 为所查范围的前后界（开区间）；最后一个参数表示该次发生
 * 已被标记为完成（Event 的 includedDays），被删除的发生（excludedDays）不再给出。
 * collectOccurrence 返回 null 时停止该规则的展开。
 */
public abstract class RepeatExpander {

	// 一条规则最多展开的步数
	private static final int MAX_STEPS = 40000;

	/**
	 * Implementations return the results to append for this occurrence, or null to stop expanding
	 * the current rule.
	 */
	public abstract List<Object> collectOccurrence(RepeatRule repeatRule, Calendar currentCal, Calendar nextCal, boolean completed);

	public abstract Map<String, Integer> getCategoryColors();

	/**
	 * 展开范围内的全部发生，返回各次 collectOccurrence 的结果
	 */
	public List<Object> expand(List<RepeatRule> repeatRules, Date startDate, Date endDate) {
		return walk(repeatRules, startDate, endDate);
	}

	private List<Object> walk(List<RepeatRule> repeatRules, Date startDate, Date endDate) {
		List<Object> results = new ArrayList<Object>();
		Calendar currentCal = Calendar.getInstance();
		// The bounds are widened by 1 ms on each side, so open-interval checks still accept
		// occurrences exactly at startDate or endDate.
		currentCal.setTimeInMillis(startDate.getTime() - 1);
		Calendar nextCal = Calendar.getInstance();
		nextCal.setTimeInMillis(endDate.getTime() + 1);
		for (RepeatRule rule : repeatRules) {
			for (Date date : occurrences(rule, startDate, endDate)) {
				// Each occurrence gets its own copy. setStartDate replaces the copy's reference,
				// so the original rule's start is left unchanged.
				RepeatRule copy = (RepeatRule) rule.clone();
				copy.setStartDate(date);
				// Only repeating Events can be marked completed. A non-repeating rule, or one that
				// is not an Event, always passes false.
				boolean completed = rule.getRepeatType() != 0 && rule instanceof Event
						&& ((Event) rule).isIncludedOn(date);
				List<Object> result = collectOccurrence(copy, currentCal, nextCal, completed);
				// A null result ends only this rule's dates. The following rules are still
				// expanded.
				if (result == null) {
					break;
				}
				results.addAll(result);
			}
		}
		return results;
	}

	/**
	 * 与 [startDate, endDate] 相交的各次发生的开始时间，按时间先后
	 */
	public static List<Date> occurrences(RepeatRule rule, Date startDate, Date endDate) {
		List<Date> dates = new ArrayList<Date>();
		Date first = rule.getStartDate();
		if (first == null) {
			return dates;
		}
		// The span is the duration, with a negative value counted as 0, plus one day. For 3600 s
		// that is 3,600,000 + 86,400,000 = 90,000,000 ms. An occurrence that starts up to this
		// long before startDate is still returned.
		long span = Math.max(0, rule.getReminderSeconds()) * 1000L + 86400000L;
		Calendar start = Calendar.getInstance();
		start.setTime(first);
		if (rule.getRepeatType() == 0) {
			// A non-repeating rule yields at most its own start. That start is cloned, so callers
			// cannot change the rule's Date through the list.
			if (first.getTime() <= endDate.getTime() && first.getTime() + span >= startDate.getTime()) {
				dates.add((Date) first.clone());
			}
			return dates;
		}
		Calendar until = null;
		if (rule.getRepeatEndDate() != null) {
			until = Calendar.getInstance();
			until.setTime(rule.getRepeatEndDate());
			// Counts the whole until day, up to 23:59:59.999 local time.
			until.set(Calendar.HOUR_OF_DAY, 23);
			until.set(Calendar.MINUTE, 59);
			until.set(Calendar.SECOND, 59);
			until.set(Calendar.MILLISECOND, 999);
		}
		// Excluded entries are day offsets counted from the start's day, as dayOffset computes
		// them.
		List<Integer> excluded = rule instanceof Event ? ((Event) rule).getExtension().getExcludedDays() : null;
		// An interval of 0 or less becomes 1, so step * interval always moves forward.
		int interval = Math.max(1, rule.getInterval());
		int found = 0;
		// For types 5 and 7 each step is one day, so those rules cover at most 40000 days after
		// the start. For the other types a step is interval days, months or years.
		for (int step = 0; step < MAX_STEPS; step++) {
			Calendar c = nth(rule, start, step, interval);
			// A null candidate is a day that does not fit the rule. It is skipped and does not
			// count toward count.
			if (c == null) {
				continue;
			}
			// Candidates before the first start are skipped and not counted. An example is day 1
			// of the start month when the rule starts on the 15th.
			if (c.getTimeInMillis() < first.getTime()) {
				continue;
			}
			// Candidates are treated as ascending, so the first one past endDate or until ends the
			// loop.
			if (c.getTimeInMillis() > endDate.getTime() || (until != null && c.after(until))) {
				break;
			}
			// found counts every valid occurrence from the first one, including occurrences before
			// the range and excluded ones. A daily rule with count 3 starting on the 1st therefore
			// gives nothing for a range that begins on the 10th.
			found++;
			if (rule.getCount() > 0 && found > rule.getCount()) {
				break;
			}
			// The offset is counted in days from the start's day. A start on the 1st and a
			// candidate on the 4th give 3.
			if (excluded != null && excluded.contains(dayOffset(start, c))) {
				continue;
			}
			// A candidate is kept only if its start plus span reaches startDate.
			if (c.getTimeInMillis() + span >= startDate.getTime()) {
				dates.add(c.getTime());
			}
		}
		return dates;
	}

	private static int dayOffset(Calendar from, Calendar to) {
		Calendar a = (Calendar) from.clone();
		Calendar b = (Calendar) to.clone();
		clearTime(a);
		clearTime(b);
		// Rounding absorbs days of 23 or 25 hours from daylight-saving changes. For example, 23 h
		// / 24 h = 0.958, which rounds to 1.
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000d);
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * 第 step 个候选日（不满足规则时为 null）；时刻取自开始时间
	 */
	private static Calendar nth(RepeatRule rule, Calendar start, int step, int interval) {
		Calendar c = (Calendar) start.clone();
		switch (rule.getRepeatType()) {
			case 1:
				// Daily: each step jumps interval days.
				c.add(Calendar.DAY_OF_MONTH, step * interval);
				return c;
			case 5: {
				// Weekdays: each step moves one day and Saturday and Sunday give null, so interval
				// has no effect here.
				c.add(Calendar.DAY_OF_MONTH, step);
				int w = c.get(Calendar.DAY_OF_WEEK);
				return w == Calendar.SATURDAY || w == Calendar.SUNDAY ? null : c;
			}
			case 7: {
				c.add(Calendar.DAY_OF_MONTH, step);
				// An empty or unparsable by-day list means only the start's own weekday.
				List<Integer> days = WeekdayParser.parseWeekdays(rule.getRepeatWeekday());
				int w = c.get(Calendar.DAY_OF_WEEK);
				if (days.isEmpty() ? w != start.get(Calendar.DAY_OF_WEEK) : !days.contains(w)) {
					return null;
				}
				// Counts whole weeks between the Monday of the start's week and the Monday of the
				// candidate's week. With interval 2, a candidate 14 days after the start gives 2
				// weeks and is kept, while one 7 days after gives 1 and is rejected.
				int weeks = (dayOffset(monday(start), monday(c))) / 7;
				return weeks % interval == 0 ? c : null;
			}
			case 31: {
				// Moving to day 1 before adding months stops the add from clamping, as in Jan 31 +
				// 1 month → Feb 28. monthDay then chooses the real day.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MONTH, step * interval);
				return monthDay(rule, start, c);
			}
			case 365: {
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.YEAR, step * interval);
				// byMonth is 0-based and defaults to the start's month. A day beyond that month's
				// length is skipped rather than clamped, so Feb 29 gives nothing in a non-leap
				// year.
				int month = parse(rule.getByMonth(), start.get(Calendar.MONTH));
				int day = parse(rule.getMonthDayText(), start.get(Calendar.DAY_OF_MONTH));
				c.set(Calendar.MONTH, month);
				if (day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					return null;
				}
				c.set(Calendar.DAY_OF_MONTH, day);
				return c;
			}
			case 29: {
				// Moves step * interval lunar months forward from the start's lunar month using
				// LunarMonth.next. A lunar day the month does not have is skipped.
				Lunar lunar = Solar.fromCalendar(start).getLunar();
				LunarMonth month = LunarMonth.fromYm(lunar.getYear(), lunar.getMonth()).next(step * interval);
				int day = parse(rule.getMonthDayText(), lunar.getDay());
				if (day > month.getDayCount()) {
					return null;
				}
				return lunarDay(start, month.getYear(), month.getMonth(), day);
			}
			case 354: {
				Lunar lunar = Solar.fromCalendar(start).getLunar();
				// Math.abs removes the sign that the library gives leap months, so the default
				// month is the start's month number.
				int month = parse(rule.getByMonth(), Math.abs(lunar.getMonth()));
				int day = parse(rule.getMonthDayText(), lunar.getDay());
				int year = lunar.getYear() + step * interval;
				LunarMonth lunarMonth = LunarMonth.fromYm(year, month);
				// The step is skipped when no month is found for that year and month, or when the
				// month is too short for the day.
				if (lunarMonth == null || day > lunarMonth.getDayCount()) {
					return null;
				}
				return lunarDay(start, year, month, day);
			}
			default:
				// Any type without a case, other than 0, yields only the start itself. Type 0
				// never gets here because occurrences returns early for it.
				return step == 0 ? c : null;
		}
	}

	private static Calendar lunarDay(Calendar start, int year, int month, int day) {
		Solar solar = Lunar.fromYmd(year, month, day).getSolar();
		Calendar c = (Calendar) start.clone();
		// Solar months are 1-based, hence the −1. Only the date is set, so the time of day comes
		// from the start.
		c.set(solar.getYear(), solar.getMonth() - 1, solar.getDay());
		return c;
	}

	/**
	 * 每月重复：按日（正数为几号，负数为倒数第几天），无日时按第几个星期几（"2MON"，缺省取开始日）
	 */
	private static Calendar monthDay(RepeatRule rule, Calendar start, Calendar c) {
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		String monthDay = rule.getMonthDayText();
		// An explicit day wins. A negative day counts from the month's end, so −1 in a 30-day
		// month is 30. Days that fall outside the month, such as 31 in April, are skipped and not
		// clamped. "0" means the start's day of the month.
		if (monthDay != null && monthDay.trim().length() > 0 && !monthDay.trim().equals("0")) {
			int day = parse(monthDay, start.get(Calendar.DAY_OF_MONTH));
			if (day < 0) {
				day = max + day + 1;
			}
			if (day < 1 || day > max) {
				return null;
			}
			c.set(Calendar.DAY_OF_MONTH, day);
			return c;
		}
		if (monthDay != null && monthDay.trim().equals("0")) {
			int day = start.get(Calendar.DAY_OF_MONTH);
			if (day > max) {
				return null;
			}
			c.set(Calendar.DAY_OF_MONTH, day);
			return c;
		}
		// Without a day, the default is the start's weekday and its ordinal in the month. A start
		// on a second Tuesday gives the second Tuesday of each month.
		int nth = start.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		int weekday = start.get(Calendar.DAY_OF_WEEK);
		String byDay = rule.getRepeatWeekday();
		// The text is split into an ordinal prefix and a 3-letter weekday, so "2MON" becomes 2 and
		// MON, and "-1FRI" becomes −1 and FRI. A negative ordinal counts back from the end of the
		// month in Calendar.
		if (byDay != null && byDay.trim().length() > 3) {
			String code = byDay.trim();
			List<Integer> days = WeekdayParser.parseWeekdays(code.substring(code.length() - 3));
			if (!days.isEmpty()) {
				weekday = days.get(0);
			}
			nth = parse(code.substring(0, code.length() - 3), nth);
		}
		int month = c.get(Calendar.MONTH);
		c.set(Calendar.DAY_OF_WEEK, weekday);
		c.set(Calendar.DAY_OF_WEEK_IN_MONTH, nth);
		// Calendar is lenient, so a fifth weekday that does not exist rolls into the next month.
		// The month check rejects that case.
		return c.get(Calendar.MONTH) == month ? c : null;
	}

	private static Calendar monday(Calendar c) {
		Calendar m = (Calendar) c.clone();
		int w = m.get(Calendar.DAY_OF_WEEK);
		// (w + 5) % 7 is the number of days back to Monday: Sunday (1) → 6, Monday (2) → 0,
		// Saturday (7) → 5.
		m.add(Calendar.DAY_OF_MONTH, -((w + 5) % 7));
		return m;
	}

	/**
	 * A blank or non-numeric text gives the fallback instead of throwing.
	 */
	private static int parse(String text, int fallback) {
		if (text == null || text.trim().length() == 0) {
			return fallback;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
