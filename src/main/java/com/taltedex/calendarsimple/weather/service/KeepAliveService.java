/*
 * A keep-alive work service that refreshes all cities in the background and re-arms that refresh
 * when connectivity or the time changes. startWork registers NetworkChangeReceiver, runs
 * KeepAliveTimerTask once, refreshes the notification on a new thread, and starts a 3-second
 * interval whose live subscription counts as work running. stopKeepAlive sets the static stopped
 * flag, which makes shouldStopService true, and disposes the subscription. timerTask is shared
 * between the timer thread, which clears it when offline, and the receiver, which recreates and
 * schedules it once the network is back.
 */
package com.taltedex.calendarsimple.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import com.taltedex.calendarsimple.notification.AlarmNotifier;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;
import com.taltedex.calendarsimple.weather.keepalive.AbsWorkService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class KeepAliveService extends AbsWorkService {

    //是否 任务完成, 不再需要服务运行?
    public static boolean stopped = false;

    /**
     * This is static so stopKeepAlive can reach it without an instance. isWorkRunning counts an
     * undisposed subscription as active work.
     */
    public static Disposable disposable;

    @Override
    public IBinder onBind(Intent intent, Void v) {
        return null;
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return disposable != null && !disposable.isDisposed();
    }


    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        //已经做完要做的事情
        return stopped;
    }


    @Override
    public void startWork(Intent intent, int flags, int startId) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(networkReceiver, intentFilter);
        timer = new Timer();
        // With a delay of 0 the task runs once, right away, on the Timer's own thread, and is not
        // repeated.
        timer.schedule(timerTask, 0);
        Message message = Message.obtain();
        message.what = 0;
        handler.sendMessage(message);

        new Thread(new Runnable() {
            @Override
            public void run() {
                AlarmNotifier.refreshNotification(KeepAliveService.this);
            }
        }).start();

        // 每3秒一轮，停止时取消保活定时
        disposable = Observable.interval(3L, TimeUnit.SECONDS)
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        // stopKeepAlive disposes and then calls cancelWork itself, so cancelWork
                        // runs twice on that path.
                        AbsWorkService.cancelWork();
                    }
                }).subscribe();
    }

    @Override
    public void onServiceKilled(Intent intent) {
    }


    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        stopKeepAlive();
    }


    /**
     * 标记任务完成并停止保活
     */
    public static void stopKeepAlive() {
        // This is set first, so shouldStopService answers true from here on. Nothing shown ever
        // resets it to false.
        stopped = true;
        if (disposable != null) {
            disposable.dispose();
        }
        AbsWorkService.cancelWork();
    }

    Timer timer;
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    KeepAliveTimerTask timerTask = new KeepAliveTimerTask();
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * 有网络时，等待一分钟后更新城市天气；无网络时清空任务以便网络恢复后重新调度
     */
    class KeepAliveTimerTask extends TimerTask {

        @Override
        public void run() {
            // This runs on the Timer thread, so the one-minute sleep blocks only that thread. It
            // delays the city refresh after a start or after reconnecting.
            if (NetworkUtil.isNetworkAvailable(KeepAliveService.this)) {
                if (CityListStore.needsUpdate(KeepAliveService.this)) {
                    try {
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CityListStore.updateAllCities(KeepAliveService.this,0);

                }
            } else {
                // A null task is the signal NetworkChangeReceiver checks. When the network returns
                // it builds a fresh task, because a TimerTask cannot be scheduled twice on a
                // Timer.
                timerTask = null;
            }


        }
    }


    /**
     * 断网重连监听
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean actionChange = intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION);
            actionChange = actionChange | intent.getAction().equals(Intent.ACTION_TIME_CHANGED);
            // The non-short-circuit | evaluates all three action comparisons, but the outcome is
            // the same as with ||.
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED) | actionChange) {
                if (timerTask == null && NetworkUtil.isNetworkAvailable(context)) {
                    timerTask = new KeepAliveTimerTask();
                    if (timer == null) {
                        timer = new Timer();
                    }
                    timer.schedule(timerTask, 0);
                }
            }


        }
    }
}
