/*
 * Answers, for a solar date, which festival or solar term it carries. It uses three lookup tables
 * for fixed-date, nth-weekday and lunar festivals, and the com.nlf.calendar Solar and Lunar
 * classes for lunar conversion, terms and Gan-Zhi years. getAnyFestival chains these checks in a
 * fixed priority, and getSolarTermDates collects a whole year's terms. The tables are filled once
 * in the static block and only read afterwards, so instances share no changing state.
 */
package com.taltedex.calendarsimple.festival;

import android.content.Context;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Festivals and the 24 solar terms. The festival days are the app's own tables; the lunar dates
 * and the solar terms are computed by cn.6tail:lunar, so every year it covers is right.
 */
public class FestivalProvider {

    /** Solar festivals on a fixed day, keyed "month-day". */
    private static final Map<String, String> SOLAR_FESTIVALS = new HashMap<String, String>();

    /** Solar festivals on the n-th weekday of a month, keyed "month-n-dayOfWeek". */
    private static final Map<String, String> WEEK_FESTIVALS = new HashMap<String, String>();

    /** Lunar festivals, keyed "month-day" of an ordinary lunar month. */
    private static final Map<String, String> LUNAR_FESTIVALS = new HashMap<String, String>();

    /** The solar-term names in the order of a solar year (R.array.solar_term has the same order). */
    public static final String[] SOLAR_TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬",
            "小雪", "大雪", "冬至"};

    /** The solar term that is also a festival. */
    private static final String QINGMING = "清明";

    static {
        SOLAR_FESTIVALS.put("1-1", "元旦");
        SOLAR_FESTIVALS.put("2-14", "情人节");
        SOLAR_FESTIVALS.put("3-8", "妇女节");
        SOLAR_FESTIVALS.put("3-12", "植树节");
        SOLAR_FESTIVALS.put("4-1", "愚人节");
        SOLAR_FESTIVALS.put("5-1", "劳动节");
        SOLAR_FESTIVALS.put("5-4", "青年节");
        SOLAR_FESTIVALS.put("6-1", "儿童节");
        SOLAR_FESTIVALS.put("7-1", "建党节");
        SOLAR_FESTIVALS.put("8-1", "建军节");
        SOLAR_FESTIVALS.put("9-10", "教师节");
        SOLAR_FESTIVALS.put("10-1", "国庆节");
        SOLAR_FESTIVALS.put("11-11", "光棍节");
        SOLAR_FESTIVALS.put("12-24", "平安夜");
        SOLAR_FESTIVALS.put("12-25", "圣诞节");

        WEEK_FESTIVALS.put("5-2-" + Calendar.SUNDAY, "母亲节");
        WEEK_FESTIVALS.put("6-3-" + Calendar.SUNDAY, "父亲节");
        WEEK_FESTIVALS.put("11-4-" + Calendar.THURSDAY, "感恩节");

        LUNAR_FESTIVALS.put("1-1", "春节");
        LUNAR_FESTIVALS.put("1-15", "元宵节");
        LUNAR_FESTIVALS.put("2-2", "龙抬头");
        LUNAR_FESTIVALS.put("5-5", "端午节");
        LUNAR_FESTIVALS.put("7-7", "七夕");
        LUNAR_FESTIVALS.put("7-15", "中元节");
        LUNAR_FESTIVALS.put("8-15", "中秋节");
        LUNAR_FESTIVALS.put("9-9", "重阳节");
        LUNAR_FESTIVALS.put("12-8", "腊八节");
        LUNAR_FESTIVALS.put("12-16", "尾牙");
        LUNAR_FESTIVALS.put("12-23", "北方小年");
        LUNAR_FESTIVALS.put("12-24", "南方小年");
    }

    public FestivalProvider(Context context) {
    }

    /** The solar festival of a day (month 1 to 12), "" when none. */
    public static String getSolarFestival(int year, int month, int day) {
        // Keys have no zero padding, e.g. month 3 and day 8 give "3-8", matching how the table was
        // filled.
        String name = SOLAR_FESTIVALS.get(month + "-" + day);
        if (name != null) {
            return name;
        }
        Calendar c = Calendar.getInstance();
        // clear() resets the time and all other fields, so only year, month and day decide the
        // weekday numbers read next.
        c.clear();
        c.set(year, month - 1, day);
        // DAY_OF_WEEK_IN_MONTH is (day - 1) / 7 + 1, so any Sunday from the 8th to the 14th of May
        // yields "5-2-1" (Calendar.SUNDAY is 1), whatever weekday the month starts on.
        name = WEEK_FESTIVALS.get(month + "-" + c.get(Calendar.DAY_OF_WEEK_IN_MONTH) + "-" + c.get(Calendar.DAY_OF_WEEK));
        return name == null ? "" : name;
    }

    /** The festival of a lunar date (month 1 to 12), "" when none. Leap months have none. */
    public static String getLunarFestival(int lunarYear, int lunarMonth, int lunarDay, boolean leap) {
        if (leap) {
            return "";
        }
        // The eve festival is the last day of the twelfth lunar month; comparing with
        // LunarDate.getMonthDays follows that month's length rather than a fixed day.
        if (lunarMonth == 12 && lunarDay == LunarDate.getMonthDays(lunarYear, 12)) {
            return "除夕";
        }
        String name = LUNAR_FESTIVALS.get(lunarMonth + "-" + lunarDay);
        return name == null ? "" : name;
    }

    /** The solar term that falls on a solar day (month 1 to 12), "" when none. */
    public static String getSolarTerm(int year, int month, int day) {
        // Solar.fromYmd takes a 1-based month, so callers that hold a Calendar add 1, as
        // getFestival does.
        return Solar.fromYmd(year, month, day).getLunar().getJieQi();
    }

    /** Any festival of a day: solar first, then lunar, then 清明. "" when none. */
    public static String getAnyFestival(int year, int month, int day) {
        String name = getSolarFestival(year, month, day);
        if (name.length() == 0) {
            Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
            // The library marks a leap lunar month with a negative month number, so abs gives the
            // month and the sign gives the leap flag, e.g. -4 means month 4, leap.
            name = getLunarFestival(lunar.getYear(), Math.abs(lunar.getMonth()), lunar.getDay(), lunar.getMonth() < 0);
        }
        // 清明 is checked last, so a solar or lunar festival on the same day wins over it.
        if (name.length() == 0 && QINGMING.equals(getSolarTerm(year, month, day))) {
            name = "清明节";
        }
        return name;
    }

    /** The Gan-Zhi name of the lunar year a solar day (month 1 to 12) lies in, e.g. "甲辰". */
    public static String getChineseYear(int year, int month, int day) {
        // The Gan-Zhi year follows the lunar year, so a January day can still carry the previous
        // year's name.
        return Solar.fromYmd(year, month, day).getLunar().getYearInGanZhi();
    }

    /** The solar term that falls on a date, "" when none. */
    public String getFestival(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months are 0-based, hence the + 1.
        return getSolarTerm(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The days of the 24 solar terms of a solar year, in the order of SOLAR_TERMS (小寒 first,
     * 冬至 last), each at 00:00.
     */
    public static Calendar[] getSolarTermDates(int year) {
        Map<String, Solar> found = new HashMap<String, Solar>();
        // A lunar year's term table reaches into the neighbouring solar years, so the tables of
        // year - 1 to year + 1 are merged and only terms whose day lies in the requested year are
        // kept. Month 6 picks a date well inside each lunar year.
        for (int lunarYear = year - 1; lunarYear <= year + 1; lunarYear++) {
            Map<String, Solar> table = Lunar.fromYmd(lunarYear, 6, 1).getJieQiTable();
            for (Map.Entry<String, Solar> e : table.entrySet()) {
                if (e.getValue().getYear() == year) {
                    // If two tables list a term in this year, the later table's entry overwrites
                    // the earlier one.
                    found.put(e.getKey(), e.getValue());
                }
            }
        }
        // HashMap order is arbitrary, so the result is ordered by walking SOLAR_TERMS.
        Calendar[] dates = new Calendar[SOLAR_TERMS.length];
        for (int i = 0; i < SOLAR_TERMS.length; i++) {
            Solar s = found.get(SOLAR_TERMS[i]);
            Calendar c = Calendar.getInstance();
            // clear() zeroes the time fields, giving midnight in the default time zone.
            c.clear();
            c.set(s.getYear(), s.getMonth() - 1, s.getDay());
            dates[i] = c;
        }
        return dates;
    }
}
