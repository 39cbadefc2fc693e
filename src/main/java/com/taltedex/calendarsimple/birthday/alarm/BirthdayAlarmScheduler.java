/*
 * Ties together birthday storage, alarm rows and AlarmManager. Adding, updating or deleting a
 * birthday changes rows through the two DAOs and then re-arms the system alarm from the upcoming
 * alarm rows. Each alarm row stores its next firing time: the preferred time of day plus an
 * AlarmDayCalculator offset, less the alarm's lead minutes. computeAlarmOffset moves a time that
 * has already passed to the following occurrence. The instance lives in a static field and keeps
 * the Context it was first built with, and further methods serve calendar views with lookups by
 * date, range or key and a day-mark array.
 */
package com.taltedex.calendarsimple.birthday.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.birthday.dao.BirthdayAlarmDao;
import com.taltedex.calendarsimple.birthday.dao.BirthdayDao;
import com.taltedex.calendarsimple.birthday.receiver.AlarmReceiver;
import com.taltedex.calendarsimple.prefs.AlarmPreferences;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.reminder.model.BirthdayAlarm;
import com.taltedex.calendarsimple.util.DateUtil;
import com.taltedex.calendarsimple.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Keeps birthday rows and their alarm rows in step, and arms the system alarms.
 */
public class BirthdayAlarmScheduler {

