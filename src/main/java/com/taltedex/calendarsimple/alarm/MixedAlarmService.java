/*
 * Mirrors the next alarm with an in-process Timer, alongside the AlarmManager alarms. onCreate
 * registers an inexact repeating AlarmManager alarm that starts this service again. Each set-alarm
 * start command replaces the previous Timer with one scheduled at the given time, and its task
 * runs the scheduler's trigger path under the shared wake lock. The returned start mode comes from
 * the base Service implementation.
 */
package com.taltedex.calendarsimple.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MixedAlarmService extends Service {

    Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(getApplicationContext(), MixedAlarmService.class);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this service, so only the
        // alarm registered by the latest onCreate stays live.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long now = System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Restart this service every 10 seconds to keep it alive
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, now, 10 * 1000, pendingIntent);
    }

    @Override
    public void onDestroy() {
        System.out.println("The mixed alarm on destroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("doudou_mixed_set_alarm_action".equals(intent.getAction())) {
                long time = intent.getLongExtra("extra_time", 0);
                // Time 0, which is sent when no alarm remains, leaves the current Timer running.
                if (time > 0) {
                    System.out.println("The mixed alarm service set alarm: " + new Date(time).toLocaleString());
                    // Cancelling discards the pending task, so only the latest time fires. A new
                    // Timer is needed because a cancelled Timer cannot schedule again.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // The task runs on the Timer's own thread, not the main thread. A time already
                    // in the past runs it immediately.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            AlarmScheduler.acquireWakeLock(MixedAlarmService.this);
                            System.out.println("The mixed alarm service alarm arrived: " + new Date().toLocaleString());
                            AlarmScheduler alarmScheduler = new AlarmScheduler(MixedAlarmService.this);
                            alarmScheduler.onAlarmTriggered("key_service_alarm");
                            AlarmScheduler.releaseWakeLock();
                        }
                    }, new Date(time));
                }
            }
        }
        // The base onStartCommand decides the return value; for apps targeting API 5 and later it
        // is START_STICKY.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
}
