/*
 * Static helpers shared by the birthday tests. resetSingletons clears the static scheduler, dao
 * and reader instances and closes the shared database, so each test starts without state from the
 * one before. store builds a birthday and hands it to the scheduler. armed, confirmLatestDialog,
 * waitFor and text read back what the app did through Robolectric's shadows. Call resetSingletons
 * before store, so that store's getInstance call builds a fresh scheduler rather than using
 * whatever the static field still holds.
 */
package com.taltedex.calendarsimple.birthday;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.birthday.alarm.ContactBirthdayReader;
import com.taltedex.calendarsimple.birthday.dao.BirthdayAlarmDao;
import com.taltedex.calendarsimple.birthday.dao.BirthdayDbHelper;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.reminder.model.BirthdayAlarm;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/** Shared steps of the birthday tests. */
final class BirthdayTestSupport {

    /**
     * The private constructor keeps the class to its static helpers.
     */
    private BirthdayTestSupport() {
    }

    /** The app keeps its scheduler, daos and database in static fields; each test starts anew. */
    static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{BirthdayAlarmScheduler.class, BirthdayAlarmDao.class,
                ContactBirthdayReader.class}) {
            // Reflection reaches each class's private static field named instance; if a class
            // lacks it, getDeclaredField throws NoSuchFieldException, which fails the test through
            // the throws clause.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field db = BirthdayDbHelper.class.getDeclaredField("database");
        db.setAccessible(true);
        // The open database is closed before the field is cleared, so no connection is left
        // behind; when no test has opened it yet, the field is null and only the set runs.
        if (db.get(null) != null) {
            ((android.database.sqlite.SQLiteDatabase) db.get(null)).close();
        }
        db.set(null, null);
    }

    /** Today plus some days at noon. */
    static Calendar daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        // Setting noon before adding days keeps the result an hour's daylight-saving shift away
        // from another date; minutes and seconds keep the current time, so at 08:15:30
        // daysFromToday(1) gives tomorrow at 12:15:30.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /** Stores a solar birthday (or memorial) with one reminder on the day, as the editor does. */
    static Birthday store(Application app, String name, int year, int month, int day, int isMemorial) {
        Birthday b = new Birthday();
        b.setName(name);
        b.setYear(year);
        b.setMonth(month);
        b.setDay(day);
        b.setIsMemorial(isMemorial);
        // A random uuid gives each stored birthday its own identifier, even when the name and date
        // repeat.
        b.setUuid(UUID.randomUUID().toString());
        b.setSyncState("n");
        b.setCreated(new Date());
        b.setModified(new Date());
        b.setBirthdayTime(new Date());
        BirthdayAlarm alarm = new BirthdayAlarm();
        b.getAlarms().add(alarm);
        BirthdayAlarmScheduler.getInstance(app).addBirthday(b);
        return b;
    }

    /** The alarm armed for the birthday AlarmReceiver with this action, or null. */
    static ShadowAlarmManager.ScheduledAlarm armed(Application app, String action) {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Walks every alarm the shadow AlarmManager holds and matches on the action of the intent
        // saved in its PendingIntent; alarms without an operation are skipped, and if several
        // share the action the first one wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Taps the positive button of the dialog shown last (CustomDialog). */
    static void confirmLatestDialog() {
        // getLatestDialog gives null when no dialog has been shown, so calling this with none open
        // throws a NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    /** Runs the main looper until a background task (LoadingTask) has delivered its result. */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls up to 250 times with 20 ms sleeps, about five seconds, and idles the main looper
        // each round so a result posted there is delivered; on timeout it returns quietly and
        // leaves the failure to the caller's assertion.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The id must name a TextView under root, or the cast fails.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
