/*
 * Queues download requests that arrive as broadcasts and passes them one at a time to
 * DownLoadService. The queue of urls and positions, a downloading flag, the last notification id
 * and a pending counter are state shared by the receiver and the lifecycle methods. A "download"
 * broadcast appends to the queue and either starts the head or, if busy, posts a waiting
 * notification. A "download.complete" broadcast pops the head and starts the next entry or clears
 * the flag. onStartCommand builds the queue and registers the receiver once, restoring state from
 * the extras that onDestroy packs when work remains.
 */
package com.taltedex.calendarsimple.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DownLoadManagerService extends Service {

    /**
     * Public, static and not final; GrayInnerService reads it to post on the same channel.
     */
    public static String CHANNEL_ID = "DownLoadManagerService";
    public static String CHANNEL_NAME = "下载服务";
    private DownLoadManagerReceiver receiver;
    /**
     * Null until the first onStartCommand; that null check makes setup run only once. The receiver
     * is registered in the same block, so its callbacks always see the list.
     */
    private List<String> downloadUrls = null;
    /**
     * Kept in step with downloadUrls: the same index, added and removed together.
     */
    private List<Integer> positions;
    /**
     * True while DownLoadService is working on the head of the queue.
     */
    private boolean downloading;
    private Intent downloadIntent;
    /**
     * Incremented before each DownLoadService start, so the first download gets id 1.
     */
    private int notificationId = 0;
    private NotificationManager notificationManager;
    /**
     * Counts every request queued; nothing here decrements it, and it serves as the id of waiting
     * notifications.
     */
    private int pendingCount = 0;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        // A single Intent is reused for every start, and its extras are overwritten each time.
        downloadIntent = new Intent(this, DownLoadService.class);
        notificationManager = (NotificationManager) this.getSystemService
                (NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(R.mipmap.main_icon);
            Notification notification = builder.build();

            // On O and above, a service launched with startForegroundService must call
            // startForeground soon after, and this call satisfies that.
            startForeground(R.id.download_service_id, notification);

            // GrayInnerService posts under download_service_id too and cancels that id 100 ms
            // later.
            startService(new Intent(this, GrayInnerService.class));
        } else {
            Notification notification = new Notification();

            startForeground(R.id.download_service_id, notification);
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // 仍有下载任务时重新启动服务，并把队列和正在进行的下载状态交给它
        if (downloadUrls != null && downloadUrls.size() > 0) {
            // The lists are copied into ArrayLists because the extras need that type; for example,
            // two queued urls with downloading true and notificationId 3 come back unchanged in
            // onStartCommand.
            Intent restart = new Intent(DownLoadManagerService.this, DownLoadManagerService.class)
                    .putStringArrayListExtra("downloadUrls", new ArrayList<String>(downloadUrls))
                    .putIntegerArrayListExtra("positions", new ArrayList<Integer>(positions))
                    .putExtra("downloading", downloading)
                    .putExtra("notificationId", notificationId)
                    .putExtra("pendingCount", pendingCount);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The new instance goes foreground in its own onCreate, as startForegroundService
                // requires.
                startForegroundService(restart);
            } else {
                startService(restart);
            }

        }
        // Null if onStartCommand never ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (downloadUrls == null) {
            downloadUrls = new ArrayList<String>();
            positions = new ArrayList<Integer>();
            // A START_STICKY restart delivers a null intent, so in that case the queue starts
            // empty.
            if (intent != null && intent.hasExtra("downloadUrls")) {
                downloadUrls.addAll(intent.getStringArrayListExtra("downloadUrls"));
                positions.addAll(intent.getIntegerArrayListExtra("positions"));
                downloading = intent.getBooleanExtra("downloading", false);
                notificationId = intent.getIntExtra("notificationId", 0);
                pendingCount = intent.getIntExtra("pendingCount", 0);
            }
            //注册下载广播接收器
            receiver = new DownLoadManagerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.taltedex.calendarsimple.download");
            filter.addAction("com.taltedex.calendarsimple.download.complete");
            registerReceiver(receiver, filter);
        }

        // The system recreates the service after killing it.
        return START_STICKY;
    }


    /**
     * Posts a "waiting" notification with progress at 0 of 100 under the id the caller passes, so
     * each queued request gets its own entry.
     */
    public void showProgressNotification(Context context, String downloadUrl, int notificationId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves the user's settings for it intact,
            // so repeating this on every call is harmless.
            NotificationChannel channel = new NotificationChannel("rili_channel_id", "rili_下载", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification);

        remoteViews.setProgressBar(R.id.pb, 100, 0, false);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_wait) + "...");
        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_wait_ing));
        remoteViews.setImageViewResource(R.id.iv, R.mipmap.main_icon);
        remoteViews.setTextViewText(R.id.tv_name, getString(R.string.download_ing_doudou_ing) + "...");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "rili_channel_id");
        builder.setSmallIcon(R.mipmap.main_icon);
        builder.setContent(remoteViews);
        builder.setTicker(getString(R.string.download_wait) + "...");
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        Notification notification = builder.build();

        // The value comes from StatusBarUtils.getMetaData; unless it equals exactly "huawei", the
        // notification cannot be swiped away.
        String channel = StatusBarUtils.getMetaData(context, "BaiduMobAd_CHANNEL");

        if (StringUtils.isEmpty(channel) || !channel.equals("huawei")) {
            // Plain assignment replaces any flags the builder set.
            notification.flags = Notification.FLAG_NO_CLEAR;
        }

        notificationManager.notify(notificationId, notification);
    }


    public class DownLoadManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.taltedex.calendarsimple.download")) {
                String downloadUrl = intent.getStringExtra("downloadUrl");
                downloadUrls.add(downloadUrl);

                // When the extra is missing, the position defaults to 10.
                int position = intent.getIntExtra("position", 10);
                positions.add(position);

                // For example, the third request raises pendingCount to 3, which becomes its
                // waiting notification id.
                pendingCount++;

                // Example: request a while idle gives queue [a], downloading true, notificationId
                // 1, and DownLoadService receives a. Request b while busy gives queue [a, b] and a
                // waiting notification with id pendingCount 2.
                if (!downloading) {
                    downloading = true;
                    //启动下载服务
                    downloadIntent.putExtra("downloadUrl", downloadUrls.get(0));
                    notificationId++;
                    downloadIntent.putExtra("NOTIFICATION_ID", notificationId);
                    downloadIntent.putExtra("position", positions.get(0));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(downloadIntent);
                    } else {
                        startService(downloadIntent);
                    }
                } else {
                    // Waiting notifications take their id from pendingCount, not notificationId;
                    // the two counters advance separately.
                    showProgressNotification(DownLoadManagerService.this, downloadUrl, pendingCount);
                }

            } else if (action.equals("com.taltedex.calendarsimple.download.complete")) {
                // Only "false" or "over" advance the queue; any other value or a missing extra
                // leaves the queue and flag unchanged.
                String stopService = intent.getStringExtra("stopService");
                if ("false".equals(stopService) || "over".equals(stopService)) {
                    // Continuing the example: after a completes, the queue is [b], notificationId
                    // becomes 2 and DownLoadService receives b.
                    downloadUrls.remove(0);
                    positions.remove(0);
                    if (downloadUrls != null && downloadUrls.size() > 0) {
                        downloading = true;
                        downloadIntent.putExtra("downloadUrl", downloadUrls.get(0));
                        notificationId++;
                        downloadIntent.putExtra("NOTIFICATION_ID", notificationId);
                        downloadIntent.putExtra("position", positions.get(0));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(downloadIntent);
                        } else {
                            startService(downloadIntent);
                        }
                    } else {
                        // The queue is empty, so the next "download" broadcast starts at once.
                        downloading = false;
                    }
                }
            }

        }
    }



    /**
     * Works like AlarmService's GrayInnerService, but with this class's CHANNEL_ID and
     * download_service_id.
     */
    public static class GrayInnerService extends Service {

        @Override
        public void onCreate() {

            super.onCreate();

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(R.mipmap.main_icon);
            Notification notification = builder.build();

            startForeground(R.id.download_service_id, notification);

            //延迟100ms，取消service的startForeground
            Handler handler = new android.os.Handler();
            // After 100 ms it leaves the foreground, cancels download_service_id and stops itself.
            handler.postDelayed(new Runnable() {
                public void run() {
                    stopForeground(true);
                    NotificationManager mManager = (NotificationManager)
                            getSystemService(NOTIFICATION_SERVICE);
                    mManager.cancel(R.id.download_service_id);
                    stopSelf();
                }
            }, 100);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

}
