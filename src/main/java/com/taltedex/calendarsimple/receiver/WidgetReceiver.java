/*
 * A receiver with no per-action logic: every broadcast it gets redraws all three widget kinds. Its
 * static helpers let callers check whether any widget is still placed and switch this receiver's
 * component on or off.
 */
package com.taltedex.calendarsimple.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.taltedex.calendarsimple.widget.WeatherScheduleWidget4x3;
import com.taltedex.calendarsimple.widget.Widget1x1;
import com.taltedex.calendarsimple.widget.Widget4x4;

/**
 * Redraws every placed widget when the app's schedules, birthdays or weather change (the app sends
 * those broadcasts to this class by name) and when the date, time or time zone changes. The
 * providers enable it while at least one widget is placed.
 */
public class WidgetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Widget1x1.updateAllWidgets(context);
        Widget4x4.updateAllWidgets(context);
        new WeatherScheduleWidget4x3().refreshAllWidgets(context);
    }

    /** Whether a widget of any of the app's providers is placed. */
    public static boolean hasWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : new Class<?>[]{Widget1x1.class, Widget4x4.class, WeatherScheduleWidget4x3.class}) {
            // A provider with no placed widgets gives an empty array, and null is also checked
            // before the length is read.
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            if (ids != null && ids.length > 0) {
                return true;
            }
        }
        return false;
    }

    public static void setEnabled(Context context, boolean enabled) {
        // The package manager keeps this state across restarts, and DONT_KILL_APP leaves the
        // running process alive while it changes.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, WidgetReceiver.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
