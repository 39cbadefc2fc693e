/*
 * Schedules the periodic weather update broadcast from the last update time kept under lasttime in
 * the weather_update preferences. scheduleAlarm cancels any pending alarm and sets a new one for
 * lasttime plus interval. isUpdateDue and isNeverUpdated read the same value, and
 * saveLastUpdateTime must be called after an update for the schedule to move forward.
 */
package com.taltedex.calendarsimple.weather.entities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class WeatherUpdateAlarm {

	/**
	 * Thirty minutes in milliseconds, 1,800,000.
	 */
	public static long interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES * 2;

	/**
	 * 保存天气更新时间
	 */
	public static void saveLastUpdateTime(Context context, long time) {
		SharedPreferences sp = context.getSharedPreferences("weather_update",
				Activity.MODE_PRIVATE);
		sp.edit().putLong("lasttime", time).commit();
	}

	/**
	 * 取消现有天气更新定时器
	 */
	public static void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Activity.ALARM_SERVICE);
		// Same action, package and request code 0 as in scheduleAlarm, so this PendingIntent
		// matches the scheduled one and cancel removes it.
		PendingIntent pd = PendingIntent.getBroadcast(context, 0, new Intent(
				"com.taltedex.weather.weather.update").setPackage(context.getPackageName()), 0);
		am.cancel(pd);
	}

	/**
	 * 从未更新过
	 */
	public static boolean isNeverUpdated(Context context) {
		SharedPreferences sp = context.getSharedPreferences("weather_update",
				Activity.MODE_PRIVATE);
		long lastTime = sp.getLong("lasttime", 0L);
		return lastTime == 0L;
	}

	/**
	 * 设置天气更新(定时)
	 */
	public static void scheduleAlarm(Context context) {
		// 计算下次更新时间
		SharedPreferences sp = context.getSharedPreferences("weather_update",
				Activity.MODE_PRIVATE);
		long lastTime = sp.getLong("lasttime", 0L);
		cancelAlarm(context);
		// With no saved time, lastTime is 0 and nextTime lies decades in the past, so the alarm
		// fires as soon as it is set.
		long nextTime = lastTime + interval;

		// 计划定时更新
		AlarmManager am = (AlarmManager) context
				.getSystemService(Activity.ALARM_SERVICE);
		PendingIntent pd = PendingIntent.getBroadcast(context, 0, new Intent(
				"com.taltedex.weather.weather.update").setPackage(context.getPackageName()), 0);
		try {
			if (Build.VERSION.SDK_INT >= 19) {
				// RTC uses wall-clock time and does not wake the device; setExact exists from API
				// 19, and any exception falls back to set.
				am.setExact(AlarmManager.RTC, nextTime, pd);
			} else {
				am.set(AlarmManager.RTC, nextTime, pd);
			}
		} catch (Exception e) {
			am.set(AlarmManager.RTC, nextTime, pd);
		}

	}

	/**
	 * 是否应该更新了
	 */
	public static boolean isUpdateDue(Context context) {
		SharedPreferences sp = context.getSharedPreferences("weather_update",
				Activity.MODE_PRIVATE);
		long lastTime = sp.getLong("lasttime", 0L);
		// Strictly greater: exactly 30 minutes after the last update is not yet due, and with no
		// saved time lastTime is 0, so the check is true.
		return (System.currentTimeMillis() - lastTime) > interval;
	}
}
