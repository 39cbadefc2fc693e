/*
 * Builds Chinese display text for repeat rules and event time spans, computes per-day marks for a
 * month or a run of days, and reads and writes rows of the schedule_alarm content-provider table.
 * describeRepeat picks between describeRepeatSimple and describeRepeatDetail, while getMarkedDays
 * merges birthday marks, marks for events queried over the range, and a check for today.
 * scheduleAlarms turns reminder offsets into Schedule rows, inserts them in one batch, and then
 * re-arms alarms for the event on a background task. Rows are converted by toContentValues and
 * cursorToAlarms, and 0 is stored wherever next_alarm or schedule_time is unset.
 */
package com.taltedex.calendarsimple.schedule2;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.schedule.expand.MonthDayMarker;
import com.taltedex.calendarsimple.schedule.expand.RangeEventCollector;
import com.taltedex.calendarsimple.schedule.expand.WeekdayParser;
import com.taltedex.calendarsimple.alarm.AlarmUtils;
import com.taltedex.calendarsimple.schedule.RepeatRule;
import com.taltedex.calendarsimple.format.ChineseFormatter;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.util.DateUtils;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleAlarmHelper {

	/**
	 * A new Gson is built on each call with ScheduleJsonAdapter registered for Event, so that
	 * adapter decides how the JSON maps onto the returned Event.
	 */
	public static Event parseSchedule(String json) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Event.class, new ScheduleJsonAdapter());
		Gson gson = gsonBuilder.create();
		return gson.fromJson(json, Event.class);
	}

	public static String describeRepeat(
			Context context,
			RepeatRule repeatRule,
			boolean allDayEvent) {

		// Any rule that repeats and has an interval above 1, a count, an end date or more than one
		// weekday goes to the detailed form, as does a monthly rule with no month-day text. For
		// example, weekly on one weekday with interval 1 and no end gets the short form, while the
		// same rule with two weekdays gets the detailed one.
		String repeatText;

		// 0 = no repeat, 31 = monthly
		if ((repeatRule.getRepeatType() != 0 &&
				(repeatRule.getInterval() > 1
						|| repeatRule.getCount() != 0
						|| repeatRule.getRepeatEndDate() != null
						|| WeekdayParser.parseWeekdays(repeatRule.getRepeatWeekday()).size() > 1))
				|| (repeatRule.getRepeatType() == 31
						  && StringUtils.isEmpty(repeatRule.getMonthDayText()))) {
			repeatText = describeRepeatDetail(
					context,
					repeatRule,
					allDayEvent);
		} else {
			repeatText = describeRepeatSimple(
					context, repeatRule, allDayEvent);
		}

		return repeatText;
	}

	/**
	 * Keeps every event whose type is not 91 or 92. An event of type 91 or 92 is dropped when any
	 * type 91 or 92 event in the same list, itself included, has a related uuid equal to its uuid.
	 * The input order is kept, and the scan is quadratic in the list size.
	 */
	public static List<Event> filterExcluded(
			Context context,
			List<Event> list) {

		new ScheduleDao(context);

		List<Event> result = new ArrayList<Event>();

		for (Event schedule : list) {

			boolean find = false;

			if (schedule.getRepeatType() == 92
					|| schedule.getRepeatType() == 91) {

				for (Event other : list) {

					if (other.getRepeatType() == 92
							|| other.getRepeatType() == 91) {

						// Each type 91 or 92 event in the list needs a non-null related uuid,
						// because equals is called on it.
						if (other.getRelatedUuid().equals(schedule.getUuid())) {
							find = true;
							break;
						}

					}

				}

			}

			if (!find) {
				result.add(schedule);
			}
		}

		return result;
	}

	/**
	 * Passes a day count of 0, so the whole month of the calendar is marked, and forwards the long
	 * argument unchanged.
	 */
	public static boolean[] getMarkedDays(
			Context context,
			Calendar calendar,
			long l) {
		return getMarkedDays(context, calendar, 0, l);
	}

	/**
	 * @param dayCount
	 *            number of days to mark, 0 for the whole month of the calendar
	 */
	public static boolean[] getMarkedDays(
			Context context,
			Calendar calendar,
			int dayCount,
			long l) {

		// Works on a clone so the caller's calendar is not moved by the truncation and the
		// additions below.
		Calendar temp = (Calendar) calendar.clone();

		if (dayCount == 0) {
			temp.set(Calendar.DAY_OF_MONTH, 1);
		}
		temp.set(Calendar.HOUR_OF_DAY, 0);
		temp.set(Calendar.MINUTE, 0);
		temp.set(Calendar.SECOND, 0);
		temp.set(Calendar.MILLISECOND, 0);

		// A snapshot is taken because temp keeps moving to the range end afterwards.
		Date begDate = (Date) temp.getTime().clone();

		if (dayCount == 0) {
			temp.add(Calendar.MONTH, 1);
		} else {
			temp.add(Calendar.DATE, dayCount);
		}

		// One second is taken off so the range ends at 23:59:59 of the last day instead of
		// midnight of the next. With dayCount 0 in a 30-day month, the range is day 1
		// 00:00:00 to day 30 23:59:59. With 7, it runs from the calendar's own day 00:00:00 to six
		// days later 23:59:59.
		temp.add(Calendar.SECOND, -1);
		Date endDate = (Date) temp.getTime().clone();

		// Slots are read by day of month further down, so indices 1 to 31 match days of the month.
		boolean[] markedDays = new boolean[43];

		ScheduleDao scheduleDao = new ScheduleDao(context);

		// Birthday marks are ORed in first, over the full length of the array the scheduler
		// returns.
		boolean[] markedBirthdays = BirthdayAlarmScheduler
				.getInstance(context).getMarkedDays(begDate, endDate);

		for (int i = 0; i < markedBirthdays.length; i++) {
			markedDays[i] = markedDays[i] | markedBirthdays[i];
		}

		List<Event> list = scheduleDao.queryByRange(begDate, endDate);

		// The marker gets the caller's original time, not the truncated range start, together with
		// the same day count.
		boolean[] markedSchedule = new MonthDayMarker()
				.markDaysInMonth(
						list,
						calendar.getTime(),
						dayCount);

		// The loop is bounded by both array lengths, so a marker result longer than 43 is cut off
		// rather than overflowing.
		for( int i = 0 ; i < markedSchedule.length && i < markedDays.length; i ++ ) {
			markedDays[i] = markedDays[i] | markedSchedule[i];
		}

		Calendar cal = Calendar.getInstance();

		// The current moment must fall inside the inclusive range [begDate, endDate], and today's
		// day-of-month slot must still be false, before the event list is scanned.
		if (!cal.getTime().before(begDate) && !cal.getTime().after(endDate)
				&& !markedDays[cal.get(Calendar.DAY_OF_MONTH)]) {

			for (int i = 0; i < list.size(); i++) {

				Event schedule = list.get(i);

				if (schedule != null && schedule.getStatusNow() == 3) {

					// Today's slot, when today is in the range, is set only if no source marked
					// it and some event in the range has status 3.
					markedDays[cal.get(Calendar.DAY_OF_MONTH)] = true;
					break;
				}
			}
		}

		// Slot 0 is set to true on every return, whatever the sources marked.
		markedDays[0] = true;

		return markedDays;
	}

	/**
	 * The start date is also converted to a lunar date, which only the two lunar cases use. Any
	 * repeat type not listed falls to the default text.
	 */
	public static String describeRepeatSimple(
			Context context,
			RepeatRule rule,
			boolean allDayEvent) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(rule.getStartDate());

		LunarDate lunarDate = new LunarDate(calendar);

		String simpleRuleString = "";

		switch (rule.getRepeatType()) {

		// daily
		case 1: {
			simpleRuleString += context.getString(R.string.meitian);
			break;
		}
		// weekly
		case 7: {
			List<Integer> weekdayList = WeekdayParser.parseWeekdays(rule.getRepeatWeekday());
			// Index 0 is blank and index 1 is Sunday, so the Calendar constants SUNDAY to SATURDAY
			// (1 to 7) index the table directly. Only the first parsed weekday is shown, so
			// Calendar.WEDNESDAY (4) gives "三".
			String[] weekdays = new String[] { "", "日", "一", "二", "三", "四", "五", "六" };
			simpleRuleString += context.getString(R.string.meizhou) + weekdays[weekdayList.get(0)];
			break;
		}
		// monthly
		case 31: {
			// The month-day text must parse as an integer. A positive value is a day of the month
			// and a negative one counts back from the end, so -3 gives "每月倒数第3日重复".
			int monthday = Integer.parseInt(rule.getMonthDayText());

			if (monthday > 0) {
				simpleRuleString += context.getString(R.string.meiyue) + rule.getMonthDayText() + "日";
			} else if (monthday == -1) {
				simpleRuleString += "每月最后一天重复";
			} else {
				simpleRuleString += "每月倒数第" + Math.abs(monthday) + "日重复";
			}
			break;
		}
		// yearly
		case 365: {
			// The by-month value is treated as zero-based: "0" is shown as month 1.
			simpleRuleString += context.getString(R.string.meinian)
					+ ChineseFormatter.formatMonth(Integer.parseInt(rule.getByMonth()) + 1)
					+ "月"
					+ ChineseFormatter.formatDay(rule.getMonthDayText())
					+ "日";
			break;
		}
		// every workday
		case 5: {
			simpleRuleString += context.getString(R.string.meigegongzuori);
			break;
		}
		// lunar monthly
		case 29:
		{
			simpleRuleString += context.getString(R.string.nongli) + context.getString(R.string.meiyue);
			simpleRuleString += LunarDate.getLunarDayName(lunarDate.getLunarDay());
			break;
		}
		// lunar yearly
		case 354: {
			simpleRuleString += context.getString(R.string.nongli) + context.getString(R.string.meinian);
			simpleRuleString += lunarDate.getLunarMonthDay();
			break;
		}
		default: {
			simpleRuleString += context.getString(R.string.get_none);
			break;
		}
		}

		return simpleRuleString;
	}

	/**
	 * Describes the start and end of the rule's time span.
	 */
	public static String describeTimeRange(boolean allDayEvent, RepeatRule rule) {

		// The end is the start plus the rule's reminder seconds. The first branch covers spans
		// that lie wholly in the current year and uses a shorter date form, and every other case
		// uses the full year/month/day form.
		StringBuilder builder = new StringBuilder();

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		Calendar now = Calendar.getInstance();
		Calendar begin = Calendar.getInstance();
		Calendar end = Calendar.getInstance();

		begin.setTime(rule.getStartDate());
		// Multiplying by 1000L makes the arithmetic long, so large second counts do not overflow
		// int. For example, a start of 09:00 with 3600 seconds ends at 10:00.
		end.setTimeInMillis(rule.getStartDate().getTime() + rule.getReminderSeconds() * 1000L);

		if (DateUtils.isSameYear(begin, end)
				&& DateUtils.isSameYear(begin, now)) {

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd");
			builder.append(dateFormat.format(begin.getTime()));
			builder.append(" ");
			builder.append(ChineseFormatter.getWeekdayName(begin.get(Calendar.DAY_OF_WEEK)));

			// An all-day span that stays within one day shows only the start date; one that ends
			// on a later day shows both dates and their weekdays.
			if (allDayEvent) {
				if (!DateUtils.isSameDay(begin, end)) {
					builder.append(" 开始");
					builder.append(" - ");
					builder.append(dateFormat.format(end.getTime()));
					builder.append(" ");
					builder.append(ChineseFormatter.getWeekdayName(end.get(Calendar.DAY_OF_WEEK)));
					builder.append(" 结束");
				} else {
					builder.append(" 开始");
				}
			} else if (DateUtils.isSameDay(begin, end)) {
				// Equal instants happen when the reminder seconds are 0, and only the start time
				// is shown.
				if (begin.getTimeInMillis() == end.getTimeInMillis()) {
					builder.append(" ");
					builder.append(timeFormat.format(begin.getTime()));
					builder.append(" 开始");
				} else {
					builder.append(" ");
					builder.append(timeFormat.format(begin.getTime()));
					builder.append("开始");
					builder.append(" ~ ");
					builder.append(timeFormat.format(end.getTime()));
					builder.append("结束");
				}
			} else {
				builder.append(" ");
				builder.append(timeFormat.format(begin.getTime()));
				builder.append(" 开始");
				builder.append("\n");
				builder.append(dateFormat.format(end.getTime()));
				builder.append(" ");
				builder.append(ChineseFormatter.getWeekdayName(end.get(Calendar.DAY_OF_WEEK)));
				builder.append(" ");
				builder.append(timeFormat.format(end.getTime()));
				builder.append(" 结束");
			}
		} else {

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			builder.append(dateFormat.format(begin.getTime()));
			builder.append(" ");
			builder.append(ChineseFormatter.getWeekdayName(begin.get(Calendar.DAY_OF_WEEK)));

			if (DateUtils.isSameYear(begin, end)) {
				if (allDayEvent) {
					// Within one month, the end shows only its day. The pattern change lasts for
					// the rest of this call, but dateFormat is not used again on this path.
					if (DateUtils.isSameMonth(begin, end)) {
						if (!DateUtils.isSameDay(begin, end)) {
							builder.append(" 开始");
							dateFormat.applyPattern("dd日");
							builder.append(" - ");
							builder.append(dateFormat.format(end.getTime()));
							builder.append(" ");
							builder.append(ChineseFormatter.getWeekdayName(end.get(Calendar.DAY_OF_WEEK)));
							builder.append(" 结束");
						} else {
							builder.append(" 开始");
						}
					} else {
						builder.append(" ");
						builder.append(timeFormat.format(begin.getTime()));
						builder.append(" 开始");
						builder.append("\n");
						builder.append(dateFormat.format(end.getTime()));
						builder.append(" ");
						builder.append(ChineseFormatter.getWeekdayName(end.get(Calendar.DAY_OF_WEEK)));
						builder.append(" ");
						builder.append(timeFormat.format(end.getTime()));
						builder.append(" 结束");
					}
				} else if (DateUtils.isSameDay(begin, end)) {
					if (begin.getTimeInMillis() == end.getTimeInMillis()) {
						builder.append(" ");
						builder.append(timeFormat.format(begin.getTime()));
						builder.append("开始");
					} else {
						builder.append(" ");
						builder.append(timeFormat.format(begin.getTime()));
						builder.append("开始");
						builder.append(" - ");
						builder.append(timeFormat.format(end.getTime()));
						builder.append("结束");
					}
				} else {
					builder.append(" ");
					builder.append(timeFormat.format(begin.getTime()));
					builder.append(" 开始");
					builder.append("\n");
					builder.append(dateFormat.format(end.getTime()));
					builder.append(" ");
					builder.append(ChineseFormatter.getWeekdayName(end.get(Calendar.DAY_OF_WEEK)));
					builder.append(" ");
					builder.append(timeFormat.format(end.getTime()));
					builder.append(" 结束");
				}
			} else if (allDayEvent) {
				builder.append(" 开始");
				builder.append("\n");
				builder.append(dateFormat.format(end.getTime()));
				builder.append(" ");
				builder.append(ChineseFormatter.getWeekdayName(end.get(Calendar.DAY_OF_WEEK)));
				builder.append(" 结束");
			} else {
				builder.append(" ");
				builder.append(timeFormat.format(begin.getTime()));
				builder.append(" 开始");
				builder.append("\n");
				builder.append(dateFormat.format(end.getTime()));
				builder.append(" ");
				builder.append(ChineseFormatter.getWeekdayName(end.get(Calendar.DAY_OF_WEEK)));
				builder.append(" ");
				builder.append(timeFormat.format(end.getTime()));
				builder.append(" 结束");
			}
		}

		return builder.toString();
	}

	public static String describeRepeatDetail(
			Context context,
			RepeatRule rule,
			boolean allDayEvent) {

		// The switch sets the base phrase, and doDescribe is true only for a weekly rule that
		// matches none of the named weekday sets. Any repeat type not listed leaves the phrase
		// empty.
		String string = "";
		boolean doDescribe = false;

		switch (rule.getRepeatType()) {
		// A rule that does not repeat returns here, without start or end text.
		case 0: {
			string = context.getString(R.string.get_none);
			return string;
		}
		case 1: {
			string = context.getString(R.string.meitian);
			doDescribe = false;
			break;
		}

		case 5: {
			string = context.getString(R.string.meigegongzuori);
			doDescribe = false;
			break;
		}
		case 7: {
			List<Integer> list = WeekdayParser.parseWeekdays(rule.getRepeatWeekday());

			// These checks use Calendar constants, so 1 is Sunday and 7 is Saturday: five days
			// without either weekend day and an interval of 1 give the Monday-to-Friday phrase.
			if (list.size() == 5
					&& !list.contains(1)
					&& !list.contains(7)
					&& rule.getInterval() == 1) {
				string = context.getString(R.string.zhouyidaozhouwu);
				doDescribe = false;
				break;
			}

			if (list.size() == 3
					&& list.contains(Calendar.MONDAY)
					&& list.contains(Calendar.WEDNESDAY)
					&& list.contains(Calendar.FRIDAY)
					&& rule.getInterval() == 1) {
				string = context.getString(R.string.meizhouyizhousanhezhouwu);
				doDescribe = false;
				break;
			}


			if (list.size() == 2
					&& list.contains(Calendar.TUESDAY)
					&& list.contains(Calendar.THURSDAY)
					&& rule.getInterval() == 1) {

				string = context.getString(R.string.meizhouerhesi);
				doDescribe = false;
				break;
			}

			// Any other weekly set gets the generic weekly phrase, and the weekday names are
			// appended further down.
			string = context.getString(R.string.meizhou);
			doDescribe = true;
			break;
		}
		case 31: {
			string = context.getString(R.string.meiyue);
			doDescribe = false;
			break;
		}
		case 365: {
			string = context.getString(R.string.meinian);
			doDescribe = false;
			break;
		}
		case 354: {
			string = context.getString(R.string.nongli) + context.getString(R.string.meinian);
			doDescribe = false;
			break;
		}
		case 29: {
			string = context.getString(R.string.nongli) + context.getString(R.string.meiyue);
			doDescribe = false;
			break;
		}
		}

		// The start date feeds the lunar and yearly date suffixes and the weekday-of-month
		// fallback for monthly rules.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(rule.getStartDate());

		LunarDate lunarDate = new LunarDate(calendar);

		// 时间间隔
		if (rule.getInterval() > 1) {
			// k is the position just after the first character of the mei text within the phrase;
			// if that text is absent, indexOf gives -1 and k becomes 0. Monthly and lunar-monthly
			// rules insert the interval followed by the ge text, and the other rules insert "隔"
			// before the interval.
			int k = string.indexOf(context.getString(R.string.mei)) + 1;

			if (rule.getRepeatType() == 31
					|| rule.getRepeatType() == 29) {
				string = string.substring(0, k) + rule.getInterval()
						+ context.getString(R.string.ge)
						+ string.substring(k);
			} else {
				string = string.substring(0, k) + "隔"
						+ rule.getInterval() + string.substring(k);
			}
		}

		// Lunar yearly rules add the lunar month and day of the start, and yearly rules add the
		// Gregorian month and day, with the zero-based MONTH shifted by 1.
		if (rule.getRepeatType() == 354) {
			string = string + " " + lunarDate.getLunarMonthDay();
		}

		if (rule.getRepeatType() == 365) {
			string = string + " " + (calendar.get(Calendar.MONTH) + 1)
					+ context.getString(R.string.yue)
					+ calendar.get(Calendar.DAY_OF_MONTH)
					+ context.getString(R.string.ri);
		}

		if (rule.getRepeatType() == 29) {
			string = string + " " + LunarDate.getLunarDayName(lunarDate.getLunarDay());
		}

		if (doDescribe) {

			// The weekday field holds colon-separated three-letter codes, the same codes
			// weekdayCode produces. A code that is not recognised still adds the zhou prefix with
			// no day after it.
			String[] weekdays = rule.getRepeatWeekday().split(":");

			String weekdaysString = " ";

			for (int count = 0; count < weekdays.length; count ++) {

				weekdaysString += context.getString(R.string.zhou);

				if (weekdays[count].equals("MON")) {
					weekdaysString += "一";
				} else if (weekdays[count].equals("TUE")) {
					weekdaysString += "二";
				} else if (weekdays[count].equals("WED")) {
					weekdaysString += "三";
				} else if (weekdays[count].equals("THU")) {
					weekdaysString += "四";
				} else if (weekdays[count].equals("FRI")) {
					weekdaysString += "五";
				} else if (weekdays[count].equals("SAT")) {
					weekdaysString += "六";
				} else if (weekdays[count].equals("SUN")) {
					weekdaysString += "日";
				}

				// The separator goes between entries only, so "MON:WED:SAT" yields three names
				// joined by two "、".
				if (weekdays.length - count > 1) {
					weekdaysString += "、";
				}
			}

			string += weekdaysString;
		}

		// A monthly rule with month-day text names that day. Without it, the rule uses the start's
		// week-of-month ordinal and weekday; for example, a start on the third Tuesday gives 3 and
		// Tuesday.
		if (rule.getRepeatType() == 31) {
			if (rule.getMonthDayText() != null
					&& rule.getMonthDayText().length() > 0) {
				string += ", " + context.getString(R.string.zaidi) + rule.getMonthDayText()
						+ context.getString(R.string.tian);
			} else {
				int weekNumInMonth = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
				string += ", " + context.getString(R.string.zaidi) + LunarDate.toChineseNumber(weekNumInMonth) + context.getString(R.string.ge) + ChineseFormatter.getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)).replace("周", context.getString(R.string.zhou));
			}
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

		String beginRepeatDateStr = "";

		if (rule.getStartDate() != null) {

			Calendar begin = Calendar.getInstance();
			begin.setTime(rule.getStartDate());

			String beginDateStr;
			// The year is left out of the start date only when an end date is set and the start
			// lies in the current year.
			if (rule.getRepeatEndDate() != null &&
					DateUtils.isSameYear(begin, Calendar.getInstance())) {
				beginDateStr = dateFormat.format(begin.getTime());
			} else {
				beginDateStr = fullDateFormat.format(begin.getTime());
			}
			beginRepeatDateStr = beginDateStr + "起";
		}

		String endRepeatDateStr = "";

		// An end date takes precedence over a count. With neither set, no end text is added, and a
		// count of 0 or less also adds none.
		if (rule.getRepeatEndDate() != null) {

			Calendar until = Calendar.getInstance();

			until.setTime(rule.getRepeatEndDate());

			if (DateUtils.isSameYear(until, Calendar.getInstance())) {
				endRepeatDateStr = "直至" + dateFormat.format(until.getTime()) + "结束";
			} else {
				endRepeatDateStr = "直至" + fullDateFormat.format(until.getTime()) + "结束";
			}

		} else if (rule.getCount() > 0) {
			endRepeatDateStr = "发生" + rule.getCount() + "次结束";
		}

		// The final layout is start text, phrase, "重复", then end text, separated by spaces even
		// when a part is empty.
		string = beginRepeatDateStr + " " + string
				+ " 重复 " + endRepeatDateStr;


		return string;
	}

	/**
	 * One row is built per offset in minutes, each with sync state "n" and alarm id 2, and every
	 * row is tied to the event's id and owner. The rows are inserted before the background re-arm
	 * is started.
	 */
	public void scheduleAlarms(
			Context context,
			List<Integer> beforeMins,
			Event event) {

		List<Schedule> alarms = new ArrayList<Schedule>();

		for (int minutes : beforeMins) {

			Schedule alarm = new Schedule();
			alarm.setBeforeMinutes(minutes);
			alarm.setCreated(Calendar.getInstance().getTime());
			alarm.setModified(Calendar.getInstance().getTime());
			alarm.setScheduleId(event.getId());
			alarm.setUserId(event.getOwnerId());
			alarm.setSyncState("n");
			alarm.setAlarmId(2L);
			alarms.add(alarm);
		}

		insertAlarms(context, alarms);

		notifyAsync(event, context);
	}

	public void notifyAsync(
			final Event event,
			final Context context) {

		// The event and context go through execute, and doInBackground reads them by position, so
		// the argument order must stay event first, then context.
		new AsyncTask<Object, Void, Void>() {

			@Override
			protected Void doInBackground(Object... params) {
				Event schedule = (Event) params[0];
				Context context = (Context) params[1];

				notifyChange(schedule, context);

				return null;
			}
		}.execute(event, context);

	}

	/**
	 * Sets up the alarms for this event first, then refreshes alarms globally. It runs on the
	 * worker thread when called through notifyAsync.
	 */
	public void notifyChange(Event event, Context context) {

		AlarmUtils alarmScheduler = new AlarmUtils();

		alarmScheduler.setupAlarms(context, event);

		AlarmUtils.refreshAlarms(context);
	}

	/**
	 * All updates are sent in one applyBatch call, and each row is matched by its _id.
	 */
	public void updateAlarms(Context context, List<Schedule> alarms) {

		ContentResolver resolver = context.getContentResolver();

		Uri uri = Uri.parse("content://com.taltedex.calendarsimple.provider.database/name/schedule_alarm");

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (Schedule alarm : alarms) {

			ContentValues value = toContentValues(alarm);
			// The created column is removed so that an update keeps the stored creation time.
			value.remove("created");
			operations.add(ContentProviderOperation.newUpdate(uri)
					.withValues(value)
					.withSelection(
							"_id = " + alarm.id, null)
					.build());
		}

		// Failures are only printed and not rethrown, so callers get no sign that the batch
		// failed.
		try {
			resolver.applyBatch("com.taltedex.calendarsimple.provider.database", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every alarm row for the schedule id, or an empty list when the query returns no
	 * cursor.
	 */
	public List<Schedule> queryAlarmsBySchedule(
			Context context,
			long scheduleId) {

		ContentResolver resolver = context.getContentResolver();

		Uri uri = Uri.parse("content://com.taltedex.calendarsimple.provider.database/name/schedule_alarm");

		Cursor cursor = resolver.query(
				uri,
				null,
				"schedule_id = " + scheduleId,
				null,
				null);

		// cursorToAlarms closes the cursor.
		List<Schedule> alarms = cursorToAlarms(cursor);

		return alarms;
	}

	public void deleteAlarmsBySchedule(Context context, long scheduleId) {

		ContentResolver resolver = context.getContentResolver();

		Uri uri = Uri.parse("content://com.taltedex.calendarsimple.provider.database/name/schedule_alarm");

		resolver.delete(
				uri,
				"schedule_id = " + scheduleId,
				null);
	}

	/**
	 * A next_alarm of 0 means unset, as written by toContentValues, so this selects only alarms
	 * whose set time is already in the past, earliest first.
	 */
	public List<Schedule> queryExpiredAlarms(Context context) {

		ContentResolver resolver = context.getContentResolver();

		Uri uri = Uri.parse("content://com.taltedex.calendarsimple.provider.database/name/schedule_alarm");

		Cursor cursor = resolver.query(
				uri,
				null,
				"next_alarm"
						+ " > 0 AND "
						+ "next_alarm"
						+ " < "
						+ System.currentTimeMillis(),
				null,
				"next_alarm" + " ASC ");

		List<Schedule> alarms = cursorToAlarms(cursor);

		return alarms;
	}

	/**
	 * Selects alarms due after now in ascending order, then keeps the earliest one together with
	 * any that fall within one second of it.
	 */
	public List<Schedule> queryUpcomingAlarms(Context context) {

		List<Schedule> upcoming = new ArrayList<Schedule>();

		ContentResolver cr = context.getContentResolver();

		long current = System.currentTimeMillis();

		Uri uri = Uri.parse("content://com.taltedex.calendarsimple.provider.database/name/schedule_alarm");

		String selection = "next_alarm"
				+ " > "
				+ current;

		Cursor cursor = cr.query(
				uri,
				null,
				selection,
				null,
				"next_alarm"
						+ " ASC ");

		List<Schedule> alarms = cursorToAlarms(cursor);

		// keep the earliest alarm and those within one second of it
		for (int i = 0; i < alarms.size(); i++) {
			// Because the rows are sorted, the first row is the reference. For example, rows at
			// 10:00:00.000, 10:00:00.800 and 10:00:02.000 keep the first two.
			if (i == 0
					|| alarms
							.get(i)
							.getNextAlarm()
							.getTime()
							- alarms
									.get(0)
									.getNextAlarm()
									.getTime() < 1000L) {
				upcoming.add(alarms.get(i));
			}

		}

		return upcoming;
	}

	/**
	 * All rows are inserted in one batch, including the created column. Failures are printed and
	 * not rethrown.
	 */
	public void insertAlarms(Context context, List<Schedule> list) {

		ContentResolver resolver = context.getContentResolver();

		Uri uri = Uri.parse("content://com.taltedex.calendarsimple.provider.database/name/schedule_alarm");

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (Schedule schedule : list) {
			ContentValues value = toContentValues(schedule);
			operations.add(ContentProviderOperation.newInsert(uri)
					.withValues(value)
					.build());
		}

		try {
			resolver.applyBatch("com.taltedex.calendarsimple.provider.database", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates a single row by its _id and, like updateAlarms, leaves the stored created value
	 * unchanged.
	 */
	public void updateAlarm(Context context, Schedule schedule) {

		ContentResolver resolver = context.getContentResolver();

		Uri uri = Uri.parse("content://com.taltedex.calendarsimple.provider.database/name/schedule_alarm");

		ContentValues value = toContentValues(schedule);
		value.remove("created");
		resolver.update(
				uri,
				value,
				"_id = " + schedule.id,
				null);
	}

	/**
	 * Returns the first row matching the id, or null when none matches or the query returns no
	 * cursor.
	 */
	public Schedule queryAlarm(Context context, long alarmId) {

		ContentResolver resolver = context.getContentResolver();

		Uri uri = Uri.parse("content://com.taltedex.calendarsimple.provider.database/name/schedule_alarm");

		Cursor cursor = resolver.query(
				uri,
				null,
				"_id = " + alarmId,
				null,
				null);

		List<Schedule> alarms = cursorToAlarms(cursor);

		if (alarms.size() > 0) {
			return alarms.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Created and modified must be non-null, since getTime is called on them directly. A null next
	 * alarm or schedule time is stored as 0.
	 */
	private ContentValues toContentValues(Schedule schedule) {
		ContentValues values = new ContentValues();
		values.put("created", schedule.getCreated().getTime());
		values.put("modified", schedule.getModified().getTime());
		values.put("sync_state", schedule.getSyncState());
		values.put("schedule_id", schedule.getScheduleId());
		values.put("user_id", schedule.getUserId());
		values.put("alarm_id", schedule.getAlarmId());
		values.put("before_minutes", schedule.getBeforeMinutes());
		if (schedule.getNextAlarm() != null) {
			values.put("next_alarm", schedule.getNextAlarm().getTime());
		} else {
			values.put("next_alarm", 0);
		}
		if (schedule.getScheduleTime() != null) {
			values.put("schedule_time", schedule.getScheduleTime().getTime());
		} else {
			values.put("schedule_time", 0);
		}

		return values;
	}

	/**
	 * A null cursor gives an empty list. Otherwise every row is read and the cursor is closed
	 * here, so callers must not use it afterwards.
	 */
	private List<Schedule> cursorToAlarms(Cursor cursor) {

		List<Schedule> alarms = new ArrayList<Schedule>();

		if (cursor != null) {

			int indexId = cursor.getColumnIndex("_id");
			int indexCreated = cursor.getColumnIndex("created");
			int indexModified = cursor.getColumnIndex("modified");
			int indexSyncState = cursor.getColumnIndex("sync_state");
			int indexScheduleId = cursor.getColumnIndex("schedule_id");
			int indexUserId = cursor.getColumnIndex("user_id");
			int indexAlarmId = cursor.getColumnIndex("alarm_id");
			int indexMinutes = cursor.getColumnIndex("before_minutes");
			int indexNextAlarm = cursor.getColumnIndex("next_alarm");
			int indexScheduleTime = cursor.getColumnIndex("schedule_time");

			// On an empty cursor, moveToFirst leaves it after the last row, so the loop does not
			// run.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				Schedule schedule = new Schedule();
				schedule.setId(cursor.getLong(indexId));
				schedule.setCreated(new Date(cursor.getLong(indexCreated)));
				schedule.setModified(new Date(cursor.getLong(indexModified)));
				schedule.setSyncState(cursor.getString(indexSyncState));
				schedule.setScheduleId(cursor.getLong(indexScheduleId));
				schedule.setUserId(cursor.getLong(indexUserId));
				schedule.setAlarmId(cursor.getLong(indexAlarmId));
				schedule.setBeforeMinutes(cursor.getInt(indexMinutes));
				// A stored 0 becomes Date(0), the epoch, rather than null, so a row saved with no
				// next alarm comes back with a non-null date.
				schedule.setNextAlarm(new Date(cursor.getLong(indexNextAlarm)));
				schedule.setScheduleTime(new Date(cursor.getLong(indexScheduleTime)));
				alarms.add(schedule);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return alarms;
	}

	/**
	 * A null event gives 0, and an event that does not repeat gives its own start time. A
	 * repeating event's start is truncated to midnight and passed to RangeEventCollector, and the
	 * start of the first collected event is returned, or 0 when none is collected.
	 */
	public static long getNextAlarmTime(Event event) {
		if (event == null) {
			return 0;
		}
		if (event.getRepeatType() == 0) {
			return event.getStartDate().getTime();
		}

		List<Event> list = new ArrayList<Event>();
		list.add(event);

		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(event.getStartDate().getTime());
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		RangeEventCollector eventCollector = new RangeEventCollector();
		List<Event> pickSet = eventCollector.collectEvents(list, start.getTime());

		if (pickSet.size() > 0) {
			return pickSet.get(0).getStartDate().getTime();
		} else {
			return 0;
		}
	}

	/**
	 * @param calendarDayCode
	 *            The Calendar day of week (EG. Calendar.MONDAY)
	 * @return The three-letter code of that day (EG. MON, TUE), or an empty
	 *         string for any other value
	 */
	public static String weekdayCode(int calendarDayCode) {
		// These codes are the same ones describeRepeatDetail matches when it names the weekdays of
		// a weekly rule.
		String weekdayString = "";
		switch (calendarDayCode) {

		case Calendar.MONDAY:
			weekdayString = "MON";
			break;

		case Calendar.TUESDAY:
			weekdayString = "TUE";
			break;

		case Calendar.WEDNESDAY:
			weekdayString = "WED";
			break;

		case Calendar.THURSDAY:
			weekdayString = "THU";
			break;

		case Calendar.FRIDAY:
			weekdayString = "FRI";
			break;

		case Calendar.SATURDAY:
			weekdayString = "SAT";
			break;

		case Calendar.SUNDAY:
			weekdayString = "SUN";
			break;
		}
		return weekdayString;
	}

}
