/*
 * Base class for a restartable background service. onStartCommand records the application context
 * and this service's component in static fields. It then either stops the work and the service, or
 * starts the work when the subclass says it is not running. KeepAliveManager and cancelWork
 * rebuild the same restart PendingIntent from those statics, so cancelWork does nothing until a
 * start or startKeepAlive has run in this process. Task removal and destruction both end in
 * onServiceKilled.
 */
package com.taltedex.calendarsimple.weather.keepalive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that keeps a piece of background work going: each start asks shouldStopService and
 * isWorkRunning and starts the work only when it is due and not already running. An inexact alarm
 * set by KeepAliveManager starts the service again when the system has ended it; cancelWork()
 * takes that alarm back.
 */
public abstract class AbsWorkService extends Service {

    static final int REQUEST_CODE = 0x5741;
    static Context appContext;
    static ComponentName service;

    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = getApplicationContext();
        service = new ComponentName(this, getClass());
        // A null answer counts as keep running, so only TRUE stops the service; returning
        // START_NOT_STICKY then keeps the system from recreating it.
        Boolean shouldStop = shouldStopService(intent, flags, startId);
        if (shouldStop != null && shouldStop) {
            stopWork(intent, flags, startId);
            stopSelf();
            return START_NOT_STICKY;
        }
        // A null answer counts as not running, so the work is started; START_STICKY asks the
        // system to recreate the service after it is killed.
        Boolean running = isWorkRunning(intent, flags, startId);
        if (running == null || !running) {
            startWork(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onServiceKilled(rootIntent);
    }

    @Override
    public void onDestroy() {
        // onServiceKilled gets null here and the root intent from onTaskRemoved.
        onServiceKilled(null);
        super.onDestroy();
    }

    /**
     * Every call uses the same request code and component, so the alarm set in KeepAliveManager
     * and the one cancelled in cancelWork match as one PendingIntent.
     */
    static PendingIntent restartIntent(Context context, ComponentName service) {
        return PendingIntent.getService(context, REQUEST_CODE, new Intent().setComponent(service),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Takes back the alarm that restarts the service. */
    public static void cancelWork() {
        if (appContext == null || service == null) {
            return;
        }
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(restartIntent(appContext, service));
    }
}
