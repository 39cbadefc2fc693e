/*
 * Stores the location city's id, display name and coordinates in the "location" preferences file,
 * opened in multi-process mode; each setter commits synchronously.
 */
package com.taltedex.calendarsimple.weather.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationPrefs {
	private SharedPreferences prefs;

	public LocationPrefs(Context context) {
		prefs = context.getSharedPreferences("location", Context.MODE_MULTI_PROCESS);
	}

	public void setCityName(String name) {
		prefs.edit().putString("cityCN", name).commit();
	}

	public void setCityId(String cityid) {
		prefs.edit().putString("cityId", cityid).commit();
	}

	public String getCityId() {
		// "0" marks that no location city is stored; LocationHelper compares against it.
		return prefs.getString("cityId", "0");
	}

	public float getLatitude() {
		// Returns 0 when no coordinate has been saved.
		return prefs.getFloat("latitude", 0);
	}

	public float getLongitude() {
		return prefs.getFloat("longitude", 0);
	}

	public void setLatitude(float latitude) {
		prefs.edit().putFloat("latitude", latitude).commit();
	}

	public String getCityName() {
		return prefs.getString("cityCN", null);
	}

	public void clear() {
		prefs.edit().clear().commit();
	}

	public void setLongitude(float longitude) {
		prefs.edit().putFloat("longitude", longitude).commit();
	}
}
