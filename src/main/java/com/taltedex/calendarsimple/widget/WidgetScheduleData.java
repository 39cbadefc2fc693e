/*
 * getAllSchedules reads the comma-separated calendar ids and builds a window from today's midnight
 * across the given number of days. It gathers occurrences from ScheduleDao, expanded by
 * RepeatExpander, and rows from the birthday content provider. It then sorts them by start time,
 * and by title for equal times. getSchedules filters that list by completion and records both
 * counts on the instance, so the counters describe only the latest call.
 */
package com.taltedex.calendarsimple.widget;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.Solar;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.schedule.expand.RepeatExpander;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The items the 4x3 widget lists: schedules (calendar id 1), birthdays (2) and memorials (3) of
 * the selected calendars, from today over the given number of days, in date order. Each call of
 * getSchedules also counts the completed and uncompleted items before filtering. Birthday rows
 * marked deleted (syncstate "d") are left out, as the birthday store does.
 */
public class WidgetScheduleData {

    /**
     * Ids as they appear in the cids text.
     */
    public static final int CALENDAR_SCHEDULE = 1;
    public static final int CALENDAR_BIRTHDAY = 2;
    public static final int CALENDAR_MEMORIAL = 3;

    /**
     * Values for ScheduleItem.itemType. Memorials use 6, not 2.
     */
    public static final int TYPE_SCHEDULE = 0;
    public static final int TYPE_BIRTHDAY = 1;
    public static final int TYPE_MEMORIAL = 6;

    private static final Uri BIRTHDAY_URI =
            Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday");

    /**
     * Only getSchedules sets these, and they stay 0 until it is first called.
     */
    private int completedCount = 0;
    private int uncompletedCount = 0;

    /** One row of the widget's list. */
    public static class ScheduleItem {
        public String title = "";
        public boolean allDay;
        public long scheduleId;
        public long calendarId;
        /** The start of the schedule, or the day of the birthday or memorial. */
        public Date startTime;
        /** The day the row is listed under. */
        public Date date;
        /** 1 for rows from the birthday store, opened by sourceId. */
        public int sourceType;
        public long sourceId;
        public int itemType;
        public boolean clickDisabled;
        public boolean showCountdown;
        public boolean expired;
        public boolean completed;
    }

