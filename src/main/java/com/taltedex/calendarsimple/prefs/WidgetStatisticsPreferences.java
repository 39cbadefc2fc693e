/*
 * Records whether the schedule widget has been added, in the "widgetStatistics" file.
 */
package com.taltedex.calendarsimple.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetStatisticsPreferences {

	private SharedPreferences prefs;

	public WidgetStatisticsPreferences(Context context) {
		this.prefs = context.getSharedPreferences("widgetStatistics", Context.MODE_PRIVATE);
	}

	public void setWidgetSchedule4x3(boolean isAdded) {
		// The key is spelled "widgetSchendule4x3", and any reader must use that exact spelling.
		prefs.edit().putBoolean("widgetSchendule4x3", isAdded).commit();
	}

}
