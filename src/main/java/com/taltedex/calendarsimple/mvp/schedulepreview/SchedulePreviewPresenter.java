/*
 * Loads one schedule by id when constructed and keeps it in event, redrawing the whole view
 * through load() after edits and results. occurrence() decides which instance is meant: the passed
 * start time for a repeating event, otherwise the event's own start. The time text, reminder
 * times, completion and per-instance deletion all go through it. Completion is a flag on a one-off
 * event but membership in the included dates for a repeating one. Changes are written through
 * ScheduleDao, followed by an alarm update, and RESULT_OK is set for the caller.
 */
package com.taltedex.calendarsimple.mvp.schedulepreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taltedex.calendarsimple.alarm.AlarmFormatter;
import com.taltedex.calendarsimple.alarm.AlarmUtils;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.schedule.RepeatRule;
import com.taltedex.calendarsimple.schedule2.Schedule;
import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日程预览：读出日程显示在 ScheduleView 上，处理编辑、删除、标记完成与分享。
 * Intent："id" 日程 id，"REPEAT_START_TIME" 重复日程中被点开的那一次的开始时间。
 */
public class SchedulePreviewPresenter implements SchedulePresenter {

	Context context;
	ScheduleView view;
	ScheduleDao dao;
	ScheduleAlarmHelper alarmHelper = new ScheduleAlarmHelper();

	long id;
	long repeatStartTime;
	Event event;

	public SchedulePreviewPresenter(Context context, ScheduleView view, Intent intent) {
		this.context = context;
		this.view = view;
		this.dao = new ScheduleDao(context);
		this.id = intent.getLongExtra("id", -1);
		// Long.MIN_VALUE marks that no occurrence was passed. Any value not above 0 makes
		// occurrence() use the event's start.
		this.repeatStartTime = intent.getLongExtra("REPEAT_START_TIME", Long.MIN_VALUE);
		view.setPresenter(this);
		// load() runs inside the constructor, after setPresenter, so the view must be ready to
		// draw before the presenter is created.
		load();
	}

	/**
	 * 本次发生的开始时间
	 */
	Date occurrence() {
		// Reads event without a null check, so it may only be called after load() has found the
		// event.
		if (event.getRepeatType() != 0 && repeatStartTime > 0) {
			return new Date(repeatStartTime);
		}
		return event.getStartDate();
	}

	void load() {
		event = dao.getEventById(id);
		// When the schedule is missing the screen finishes; the handlers that check event for null
		// cover this case.
		if (event == null) {
			view.showToast("日程不存在");
			view.finish();
			return;
		}
		view.setTitleText("日程详情");
		view.setContent(event.getTitle() == null ? "" : event.getTitle());
		if (event.getDescription() == null || event.getDescription().trim().length() == 0) {
			view.hideDescription();
		} else {
			view.setDescription(event.getDescription());
		}
		if (event.getExtraLabel() == null || event.getExtraLabel().length() == 0) {
			view.hideType();
		} else {
			view.showType(event.getExtraLabel());
		}
		// The time range is described from a clone whose start is set to occurrence(), so a
		// repeating event shows the tapped instance's time.
		RepeatRule time = (RepeatRule) event.clone();
		time.setStartDate(occurrence());
		view.setTime(ScheduleAlarmHelper.describeTimeRange(event.isAllDayEvent(), time));
		if (event.getRepeatType() == 0) {
			view.hideRepeat();
		} else {
			view.showRepeat(ScheduleAlarmHelper.describeRepeat(context, event, event.isAllDayEvent()));
		}
		AlarmFormatter formatter = new AlarmFormatter();
		// Reminder offsets are minutes before the start and are sorted first. Each row shows its
		// label and the time occurrence() minus the offset; for example, 15 before an occurrence
		// at 09:00 shows 08:45.
		List<Integer> minutes = new ArrayList<Integer>(formatter.getAlarmMinutes(
				alarmHelper.queryAlarmsBySchedule(context, event.getId())));
		formatter.sortAlarms(minutes);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<ReminderItem> items = new ArrayList<ReminderItem>();
		for (int m : minutes) {
			Date alarm = new Date(occurrence().getTime() - m * 60000L);
			items.add(new ReminderItem(formatter.getAlarmLabel(m) + ":", format.format(alarm)));
		}
		view.showAlarms(items);
		if (isDone()) {
			view.showCompleteMarked();
		} else {
			view.showCompleteUnmarked();
		}
		view.showEditButton();
		view.showDeleteButton();
	}

