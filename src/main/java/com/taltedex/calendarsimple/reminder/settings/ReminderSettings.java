/*
 * Wraps a single system query about whether the app may post notifications, behind an object that
 * holds a context.
 */
package com.taltedex.calendarsimple.reminder.settings;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether birthday and memorial reminders may be shown: the user has not turned off the app's
 * notifications in the system settings.
 */
public class ReminderSettings {

    private final Context context;

    public ReminderSettings(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        // Asked again on every call, so a change in the system settings shows at once.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
