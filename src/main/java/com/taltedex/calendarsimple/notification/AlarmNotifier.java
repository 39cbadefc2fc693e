/*
 * Builds and posts two notifications, each with its own channel and id. The week view is assembled
 * from RemoteViews: one row layout filled with seven cells, starting from the first day of the
 * week and advancing one day per cell. refreshNotification posts that notification or cancels it
 * depending on the switch, and getForegroundNotification can also be called on its own to get the
 * built notification. The daily notice joins today's items from WidgetScheduleData into one line
 * and posts nothing when there are none.
 */
package com.taltedex.calendarsimple.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.preferences.sphelper.SpHelper;
import com.taltedex.calendarsimple.widget.WidgetViewHelper;
import com.taltedex.calendarsimple.widget.WidgetScheduleData;

import java.util.Calendar;
import java.util.List;

/**
 * The app's own notifications: the ongoing week-calendar notification (the seven days of this
 * week, the week starting on the settings' first day, today marked), shown while the settings'
 * week-calendar switch (SpHelper "notify_week_calendar") is on, and the daily notice of today's
 * schedules, birthdays and memorials.
 */
public class AlarmNotifier {

    /**
     * The week channel id is the same text as the settings key read below, but one names a system
     * channel and the other a stored switch.
     */
    static final String WEEK_CHANNEL = "notify_week_calendar";
    static final String DAILY_CHANNEL = "notify_daily";

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (1) is index 0 and Saturday (7) is index 6.
     */
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    /** Posts the week-calendar notification when the switch is on, and removes it when it is off. */
    public static void refreshNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = getForegroundNotification(context);
        if (notification != null) {
            // Notify and cancel use the same id, so each refresh replaces the previous week
            // notification instead of adding another.
            manager.notify(R.id.notify_week_calendar_id, notification);
        } else {
            manager.cancel(R.id.notify_week_calendar_id);
        }
    }

    /** The week-calendar notification, or null while the switch is off. */
    public static Notification getForegroundNotification(Context context) {
        // Initialising here makes the switch read work even when nothing else in the process has
        // initialised SpHelper yet.
        SpHelper.init(context);
        // A switch that was never stored counts as on.
        if (!SpHelper.getBoolean("notify_week_calendar", true)) {
            return null;
        }
        createChannel(context, WEEK_CHANNEL, "周历通知栏", NotificationManager.IMPORTANCE_LOW);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_week_layout);
        // The first day comes from its own preferences file, not from SpHelper: a stored 0 means
        // Monday, and any other value means Sunday.
        int firstDay = context.getSharedPreferences("first_day", Context.MODE_PRIVATE)
                .getInt("first_day", 0) == 0 ? Calendar.MONDAY : Calendar.SUNDAY;
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) today.clone();
        // Steps back to the first day of the week. With Monday first and today Wednesday, (4 - 2 +
        // 7) % 7 = 2 days back; with Monday first and today Sunday, (1 - 2 + 7) % 7 = 6 days back.
        // The + 7 keeps the value non-negative before the modulo.
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7));
        // The week number is Calendar's own WEEK_OF_YEAR, which follows the Calendar instance's
        // week rules rather than the first-day setting above.
        views.setTextViewText(R.id.notify_week_title, (today.get(Calendar.MONTH) + 1) + "月 第"
                + today.get(Calendar.WEEK_OF_YEAR) + "周");
        // Clears the container before the seven cells are added, so it holds exactly these cells.
        views.removeAllViews(R.id.notify_week_days);
        for (int i = 0; i < 7; i++) {
            RemoteViews cell = new RemoteViews(context.getPackageName(), R.layout.notify_week_day_item);
            // Day of year alone repeats every year, so the year is compared too.
            boolean isToday = day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
                    && day.get(Calendar.YEAR) == today.get(Calendar.YEAR);
            int color = isToday ? Color.parseColor("#D9483B") : Color.parseColor("#333333");
            cell.setTextViewText(R.id.notify_week_name, WEEK_NAMES[day.get(Calendar.DAY_OF_WEEK) - 1]);
            cell.setTextViewText(R.id.notify_week_day, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            cell.setTextViewText(R.id.notify_week_lunar, WidgetViewHelper.dayText(day));
            cell.setTextColor(R.id.notify_week_name, color);
            cell.setTextColor(R.id.notify_week_day, color);
            cell.setTextColor(R.id.notify_week_lunar, color);
            views.addView(R.id.notify_week_days, cell);
            // Advancing the clone after each cell moves to the next day, and Calendar rolls the
            // month and year over by itself.
            day.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent();
        intent.setClassName(context, "com.taltedex.calendarsimple.MainTab");
        intent.putExtra("notify_week", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This request code differs from the daily notice's. That keeps the two PendingIntents
        // apart even though their intents differ only in extras, which PendingIntent matching
        // ignores. FLAG_UPDATE_CURRENT writes the current extra into an existing PendingIntent.
        PendingIntent open = PendingIntent.getActivity(context, R.id.notify_week_calendar_id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, WEEK_CHANNEL);
        builder.setSmallIcon(R.drawable.notify_week_icon);
        builder.setContent(views);
        builder.setContentIntent(open);
        // Ongoing, so the user cannot swipe it away; it is removed only by the cancel in
        // refreshNotification.
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        return builder.build();
    }

    /** The daily notice: today's schedules, birthdays and memorials, if there are any. */
    public static void showNotification(Context context) {
        List<WidgetScheduleData.ScheduleItem> items =
                WidgetScheduleData.getAllSchedules(context, "1,2,3,", 1);
        // An empty list ends here, before any channel is created or anything is posted.
        if (items.isEmpty()) {
            return;
        }
        createChannel(context, DAILY_CHANNEL, "每日提醒", NotificationManager.IMPORTANCE_DEFAULT);
        StringBuilder text = new StringBuilder();
        for (WidgetScheduleData.ScheduleItem item : items) {
            // Items are joined with a full-width comma, with none before the first.
            if (text.length() > 0) {
                text.append("，");
            }
            // Birthdays and memorials get a suffix after the title; any other type shows the title
            // alone.
            if (item.itemType == WidgetScheduleData.TYPE_BIRTHDAY) {
                text.append(item.title).append("的生日");
            } else if (item.itemType == WidgetScheduleData.TYPE_MEMORIAL) {
                text.append(item.title).append("纪念日");
            } else {
                text.append(item.title);
            }
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.taltedex.calendarsimple.MainTab");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent open = PendingIntent.getActivity(context, R.id.notify_daily_id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DAILY_CHANNEL);
        builder.setSmallIcon(R.drawable.notify_week_icon);
        builder.setContentTitle("今天有" + items.size() + "项提醒");
        builder.setContentText(text.toString());
        builder.setContentIntent(open);
        // Tapping opens the app and also removes the notice.
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One fixed id, so a new day's notice replaces the previous one.
        manager.notify(R.id.notify_daily_id, builder.build());
    }

    private static void createChannel(Context context, String id, String name, int importance) {
        // Channels exist only from API 26, so below that the call is skipped. Creating an id that
        // already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(id, name, importance));
        }
    }
}