	boolean isDone() {
		// For a repeating event completion is tracked per occurrence: the occurrence counts as
		// done when its start is among the event's included dates.
		return event.getRepeatType() == 0 ? event.isCompleted() : event.isIncludedOn(occurrence());
	}

	@Override
	public void edit() {
		if (event == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("type", "schedule");
		intent.putExtra("id", event.getId());
		view.startScheduleEdit(intent);
	}

	@Override
	public void openDetail() {
		if (event != null && event.getUrl() != null && event.getUrl().length() > 0) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.getUrl())));
		}
	}

	@Override
	public void openLocation() {
		if (event != null && event.getLocation() != null && event.getLocation().length() > 0) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(event.getLocation()))));
		}
	}

	@Override
	public void openFollowers() {
	}

	@Override
	public void delete() {
		if (event == null) {
			return;
		}
		if (event.getRepeatType() != 0) {
			// A repeating event asks whether to drop one occurrence or the whole series, and
			// onRepeatOptionSelected handles the answer. A one-off event gets a confirm dialog
			// instead.
			view.showRepeatDialog(new String[] { "仅删除此次日程", "删除所有重复日程" }, 0);
		} else {
			view.showChoiceDialog("删除日程", "确定要删除此日程吗？", null, 0);
		}
	}

	@Override
	public void onChoiceConfirmed(int which) {
		// Any confirmation deletes the whole schedule; which is not consulted.
		deleteAll();
	}

	@Override
	public void onRepeatOptionSelected(int which) {
		if (which == 0) {
			// Option 0 removes only this instance by adding its start to the excluded dates and
			// saving, so the series remains. Any other option deletes the series.
			event.addExcludedDate(occurrence());
			dao.updateSchedule(event);
			alarmHelper.notifyChange(event, context);
			view.setResultIntent(Activity.RESULT_OK, new Intent());
			view.finish();
		} else {
			deleteAll();
		}
	}

	void deleteAll() {
		dao.deleteSchedule(event.getId());
		// Alarms are refreshed after the row is deleted, then the screen finishes with RESULT_OK.
		AlarmUtils.refreshAlarms(context);
		view.showToast("日程已删除");
		view.setResultIntent(Activity.RESULT_OK, new Intent());
		view.finish();
	}

	@Override
	public void toggleComplete() {
		if (event == null) {
			return;
		}
		if (event.getRepeatType() == 0) {
			event.setCompleted(!event.isCompleted());
		} else if (event.isIncludedOn(occurrence())) {
			event.removeIncludedDate(occurrence());
		} else {
			event.addIncludedDate(occurrence());
		}
		dao.updateSchedule(event);
		alarmHelper.notifyChange(event, context);
		view.setResultIntent(Activity.RESULT_OK, new Intent());
	}

	@Override
	public void toggleCountdown() {
	}

	@Override
	public void onCountdownArrowClick() {
	}

	@Override
	public void share() {
		if (event == null) {
			return;
		}
		RepeatRule time = (RepeatRule) event.clone();
		time.setStartDate(occurrence());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, event.getTitle() + "\n"
				+ ScheduleAlarmHelper.describeTimeRange(event.isAllDayEvent(), time));
		Intent chooser = Intent.createChooser(intent, "分享日程");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	@Override
	public void onScheduleUpdate(Intent intent) {
		load();
	}

	@Override
	public void onRequestCode1Result() {
		load();
	}

	@Override
	public void onRequestCode10Result() {
		load();
	}

	@Override
	public void onScheduleEdited() {
		// 编辑后从第一次发生显示
		repeatStartTime = Long.MIN_VALUE;
		view.setResultIntent(Activity.RESULT_OK, new Intent());
		load();
	}

	@Override
	public void onRequestCode134Result() {
		load();
	}
}
