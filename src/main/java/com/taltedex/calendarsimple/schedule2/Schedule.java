/*
 * A plain mutable bean for one reminder row. It has package-private fields with getters and
 * setters, does no validation and keeps times as Date.
 */
package com.taltedex.calendarsimple.schedule2;

import java.util.Date;

/**
 * 日程的一条提醒（schedule_alarm 表的一行）
 */
public class Schedule {

	long id;
	Date created;
	Date modified;
	String syncState;
	/**
	 * Links the row to its schedule. ScheduleDao.deleteSchedule removes schedule_alarm rows by
	 * this schedule_id.
	 */
	long scheduleId;
	long userId;
	long alarmId;
	int beforeMinutes;
	Date nextAlarm;
	Date scheduleTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public String getSyncState() {
		return syncState;
	}

	public void setSyncState(String syncState) {
		this.syncState = syncState;
	}

	public long getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	public int getBeforeMinutes() {
		return beforeMinutes;
	}

	public void setBeforeMinutes(int beforeMinutes) {
		this.beforeMinutes = beforeMinutes;
	}

	public Date getNextAlarm() {
		return nextAlarm;
	}

	public void setNextAlarm(Date nextAlarm) {
		this.nextAlarm = nextAlarm;
	}

	public Date getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(Date scheduleTime) {
		this.scheduleTime = scheduleTime;
	}
}
