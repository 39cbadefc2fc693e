/*
 * Checks BaseApplication's first-start seeding. Its onCreate, run by Robolectric before the test,
 * copies the week-notification default into an empty SpHelper store. A later onCreate must leave a
 * value the user changed untouched.
 */
package com.taltedex.calendarsimple.weather.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltedex.calendarsimple.preferences.sphelper.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SpHelperSeedTest {

    @Test
    public void firstStartSeedsTheWeekNotificationSettingOnce() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // first start: the store held nothing, so the notify setting's default was copied in
        assertEquals(1, SpHelper.getAll().size());
        assertTrue(SpHelper.getBoolean("notify_week_calendar", false));

        // the user turns it off in settings; a later start does not seed it again
        SpHelper.put("notify_week_calendar", Boolean.FALSE);
        // onCreate is called again by hand to stand for a later start.
        app.onCreate();
        assertFalse(SpHelper.getBoolean("notify_week_calendar", true));
    }
}