    private static BirthdayAlarmScheduler instance;
    private Context context;
    private BirthdayDao birthdayDao;
    private BirthdayAlarmDao alarmDao;
    /**
     * Used only to frame missed-alarm times in the debug log.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(">>>yyyy-MM-dd/HH:mm<<<");

    private BirthdayAlarmScheduler(Context context) {
        this.context = context;
        birthdayDao = new BirthdayDao(context);
        alarmDao = BirthdayAlarmDao.getInstance(context);
    }

    /**
     * Lazily created on first call; the Context from that first call is kept and later Contexts
     * are ignored.
     */
    public static BirthdayAlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new BirthdayAlarmScheduler(context);
        }
        return instance;
    }

    /**
     * The insert comes first so the new id can be written onto the birthday and then copied to
     * each alarm by scheduleBirthday. A non-positive id means the insert failed, and nothing is
     * scheduled, though that id is still written back.
     */
    public boolean addBirthday(Birthday birthday) {
        long result = birthdayDao.insertBirthday(birthday);
        birthday.setId(result);
        if (result <= 0) {
            return false;
        }
        scheduleBirthday(birthday);
        scheduleNextAlarms();
        return true;
    }

    public List<Birthday> getAllBirthdays() {
        // Each birthday's alarms are loaded by a separate query on its id.
        List<Birthday> birthdays = birthdayDao.getAllBirthdays();
        for (Birthday birthday : birthdays) {
            birthday.setAlarms(alarmDao.getAlarmsByBirthday(birthday.getId()));
        }
        return birthdays;
    }

    public boolean birthdayExists(Birthday birthday) {
        // A duplicate must match name, year, month, day and calendar type together; entries that
        // differ only in type are distinct.
        int count = birthdayDao.countBirthdays(birthday.getName(), birthday.getYear(), birthday.getMonth(), birthday.getDay(), birthday.getCalendarType());
        return count > 0;
    }

    /**
     * Recomputes next_alarm for a birthday's existing rows the way scheduleBirthday does for new
     * ones. It updates rows by id and only for lead times of zero or more, so a row with a
     * negative lead keeps its stored time.
     */
    public void updateNextAlarmTimes(Birthday birthday) {
        AlarmPreferences prefs = new AlarmPreferences(context);
        int prefTime = prefs.getDefaultTime();
        // The preference holds seconds since midnight, so 34200 gives hour 9 and minute 30, and
        // leftover seconds are dropped.
        int hour = prefTime / 3600;
        int minute = (prefTime % 3600) / 60;
        Calendar pivotPlus = Calendar.getInstance();
        pivotPlus.set(Calendar.HOUR_OF_DAY, hour);
        pivotPlus.set(Calendar.MINUTE, minute);
        // The calculator's reference is today at one minute before the preferred time, with the
        // current seconds kept; offsets are counted from that moment.
        pivotPlus.add(Calendar.MINUTE, -1);
        AlarmDayCalculator calculator = new AlarmDayCalculator(context, pivotPlus, birthday);
        int offset = calculator.getDaysOffset();
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);
        // Example: today Mar 10 with offset 3 gives Mar 13 at the preferred time; a lenient
        // Calendar carries days past month end into the next month.
        alarmTime.set(Calendar.DATE, alarmTime.get(Calendar.DATE) + offset);
        for (BirthdayAlarm alarm : birthday.getAlarms()) {
            if (alarm.getBeforeMinutes() > 0) {
                Calendar nextAlarm = (Calendar) alarmTime.clone();
                // The lead is subtracted through the MINUTE field and leniency does the carrying,
                // so 9:30 with a 1440-minute lead becomes 9:30 the day before.
                nextAlarm.set(Calendar.MINUTE, nextAlarm.get(Calendar.MINUTE) - (int) alarm.getBeforeMinutes());
                Calendar now = Calendar.getInstance();
                // When the lead places the alarm before now, for example a birthday that is today,
                // the alarm moves on by the gap to the following occurrence.
                if (nextAlarm.before(now)) {
                    int advanceDays = computeAlarmOffset(birthday);
                    nextAlarm.set(Calendar.DATE, nextAlarm.get(Calendar.DATE) + advanceDays);
                }
                ContentValues values = new ContentValues();
                values.put("next_alarm", nextAlarm.getTimeInMillis());
                alarmDao.updateAlarm(alarm.getId(), values);
            } else if (alarm.getBeforeMinutes() == 0) {
                Calendar nextAlarm = (Calendar) alarmTime.clone();
                Calendar now = Calendar.getInstance();
                if (nextAlarm.before(now)) {
                    int extraDays = computeAlarmOffset(birthday);
                    nextAlarm.set(Calendar.DATE, nextAlarm.get(Calendar.DATE) + extraDays);
                }
                ContentValues values = new ContentValues();
                values.put("next_alarm", nextAlarm.getTimeInMillis());
                alarmDao.updateAlarm(alarm.getId(), values);
            }
        }
    }

    /**
     * Alarm rows are rebuilt rather than edited: rows are deleted by birthday id, so the id must
     * be set, then the birthday's current alarm list is inserted again.
     */
    public void updateBirthday(Birthday birthday) {
        birthdayDao.updateBirthday(birthday);
        alarmDao.deleteAlarmsByBirthday(birthday.getId());
        scheduleBirthday(birthday);
        scheduleNextAlarms();
    }

    /**
     * Inserts one new row per alarm in the birthday's list, each holding the birthday id and its
     * computed next time. It does not arm AlarmManager, so callers follow it with
     * scheduleNextAlarms.
     */
    public void scheduleBirthday(Birthday birthday) {
        AlarmPreferences prefs = new AlarmPreferences(context);
        int prefTime = prefs.getDefaultTime();
        int hour = prefTime / 3600;
        int minute = (prefTime % 3600) / 60;
        Calendar pivotTime = Calendar.getInstance();
        pivotTime.set(Calendar.HOUR_OF_DAY, hour);
        pivotTime.set(Calendar.MINUTE, minute);
        pivotTime.add(Calendar.MINUTE, -1);
        AlarmDayCalculator calculator = new AlarmDayCalculator(context, pivotTime, birthday);
        int offset = calculator.getDaysOffset();
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);
        alarmTime.set(Calendar.DATE, alarmTime.get(Calendar.DATE) + offset);
        long birthdayId = birthday.getId();
        for (BirthdayAlarm alarm : birthday.getAlarms()) {
            alarm.setBirthdayId(birthdayId);
            alarm.setAlarmId(2L);
            Calendar nextAlarm = (Calendar) alarmTime.clone();
            nextAlarm.set(Calendar.MINUTE, nextAlarm.get(Calendar.MINUTE) - (int) alarm.getBeforeMinutes());
            Calendar now = Calendar.getInstance();
            if (nextAlarm.before(now)) {
                int advanceDays = computeAlarmOffset(birthday);
                nextAlarm.set(Calendar.DATE, nextAlarm.get(Calendar.DATE) + advanceDays);
            }
            alarm.setNextAlarm(new Date(nextAlarm.getTimeInMillis()));
            alarmDao.addAlarm(alarm);
        }
    }

    public List<BirthdayAlarm> getUpcomingAlarms() {
        Calendar now = Calendar.getInstance();
        long currentTime = now.getTimeInMillis();
        return alarmDao.getNextAlarms(currentTime);
    }

    public Birthday getBirthday(long id) {
        Birthday birthday = birthdayDao.getBirthdayById(id);
        if (birthday != null) {
            birthday.setAlarms(alarmDao.getAlarmsByBirthday(birthday.getId()));
        }
        return birthday;
    }

    /**
     * Next times are refreshed first, because scheduleNextAlarms arms from the stored rows and
     * would otherwise use stale times.
     */
    public void rescheduleAll() {
        List<Birthday> birthdays = getAllBirthdays();
        for (Birthday birthday : birthdays) {
            updateNextAlarmTimes(birthday);
        }
        scheduleNextAlarms();
    }

    public BirthdayAlarm getAlarm(long id) {
        return alarmDao.getBirthdayAlarm(id);
    }

    public List<Birthday> getBirthdaysForDate(int year, int month, int day) {
        return birthdayDao.getSolarBirthdays(year, month, day);
    }

    /**
     * Gives the days from the next occurrence to the one after it. Offset a reaches the next
     * occurrence, a second calculator starts the day after it, and its offset b plus 1 is
     * returned. Example: birthday Mar 13 and today Mar 10 give a = 3; from Mar 14 the next Mar 13
     * is 364 days away, so the result is 365.
     */
    public int computeAlarmOffset(Birthday birthday) {
        Calendar alarmDate = Calendar.getInstance();
        AlarmDayCalculator calculator = new AlarmDayCalculator(context, alarmDate, birthday);
        int currentOffset = calculator.getDaysOffset();
        Calendar alarmDateNextDay = Calendar.getInstance();
        alarmDateNextDay.set(Calendar.DATE, alarmDateNextDay.get(Calendar.DATE) + currentOffset + 1);
        AlarmDayCalculator nextCalculator = new AlarmDayCalculator(context, alarmDateNextDay, birthday);
        int advanceOffset = nextCalculator.getDaysOffset();
        return advanceOffset + 1;
    }

    /**
     * Each alarm whose stored time has passed fires again 8 seconds from now, and the bundle
     * carries that new time, not the missed one.
     */
    public void sendMissedAlarms() {
        List<BirthdayAlarm> missedAlarms = getMissedAlarms();
        for (BirthdayAlarm missedAlarm : missedAlarms) {
            DebugLog.log(">>>missedAlarm" + dateFormat.format(missedAlarm.getNextAlarm().getTime()));
            Calendar triggerTime = Calendar.getInstance();
            triggerTime.add(Calendar.SECOND, 8);
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("com.taltedex.calendarsimple.action.birthday.missedalarm");
            // The birthday id goes in as a category, which unlike extras takes part in
            // PendingIntent matching, so each birthday gets its own PendingIntent.
            intent.addCategory(String.valueOf(missedAlarm.getBirthdayId()));
            Bundle bundle = new Bundle();
            bundle.putLong("alarmId", missedAlarm.getId());
            bundle.putLong("birthdayId", missedAlarm.getBirthdayId());
            bundle.putLong("alarmTime", triggerTime.getTimeInMillis());
            intent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, R.id.birthday_alarm_id, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // setExact exists from API 19, and before that level set itself delivered at the exact
            // time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime.getTimeInMillis(), pendingIntent);
            }
        }
    }

    public List<Birthday> getBirthdaysBetween(Calendar start, Calendar end) {
        return birthdayDao.getBirthdaysBetween(start, end);
    }

    public Birthday getBirthdayByKey(String key) {
        Birthday birthday = birthdayDao.getBirthdayByUuid(key);
        if (birthday != null) {
            birthday.setAlarms(alarmDao.getAlarmsByBirthday(birthday.getId()));
        }
        return birthday;
    }

    public void deleteBirthday(long id) {
        birthdayDao.deleteBirthday(id);
        Intent intent = new Intent("com.taltedex.calendarsimple.action.birthday.update");
        context.sendBroadcast(intent);
        // Setting a component makes this copy explicit, so it goes to that receiver class alone,
        // while the first copy is delivered implicitly.
        Intent widgetIntent = new Intent("com.taltedex.calendarsimple.action.birthday.update");
        widgetIntent.setComponent(new ComponentName(context, "com.taltedex.calendarsimple.receiver.WidgetReceiver"));
        context.sendBroadcast(widgetIntent);
        // The alarm rows are removed before re-arming, so scheduleNextAlarms no longer finds them.
        alarmDao.deleteAlarmsByBirthday(id);
        scheduleNextAlarms();
    }

    /**
     * Every intent here has the same action, data and request code. Extras do not make a
     * PendingIntent distinct, so each pass updates the same one and replaces the previous alarm.
     * Only the last alarm in the list remains armed; AlarmReceiver sends the others of the same
     * time as missed alarms once it has handled that one.
     */
    public void scheduleNextAlarms() {
        List<BirthdayAlarm> alarms = getUpcomingAlarms();
        for (BirthdayAlarm alarm : alarms) {
            if (alarm != null) {
                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.setAction("com.taltedex.calendarsimple.action.birthday.nextalarm");
                intent.putExtra("alarmId", Long.valueOf(alarm.getId()));
                intent.putExtra("birthdayId", Long.valueOf(alarm.getBirthdayId()));
                intent.putExtra("alarmTime", alarm.getNextAlarm().getTime());
                Uri uri = Uri.parse("content://doudou/calendar/2131296344");
                intent.setData(uri);
                // FLAG_UPDATE_CURRENT replaces the extras on each pass, so the one armed
                // PendingIntent carries the ids of the last row.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, R.id.birthday_alarm_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Failures from AlarmManager are caught and ignored, and the loop goes on to the
                // next row.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm.getNextAlarm().getTime(), pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getNextAlarm().getTime(), pendingIntent);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    public List<Birthday> getBirthdaysOn(Calendar pivotTime) {
        return birthdayDao.getBirthdaysOnDate(pivotTime);
    }

    public List<Birthday> getBirthdaysOnDate(int year, int month, int day) {
        return birthdayDao.getLunarBirthdays(year, month, day);
    }

    public boolean[] getMarkedDays(Date start, Date end) {
        Calendar startDate = Calendar.getInstance();
        // Conversion goes by millisecond value into Calendars in the default time zone.
        startDate.setTimeInMillis(start.getTime());
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(end.getTime());
        return computeMarkedDays(startDate, endDate);
    }

    /**
     * Returns flags indexed by day of month; unused slots, including index 0, stay false. Solar
     * birthdays are marked by their stored day. Lunar ones are placed by adding their
     * AlarmDayCalculator offset to start and are marked only when that day falls before end.
     */
    public boolean[] computeMarkedDays(Calendar start, Calendar end) {
        boolean[] marks = new boolean[43];
        DateUtil.daysBetween(start, end);
        List<Birthday> monthBirthdays = birthdayDao.getBirthdaysBetween(start, end);
        // These fields come from end, so the Feb 28 rule applies only when end itself is Feb 28.
        int year = end.get(Calendar.YEAR);
        int month = end.get(Calendar.MONTH) + 1;
        int day = end.get(Calendar.DAY_OF_MONTH);
        // In a non-leap year, solar birthdays on Feb 29 are shown on Feb 28
        if ((year % 4 != 0 || year % 100 == 0) && year % 400 != 0) {
            if (month == 2 && day == 28) {
                // Solar birthdays of day 29 are moved to day 28, which changes the returned
                // objects.
                List<Birthday> leapYearBirthdays = birthdayDao.getSolarBirthdays(year, month, day + 1);
                if (leapYearBirthdays != null) {
                    for (int i = 0; i < leapYearBirthdays.size(); i++) {
                        Birthday birthday = leapYearBirthdays.get(i);
                        if (birthday.getCalendarType().equalsIgnoreCase("S")) {
                            birthday.setDay(28);
                            monthBirthdays.add(birthday);
                        }
                    }
                }
            }
        }
        for (Birthday birthday : monthBirthdays) {
            if (birthday.getCalendarType().equalsIgnoreCase("L")) {
                // start is passed without a copy; the calculator never changes its base date, so
                // the same start serves every birthday in the loop.
                AlarmDayCalculator calculator = new AlarmDayCalculator(context, start, birthday);
                Calendar tempCalendar = (Calendar) start.clone();
                tempCalendar.add(Calendar.DAY_OF_MONTH, calculator.getDaysOffset());
                if (tempCalendar.before(end)) {
                    // Example: start Mar 1 and offset 12 give Mar 13, so slot 13 is set; an offset
                    // reaching end or beyond, such as 10000, marks nothing.
                    marks[tempCalendar.get(Calendar.DAY_OF_MONTH)] = true;
                }
            } else {
                marks[birthday.getDay()] = true;
            }
        }
        return marks;
    }

    /**
     * Moves one alarm from its stored time to the following occurrence by adding
     * computeAlarmOffset days, keeping the time of day. Only next_alarm is written, and nothing is
     * armed.
     */
    public void updateAlarmTime(Birthday birthday, BirthdayAlarm advanceAlarm) {
        int offset = computeAlarmOffset(birthday);
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTime(advanceAlarm.getNextAlarm());
        alarmTime.set(Calendar.DATE, alarmTime.get(Calendar.DATE) + offset);
        ContentValues values = new ContentValues();
        values.put("next_alarm", alarmTime.getTimeInMillis());
        alarmDao.updateAlarm(advanceAlarm.getId(), values);
    }

    public List<BirthdayAlarm> getMissedAlarms() {
        // The DAO decides which rows count as before this instant; sendMissedAlarms fires these
        // again.
        return alarmDao.getAlarmsBefore(Calendar.getInstance().getTimeInMillis());
    }

}
