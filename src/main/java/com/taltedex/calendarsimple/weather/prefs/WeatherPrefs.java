/*
 * Weather settings in the multi-process weatherPre preferences file: the default weather city id,
 * the other city ids as one string, cached local weather data and first-run flags. The setters
 * commit synchronously.
 */
package com.taltedex.calendarsimple.weather.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class WeatherPrefs {
	private SharedPreferences prefs;

	public WeatherPrefs(Context context) {
		prefs = context.getSharedPreferences("weatherPre", Context.MODE_MULTI_PROCESS);
	}

	public void setAllCityIdExceptLocation(String cityids) {
		prefs.edit().putString("all_cityid_except_location", cityids).commit();
	}

	public void setDefaultWeather(String defaultCityid) {
		prefs.edit().putString("default_weather", defaultCityid).commit();
	}

	public void setLocalWeatherData(String str) {
		prefs.edit().putString("local_weather_data", str).commit();
	}

	/**
	 * 是否是天气频道第一次进入
	 */
	public boolean isFirstInWeather() {
		// Defaults to true; no setter for this key appears in this class.
		return prefs.getBoolean("isFirthInWeather", true);
	}

	public String getAllCityIdExceptLocation() {
		// Null, not empty, when never saved.
		return prefs.getString("all_cityid_except_location", null);
	}

	public String getDefaultWeather() {
		// Empty string when unset, which LocationHelper checks with isEmpty before comparing.
		return prefs.getString("default_weather", "");
	}

	public String getLocalWeatherData() {
		return prefs.getString("local_weather_data", "");
	}

	/**
	 * The weather screen keeps the ids of its cities other than the location city in
	 * all_cityid_except_location whenever it builds its pages.
	 */
	public boolean shouldSaveCityList() {
		return true;
	}

	public void setFirstLocation(boolean isFirst) {
		prefs.edit().putBoolean("is_first_location", isFirst).commit();
	}
}
