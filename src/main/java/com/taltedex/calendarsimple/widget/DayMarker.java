/*
 * Wraps ScheduleAlarmHelper.getMarkedDays, passing the given context and calendar with 0L as the
 * third argument; the constructor keeps nothing.
 */
package com.taltedex.calendarsimple.widget;

import android.content.Context;

import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;

import java.util.Calendar;

public class DayMarker {

	public DayMarker(Context c) {
	}
	
	public boolean[] getMarkedDays(Calendar c, Context context) {
		return ScheduleAlarmHelper.getMarkedDays(context, c,
				0L);
	}
}
