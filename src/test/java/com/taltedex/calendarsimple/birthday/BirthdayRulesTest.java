/*
 * Checks the date rules behind the birthday screens without any UI. AlarmDayCalculator counts days
 * from a fixed base moment to the next occurrence of a solar or lunar date. getBirthdaysBetween
 * selects stored rows in a span that crosses the new year, and DateFormatter gives the age now and
 * at the next birthday. Months are zero-based throughout, as in Calendar.
 */
package com.taltedex.calendarsimple.birthday;

import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.daysFromToday;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.taltedex.calendarsimple.birthday.alarm.AlarmDayCalculator;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.reminder.util.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BirthdayRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an unsaved Birthday; type "S" is solar and "L" is lunar, and year 0 means no year.
     */
    private static Birthday birthday(String type, int year, int month, int day) {
        Birthday b = new Birthday();
        b.setCalendarType(type);
        b.setYear(year);
        b.setMonth(month);
        b.setDay(day);
        return b;
    }

    private int daysLeft(int y, int m, int d, Birthday b) {
        Calendar base = Calendar.getInstance();
        // clear() drops the current time's fields, so the base is exactly y-m-d 10:00:00.000
        // whatever time the test runs.
        base.clear();
        base.set(y, m, d, 10, 0, 0);
        return new AlarmDayCalculator(app, base, b).getDaysOffset();
    }

    @Test
    public void daysLeftForSolarLunarAndIgnoredYear() {
        // solar, the day itself counts 0, a passed one goes to next year
        assertEquals(5, daysLeft(2026, 11, 15, birthday("S", 1990, 11, 20)));
        // The day itself counts 0. One day past, it counts to the next year: from 2026-12-21 to
        // 2027-12-20 is 364 days, since 2027 has no Feb 29.
        assertEquals(0, daysLeft(2026, 11, 20, birthday("S", 1990, 11, 20)));
        assertEquals(364, daysLeft(2026, 11, 21, birthday("S", 1990, 11, 20)));
        // A solar date with year 0 counts the same as one with a year.
        assertEquals(5, daysLeft(2026, 11, 15, birthday("S", 0, 11, 20)));
        // lunar: 2026-12-15 is lunar 冬月初七, 腊月初八 of 2026 is 2027-01-15
        assertEquals(31, daysLeft(2026, 11, 15, birthday("L", 1980, 11, 8)));
        // lunar 正月初一: 2026-02-17 passed, the next is 2027-02-06
        assertEquals(53, daysLeft(2026, 11, 15, birthday("L", 0, 0, 1)));
        // lunar 六月三十: 2035's has passed; 2036's 六月 has 29 days, its 闰六月三十 is 2036-08-21
        assertEquals(264, daysLeft(2035, 11, 1, birthday("L", 1980, 5, 30)));
        // lunar 冬月廿五 in January 2034: 2033's 冬月廿五 has passed, its 闰冬月廿五 is 2034-01-15
        assertEquals(10, daysLeft(2034, 0, 5, birthday("L", 1980, 10, 25)));
        // Feb 29 without a year or born in 2000 counts to the next Feb 29, not to Mar 1
        assertEquals(356, daysLeft(2027, 2, 10, birthday("S", 0, 1, 29)));
        // Being born in 2000 makes no difference: from 2027-03-10 to 2028-02-29 is 366 minus 10,
        // that is 356 days.
        assertEquals(356, daysLeft(2027, 2, 10, birthday("S", 2000, 1, 29)));
        // in a leap year after Feb 29, to Feb 28 of the next year
        assertEquals(364, daysLeft(2028, 2, 1, birthday("S", 2000, 1, 29)));
    }

    /**
     * GregorianCalendar takes zero-based months, so (2027, 1, 1) is February 1.
     */
    private List<String> namesBetween(int y1, int m1, int d1, int y2, int m2, int d2) {
        List<String> names = new ArrayList<String>();
        for (Birthday b : BirthdayAlarmScheduler.getInstance(app).getBirthdaysBetween(
                new GregorianCalendar(y1, m1, d1), new GregorianCalendar(y2, m2, d2))) {
            names.add(b.getName());
        }
        return names;
    }

    @Test
    public void rangesAcrossTheNewYearKeepSolarAndLunarApart() throws Exception {
        BirthdayTestSupport.resetSingletons();
        // A solar row on Dec 28 with no year; the next row has the same numbers but is then
        // switched to lunar, making it the twelfth lunar month, day 28.
        BirthdayTestSupport.store(app, "公历", 0, 11, 28, 0);
        Birthday lunar = BirthdayTestSupport.store(app, "农历", 0, 11, 28, 0);
        lunar.setCalendarType("L");
        BirthdayAlarmScheduler.getInstance(app).updateBirthday(lunar);
        try {
            // Dec 20 to Jan 5 is lunar 冬月; Feb 1 to Feb 20, 2027 is lunar 腊月廿五 to 正月十五
            assertEquals(Arrays.asList("公历"), namesBetween(2026, 11, 20, 2027, 0, 5));
            // February 1 to 20 of 2027 covers the twelfth lunar month's day 28 but no Dec 28, so
            // only the lunar row is found.
            assertEquals(Arrays.asList("农历"), namesBetween(2027, 1, 1, 2027, 1, 20));
        } finally {
            // the open store would show these Dec 28 rows to later tests (the month widget's marks)
            BirthdayTestSupport.resetSingletons();
        }
    }

    @Test
    public void ageTodayAndAtTheNextBirthday() {
        Calendar soon = daysFromToday(3);
        int y = soon.get(Calendar.YEAR) - 30;
        // The next birthday is 3 days ahead, so the upcoming age is 30. For one 3 days past, the
        // next is a year on, so it gives 31.
        assertEquals(30, DateFormatter.getUpcomingAge(app, y, soon.get(Calendar.MONTH), soon.get(Calendar.DAY_OF_MONTH), false));
        Calendar past = daysFromToday(-3);
        y = past.get(Calendar.YEAR) - 30;
        assertEquals(31, DateFormatter.getUpcomingAge(app, y, past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH), false));
        Calendar today = daysFromToday(0);
        assertEquals(30, DateFormatter.getAge(app, today.get(Calendar.YEAR) - 30, today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), false));
        // With year 0 there is no age, so 0 comes back.
        assertEquals(0, DateFormatter.getUpcomingAge(app, 0, 5, 1, true));
    }
}
