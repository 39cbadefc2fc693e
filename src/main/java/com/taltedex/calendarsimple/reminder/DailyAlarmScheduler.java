/*
 * Books a 09:00 alarm through AlarmScheduler and shows a notification when the alarm fires with
 * extra data. onAlarm, on a background thread holding the scheduler's wake lock, books the next
 * day's 09:00, while onReschedule books either today's or the next day's 09:00 through
 * scheduleDailyAlarm. Every booking goes through scheduleAlarmAt, which registers this class as
 * the handler with an empty extra.
 */
package com.taltedex.calendarsimple.reminder;

import android.content.Context;

import com.taltedex.calendarsimple.alarm.AlarmHandler;
import com.taltedex.calendarsimple.alarm.AlarmScheduler;
import com.taltedex.calendarsimple.notification.AlarmNotifier;
import com.taltedex.calendarsimple.weather.util.DateUtils;

import java.util.Calendar;

public class DailyAlarmScheduler implements AlarmHandler {

    @Override
    public void onAlarmWithExtra(Context context, String extra) {
        AlarmNotifier.showNotification(context);
    }

    @Override
    public void onAlarm(final Context context) {
        // Scheduling runs off the calling thread, with the wake lock taken before and released
        // after so the device stays awake while the next alarm is booked.
        new Thread(new Runnable() {

            @Override
            public void run() {
                AlarmScheduler.acquireWakeLock(context);
                scheduleDefaultAlarm(context);
                AlarmScheduler.releaseWakeLock();
            }
        }).start();
    }

    @Override
    public void onReschedule(Context context) {
        scheduleDailyAlarm(context);
    }

    private void scheduleDefaultAlarm(Context context) {
        scheduleAlarmAt(context, DateUtils.getNextDay());
    }

    public void scheduleDailyAlarm(final Context context) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);

                // Today only qualifies when it falls on the same day as DateUtils.getBaseDate().
                int diff = DateUtils.daysBetween(DateUtils.getBaseDate(), c);

                // hour <= 8 covers times up to 08:59, while today's 09:00 is still ahead: at 08:30
                // the alarm is set for 09:00 today, at 09:10 for 09:00 the next day.
                if (diff == 0 && hour <= 8) {
                    scheduleAlarmAt(context, c);
                } else {
                    scheduleDefaultAlarm(context);
                }
            }
        }).start();
    }

    private void scheduleAlarmAt(Context context, Calendar c) {
        // Cloned so the caller's Calendar, which may be the current time, is left unchanged.
        Calendar calendar = (Calendar) c.clone();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        AlarmScheduler scheduler = new AlarmScheduler(context);
        // This class is passed as the handler to call back, with an empty extra.
        scheduler.addAlarm(calendar.getTimeInMillis(), "", DailyAlarmScheduler.class);
    }
}
