/*
 * The steps run in order. setupAlarms recomputes and stores next_alarm for one event's rows.
 * refreshAlarms then hands the earliest stored row to AlarmScheduler. onAlarmWithExtra shows the
 * rows that are due and moves each one on to its next occurrence. rescheduleAll runs the first
 * step for every event and then the second.
 */
package com.taltedex.calendarsimple.alarm;

import android.content.Context;
import android.content.Intent;

import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.mvp.calendaralarm.CalendarAlert;
import com.taltedex.calendarsimple.schedule.expand.RepeatExpander;
import com.taltedex.calendarsimple.schedule2.Schedule;
import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;

import java.util.Date;
import java.util.List;

/**
 * 日程提醒：为 schedule_alarm 的每一行算出下次提醒时刻（next_alarm）与该次日程的开始时刻
 * （schedule_time），把最早的一个交给 AlarmScheduler；到点时由 AlarmScheduler 调回本类，
 * 弹出 CalendarAlert 并排下一次。
 */
public class AlarmUtils implements AlarmHandler {

	// 查找下次发生的最远范围（天）
	private static final long SEARCH_DAYS = 3700;

	public AlarmUtils() {
	}

	/**
	 * 某次提醒的时刻：开始时间前 minutes 分钟（全天日程的开始时间已是默认提醒时刻）
	 */
	public static Date getAlarmTime(Context context, Event event, int minutes) {
		// Minutes are turned into milliseconds with a long factor so large offsets cannot overflow
		// int: 30 minutes puts the alarm 1,800,000 ms before the start.
		return new Date(event.getStartDate().getTime() - minutes * 60000L);
	}

	/**
	 * 重新计算该日程各提醒的下次时刻
	 */
	public void setupAlarms(Context context, Event event) {
		ScheduleAlarmHelper helper = new ScheduleAlarmHelper();
		List<Schedule> alarms = helper.queryAlarmsBySchedule(context, event.getId());
		long now = System.currentTimeMillis();
		for (Schedule alarm : alarms) {
			computeNextAlarm(event, alarm, now);
			// Every row is written back with a fresh modified time, even when its next alarm did
			// not change.
			alarm.setModified(new Date());
			helper.updateAlarm(context, alarm);
		}
	}

	/**
	 * 把最早的下次提醒交给 AlarmScheduler；没有时撤销
	 */
	public static void refreshAlarms(Context context) {
		ScheduleAlarmHelper helper = new ScheduleAlarmHelper();
		List<Schedule> upcoming = helper.queryUpcomingAlarms(context);
		AlarmScheduler scheduler = new AlarmScheduler(context);
		if (upcoming.size() > 0) {
			// Only the first row is scheduled, taken as the earliest; the later ones are scheduled
			// when this one fires and the list is refreshed again.
			scheduler.addAlarm(upcoming.get(0).getNextAlarm().getTime(), "", AlarmUtils.class);
		} else {
			scheduler.removeAlarm(AlarmUtils.class);
		}
	}

	/**
	 * 重新计算全部提醒（时间改变、开机后）
	 */
	public static void rescheduleAll(Context context) {
		ScheduleDao dao = new ScheduleDao(context);
		AlarmUtils utils = new AlarmUtils();
		for (Event event : dao.getAllEvents()) {
			utils.setupAlarms(context, event);
		}
		refreshAlarms(context);
	}

	/**
	 * 下次提醒：第一个提醒时刻晚于 now 的、未完成的发生；没有时为 0
	 */
	static void computeNextAlarm(Event event, Schedule alarm, long now) {
		long before = alarm.getBeforeMinutes() * 60000L;
		// The window opens one day plus the event's reminder seconds before now + before, which is
		// the earliest start that could qualify. The loop's own test does the exact filtering.
		Date from = new Date(now + before - event.getReminderSeconds() * 1000L - 86400000L);
		// Looks ahead SEARCH_DAYS past now + before; if nothing is found in that span, both fields
		// are set to null.
		Date to = new Date(now + before + SEARCH_DAYS * 86400000L);
		Date next = null;
		Date occurrenceStart = null;
		for (Date start : RepeatExpander.occurrences(event, from, to)) {
			// Skips an occurrence whose alarm time is not after now. For example, with before set
			// to 15 minutes and a start 10 minutes away, that alarm is already past.
			if (start.getTime() - before <= now) {
				continue;
			}
			// A one-off event (repeat type 0) is skipped once it is completed; a repeating event
			// is skipped for each start where isIncludedOn returns true.
			if (event.getRepeatType() == 0 ? event.isCompleted() : event.isIncludedOn(start)) {
				continue;
			}
			next = new Date(start.getTime() - before);
			occurrenceStart = start;
			break;
		}
		alarm.setNextAlarm(next);
		alarm.setScheduleTime(occurrenceStart);
	}

	/**
	 * 到点：弹出到期的提醒，再为它们排下一次
	 */
	@Override
	public void onAlarmWithExtra(Context context, String extra) {
		ScheduleAlarmHelper helper = new ScheduleAlarmHelper();
		ScheduleDao dao = new ScheduleDao(context);
		// AlarmScheduler 在该分钟的第 59 秒之前的都算到期
		long now = System.currentTimeMillis() + 60000L;
		List<Schedule> due = helper.queryUpcomingAlarms(context);
		// Expired rows are put ahead of upcoming ones, so they are handled and listed first.
		due.addAll(0, helper.queryExpiredAlarms(context));
		long[] ids = new long[due.size()];
		long[] times = new long[due.size()];
		int count = 0;
		for (Schedule alarm : due) {
			if (alarm.getNextAlarm().getTime() > now) {
				continue;
			}
			Event event = dao.getEventById(alarm.getScheduleId());
			if (event == null) {
				helper.deleteAlarmsBySchedule(context, alarm.getScheduleId());
				continue;
			}
			ids[count] = alarm.getId();
			times[count++] = alarm.getScheduleTime().getTime();
			Date time = alarm.getNextAlarm();
			// Computes from the fired time or the current time, whichever is later, so the row
			// moves past the alarm just shown and never back to one already passed.
			computeNextAlarm(event, alarm, Math.max(time.getTime(), System.currentTimeMillis()));
			helper.updateAlarm(context, alarm);
		}
		if (count == 0) {
			return;
		}
		// Trimmed copies keep the ids and start times paired index for index when they are handed
		// to CalendarAlert.
		long[] shown = new long[count];
		long[] shownTimes = new long[count];
		System.arraycopy(ids, 0, shown, 0, count);
		System.arraycopy(times, 0, shownTimes, 0, count);
		Intent intent = new Intent(context, CalendarAlert.class);
		intent.putExtra("ids", shown);
		intent.putExtra("schedule_times", shownTimes);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onAlarm(Context context) {
		refreshAlarms(context);
	}

	@Override
	public void onReschedule(Context context) {
		rescheduleAll(context);
	}
}
