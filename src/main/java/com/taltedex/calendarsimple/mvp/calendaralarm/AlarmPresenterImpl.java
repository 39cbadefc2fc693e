/*
 * Drives the reminder popup from a queue of due alarm ids, taken from the launching intent and any
 * later ones and paired by index with their occurrence start times. The head of the queue is
 * shown: the interactor loads its schedule row, then the event, and onDetailLoaded fills the view.
 * Heads whose row or event cannot be loaded are dropped. Opening, delaying or ignoring removes the
 * head and shows the next alarm, and the view closes once the queue is empty. init must run before
 * any intent is handled.
 */
package com.taltedex.calendarsimple.mvp.calendaralarm;

import android.content.Context;
import android.content.Intent;

import com.taltedex.calendarsimple.alarm.AlarmUtils;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendarsimple.schedule2.Schedule;
import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日程提醒弹窗：按到期的提醒（schedule_alarm 的 id）逐条显示，推迟五分钟或关闭。
 */
public class AlarmPresenterImpl implements AlarmPresenter, AlarmInteractor.Callback {

	Context context;
	AlarmView view;
	AlarmInteractor interactor;

	// 待显示的提醒 id 与该次日程的开始时间
	final List<Long> alarmIds = new ArrayList<Long>();
	/**
	 * Kept in step with alarmIds: every add and remove changes both lists, so index 0 of each
	 * refers to the same alarm.
	 */
	final List<Long> startTimes = new ArrayList<Long>();

	Schedule currentAlarm;
	Event currentEvent;
	int shown;

	public AlarmPresenterImpl(Context context, AlarmView view) {
		this.context = context;
		this.view = view;
	}

	@Override
	public void init() {
		interactor = new AlarmInteractor(context, this);
	}

	@Override
	public void handleIntent(Intent intent) {
		addAlarms(intent);
		showCurrent();
	}

	@Override
	public void handleNewIntent(Intent intent) {
		// Checked before adding. If nothing was showing, the first new alarm is loaded; otherwise
		// the current alarm stays on screen and only the count and dialog mode change.
		boolean empty = alarmIds.isEmpty();
		addAlarms(intent);
		if (empty) {
			showCurrent();
		} else {
			view.showItemCount(alarmIds.size());
			view.setDialogMode(false, alarmIds.size() > 1);
		}
	}

	private void addAlarms(Intent intent) {
		long[] ids = intent.getLongArrayExtra("ids");
		long[] times = intent.getLongArrayExtra("schedule_times");
		if (ids == null) {
			return;
		}
		for (int i = 0; i < ids.length; i++) {
			// Ids already queued are skipped, so a repeated intent cannot queue an alarm twice. A
			// missing or shorter times array stores 0, which means the event's own start is used.
			if (!alarmIds.contains(ids[i])) {
				alarmIds.add(ids[i]);
				startTimes.add(times != null && i < times.length ? times[i] : 0L);
			}
		}
	}

	private void showCurrent() {
		currentAlarm = null;
		currentEvent = null;
		// Relies on loadSchedule delivering onScheduleLoaded and onDetailLoaded before it returns,
		// because currentEvent is read right afterwards. While it is still null, the head is
		// discarded and the next id is tried.
		while (!alarmIds.isEmpty()) {
			interactor.loadSchedule(alarmIds.get(0));
			if (currentEvent != null) {
				return;
			}
			alarmIds.remove(0);
			startTimes.remove(0);
		}
		view.close();
	}

	@Override
	public void onScheduleLoaded(Schedule schedule) {
		currentAlarm = schedule;
		if (schedule != null) {
			interactor.loadAlarmDetail(schedule.getScheduleId());
		}
	}

	@Override
	public void onDetailLoaded(Event event) {
		currentEvent = event;
		if (event == null) {
			return;
		}
		long start = startTimes.get(0);
		// A stored start of 0 means the intent carried no time, so the event's start date is shown
		// instead.
		Date date = start > 0 ? new Date(start) : event.getStartDate();
		String startText = event.isAllDayEvent()
				? new SimpleDateFormat("yyyy-MM-dd").format(date) + " 全天"
				: new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		String summary;
		if (event.getRepeatType() != 0) {
			summary = ScheduleAlarmHelper.describeRepeat(context, event, event.isAllDayEvent());
		} else {
			summary = event.getDescription() == null ? "" : event.getDescription();
		}
		view.showItemCount(alarmIds.size());
		view.showContent(event.getTitle(), startText, summary);
		// The label matches what next() will do: show the following alarm or close the popup.
		view.showIgnoreText(alarmIds.size() > 1 ? "下一条" : "关闭");
		view.setDialogMode(false, alarmIds.size() > 1);
		// shown counts every detail displayed, so the two clock icons alternate: even counts show
		// the first and odd counts the second.
		if (shown++ % 2 == 0) {
			view.showFirstClockIcon();
		} else {
			view.showSecondClockIcon();
		}
	}

	@Override
	public void onScheduleListLoaded(List<Schedule> scheduleList) {
	}

	@Override
	public void onNoteClick() {
		if (currentEvent == null) {
			return;
		}
		Intent intent = new Intent(context, SchedulePreviewActivity.class);
		intent.putExtra("id", currentEvent.getId());
		// Passes the occurrence start so the preview shows the same instance. A value of 0 makes
		// the preview fall back to the event's start date.
		intent.putExtra("REPEAT_START_TIME", startTimes.get(0));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		next();
	}

	/**
	 * 五分钟后再提醒这一条
	 */
	@Override
	public void onDelayClick() {
		if (currentAlarm != null) {
			long start = startTimes.get(0);
			// The next alarm is set to now plus 5*60*1000 = 300000 ms, not relative to the event.
			// When a start time was passed, the schedule time is set to that occurrence. The row
			// is saved before refreshAlarms is called.
			currentAlarm.setNextAlarm(new Date(System.currentTimeMillis() + 5 * 60 * 1000L));
			if (start > 0) {
				currentAlarm.setScheduleTime(new Date(start));
			}
			currentAlarm.setModified(new Date());
			interactor.saveSchedule(currentAlarm);
			AlarmUtils.refreshAlarms(context);
			view.showToast("五分钟后再次提醒");
		}
		// Delay always moves on, even when no schedule row was loaded.
		next();
	}

	@Override
	public void onIgnoreClick() {
		next();
	}

	private void next() {
		// The empty check guards against a call made after the queue has already been emptied.
		if (!alarmIds.isEmpty()) {
			alarmIds.remove(0);
			startTimes.remove(0);
		}
		showCurrent();
	}

	@Override
	public void onDestroy() {
		alarmIds.clear();
		startTimes.clear();
	}
}
