package com.taltedex.calendarsimple.weather.entities;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * The lunar date of a solar day. The arithmetic is cn.6tail:lunar's; this class keeps the names
 * the app calls. Months are 0-based in getLunarMonth() (the callers add 1), days are
 * 1-based.
 */
public class LunarDate {

    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    private static final String[] NUMBERS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private final Lunar lunar;

    public LunarDate(Calendar calendar) {
        lunar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)).getLunar();
    }

    /** The lunar year (it starts at the Spring Festival). */
    public int getLunarYear() {
        return lunar.getYear();
    }

    /** The lunar month, 0-based (正月 is 0); a leap month has the number of the month it follows. */
    public int getLunarMonth() {
        return Math.abs(lunar.getMonth()) - 1;
    }

    /** The lunar day, 1 to 30. */
    public int getLunarDay() {
        return lunar.getDay();
    }

    public boolean isLeapMonth() {
        return lunar.getMonth() < 0;
    }

    /** Month and day, e.g. "八月十五", "闰四月初三". */
    public String getLunarMonthDay() {
        return monthToText(getLunarMonth() + 1, isLeapMonth()) + getLunarDayName(getLunarDay());
    }

    /** The Gan-Zhi year with month and day, e.g. "甲辰年八月十五". */
    public String toDateString() {
        return getGanZhiYear() + "年" + getLunarMonthDay();
    }

    /** The year in Gan-Zhi, e.g. "甲辰". */
    public String getGanZhiYear() {
        return lunar.getYearInGanZhi();
    }

    /** The year's animal, e.g. "龙". */
    public String getAnimal() {
        return lunar.getYearShengXiao();
    }

    @Override
    public String toString() {
        return toDateString();
    }

    /** The leap month (1 to 12) of a lunar year, 0 when it has none. */
    public static int getLeapMonth(int lunarYear) {
        return LunarYear.fromYear(lunarYear).getLeapMonth();
    }

    /** Days of the leap month of a lunar year, 0 when it has none. */
    public static int getLeapMonthDays(int lunarYear) {
        int leap = getLeapMonth(lunarYear);
        return leap == 0 ? 0 : LunarMonth.fromYm(lunarYear, -leap).getDayCount();
    }

    /** Days (29 or 30) of the ordinary month (1 to 12) of a lunar year. */
    public static int getMonthDays(int lunarYear, int month) {
        return LunarMonth.fromYm(lunarYear, month).getDayCount();
    }

    /** The month's name, e.g. 1 → "正月", 11 → "冬月", with "闰" before a leap month. */
    public static String monthToText(int month, boolean leap) {
        return (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月";
    }

    /** The day's name: 1 → "初一", 10 → "初十", 20 → "二十", 21 → "廿一", 30 → "三十". */
    public static String getLunarDayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        String[] tens = {"初", "十", "廿", "卅"};
        return tens[day / 10] + NUMBERS[day % 10];
    }

    /** A small number in Chinese: 1 → "一", 10 → "十", 15 → "十五", 21 → "二十一". */
    public static String toChineseNumber(int n) {
        if (n <= 10) {
            return NUMBERS[n];
        }
        if (n < 20) {
            return "十" + NUMBERS[n % 10];
        }
        return NUMBERS[n / 10] + "十" + (n % 10 == 0 ? "" : NUMBERS[n % 10]);
    }
}
