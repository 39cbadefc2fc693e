/*
 * Checks that CategoryManager fetches a year's holidays from a stub server, stores them and
 * broadcasts an update. A second manager must then answer day lookups from that store: "休" for
 * rest days, "班" for workdays and an empty string for ordinary days. It must also keep each
 * entry's name, update time and workday color.
 */
package com.taltedex.calendarsimple.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.taltedex.calendarsimple.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagerTest {

    /**
     * Builds a midnight Calendar from a 1-based month; clear drops the current time, so day(2023,
     * 10, 1) is October 1st at 00:00.
     */
    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        return c;
    }

    @Test
    public void holidaysOfAYearComeFromTheServerIntoTheStore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StubServer s = StubServer.start();
        try {
            CategoryManager manager = new CategoryManager();
            assertTrue(manager.getCategories().isEmpty());
            manager.requestHolidays(2023);
            // The request completes through the main looper, so the loop sleeps and idles up to
            // 200 times of 50 ms, about ten seconds, until the October 1st key appears; the server
            // is stopped in finally even if it never does.
            for (int i = 0; i < 200 && !manager.getCategories().containsKey("2023-10-01"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            s.stop();
        }
        // The month view is told to refresh its marks.
        assertEquals(CategoryManager.ACTION_HOLIDAY_UPDATE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // A new manager is built so the lookups read what was stored, not what the first manager
        // held in memory.
        CategoryManager manager = new CategoryManager();
        assertEquals("休", manager.getCategory(app, day(2023, 10, 1)));
        assertEquals("休", manager.getCategory(app, day(2023, 9, 29)));
        assertEquals("班", manager.getCategory(app, day(2023, 10, 7)));
        assertEquals("班", manager.getCategory(app, day(2023, 1, 28)));
        assertEquals("", manager.getCategory(app, day(2023, 10, 9)));
        Category nationalDay = manager.getCategories().get("2023-10-01");
        assertEquals("国庆节", nationalDay.getName());
        assertTrue(nationalDay.getUpdateTime() > 0);
        assertEquals(Category.WORKDAY_COLOR, manager.getCategories().get("2023-10-08").getColor());
    }
}
