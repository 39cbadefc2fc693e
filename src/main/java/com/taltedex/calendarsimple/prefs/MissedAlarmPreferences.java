/*
 * Keeps the ids of missed alarm schedules as one comma-joined string in the "missed_alarm"
 * preferences file. joinScheduleIds and parseScheduleIds turn the list into that text and back,
 * and the save and load methods wrap them with the stored key. For example, [3, 17, 42] is stored
 * as "3,17,42" and read back as the same list.
 */
package com.taltedex.calendarsimple.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 错过的提醒
 *
 */
public class MissedAlarmPreferences {

	private SharedPreferences prefs;

	public MissedAlarmPreferences(Context context) {
		this.prefs = context.getSharedPreferences("missed_alarm", Context.MODE_MULTI_PROCESS);
	}

	public void saveScheduleIds(List<Long> scheduleIdList) {
		prefs.edit().putString("schedule_id", joinScheduleIds(scheduleIdList)).commit();
	}

	public List<Long> loadScheduleIds() {
		return parseScheduleIds(prefs.getString("schedule_id", ""));
	}

	public static List<Long> parseScheduleIds(String alarmString) {
		List<Long> scheduleIds = new ArrayList<>();
		// When StringUtils.isEmpty reports the text empty, a new empty list is returned without
		// splitting.
		if (StringUtils.isEmpty(alarmString)) {
			return scheduleIds;
		}
		String[] ids = alarmString.split(",");
		for (String splited : ids) {
			// Each piece must be a plain number; a non-numeric piece makes Long.parseLong throw
			// and nothing is returned.
			long id = Long.parseLong(splited);
			scheduleIds.add(id);
		}
		return scheduleIds;
	}

	public static String joinScheduleIds(List<Long> scheduleIdList) {
		// Null or empty lists become an empty string, which parseScheduleIds reads back as an
		// empty list.
		if (scheduleIdList == null || scheduleIdList.size() == 0) {
			return "";
		}
		boolean hasInsert = false;
		StringBuilder scheduleIdBuffer = new StringBuilder();
		for (Long id : scheduleIdList) {
			// A comma goes before every id except the first, so the text has no leading or
			// trailing comma.
			if (hasInsert) {
				scheduleIdBuffer.append("," + id);
			} else {
				scheduleIdBuffer.append(id);
				hasInsert = true;
			}
		}
		return scheduleIdBuffer.toString();
	}

	public void clear() {
		// Removes every key in the file, not only the schedule id string.
		prefs.edit().clear().commit();
	}
}
