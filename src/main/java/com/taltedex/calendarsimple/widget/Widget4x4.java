package com.taltedex.calendarsimple.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.StartActivity;
import com.taltedex.calendarsimple.prefs.WidgetPreferences;
import com.taltedex.calendarsimple.receiver.WidgetReceiver;

import java.util.Calendar;

/**
 * The 4x4 month widget: a six-week grid of the shown month with each day's lunar day, festival or
 * solar term, and a mark on the days that have schedules or birthdays. The arrows page through the
 * months; the month shown is kept in WidgetPreferences' default time (0 = this month).
 */
public class Widget4x4 extends AppWidgetProvider {

    public static final String ACTION_PREV_MONTH = "com.taltedex.calendarsimple.widget.Widget4x4.PREV_MONTH";
    public static final String ACTION_NEXT_MONTH = "com.taltedex.calendarsimple.widget.Widget4x4.NEXT_MONTH";

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private static final int[] BACKGROUNDS = {R.drawable.widget4x4_bg_0, R.drawable.widget4x4_bg_1,
            R.drawable.widget4x4_bg_2, R.drawable.widget4x4_bg_3};

    @Override
    public void onEnabled(Context context) {
        WidgetReceiver.setEnabled(context, true);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        new WidgetPreferences(context).setDefaultTime(0);
        WidgetReceiver.setEnabled(context, WidgetReceiver.hasWidgets(context));
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PREV_MONTH.equals(action) || ACTION_NEXT_MONTH.equals(action)) {
            WidgetPreferences prefs = new WidgetPreferences(context);
            Calendar month = shownMonth(prefs);
            month.add(Calendar.MONTH, ACTION_NEXT_MONTH.equals(action) ? 1 : -1);
            Calendar now = Calendar.getInstance();
            boolean current = month.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && month.get(Calendar.MONTH) == now.get(Calendar.MONTH);
            prefs.setDefaultTime(current ? 0 : month.getTimeInMillis());
            updateAllWidgets(context);
            return;
        }
        super.onReceive(context, intent);
        // Broadcasts that WidgetReceiver forwards (data, date and time changes) redraw every widget.
        if (action != null && !action.startsWith("android.appwidget.action.")) {
            updateAllWidgets(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static boolean updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, Widget4x4.class));
        if (ids == null) {
            return false;
        }
        for (int id : ids) {
            new Widget4x4().updateWidget(context, manager, id);
        }
        return ids.length > 0;
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        appWidgetManager.updateAppWidget(appWidgetId, buildViews(context));
    }

    private static Calendar shownMonth(WidgetPreferences prefs) {
        Calendar month = Calendar.getInstance();
        long time = prefs.getDefaultTime();
        if (time > 0) {
            month.setTimeInMillis(time);
        }
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        return month;
    }

    RemoteViews buildViews(Context context) {
        WidgetPreferences prefs = new WidgetPreferences(context);
        int style = prefs.getWidget4x4Bg();
        if (style < 0 || style >= BACKGROUNDS.length) {
            style = 0;
        }
        boolean light = style == 1;
        int textColor = light ? Color.parseColor("#333333") : Color.WHITE;
        int otherColor = light ? Color.parseColor("#bbbbbb") : Color.parseColor("#88ffffff");
        int todayColor = Color.parseColor("#f89142");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x4_layout);
        views.setImageViewResource(R.id.widget4x4_bg, BACKGROUNDS[style]);

        Calendar month = shownMonth(prefs);
        views.setTextViewText(R.id.widget4x4_title,
                month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
        views.setTextColor(R.id.widget4x4_title, textColor);

        // 0: the week starts on Monday, 1: on Sunday (the settings tab's "first_day").
        int firstDay = context.getSharedPreferences("first_day", Context.MODE_PRIVATE)
                .getInt("first_day", 0) == 0 ? Calendar.MONDAY : Calendar.SUNDAY;

        views.removeAllViews(R.id.widget4x4_week);
        for (int i = 0; i < 7; i++) {
            RemoteViews week = new RemoteViews(context.getPackageName(), R.layout.widget_4x4_week_item);
            week.setTextViewText(R.id.widget4x4_week_text, WEEK_NAMES[(firstDay - 1 + i) % 7]);
            week.setTextColor(R.id.widget4x4_week_text, textColor);
            views.addView(R.id.widget4x4_week, week);
        }

        boolean[] marks = null;
        try {
            marks = new DayMarker(context).getMarkedDays(month, context);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        Calendar day = (Calendar) month.clone();
        int offset = (day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
        day.add(Calendar.DATE, -offset);
        Calendar today = Calendar.getInstance();

        views.removeAllViews(R.id.widget4x4_grid);
        for (int row = 0; row < 6; row++) {
            RemoteViews rowViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x4_row);
            for (int col = 0; col < 7; col++) {
                RemoteViews cell = new RemoteViews(context.getPackageName(), R.layout.widget_4x4_day_item);
                boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
                int color = isToday ? todayColor : (inMonth ? textColor : otherColor);
                cell.setTextViewText(R.id.widget4x4_day, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                cell.setTextColor(R.id.widget4x4_day, color);
                cell.setTextViewText(R.id.widget4x4_lunar, WidgetViewHelper.dayText(day));
                cell.setTextColor(R.id.widget4x4_lunar, color);
                boolean marked = inMonth && marks != null
                        && day.get(Calendar.DAY_OF_MONTH) < marks.length && marks[day.get(Calendar.DAY_OF_MONTH)];
                cell.setViewVisibility(R.id.widget4x4_mark, marked ? View.VISIBLE : View.INVISIBLE);
                rowViews.addView(R.id.widget4x4_row, cell);
                day.add(Calendar.DATE, 1);
            }
            views.addView(R.id.widget4x4_grid, rowViews);
        }

        WidgetViewHelper.setBroadcastClick(context, Widget4x4.class, ACTION_PREV_MONTH, views, R.id.widget4x4_prev);
        WidgetViewHelper.setBroadcastClick(context, Widget4x4.class, ACTION_NEXT_MONTH, views, R.id.widget4x4_next);

        Intent intent = new Intent(context, StartActivity.class);
        intent.setAction("widget4x4.calendar");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        views.setOnClickPendingIntent(R.id.widget4x4_title,
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }
}
