/*
 * Opens the holiday detail screen twice, once for a festival and once for a solar term. Each time
 * it checks the title, name, date and day-count texts against values computed in the test. daysTo
 * gives the whole days from today to a target date, and the solar-term case walks forward year by
 * year until the 立春 date is not in the past.
 */
package com.taltedex.calendarsimple;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.nlf.calendar.Solar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HolidayDetailActivityTest {

    static String text(HolidayDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Both calendars are cleared and then set to a date only, so their difference is a whole
     * number of days. Adding 12 hours before truncating absorbs a 23- or 25-hour day; for example,
     * a 47-hour gap becomes 59 hours and still gives 2.
     */
    static long daysTo(int y, int m, int d) {
        Calendar today = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        Calendar t = Calendar.getInstance();
        t.clear();
        t.set(y, m - 1, d);
        return TimeUnit.MILLISECONDS.toDays(t.getTimeInMillis() - c.getTimeInMillis() + TimeUnit.HOURS.toMillis(12));
    }

    @Test
    public void showsTheNamedFestivalOrSolarTerm() {
        Intent festival = new Intent(RuntimeEnvironment.getApplication(), HolidayDetailActivity.class)
                .putExtra("name", "元旦").putExtra("is_from_mian", true).putExtra("date", "乙巳年冬月十二");
        HolidayDetailActivity a = Robolectric.buildActivity(HolidayDetailActivity.class, festival).setup().get();
        // 元旦 is January 1, and the expected count always runs to next year's January 1.
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        assertEquals("节日", text(a, R.id.holiday_detail_title));
        assertEquals("元旦", text(a, R.id.holiday_detail_name));
        assertEquals("乙巳年冬月十二", text(a, R.id.holiday_detail_date));
        assertEquals("还有" + daysTo(next, 1, 1) + "天", text(a, R.id.holiday_detail_days));

        // a solar term: its next day from today
        Calendar today = Calendar.getInstance();
        Solar term = null;
        // Starting at the current year, reads 立春 from each year's term table, built from June 1 of
        // that year. The loop stops at the first date that daysTo does not count as past.
        for (int y = today.get(Calendar.YEAR); term == null || daysTo(term.getYear(), term.getMonth(), term.getDay()) < 0; y++) {
            term = com.nlf.calendar.Lunar.fromYmd(y, 6, 1).getJieQiTable().get("立春");
        }
        Intent solarTerm = new Intent(RuntimeEnvironment.getApplication(), HolidayDetailActivity.class)
                .putExtra("name", "立春").putExtra("date", term.getMonth() + "月" + term.getDay() + "日").putExtra("is_solar_term", true);
        a = Robolectric.buildActivity(HolidayDetailActivity.class, solarTerm).setup().get();
        assertEquals("节气", text(a, R.id.holiday_detail_title));
        assertEquals(term.getMonth() + "月" + term.getDay() + "日", text(a, R.id.holiday_detail_date));
        long days = daysTo(term.getYear(), term.getMonth(), term.getDay());
        // A term falling today shows 就是今天 instead of a count of zero days.
        assertEquals(days == 0 ? "就是今天" : "还有" + days + "天", text(a, R.id.holiday_detail_days));
    }
}
