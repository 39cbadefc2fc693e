/*
 * Runs a long-lived service on top of MixedAlarmService that has AlarmManager restart it about
 * once a minute. It also listens for connectivity, time, date and timezone broadcasts. Each such
 * broadcast refreshes the AlarmNotifier notification on a fresh background thread. On creation it
 * enters the foreground under notification id notify_week_calendar_id; on destroy it unregisters
 * the receiver and cancels that id. GrayInnerService is a separate service that goes foreground
 * under the same id and channel, then drops it and stops itself 100 ms later.
 */
package com.taltedex.calendarsimple.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.alarm.MixedAlarmService;
import com.taltedex.calendarsimple.notification.AlarmNotifier;

public class AlarmService extends MixedAlarmService {

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private void showForegroundNotification() {

        // Only this branch keeps the service in the foreground for its whole life, using the
        // notifier's own notification; the notifier is queried a second time for the notification
        // actually posted.
        if (AlarmNotifier.getForegroundNotification(this) != null) {
            startForeground(R.id.notify_week_calendar_id, AlarmNotifier.getForegroundNotification(this));

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            // This is the same channel id GrayInnerService uses, so both services post to one
            // channel.
            String CHANNEL_ID = "service_channel_id";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "玛雅日历_提醒服务", NotificationManager.IMPORTANCE_LOW);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
            } else {
                // Below O there are no channels, so the builder gets a null id, which
                // NotificationCompat ignores on those versions.
                CHANNEL_ID = null;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(R.mipmap.main_icon);
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            startForeground(R.id.notify_week_calendar_id, notification);
            // On API 18+ without a notifier notification, the service enters the foreground and
            // leaves it at once, removing the notification immediately.
            stopForeground(true);
        } else {

            // Below API 18, an empty Notification is used and the service stays in the foreground.
            Notification nf = new Notification();
            startForeground(R.id.notify_week_calendar_id, nf);

        }

    }

    @Override
    public void onCreate() {

        // A change of network, clock, date or zone triggers TimeChangeReceiver; the receiver field
        // is initialised with the instance, so it is non-null here.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(receiver, filter);

        //保持一分钟的心跳时间
        Intent alarmIntent = new Intent(getApplicationContext(), AlarmService.class);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
        // service, so repeated onCreate calls leave one repeating alarm, not several.
        PendingIntent pendingIntent = PendingIntent.getService(AlarmService.this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long triggerAtTime = System.currentTimeMillis();
        // The first firing is due now, then roughly every 60,000 ms (60 * 1000); being inexact,
        // firings may be batched. Each firing is a startService call, which recreates the service
        // if it was stopped, or else just reaches onStartCommand.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, 60 * 1000, pendingIntent);

        showForegroundNotification();
        super.onCreate();
    }

    /**
     * Created together with the service, registered in onCreate and unregistered in onDestroy.
     */
    TimeChangeReceiver receiver = new TimeChangeReceiver();

    class TimeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Each broadcast starts its own thread, so refreshes may overlap and finish in any
            // order; context is final so the Runnable can capture it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AlarmNotifier.refreshNotification(context);
                }
            }).start();

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The cancel runs only on API 18+, matching the builder-based branch of
            // showForegroundNotification.
            notificationManager.cancel(R.id.notify_week_calendar_id);
        }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The restart policy is whatever MixedAlarmService returns.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Because it shares notify_week_calendar_id with the outer service, its delayed cancel also
     * removes any notification this app has posted under that id.
     */
    public static class GrayInnerService extends Service {

        @Override
        public void onCreate() {

            super.onCreate();

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel("service_channel_id", "玛雅日历_提醒服务",
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "service_channel_id");
            builder.setSmallIcon(R.mipmap.main_icon);
            Notification notification = builder.build();

            startForeground(R.id.notify_week_calendar_id, notification);

            //延迟100ms，取消service的startForeground
            Handler handler = new android.os.Handler();
            // The Handler is created in onCreate on the main thread, so the delayed Runnable runs
            // on the main looper.
            handler.postDelayed(new Runnable() {
                public void run() {
                    stopForeground(true);
                    NotificationManager mManager = (NotificationManager)
                            getSystemService(NOTIFICATION_SERVICE);
                    mManager.cancel(R.id.notify_week_calendar_id);
                    // Stops the service 100 ms after each creation.
                    stopSelf();
                }
            }, 100);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

}// class
