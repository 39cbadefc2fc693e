/*
 * The scheduler instantiates implementers by class name, so they need public no-arg constructors.
 */
package com.taltedex.calendarsimple.alarm;

import android.content.Context;

public interface AlarmHandler {

    void onAlarm(Context context);

    void onAlarmWithExtra(Context context, String extra);

    void onReschedule(Context context);

}
