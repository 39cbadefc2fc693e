package com.taltedex.calendarsimple.birthday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;

/**
 * Reschedules every alarm after the clock changes, since trigger times computed earlier may no
 * longer match the new date.
 */
public class TimeSetReceiver extends BroadcastReceiver {

  private BirthdayAlarmScheduler manager;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Restore manager
    manager = BirthdayAlarmScheduler.getInstance(context);
    // Cancel and reschedule all alarms if phone date is changed
    manager.rescheduleAll();
  }
}
