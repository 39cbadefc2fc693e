/*
 * Both directions go through cn.6tail:lunar; the library marks a leap month with a negative month
 * number, and this class marks it with a flag instead.
 */
package com.taltedex.calendarsimple.lunar;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

/** Converts between solar and lunar dates through cn.6tail:lunar. Months are 1-based. */
public class LunarConverter {

    /**
     * The solar {year, month, day} of an ordinary (non-leap) lunar month's day. A day past the end
     * of the month counts on into the following days.
     */
    public static int[] lunarToSolar(int lunarYear, int lunarMonth, int lunarDay) {
        return lunarToSolar(lunarYear, lunarMonth, lunarDay, false);
    }

    /** As above; with leap set, the day is one of the leap month that follows lunarMonth. */
    public static int[] lunarToSolar(int lunarYear, int lunarMonth, int lunarDay, boolean leap) {
        // Starts from the month's first day and counts forward. lunarDay 1 returns that first day
        // itself, and day 31 of a 30-day month lands on the next month's first day.
        Solar first = Lunar.fromYmd(lunarYear, leap ? -lunarMonth : lunarMonth, 1).getSolar();
        Solar solar = first.next(lunarDay - 1);
        return new int[]{solar.getYear(), solar.getMonth(), solar.getDay()};
    }

    /** The lunar {year, month, day, leap (1 or 0)} of a solar date. */
    public static int[] solarToLunar(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        // The fourth element is 1 when the library's month is negative, that is, a leap month.
        return new int[]{lunar.getYear(), Math.abs(lunar.getMonth()), lunar.getDay(), lunar.getMonth() < 0 ? 1 : 0};
    }
}
