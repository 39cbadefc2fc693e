/*
 * Converts a solar date with a 1-based month into its lunar parts through cn.6tail:lunar, building
 * a fresh Lunar on every call.
 */
package com.taltedex.calendarsimple.huangli;

import android.content.Context;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

/** The lunar parts of a solar day (month 1 to 12) for the almanac's summary line. */
public class LunarDateUtil {

    public LunarDateUtil(Context context) {
    }

    private static Lunar lunar(int year, int month, int day) {
        return Solar.fromYmd(year, month, day).getLunar();
    }

    /** The lunar year's number, e.g. "2024" (2024-01-01 is still in lunar 2023). */
    public static String getLunarYear(int year, int month, int day) {
        return String.valueOf(lunar(year, month, day).getYear());
    }

    /** The lunar year's Gan-Zhi, e.g. "甲辰". */
    public static String getGanZhi(int year, int month, int day) {
        return lunar(year, month, day).getYearInGanZhi();
    }

    /** The lunar month's name without "月", e.g. "八", "闰四", "腊". */
    public String getLunarMonth(int year, int month, int day) {
        Lunar l = lunar(year, month, day);
        // The library gives a leap month as a negative number, so its absolute value and a leap
        // flag are passed to LunarDate.monthToText.
        String text = LunarDate.monthToText(Math.abs(l.getMonth()), l.getMonth() < 0);
        // The last character of the name is cut off; HuangliFragment appends its own month string
        // after it.
        return text.substring(0, text.length() - 1);
    }

    /** The lunar day's name, e.g. "初一", "十五". */
    public String getLunarDay(int year, int month, int day) {
        return LunarDate.getLunarDayName(lunar(year, month, day).getDay());
    }
}
