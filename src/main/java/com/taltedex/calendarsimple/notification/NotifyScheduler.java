/*
 * Re-arms the daily alarm and, in the same step, brings the week-calendar notification in line
 * with its current switch.
 */
package com.taltedex.calendarsimple.notification;

import android.content.Context;

import com.taltedex.calendarsimple.reminder.DailyAlarmScheduler;

/**
 * Arms the app's daily notices: DailyAlarmScheduler fires each morning and shows
 * AlarmNotifier's notice of the day; the week-calendar notification is refreshed with it.
 */
public class NotifyScheduler {

    public static void scheduleNotify(Context context) {
        new DailyAlarmScheduler().scheduleDailyAlarm(context);
        AlarmNotifier.refreshNotification(context);
    }
}
