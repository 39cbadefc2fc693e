/*
 * Stores a widget default time and a background choice for the 4x4 widget in "widget_pre". Its
 * "default_time" key is separate from the key of the same name in the alarm file.
 */
package com.taltedex.calendarsimple.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetPreferences {

	private SharedPreferences prefs;

	public WidgetPreferences(Context context) {
		this.prefs = context.getSharedPreferences("widget_pre", Context.MODE_PRIVATE);
	}

	public long getDefaultTime() {
		// Returns 0 when no time has been saved.
		return prefs.getLong("default_time", 0);
	}

	public void setDefaultTime(long time) {
		prefs.edit().putLong("default_time", time).commit();
	}

	public int getWidget4x4Bg() {
		// Returns -1 when no background has been saved.
		return prefs.getInt("widget_4x4_bg", -1);
	}

	public void setWidget4x4Bg(int background) {
		prefs.edit().putInt("widget_4x4_bg", background).apply();
	}
}
