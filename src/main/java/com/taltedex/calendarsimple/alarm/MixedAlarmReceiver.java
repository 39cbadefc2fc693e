/*
 * Single entry point for alarm broadcasts and system events. Each action maps to a scheduler call
 * made synchronously inside onReceive, between a wake lock acquire and release. Alarm broadcasts
 * carry alarm_type, which becomes the counter name. Boot initializes alarms, a clock change asks
 * handlers to reschedule, and periodic and unlock events flush anything due. Screen off starts
 * MixedAlarmKeepAlive, and unlock starts it again with the action "finish".
 */
package com.taltedex.calendarsimple.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MixedAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("The mixed alarm receiver is: " + intent.getAction() + " " + intent.getStringExtra("alarm_type"));
        // The lock is acquired before branching and released after it on every path, which keeps
        // the reference count balanced. The work is synchronous, so the lock covers all of it.
        AlarmScheduler.acquireWakeLock(context);
        if ("doudou_mixed_alarm_action".equals(intent.getAction())) {
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            // Several AlarmManager paths fire for the same time. The first one removes the due
            // entries, and later copies find nothing due and do nothing.
            alarmScheduler.onAlarmTriggered(intent.getStringExtra("alarm_type"));
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.initAlarms();
        } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.rescheduleAll();
        } else if ("doudou_mixed_period_alarm_action".equals(intent.getAction())) {
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.onAlarmTriggered("key_period_alarm");
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.onAlarmTriggered("key_user_present_alarm");

            Intent alarmIntent = new Intent(context, MixedAlarmKeepAlive.class);
            alarmIntent.setAction("finish");
            // Pairs with the plain start on screen off. This start carries the action "finish".
            context.startActivity(alarmIntent);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            context.startActivity(new Intent(context, MixedAlarmKeepAlive.class));
        } else {
            // Unmatched actions only log their extras.
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.keySet() != null) {
                for (String key : bundle.keySet()) {
                    System.out.println("The mixed alarm key is: " + key + " " + bundle.get(key));
                }
            }
        }
        AlarmScheduler.releaseWakeLock();
    }

}
