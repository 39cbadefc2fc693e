/*
 * Caches app update details in "update_preference": counters, a timestamp, a rate, a description,
 * a version string and a download link. Every setter uses apply, so the write finishes in the
 * background. Numbers default to 0 and strings to an empty string.
 */
package com.taltedex.calendarsimple.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePreferences {

	private SharedPreferences prefs;

	public UpdatePreferences(Context context) {
		this.prefs = context.getSharedPreferences("update_preference",
				Context.MODE_PRIVATE);

	}

	public int getAppUpdateCount() {
		return prefs.getInt("appUpdateCount", 0);
	}

	public void setAppUpdateCount(int times) {
		prefs.edit().putInt("appUpdateCount", times).apply();
	}

	/**
	 * Returns 0 when no time has been stored.
	 */
	public long getAppUpdateTime() {
		return prefs.getLong("appUpdateTime", 0);
	}

	public void setAppUpdateTime(long time) {
		prefs.edit().putLong("appUpdateTime", time).apply();
	}

	public int getUpdateTimes() {
		// updatetimes is a key separate from appUpdateCount, and each has its own getter and
		// setter.
		return prefs.getInt("updatetimes", 0);
	}

	public void setUpdateTimes(int times) {
		prefs.edit().putInt("updatetimes", times).apply();
	}

	public int getUpdateRate() {
		return prefs.getInt("updaterate", 0);
	}

	public void setUpdateRate(int rate) {
		prefs.edit().putInt("updaterate", rate).apply();
	}

	public String getUpdateDesc() {
		return prefs.getString("updatedesc", "");
	}

	public void setUpdateDesc(String desc) {
		prefs.edit().putString("updatedesc", desc).apply();
	}

	public String getVersion() {
		// The version is kept as a string, and an empty string means that none was stored.
		return prefs.getString("version", "");
	}

	public void setVersion(String version) {
		prefs.edit().putString("version", version).apply();
	}

	public String getApkUrl() {
		// Returns an empty string until a link has been saved.
		return prefs.getString("apkUrl", "");
	}

	public void setApkUrl(String url) {
		prefs.edit().putString("apkUrl", url).apply();
	}

}
