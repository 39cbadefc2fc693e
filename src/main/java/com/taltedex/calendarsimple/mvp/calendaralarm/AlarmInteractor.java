/*
 * Loads alarm data for the calendar alert screen and saves alarm changes, handing each loaded
 * result to the Callback it was built with. Event details come from a new ScheduleDao made on each
 * call. Schedule reads and writes go through one ScheduleAlarmHelper, which is created again if
 * the field is null. Each load calls its callback method before returning, on the caller's thread.
 * saveSchedule reports nothing back.
 */
package com.taltedex.calendarsimple.mvp.calendaralarm;

import android.content.Context;

import com.taltedex.calendarsimple.schedule2.Schedule;
import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;
import com.taltedex.calendarsimple.event.Event;

import java.util.List;

/**
 * AlarmInteractor
 */
public class AlarmInteractor {

	private ScheduleAlarmHelper dataSource;
	private Callback presenter;
	private Context context;

	/**
	 * The context is kept for every later query, and the callback receives each loaded result.
	 */
	public AlarmInteractor(Context context, Callback presenter) {
		this.context = context;
		this.presenter = presenter;
		this.dataSource = new ScheduleAlarmHelper();
	}

	/**
	 * Looks up the event by schedule id and always calls onDetailLoaded with whatever the DAO
	 * returns.
	 */
	public void loadAlarmDetail(long scheduleId) {
		ScheduleDao scheduleDao = new ScheduleDao(context);
		Event event = scheduleDao.getEventById(scheduleId);
		presenter.onDetailLoaded(event);
	}

	public void loadSchedule(long id) {
		if (dataSource == null) {
			this.dataSource = new ScheduleAlarmHelper();
		}
		Schedule schedule = dataSource.queryAlarm(context, id);
		presenter.onScheduleLoaded(schedule);
	}

	/**
	 * Passes the helper's list as it is to onScheduleListLoaded.
	 */
	public void loadScheduleList(long scheduleId) {
		if (dataSource == null) {
			this.dataSource = new ScheduleAlarmHelper();
		}
		List<Schedule> scheduleList = dataSource.queryAlarmsBySchedule(context, scheduleId);
		presenter.onScheduleListLoaded(scheduleList);
	}

	/**
	 * Writes the schedule through the helper; no callback follows, so a caller cannot learn the
	 * outcome here.
	 */
	public void saveSchedule(Schedule schedule) {
		if (dataSource == null) {
			this.dataSource = new ScheduleAlarmHelper();
		}
		dataSource.updateAlarm(context, schedule);
	}

	public interface Callback {

		void onDetailLoaded(Event event);

		void onScheduleLoaded(Schedule schedule);

		void onScheduleListLoaded(List<Schedule> scheduleList);

	}

}
