/*
 * Checks LunarDate and LunarConverter on fixed days. On the solar-to-lunar side it covers year,
 * month, day, names and the leap-month flag. On the lunar-to-solar side it covers a leap month and
 * a day past a short month's end. Calendars come from day(), and assertions from both classes sit
 * side by side, so their differing month numbering is pinned down.
 */
package com.taltedex.calendarsimple.weather.entities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltedex.calendarsimple.lunar.LunarConverter;

import org.junit.Test;

import java.util.Calendar;

public class LunarDateTest {

    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the time fields so only the date counts. day() takes a 1-based
        // month while Calendar wants a 0-based one, hence m - 1.
        c.clear();
        c.set(y, m - 1, d);
        return c;
    }

    @Test
    public void solarToLunarGivesTextsYearAndLeapMonth() {
        LunarDate springFestival = new LunarDate(day(2024, 2, 10));
        assertEquals(2024, springFestival.getLunarYear());
        // getLunarMonth is 0-based: 正月 is 0, and the leap 二月 below is 1.
        assertEquals(0, springFestival.getLunarMonth());
        assertEquals(1, springFestival.getLunarDay());
        assertEquals("正月初一", springFestival.getLunarMonthDay());
        assertEquals("甲辰年正月初一", springFestival.toDateString());

        // The day before still belongs to the old lunar year: 癸卯年腊月三十.
        LunarDate eve = new LunarDate(day(2024, 2, 9));
        assertEquals(2023, eve.getLunarYear());
        assertEquals("腊月三十", eve.getLunarMonthDay());

        // 2023 has a leap second month; 2023-03-22 is its first day.
        LunarDate leap = new LunarDate(day(2023, 3, 22));
        assertTrue(leap.isLeapMonth());
        assertEquals(1, leap.getLunarMonth());
        assertEquals("闰二月初一", leap.getLunarMonthDay());
        assertFalse(new LunarDate(day(2023, 2, 20)).isLeapMonth());
        // getLeapMonth is 1-based: 2 means the leap month follows 二月, and 0 means the year has no
        // leap month.
        assertEquals(2, LunarDate.getLeapMonth(2023));
        assertEquals(0, LunarDate.getLeapMonth(2024));
        assertEquals(29, LunarDate.getLeapMonthDays(2023));
        assertEquals("廿一", LunarDate.getLunarDayName(21));
        assertEquals("二十", LunarDate.getLunarDayName(20));
    }

    @Test
    public void lunarToSolarTakesTheOrdinaryMonthAndCountsOnPastItsEnd() {
        assertArrayEquals(new int[]{2023, 2, 20}, LunarConverter.lunarToSolar(2023, 2, 1));
        // The boolean selects the leap month; without it, the ordinary month with the same number
        // is used.
        assertArrayEquals(new int[]{2023, 3, 22}, LunarConverter.lunarToSolar(2023, 2, 1, true));
        assertArrayEquals(new int[]{2024, 9, 17}, LunarConverter.lunarToSolar(2024, 8, 15));
        // 2024's 腊月 has 29 days, so day 30 is the next day, 2025's 正月初一.
        assertEquals(29, LunarDate.getMonthDays(2024, 12));
        // Day 30 of a 29-day month counts one day past the month's end, into the next lunar year's
        // first day.
        assertArrayEquals(new int[]{2025, 1, 29}, LunarConverter.lunarToSolar(2024, 12, 30));
        // solarToLunar returns the year, the 1-based month, the day and a leap flag, where 1 marks
        // the leap month.
        assertArrayEquals(new int[]{2023, 2, 1, 1}, LunarConverter.solarToLunar(2023, 3, 22));
    }
}
