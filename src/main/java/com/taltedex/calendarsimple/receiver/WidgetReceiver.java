package com.taltedex.calendarsimple.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Forwards the app's schedule, birthday and weather broadcasts (sent to this class by name) and the
 * date, time and time-zone changes to each widget provider, which redraws all of its widgets on
 * them. The providers enable it while at least one widget is placed.
 */
public class WidgetReceiver extends BroadcastReceiver {

    static final String[] PROVIDERS = {
            "com.taltedex.calendarsimple.widget.Widget1x1",
            "com.taltedex.calendarsimple.widget.Widget4x4",
            "com.taltedex.calendarsimple.widget.WeatherScheduleWidget4x3",
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }
        for (String provider : PROVIDERS) {
            Intent forward = new Intent(intent);
            forward.setComponent(new ComponentName(context, provider));
            context.sendBroadcast(forward);
        }
    }

    /** Whether a widget of any of the app's providers is placed. */
    public static boolean hasWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (String provider : PROVIDERS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            if (ids != null && ids.length > 0) {
                return true;
            }
        }
        return false;
    }

    public static void setEnabled(Context context, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, WidgetReceiver.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