    /**
     * The counts cover every item in the window, not only the ones returned. With 3 completed and
     * 5 open items, passing false returns the 5 and leaves the counts at 3 and 5.
     */
    public List<ScheduleItem> getSchedules(Context context, String cids, int days, boolean completed) {
        List<ScheduleItem> all = getAllSchedules(context, cids, days);
        List<ScheduleItem> result = new ArrayList<ScheduleItem>();
        completedCount = 0;
        uncompletedCount = 0;
        for (ScheduleItem item : all) {
            if (item.completed) {
                completedCount++;
            } else {
                uncompletedCount++;
            }
            // Keeps only the items whose completion matches the completed argument.
            if (item.completed == completed) {
                result.add(item);
            }
        }
        return result;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public int getUncompletedCount() {
        return uncompletedCount;
    }

    public static List<ScheduleItem> getAllSchedules(Context context, String cids, int days) {
        List<ScheduleItem> items = new ArrayList<ScheduleItem>();
        // A null id text or a non-positive day count returns an empty list without any query.
        if (cids == null || days <= 0) {
            return items;
        }
        List<Long> ids = new ArrayList<Long>();
        // Unreadable entries are skipped, such as the blank one in "1,,2". Duplicates do no harm
        // because only contains is used.
        for (String id : cids.split(",")) {
            try {
                ids.add(Long.parseLong(id.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        Calendar begin = Calendar.getInstance();
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) begin.clone();
        // The end is exclusive, so days=1 covers only today.
        end.add(Calendar.DATE, days);

        // Schedules are read only when id 1 is among the selected calendars.
        if (ids.contains((long) CALENDAR_SCHEDULE)) {
            addSchedules(context, items, begin, end);
        }
        if (ids.contains((long) CALENDAR_BIRTHDAY) || ids.contains((long) CALENDAR_MEMORIAL)) {
            addBirthdays(context, items, begin, end, ids.contains((long) CALENDAR_BIRTHDAY),
                    ids.contains((long) CALENDAR_MEMORIAL));
        }

        // Both sources always set startTime, so the comparator never sees null.
        Collections.sort(items, new Comparator<ScheduleItem>() {
            @Override
            public int compare(ScheduleItem a, ScheduleItem b) {
                // Birthdays and memorials start at midnight, so they sort ahead of that day's
                // timed schedules.
                int c = a.startTime.compareTo(b.startTime);
                return c != 0 ? c : a.title.compareTo(b.title);
            }
        });
        return items;
    }

    /** Each occurrence of a schedule in [begin, end), repeats expanded; listed under its day. */
    private static void addSchedules(Context context, List<ScheduleItem> items, Calendar begin, Calendar end) {
        // Turns the exclusive end into the last millisecond of the window.
        Date last = new Date(end.getTimeInMillis() - 1);
        long now = System.currentTimeMillis();
        for (Event event : new ScheduleDao(context).getAllEvents()) {
            for (Date start : RepeatExpander.occurrences(event, begin.getTime(), last)) {
                ScheduleItem item = new ScheduleItem();
                item.title = event.getTitle() == null ? "" : event.getTitle();
                item.allDay = event.isAllDayEvent();
                item.scheduleId = event.getId();
                item.calendarId = CALENDAR_SCHEDULE;
                item.itemType = TYPE_SCHEDULE;
                item.startTime = start;
                // An occurrence that began before today (a multi-day one) is listed under today.
                item.date = start.before(begin.getTime()) ? begin.getTime() : start;
                item.completed = event.isCompleted();
                // An all-day item ends a day after its start. A timed one ends getReminderSeconds
                // after its start, with negatives treated as 0. A 09:00 start with 1800 seconds
                // ends at 09:30.
                long finish = item.allDay ? start.getTime() + DateUtils.DAY_IN_MILLIS
                        : start.getTime() + Math.max(0, event.getReminderSeconds()) * 1000L;
                // expired compares against the time this method started, not the window.
                item.expired = finish < now;
                items.add(item);
            }
        }
    }

    private static void addBirthdays(Context context, List<ScheduleItem> items, Calendar begin,
                                     Calendar end, boolean birthdays, boolean memorials) {
        Cursor cursor = null;
        try {
            // Keeps rows whose syncstate is null or anything other than "d" in any letter case.
            cursor = context.getContentResolver().query(BIRTHDAY_URI,
                    new String[]{"_id", "name", "islunar", "month", "day", "is_memorial"},
                    "syncstate IS NULL OR LOWER(syncstate) <> ?", new String[]{"d"}, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                boolean memorial = cursor.getInt(5) == 1;
                // A row is kept only if its kind, memorial or birthday, was selected.
                if (memorial ? !memorials : !birthdays) {
                    continue;
                }
                // The "L" flag, in any case, marks a lunar month and day.
                boolean lunar = "L".equalsIgnoreCase(cursor.getString(2));
                Calendar next = nextOccurrence(begin, lunar, cursor.getInt(3), cursor.getInt(4));
                // Dates that cannot be resolved, or that fall on or after the end of the window,
                // are left out.
                if (next == null || !next.before(end)) {
                    continue;
                }
                ScheduleItem item = new ScheduleItem();
                item.title = cursor.getString(1) == null ? "" : cursor.getString(1);
                item.allDay = true;
                item.sourceType = 1;
                item.sourceId = cursor.getLong(0);
                item.scheduleId = item.sourceId;
                item.calendarId = memorial ? CALENDAR_MEMORIAL : CALENDAR_BIRTHDAY;
                item.itemType = memorial ? TYPE_MEMORIAL : TYPE_BIRTHDAY;
                item.startTime = next.getTime();
                // Listed under today whatever its real day. startTime keeps the real day and is
                // what the sort uses.
                item.date = begin.getTime();
                // Set only on birthday and memorial rows; schedule rows keep false.
                item.showCountdown = true;
                items.add(item);
            }
        } catch (RuntimeException e) {
            // A failed query is logged, and any rows already added stay in the list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The first day on or after from whose solar or lunar month (1-based) and day are given. */
    static Calendar nextOccurrence(Calendar from, boolean lunar, int month, int day) {
        // A month or day below 1 gives null.
        if (month < 1 || day < 1) {
            return null;
        }
        int year = from.get(Calendar.YEAR);
        // The search starts a year early because a lunar date from the previous lunar year can
        // still land in the current solar year. For example, the twelfth lunar month of y-1 falls
        // in solar year y.
        for (int y = year - 1; y <= year + 1; y++) {
            Calendar c = Calendar.getInstance();
            c.clear();
            if (lunar) {
                // The lunar day is clamped to the month's length, so day 30 in a 29-day month
                // becomes 29.
                int lunarDay = Math.min(day, LunarMonth.fromYm(y, month).getDayCount());
                Solar solar = Lunar.fromYmd(y, month, lunarDay).getSolar();
                c.set(solar.getYear(), solar.getMonth() - 1, solar.getDay());
            } else {
                c.set(Calendar.YEAR, y);
                c.set(Calendar.MONTH, month - 1);
                // The solar day is also clamped, so the 29th of February becomes the 28th in a
                // common year.
                c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
            // Since from is midnight, a date falling on that same day counts as the next
            // occurrence.
            if (!c.before(from)) {
                return c;
            }
        }
        // Reached only when none of the three candidate years gives a day on or after from.
        return null;
    }
}
