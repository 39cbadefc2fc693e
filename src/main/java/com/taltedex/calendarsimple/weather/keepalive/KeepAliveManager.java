package com.taltedex.calendarsimple.weather.keepalive;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.taltedex.calendarsimple.weather.entities.WeatherUpdateAlarm;
import com.taltedex.calendarsimple.weather.service.KeepAliveService;

/**
 * Starts the background weather work when the app is left: KeepAliveService now, an alarm that
 * starts it again every half hour, and the weather update alarm.
 */
public class KeepAliveManager {

    public static void startKeepAlive(Context context) {
        Context app = context.getApplicationContext();
        KeepAliveService.stopped = false;
        AbsWorkService.appContext = app;
        AbsWorkService.serviceClass = KeepAliveService.class;
        try {
            app.startService(new Intent(app, KeepAliveService.class));
        } catch (IllegalStateException e) {
            // Not allowed from the background on newer systems; the alarm below starts it.
        }
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, AbsWorkService.restartIntent(app, KeepAliveService.class));
        WeatherUpdateAlarm.scheduleAlarm(app);
    }
}
