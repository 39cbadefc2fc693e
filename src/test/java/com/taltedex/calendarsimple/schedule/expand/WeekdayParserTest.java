/*
 * Checks that WeekdayParser turns day lists into Calendar weekday constants, and that
 * DateUtil.daysBetween counts whole calendar days.
 */
package com.taltedex.calendarsimple.schedule.expand;

import static org.junit.Assert.assertEquals;

import com.taltedex.calendarsimple.util.DateUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

public class WeekdayParserTest {

    @Test
    public void byDayListsBecomeCalendarWeekdays() {
        // Colons and commas both separate entries, and two-letter and three-letter names are both
        // read. A leading count, as in "2MON", is dropped, and null or empty input gives an empty
        // list.
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.WEDNESDAY, Calendar.FRIDAY),
                WeekdayParser.parseWeekdays("MON:WED:FRI"));
        assertEquals(Arrays.asList(Calendar.SUNDAY, Calendar.SATURDAY), WeekdayParser.parseWeekdays("SU,SA"));
        assertEquals(Collections.singletonList(Calendar.MONDAY), WeekdayParser.parseWeekdays("2MON"));
        assertEquals(Collections.emptyList(), WeekdayParser.parseWeekdays(null));
        assertEquals(Collections.emptyList(), WeekdayParser.parseWeekdays(""));
    }

    @Test
    public void daysBetweenCountsCalendarDaysIgnoringTheTime() {
        Calendar late = Calendar.getInstance();
        late.set(2024, Calendar.FEBRUARY, 28, 23, 59);
        Calendar early = Calendar.getInstance();
        early.set(2024, Calendar.MARCH, 1, 0, 1);
        // Only the dates count. 23:59 on Feb 28 to 00:01 on Mar 1 is barely over a day apart, but
        // 2024 has Feb 29, so the answer is 2. Swapping the arguments gives -2.
        assertEquals(2, DateUtil.daysBetween(late, early));
        assertEquals(-2, DateUtil.daysBetween(early.getTime(), late.getTime()));
        late.add(Calendar.DAY_OF_MONTH, 2);
        // Two days later the late value is Mar 1 at 23:59, the same date as early, so the result
        // is 0 despite the hours between them.
        assertEquals(0, DateUtil.daysBetween(late, early));
    }
}
