/*
 * Checks that a holiday list fetched once is shown again from the stored copy when the server
 * can't be reached. A first HolidayActivity loads the current year while a stub server runs. The
 * server is then stopped while its address stays the target, and a second activity must still show
 * that year's heading and its Spring Festival row.
 */
package com.taltedex.calendarsimple.fragment;

import static com.taltedex.calendarsimple.HolidayActivityTest.await;
import static com.taltedex.calendarsimple.HolidayActivityTest.list;
import static com.taltedex.calendarsimple.HolidayActivityTest.open;
import static com.taltedex.calendarsimple.HolidayActivityTest.row;
import static com.taltedex.calendarsimple.HolidayActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.taltedex.calendarsimple.HolidayActivity;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.prefs.CalendarPreferences;
import com.taltedex.calendarsimple.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HolidayFragmentTest {

    @Test
    public void aStoredYearIsListedFromTheCacheWithoutTheServer() throws Exception {
        StubServer server = StubServer.start();
        final HolidayActivity first = open(true);
        final int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // await returns once the preferences record the current year as described, which marks the
        // first fetch as stored.
        await(() -> new CalendarPreferences(first).getHolDescYear() == year);
        server.stop();
        System.setProperty(StubServer.PROPERTY, server.url()); // stopped: a fetch fails at once
        try {
            // The static list is emptied so that the second activity can't show rows the first one
            // left in memory.
            HolidayFragment.holidayList.clear();
            HolidayActivity second = open(true);
            RecyclerView rv = list(second, "public_holidays");
            assertEquals(year + "年放假安排", text(rv.getChildAt(0), R.id.holiday_year));
            row(rv, R.id.holiday_name, "春节");
        } finally {
            // The property is cleared in finally so later tests don't point at the stopped server.
            System.clearProperty(StubServer.PROPERTY);
        }
    }
}
