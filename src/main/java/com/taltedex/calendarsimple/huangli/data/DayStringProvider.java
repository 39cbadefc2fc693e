/*
 * Builds one line from the day's lunar festivals, then its solar festivals, then its solar term,
 * in that order.
 */
package com.taltedex.calendarsimple.huangli.data;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * 一天的节日与节气（农历节日、公历节日、节气），以空格分隔；没有时为空串。
 */
public class DayStringProvider {

    public DayStringProvider() {
    }

    public String getDayString(Calendar calendar) {
        // Calendar months are 0-based and Solar's are 1-based, hence + 1.
        Solar solar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        Lunar lunar = solar.getLunar();
        StringBuilder builder = new StringBuilder();
        for (String festival : lunar.getFestivals()) {
            append(builder, festival);
        }
        for (String festival : solar.getFestivals()) {
            append(builder, festival);
        }
        append(builder, lunar.getJieQi());
        return builder.toString();
    }

    private static void append(StringBuilder builder, String text) {
        // No separator is added for a null or empty part, so a day with nothing to show gives an
        // empty string; one festival plus a solar term gives "A B".
        if (text == null || text.length() == 0) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(' ');
        }
        builder.append(text);
    }
}
