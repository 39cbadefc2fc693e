/*
 * Turns reminder offsets in minutes into labels, sorts lists of offsets, and reads the offsets out
 * of alarm rows in their given order.
 */
package com.taltedex.calendarsimple.alarm;

import com.taltedex.calendarsimple.schedule2.Schedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 提醒（提前分钟数）的文字
 */
public class AlarmFormatter {

	public String getAlarmLabel(int minutes) {
		if (minutes == 0) {
			return "准时提醒";
		}
		// Whole days take priority over hours, and hours over minutes: 2880 gives "提前2天", 120
		// gives "提前2小时", and 90 stays "提前90分钟".
		if (minutes % 1440 == 0) {
			return "提前" + (minutes / 1440) + "天";
		}
		if (minutes % 60 == 0) {
			return "提前" + (minutes / 60) + "小时";
		}
		return "提前" + minutes + "分钟";
	}

	public void sortAlarms(List<Integer> alarms) {
		Collections.sort(alarms);
	}

	public Collection<Integer> getAlarmMinutes(List<Schedule> alarms) {
		List<Integer> minutes = new ArrayList<Integer>();
		for (Schedule alarm : alarms) {
			minutes.add(alarm.getBeforeMinutes());
		}
		return minutes;
	}
}
