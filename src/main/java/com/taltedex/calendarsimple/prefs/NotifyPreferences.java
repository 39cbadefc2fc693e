/*
 * Holds the notification-bar weather and week-calendar flags in "notify_preference". The prefs
 * field is public, so other code can read or write this file directly.
 */
package com.taltedex.calendarsimple.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class NotifyPreferences {

    public SharedPreferences prefs;

    public NotifyPreferences(Context context) {
        prefs = context.getSharedPreferences("notify_preference", Context.MODE_PRIVATE);
    }

    public void setNotifyWeather(boolean notify) {
        prefs.edit().putBoolean("notify_weather", notify).commit();
    }

    /**
     * 获取通知栏周历
     *
     * @return
     */
    public boolean isNotifyWeekCalendar() {
        // Defaults to true; no setter for this key appears in this class.
        return prefs.getBoolean("notify_week_calendar", true);
    }

    /**
     * 获取通知栏天气
     *
     * @return
     */
    public boolean isNotifyWeather() {
        // Defaults to false, unlike the week-calendar flag.
        return prefs.getBoolean("notify_weather", false);
    }

}
