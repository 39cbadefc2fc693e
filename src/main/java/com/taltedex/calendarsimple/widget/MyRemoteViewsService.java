/*
 * Supplies the rows of a home-screen widget's collection view. The inner factory reads a
 * background style and a calendar-id string from the "widgetScheduleWeather4x3" preferences, which
 * the widget configuration screen writes. It then asks WeatherScheduleWidget4x3.getSchedules for
 * the matching schedule items and builds one RemoteViews row per item. onDataSetChanged repeats
 * the same load, so a widget refresh picks up newly saved settings. Each row gets a fill-in intent
 * whose extras depend on the item's source type, plus a date label and a time prefix derived from
 * the item's date.
 */
package com.taltedex.calendarsimple.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.format.ChineseFormatter;
import com.taltedex.calendarsimple.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class MyRemoteViewsService extends RemoteViewsService {

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each factory is given the application context rather than this service instance,
        // together with the intent that requested it.
        return new ScheduleRemoteViewsFactory(this.getApplicationContext(), intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Holds the loaded items and per-widget settings. The framework calls getCount and getViewAt
     * against this list and calls onDataSetChanged to reload it.
     */
    class ScheduleRemoteViewsFactory implements RemoteViewsFactory {
        private final Context context;

        /**
         * Never null after the constructor or onDataSetChanged, since a null result from
         * getSchedules is replaced with an empty list, which gives a count of zero.
         */
        private List<WidgetScheduleData.ScheduleItem> scheduleItems;

        /**
         * 当前背景样式
         */
        int selectedPosition = 0;

        // 当前选中的标签
        String calendarIds;

        public ScheduleRemoteViewsFactory(Context context, Intent intent) {
            this.context = context;
            SharedPreferences preferences = context.getSharedPreferences(
                    "widgetScheduleWeather4x3", Context.MODE_PRIVATE);
            selectedPosition = preferences.getInt("selectedPosition", 0);

            // The configuration screen stores this as comma-terminated ids such as "1,3,". It is
            // empty when nothing has been saved or no calendar was checked.
            calendarIds = preferences.getString("cids", "");
            System.out.println("@@@@### cids is  " + calendarIds);
            scheduleItems = WeatherScheduleWidget4x3.getSchedules(context, calendarIds);
            if (scheduleItems == null) {
                scheduleItems = new ArrayList<WidgetScheduleData.ScheduleItem>();
            }

            // Looper.prepare() throws if the thread already has a Looper, so it is only called
            // when the current thread has none.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        }

        @Override
        public int getCount() {
            return scheduleItems.size();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public RemoteViews getViewAt(int position) {

            // An out-of-range position or a null entry produces no row view at all.
            if (position < 0 || position >= scheduleItems.size())
                return null;
            WidgetScheduleData.ScheduleItem item = scheduleItems.get(position);
            if (item == null)
                return null;

            RemoteViews view = new RemoteViews(context.getPackageName(),
                    R.layout.widget_4x3_weather_schedule_list_item_layout);
            Intent intent = new Intent();
            // The calendar id is sent as a string under this extra key. The clicked item's details
            // go in the extras below.
            intent.putExtra("com.taltedex.calendarsimple.widget.COLLECTION_VIEW_EXTRA", String.valueOf(item.calendarId));
            intent.putExtra("widget", true);
            intent.putExtra("readOnly", false);
            // oStartTime is only added when the item has a start time, as milliseconds since the
            // epoch.
            if (item.startTime != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(item.startTime);
                intent.putExtra("oStartTime", cal.getTimeInMillis());
            }

            // Items with sourceType 1 send their own date (or the current time if it is null), use
            // sourceId as scheduleId and always report itemType 4. All other items send their
            // stored itemType, scheduleId and calendarId.
            if (item.sourceType == 1) {
                Calendar calendar = Calendar.getInstance();
                Date date = item.date;
                if (date != null) {
                    calendar.setTime(date);
                }
                intent.putExtra("time", calendar.getTimeInMillis());
                intent.putExtra("scheduleId", item.sourceId);
                intent.putExtra("itemType", 4);

            } else {
                intent.putExtra("itemType", item.itemType);
                intent.putExtra("scheduleId", item.scheduleId);
                intent.putExtra("calendarid", item.calendarId);
            }
            // Rows marked clickDisabled get no fill-in intent attached to their layout.
            if (!item.clickDisabled) {
                view.setOnClickFillInIntent(R.id.list_item_layout, intent);
            }
            // The display date defaults to now when the item has no date. The millisecond value is
            // copied in, so item.date itself is never changed.
            Date date = new Date();
            if (item.date != null) {
                date.setTime(item.date.getTime());
            }
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(date.getTime());

            // The pattern writes the month without padding and the day with two digits. For
            // example, the fifth of March formats with "-3-05" after the year.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd");
            String text = "";
            // All-day items show no time prefix. Other items show hour and minute, each passed
            // through twoDigits.
            if (!item.allDay) {
                text = ChineseFormatter.twoDigits(current.get(Calendar.HOUR_OF_DAY)) + ":"
                        + ChineseFormatter.twoDigits(current.get(Calendar.MINUTE));
            }

            /**
             * 待办
             */
            if (item.itemType == 2) {
                // Items of type 2 always show the fixed to-do label in place of a date, whatever
                // their date is.
                view.setTextViewText(R.id.date, "待办");
            } else {
                // 距开始时间还有几天时显示“X天后”
                if (item.showCountdown && DateUtil.isToday(current)) {
                    Date startTime = item.startTime;
                    Calendar bCal = Calendar.getInstance();
                    bCal.setTime(startTime);
                    int days = DateUtil.daysBetween(Calendar.getInstance(), bCal);
                    if (days > 0) {
                        view.setTextViewText(R.id.date, days + "天后");
                        text = "";
                    } else {
                        view.setTextViewText(R.id.date,
                                WidgetViewHelper.formatDateLabel(
                                        format.format(date), item));
                    }
                } else {
                    view.setTextViewText(R.id.date, WidgetViewHelper
                            .formatDateLabel(format.format(date), item));
                }
            }

            // The row text is the time prefix, two spaces, then the title. For all-day and
            // countdown rows the prefix is empty, so the text starts with the two spaces.
            view.setTextViewText(R.id.schedule_text, text + "  " + item.title);
            // Style 2 uses dark text and the blue divider. Every other stored value, including 0
            // and 1, uses white text and the default divider.
            if (selectedPosition == 2) {
                view.setTextColor(R.id.date, Color.parseColor("#4a4f53"));
                view.setTextColor(R.id.schedule_text, Color.parseColor("#4a4f53"));
                view.setImageViewResource(R.id.line, R.drawable.widget_line_blue);
            } else {
                view.setImageViewResource(R.id.line, R.drawable.widget_line);
                view.setTextColor(R.id.date, Color.parseColor("#ffffff"));
                view.setTextColor(R.id.schedule_text, Color.parseColor("#ffffff"));
            }

            return view;
        }


        /**
         * Nothing happens here because the constructor already loads the data.
         */
        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {
            // Re-reads the same preferences as the constructor, so a style or calendar change
            // saved by the configuration screen shows on the next refresh.
            SharedPreferences preferences = context.getSharedPreferences(
                    "widgetScheduleWeather4x3", Context.MODE_PRIVATE);
            selectedPosition = preferences.getInt("selectedPosition", 0);

            calendarIds = preferences.getString("cids", "");
            scheduleItems = WeatherScheduleWidget4x3.getSchedules(context, calendarIds);
            if (scheduleItems == null) {
                scheduleItems = new ArrayList<WidgetScheduleData.ScheduleItem>();
            }
        }

        @Override
        public void onDestroy() {
            // Empties the list, so getCount returns zero if it is called after destruction.
            scheduleItems.clear();
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null makes the framework use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so after a reload the same id may refer to a different
            // schedule item.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

}
