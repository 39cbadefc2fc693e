/*
 * Saves life-info flags under keys chosen by the caller, plus a holiday version number, in a
 * preferences file opened with MODE_MULTI_PROCESS. That mode asks the platform to reload the file
 * when another process has changed it.
 */
package com.taltedex.calendarsimple.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 生活信息设置
 */
public class LifeInfoPreferences {

	private SharedPreferences prefs;

	public LifeInfoPreferences(Context context) {
		this.prefs = context.getSharedPreferences("life_info_preferences",
				Context.MODE_MULTI_PROCESS);
	}

	public void setFlag(String key, boolean flag) {
		prefs.edit().putBoolean(key, flag).commit();
	}

	public void setHolidayVersion(int version) {
		prefs.edit().putInt("holiday_version", version).commit();
	}

	public int getHolidayVersion() {
		// Returns 0 until a version has been saved.
		return prefs.getInt("holiday_version", 0);
	}

}
