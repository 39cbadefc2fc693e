/*
 * Checks FestivalProvider and CategoryManager against known dates. The 24 solar-term dates of 2024
 * must line up, index by index, with the solar_term name array and rise strictly in time. Day
 * lookups must give lunar, solar, weekday-based and solar-term festivals, with an empty string on
 * days that have none and for leap lunar months.
 */
package com.taltedex.calendarsimple.festival;

import static org.junit.Assert.assertEquals;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.category.CategoryManager;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FestivalProviderTest {

    /**
     * Calendar.equals compares the instant and the calendar settings, so these midnight values
     * only match term dates that also sit at midnight in the default zone.
     */
    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        return c;
    }

    @Test
    public void solarTermsOfAYearMatchTheNamesInOrder() {
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.solar_term);
        Calendar[] dates = FestivalProvider.getSolarTermDates(2024);
        assertEquals(24, names.length);
        assertEquals(24, dates.length);
        assertEquals("小寒", names[0]);
        assertEquals(day(2024, 1, 6), dates[0]);
        assertEquals("立春", names[2]);
        assertEquals(day(2024, 2, 4), dates[2]);
        assertEquals("清明", names[6]);
        assertEquals(day(2024, 4, 4), dates[6]);
        assertEquals("冬至", names[23]);
        assertEquals(day(2024, 12, 21), dates[23]);
        // Each term date must fall strictly after the one before; signum maps compareTo to 1, so a
        // tie or a reversed pair fails.
        for (int i = 1; i < 24; i++) {
            assertEquals(1, Integer.signum(dates[i].compareTo(dates[i - 1])));
        }
    }

    @Test
    public void festivalsOfADay() {
        CategoryManager m = new CategoryManager();
        android.content.Context app = RuntimeEnvironment.getApplication();
        assertEquals("除夕", m.getFestivalName(app, day(2024, 2, 9)));
        assertEquals("中秋节", m.getFestivalName(app, day(2024, 9, 17)));
        assertEquals("母亲节", m.getFestivalName(app, day(2024, 5, 12)));
        assertEquals("清明节", m.getFestivalName(app, day(2024, 4, 4)));
        // April 5th follows the Qingming day and has no festival of its own, so the lookup gives
        // an empty string rather than null.
        assertEquals("", m.getFestivalName(app, day(2024, 4, 5)));
        assertEquals("国庆节", m.getSolarFestival(day(2024, 10, 1)));
        assertEquals("龙抬头", m.getLunarFestival(new LunarDate(day(2023, 2, 21))));
        // 2023-03-23 is 闰二月初二: a leap month has no festival.
        assertEquals("", m.getLunarFestival(new LunarDate(day(2023, 3, 23))));
        // FestivalProvider.getFestival takes a Date and gives the bare term name 清明, while
        // getFestivalName above gives 清明节 for the same day.
        assertEquals("清明", new FestivalProvider(app).getFestival(day(2024, 4, 4).getTime()));
        // February 10th 2024 is the lunar new year, so on that day the year name is already 甲辰.
        assertEquals("甲辰", FestivalProvider.getChineseYear(2024, 2, 10));
    }
}
