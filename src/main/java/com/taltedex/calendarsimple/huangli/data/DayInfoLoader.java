/*
 * Turns a yyyyMMdd integer into a DayInfo. The integer is split into year, month and day and
 * converted once to a Lunar, and every field is read or assembled from that object's day and 时辰
 * getters. The twelve 时辰 are reduced to two direction strings and one bit mask.
 */
package com.taltedex.calendarsimple.huangli.data;

import android.content.Context;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarTime;
import com.nlf.calendar.Solar;

import java.util.List;

/**
 * 按日期（yyyyMMdd）计算一天的黄历，计算交给 cn.6tail:lunar。
 */
public class DayInfoLoader {

    /**
     * The order fixes the digit: index i is written as '1' + i.
     */
    private static final String[] DIRECTIONS = {
            "正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北"
    };

    public DayInfoLoader() {
    }

    /**
     * @return the day's almanac, or null when the key is no valid date
     */
    public DayInfo load(int date, Context context) {
        // For example, 20240305 splits into 2024, 3 and 5; month and day are 1-based.
        int year = date / 10000;
        int month = date / 100 % 100;
        int day = date % 100;
        Lunar lunar;
        // Whatever date Solar.fromYmd rejects by throwing yields null, which the caller shows as
        // no data.
        try {
            lunar = Solar.fromYmd(year, month, day).getLunar();
        } catch (RuntimeException e) {
            return null;
        }

        DayInfo info = new DayInfo();
        // The 宜 and 忌 lists become space-separated strings.
        info.yi = join(lunar.getDayYi());
        info.ji = join(lunar.getDayJi());
        info.xiShen = lunar.getDayPositionXiDesc();
        info.fuShen = lunar.getDayPositionFuDesc();
        info.caiShen = lunar.getDayPositionCaiDesc();
        info.yangGui = lunar.getDayPositionYangGuiDesc();
        info.yinGui = lunar.getDayPositionYinGuiDesc();
        info.taiShen = lunar.getDayPositionTai();
        info.xingXiu = lunar.getXiu() + lunar.getZheng() + lunar.getAnimal() + " " + lunar.getXiuLuck();
        info.pengZu = lunar.getPengZuGan() + " " + lunar.getPengZuZhi();
        info.chongSha = "冲" + lunar.getDayChongShengXiao() + "(" + lunar.getDayChongGan() + lunar.getDayChong() + ")"
                + "煞" + lunar.getDaySha();
        info.wuXing = lunar.getDayNaYin();
        info.wuXingNote = lunar.getZhiXing() + "执位";

        // getTimes() starts with the early 子时 of this day; the first twelve are 子 to 亥.
        List<LunarTime> times = lunar.getTimes();
        StringBuilder xi = new StringBuilder();
        StringBuilder cai = new StringBuilder();
        // Bit i set means 时辰 i is 吉; for example, 吉 only at the second and fourth gives 2 | 8 =
        // 10.
        int flags = 0;
        for (int i = 0; i < 12; i++) {
            LunarTime time = times.get(i);
            xi.append(directionDigit(time.getPositionXiDesc()));
            cai.append(directionDigit(time.getPositionCaiDesc()));
            if ("吉".equals(time.getTianShenLuck())) {
                flags |= 1 << i;
            }
        }
        info.xiShenDirections = xi.toString();
        info.caiShenDirections = cai.toString();
        info.jiXiongFlags = String.valueOf(flags);
        return info;
    }

    private static char directionDigit(String desc) {
        for (int i = 0; i < DIRECTIONS.length; i++) {
            if (DIRECTIONS[i].equals(desc)) {
                // Position 0 gives '1', which leaves '0' free to mean no match.
                return (char) ('1' + i);
            }
        }
        // Any description outside the eight, null included, maps to '0'.
        return '0';
    }

    private static String join(List<String> items) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            // A separator goes before every item except the first; an empty list gives an empty
            // string.
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(item);
        }
        return builder.toString();
    }
}
