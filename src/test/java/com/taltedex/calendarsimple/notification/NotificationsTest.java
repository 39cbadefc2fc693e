package com.taltedex.calendarsimple.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    static long saveSchedule(Application app, String title, Calendar start, boolean completed) {
        Event event = new Event();
        event.setTitle(title);
        event.setStartDate(start.getTime());
        event.setReminderSeconds(3600);
        event.setCompleted(completed);
        return new ScheduleDao(app).insertSchedule(event);
    }

    public static void saveBirthdayToday(Application app, String name, boolean memorial) {
        Calendar today = Calendar.getInstance();
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("islunar", "S");
        v.put("month", today.get(Calendar.MONTH) + 1);
        v.put("day", today.get(Calendar.DAY_OF_MONTH));
        v.put("year", 1990);
        v.put("is_memorial", memorial ? 1 : 0);
        app.getContentResolver().insert(
                Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday"), v);
    }

    @Test
    public void dailyNoticeListsTodaysSchedulesBirthdaysAndMemorials() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 10);
        saveSchedule(app, "开会", today, false);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        saveSchedule(app, "明天的事", tomorrow, false);
        saveBirthdayToday(app, "小明", false);
        saveBirthdayToday(app, "结婚", true);

        AlarmNotifier.showNotification(app);
        Notification n = shadowOf(nm).getNotification(R.id.notify_daily_id);
        // (The birthday store keeps its database open across tests, so earlier tests' rows may add to it.)
        assertTrue(shadowOf(n).getContentTitle().toString().matches("今天有\\d+项提醒"));
        String text = shadowOf(n).getContentText().toString();
        assertTrue(text, text.contains("开会") && text.contains("小明的生日") && text.contains("结婚纪念日"));
        assertTrue(text, !text.contains("明天的事"));
    }

    @Test
    public void weekNotificationStartsOnTheChosenFirstDay() {
        for (int firstDay = 0; firstDay < 2; firstDay++) {
            app.getSharedPreferences("first_day", 0).edit().putInt("first_day", firstDay).commit();
            AlarmNotifier.refreshNotification(app);
            Notification n = shadowOf(nm).getNotification(R.id.notify_week_calendar_id);
            assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            ViewGroup days = (ViewGroup) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notify_week_days);
            assertEquals(7, days.getChildCount());
            assertEquals(firstDay == 0 ? "一" : "日",
                    ((TextView) days.getChildAt(0).findViewById(R.id.notify_week_name)).getText().toString());
            boolean hasToday = false;
            for (int i = 0; i < 7; i++) {
                hasToday |= ((TextView) days.getChildAt(i).findViewById(R.id.notify_week_day)).getText().toString()
                        .equals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            }
            assertTrue(hasToday);
        }
    }

    @Test
    public void dailyNoticesAreArmedForNineOClock() throws Exception {
        NotifyScheduler.scheduleNotify(app);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (int i = 0; i < 200 && alarm == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            alarm = shadowOf(am).peekNextScheduledAlarm();
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }
}
