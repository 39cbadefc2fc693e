/*
 * Keeps alarm bookkeeping in a shared preferences file: the latest time handed to the system,
 * counters per trigger source, and a data_changed flag that each counter or time write sets to
 * true.
 */
package com.taltedex.calendarsimple.alarm;

import android.content.Context;
import android.content.SharedPreferences;

public class AlarmPreferences {

    SharedPreferences prefs;

    public AlarmPreferences(Context context) {
        // MODE_MULTI_PROCESS asks the platform to reload the file when it is opened again, so
        // writes made by another process are visible.
        prefs = context.getSharedPreferences("mixed_alarm_strategy_pref", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * The count may be negative; removeAlarm passes -1 to take back a counted alarm.
     */
    public void addToSetAlarmCount(int count) {
        int total = prefs.getInt("set_alarm", 0);
        prefs.edit().putInt("set_alarm", total + count).commit();
        setDataChanged(true);
    }

    public void setLastAlarmTime(long time) {
        prefs.edit().putLong("last_alarm_time", time).commit();
        setDataChanged(true);
    }

    public long getLastAlarmTime() {
        return prefs.getLong("last_alarm_time", 0);
    }

    public void incrementCounter(String name) {
        int count = prefs.getInt(name, 0);
        prefs.edit().putInt(name, ++count).commit();
        setDataChanged(true);
    }

    public void setDataChanged(boolean changed) {
        prefs.edit().putBoolean("data_changed", changed).commit();
    }
}
