/*
 * Stores alarm settings in the private "alarm" preferences file: a default time, the ring file
 * path and the ring's display name. Each setter writes with commit, which returns only after the
 * write has finished. Each getter supplies a fallback when nothing is stored.
 */
package com.taltedex.calendarsimple.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltedex.calendarsimple.R;

/**
 * 选择闹铃设置类
 *
 */
public class AlarmPreferences {

	private Context context;
	private SharedPreferences prefs;

	public AlarmPreferences(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences("alarm", Context.MODE_PRIVATE);
	}

	/**
	 * 设置默认时间
	 *
	 * @param time
	 */
	public void setDefaultTime(int time) {
		prefs.edit().putInt("default_time", time).commit();
	}

	public int getDefaultTime() {
		// When no value has been saved, 32400 is returned.
		return prefs.getInt("default_time", 32400);
	}

	public void setAlertRingPath(String path) {
		prefs.edit().putString("alert_ring_path", path).commit();
	}

	/**
	 * Returns an empty string when no ring path has been saved.
	 */
	public String getAlertRingPath() {
		return prefs.getString("alert_ring_path", "");
	}

	public void setAlertRingName(String name) {
		prefs.edit().putString("alert_ring_name", name).commit();
	}

	public String getAlertRingName() {
		// The default ring name is used both when the key is absent and when an empty name was
		// stored, so callers never get an empty name.
		String name = prefs.getString("alert_ring_name", context.getString(R.string.alarm_default_ring));
		if (name.equals("")) {
			name = context.getString(R.string.alarm_default_ring);
		}
		return name;
	}

}
