package com.taltedex.calendarsimple.huangli;

import android.content.Context;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

/**
 * 公历日期（月份 1-12）的农历年、月、日和年干支，计算交给 cn.6tail:lunar。
 */
public class LunarDateUtil {

    public LunarDateUtil(Context context) {
    }

    private static Lunar lunar(int year, int month, int day) {
        return Solar.fromYmd(year, month, day).getLunar();
    }

    /** 农历年份，例如 2024 */
    public static String getLunarYear(int year, int month, int day) {
        return String.valueOf(lunar(year, month, day).getYear());
    }

    /** 农历月份，例如 "正"、"闰四"、"冬"、"腊" */
    public String getLunarMonth(int year, int month, int day) {
        return lunar(year, month, day).getMonthInChinese();
    }

    /** 农历日，例如 "初一"、"十五" */
    public String getLunarDay(int year, int month, int day) {
        return lunar(year, month, day).getDayInChinese();
    }

    /** 农历年的干支，例如 "甲辰" */
    public static String getGanZhi(int year, int month, int day) {
        return lunar(year, month, day).getYearInGanZhi();
    }
}
