/*
 * Restores alarms on its broadcast. It takes the scheduler singleton, lets it notify alarms whose
 * time has passed, and then has it schedule the upcoming ones, in that order.
 */
package com.taltedex.calendarsimple.birthday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.util.DebugLog;

public class BootReceiver extends BroadcastReceiver {

    private BirthdayAlarmScheduler manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log(">>>BootReceiver.onReceive");
        // Restore manager
        manager = BirthdayAlarmScheduler.getInstance(context);
        // Send missed alarm notifications
        manager.sendMissedAlarms();
        // Schedule upcoming alarms
        manager.scheduleNextAlarms();
    }
}
