/*
 * Records the service component in AbsWorkService's statics before anything else, so cancelWork
 * can still find the alarm when startService throws. It then starts the service, sets the
 * repeating restart alarm and schedules the weather update alarm.
 */
package com.taltedex.calendarsimple.weather.keepalive;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.taltedex.calendarsimple.weather.entities.WeatherUpdateAlarm;

/**
 * Starts the background weather work when the app is left: KeepAliveService now, an alarm that
 * starts it again every half hour, and the weather update alarm.
 */
public class KeepAliveManager {

    static final String SERVICE = "com.taltedex.calendarsimple.weather.service.KeepAliveService";

    public static void startKeepAlive(Context context) {
        Context app = context.getApplicationContext();
        ComponentName service = new ComponentName(app, SERVICE);
        AbsWorkService.appContext = app;
        AbsWorkService.service = service;
        try {
            app.startService(new Intent().setComponent(service));
        } catch (IllegalStateException e) {
            // Not allowed from the background on newer systems; the alarm below starts it.
        }
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, and the first firing is half an hour from
        // now; calling again replaces the alarm, because the PendingIntent is the same.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, AbsWorkService.restartIntent(app, service));
        WeatherUpdateAlarm.scheduleAlarm(app);
    }
}
