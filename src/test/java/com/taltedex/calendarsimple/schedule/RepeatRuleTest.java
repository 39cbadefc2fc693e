/*
 * Checks repeat-rule expansion, repeat descriptions and repeat display end to end. RepeatExpander
 * turns a RepeatRule and a window into dates, ScheduleAlarmHelper describes rules in text, and
 * ScheduleDao lists stored repeating events for a range. The helpers at, rule and days build fixed
 * 09:00 dates and rules and reduce the output to "MM-dd" strings, so each assertion compares one
 * list string. Each test first resets shared state through ScheduleTestSupport.setUp.
 */
package com.taltedex.calendarsimple.schedule;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.schedule.expand.EventComparator;
import com.taltedex.calendarsimple.schedule.expand.RepeatExpander;
import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepeatRuleTest {

    @org.junit.Before
    public void setUp() {
        ScheduleTestSupport.setUp(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a local date at 09:00 from a 1-based month, because Calendar months start at 0;
     * clear() first zeroes seconds and milliseconds, so two calls with the same arguments give
     * equal Dates.
     */
    static Date at(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, 9, 0);
        return c.getTime();
    }

    static RepeatRule rule(int type, Date start) {
        RepeatRule rule = new RepeatRule();
        rule.setRepeatType(type);
        rule.setStartDate(start);
        return rule;
    }

    /**
     * Drops the year and time from each occurrence, so expected values can be written as short
     * month-day lists.
     */
    static List<String> days(RepeatRule rule, Date from, Date to) {
        SimpleDateFormat f = new SimpleDateFormat("MM-dd");
        List<String> out = new ArrayList<String>();
        for (Date d : RepeatExpander.occurrences(rule, from, to)) {
            out.add(f.format(d));
        }
        return out;
    }

    @Test
    public void expandsWeeklyMonthlyLastDayLunarAndCustomEnds() {
        // every other week on Monday and Wednesday, from Monday 2026-01-05
        RepeatRule weekly = rule(7, at(2026, 1, 5));
        weekly.setRepeatWeekday("MON:WED");
        weekly.setInterval(2);
        // 2026-01-05 is a Monday, so an interval of 2 keeps Jan 5 and 7, skips the week of Jan 12,
        // and resumes on Jan 19 and 21.
        assertEquals("[01-05, 01-07, 01-19, 01-21]", days(weekly, at(2026, 1, 1), at(2026, 1, 31)).toString());

        // monthly on the last day
        RepeatRule lastDay = rule(31, at(2026, 1, 31));
        lastDay.setMonthDayText("-1");
        // "-1" counts back from the month end, so each month gets its own last day; 2026 is not a
        // leap year, so February yields the 28th.
        assertEquals("[01-31, 02-28, 03-31, 04-30]", days(lastDay, at(2026, 1, 1), at(2026, 4, 30)).toString());

        // lunar monthly on the 1st: 2026-02-17 is the first day of the first lunar month
        RepeatRule lunar = rule(29, at(2026, 2, 17));
        lunar.setMonthDayText("1");
        // The lunar months run 30 days (Feb 17 to Mar 19), then 29 days (Mar 19 to Apr 17), so the
        // dates cannot come from a fixed day count.
        assertEquals("[02-17, 03-19, 04-17]", days(lunar, at(2026, 2, 1), at(2026, 4, 30)).toString());

        // custom: daily, after 3 times / until the 4th
        RepeatRule count = rule(1, at(2026, 3, 1));
        count.setCount(3);
        // The count limits the expansion even though the window runs to the end of March.
        assertEquals("[03-01, 03-02, 03-03]", days(count, at(2026, 3, 1), at(2026, 3, 31)).toString());
        RepeatRule until = rule(1, at(2026, 3, 1));
        until.setInterval(2);
        until.setRepeatEndDate(at(2026, 3, 5));
        // The end date is inclusive: with a two-day step, 03-05 itself is still produced.
        assertEquals("[03-01, 03-03, 03-05]", days(until, at(2026, 3, 1), at(2026, 3, 31)).toString());
    }

    @Test
    public void describesRepeatRules() {
        Application app = RuntimeEnvironment.getApplication();
        RepeatRule lastDay = rule(31, at(2026, 1, 31));
        lastDay.setMonthDayText("-1");
        assertEquals("每月最后一天重复", ScheduleAlarmHelper.describeRepeat(app, lastDay, false));

        RepeatRule workdays = rule(7, at(2026, 1, 5));
        workdays.setRepeatWeekday("MON:TUE:WED:THU:FRI");
        assertEquals("2026年01月05日起 周一到周五 重复 ", ScheduleAlarmHelper.describeRepeat(app, workdays, false));

        RepeatRule everyOtherDay = rule(1, at(2026, 1, 5));
        everyOtherDay.setInterval(2);
        everyOtherDay.setCount(5);
        assertEquals("2026年01月05日起 每隔2天 重复 发生5次结束", ScheduleAlarmHelper.describeRepeat(app, everyOtherDay, false));
    }

    @Test
    public void aRepeatingScheduleShowsOnEachOfItsDays() {
        Application app = RuntimeEnvironment.getApplication();
        Event event = new Event();
        event.setTitle("晨跑");
        event.setStartDate(at(2026, 5, 4));
        event.setReminderSeconds(3600);
        event.setRepeatType(7);
        event.setRepeatWeekday("MON:THU");
        ScheduleDao dao = new ScheduleDao(app);
        dao.insertSchedule(event);

        SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
        List<String> shown = new ArrayList<String>();
        // The window ends at 05-14 09:00, exactly when the last occurrence starts, so an
        // occurrence at the window end is included.
        for (Event e : dao.getEventsBetween(at(2026, 5, 1), at(2026, 5, 14))) {
            shown.add(f.format(e.getStartDate()) + " " + e.getTitle());
        }
        assertEquals("[05-04 09:00 晨跑, 05-07 09:00 晨跑, 05-11 09:00 晨跑, 05-14 09:00 晨跑]", shown.toString());
    }

    @Test
    public void aScheduleSortsEqualToItself() {
        Event event = new Event();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        event.setStartDate(c.getTime());
        event.setExtraType(1);
        // Comparing an event with itself must give 0; the start two days ahead and the extra type
        // set to 1 are the inputs this check uses.
        assertEquals(0, new EventComparator().compare(event, event));
    }
}
