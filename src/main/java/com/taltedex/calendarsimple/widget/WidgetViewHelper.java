/*
 * Static helpers that fill widget RemoteViews: a paged list of up to five schedule rows, relative
 * date labels, festival and lunar text for a day, and click handlers that fire a broadcast or open
 * an activity. fillSchedulePage keeps the page count and the ids of the shown schedules in static
 * fields, so they carry over between calls in the same process. formatDateLabel is called from
 * fillSchedulePage for each row. buildDateInfo takes its festival text from CategoryManager and
 * FestivalProvider, and dayText takes its text from the com.nlf.calendar Lunar and Solar classes.
 */
package com.taltedex.calendarsimple.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.category.CategoryManager;
import com.taltedex.calendarsimple.format.ChineseFormatter;
import com.taltedex.calendarsimple.festival.FestivalProvider;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WidgetViewHelper {

    /**
     * Comma-terminated list of the scheduleIds on the page last filled, e.g. 12,15, and rebuilt
     * from empty on each call that gets past the early return.
     */
    private static String scheduleIdList = "";
    /**
     * Page count from the last non-empty list; an empty list keeps the previous value, which
     * starts at 1.
     */
    private static int pageCount = 1;

    @SuppressLint("SimpleDateFormat")
    public static void fillSchedulePage(RemoteViews remoteViews,
                                        Context context, Calendar calendar,
                                        List<WidgetScheduleData.ScheduleItem> scheduleItemList,
                                        String userId, int currentPage) {


        // Five slots per page; index j - currentPage * 5 picks the slot for list item j, e.g. item
        // 7 on page 1 goes to slot index 2.
        int[] mSchedulesIds = new int[]{R.id.schedule_1, R.id.schedule_2, R.id.schedule_3,
                R.id.schedule_4, R.id.schedule_5};

        int[] mScheduleDateViewIds = new int[]{R.id.date1, R.id.date2, R.id.date3, R.id.date4,
                R.id.date5};

        int[] mScheduleTimeViewIds = new int[]{R.id.time1, R.id.time2, R.id.time3, R.id.time4,
                R.id.time5};

        int[] mScheduleTextViewIds = new int[]{R.id.schedule_text1, R.id.schedule_text2,
                R.id.schedule_text3, R.id.schedule_text4, R.id.schedule_text5};

        int[] mScheduleLineViewIds = new int[]{R.id.line1, R.id.line2, R.id.line3,
                R.id.line4, R.id.line5};


        // With no user or no list, the whole schedule block and both paging arrows are hidden, and
        // the method returns before the static fields change.
        if (StringUtils.isEmpty(userId) || scheduleItemList == null) {
            remoteViews.setTextViewText(R.id.bottom_text, "");
            remoteViews.setViewVisibility(R.id.left_bt, View.GONE);
            remoteViews.setViewVisibility(R.id.right_bt, View.GONE);
            remoteViews.setViewVisibility(R.id.schedule_layout, View.GONE);
            return;
        }

        remoteViews.setViewVisibility(R.id.schedule_layout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.left_bt, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.right_bt, View.VISIBLE);

        // 页面数量
        if (scheduleItemList.size() > 0) {
            // Ceiling of size / 5, e.g. 12 items give 3 pages and 10 items give 2.
            pageCount = scheduleItemList.size()
                    % 5 == 0 ? scheduleItemList.size()
                    / 5 : scheduleItemList.size() / 5 + 1;
        }

        // A single page forces page 0; otherwise a page past the end is pulled back to the last
        // one, e.g. with 12 items a currentPage of 7 becomes 2.
        if (pageCount == 1) {
            currentPage = 0;
        } else {
            if (currentPage >= pageCount - 1) {
                currentPage = pageCount - 1;
            }
        }

        // Number of rows on this page: 5, except on the last page, which gets size % 5, or 5 when
        // that is 0. With 12 items, page 2 shows 2 rows; an empty list gives 0 rows.
        int size = 0;
        if (scheduleItemList.size() > 0) {
            if (currentPage == pageCount - 1) {
                if (scheduleItemList.size() % 5 != 0) {
                    size = scheduleItemList.size()
                            % 5;
                } else {
                    size = 5;
                }
            } else {
                size = 5;
            }
        }
        WidgetViewHelper.scheduleIdList = "";
        // Walks only this page's items, from currentPage * 5 up to but not including currentPage *
        // 5 + size.
        for (int j = currentPage * 5; j < 5 * currentPage + size; j++) {
            // 时间
            String time = "";

            Date startTime = scheduleItemList.get(j).date;

            remoteViews.setViewVisibility(mSchedulesIds[j - currentPage * 5],
                    View.VISIBLE);
            remoteViews.setViewVisibility(R.id.bottom_text, View.VISIBLE);

            // The yyyy-M-dd text is passed to formatDateLabel, which splits it on '-' back into
            // year, month and day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd");
            // All-day items get an empty time, so their text starts with a space before the title;
            // other items get HH:mm from the date's local hours and minutes.
            if (!scheduleItemList.get(j).allDay) {
                // 小时的String
                String hourString = ChineseFormatter.twoDigits(startTime.getHours());
                // 分钟的String
                String minuteString = ChineseFormatter.twoDigits(startTime.getMinutes());
                // 时间设置
                time = hourString + ":" + minuteString;
            }
            remoteViews
                    .setTextViewText(mScheduleDateViewIds[j
                                    - currentPage * 5],
                            formatDateLabel(dateFormat.format(startTime),
                                    scheduleItemList.get(j)));
            // The separate time view is hidden for every row, because the time is put inside the
            // text view instead.
            remoteViews.setViewVisibility(mScheduleTimeViewIds[j
                    - currentPage * 5], View.GONE);
            remoteViews.setTextViewText(mScheduleTextViewIds[j - currentPage
                    * 5], time + " " + scheduleItemList.get(j).title);

            remoteViews.setInt(mScheduleLineViewIds[j - currentPage * 5],
                    "setBackgroundResource", R.drawable.widget_line);

            WidgetViewHelper.scheduleIdList = WidgetViewHelper.scheduleIdList
                    + scheduleItemList.get(j).scheduleId + ",";

            // 如果日程已经过期，字体颜色为半透明
            if (scheduleItemList.get(j).expired) {
                remoteViews.setTextColor(mScheduleTextViewIds[j - currentPage
                        * 5], Color.parseColor("#75ffffff"));
            } else {
                remoteViews.setTextColor(mScheduleTextViewIds[j - currentPage
                        * 5], Color.parseColor("#ffffff"));
            }

            if (scheduleItemList.size() != 0) {
                // The page label is 1-based, e.g. page index 1 of 3 shows 2/3.
                remoteViews.setTextViewText(R.id.bottom_text, (currentPage + 1)
                        + "/" + pageCount);
                remoteViews.setViewVisibility(R.id.left_bt, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.right_bt, View.VISIBLE);
            } else {
                remoteViews.setTextViewText(R.id.bottom_text, "");
                remoteViews.setViewVisibility(R.id.left_bt, View.GONE);
                remoteViews.setViewVisibility(R.id.right_bt, View.GONE);
            }

            remoteViews.setImageViewResource(R.id.left_bt,
                    R.drawable.widget_left_bt);
            remoteViews.setImageViewResource(R.id.right_bt,
                    R.drawable.widget_right_bt);

        }

        // Hides the slots left over on a short page, e.g. slots 3 to 5 when the last page holds 2
        // items, and clears their divider line. INVISIBLE keeps the slots' space in the layout.
        // With an empty list all five slots are hidden, and the else branch clears the page label
        // and hides the arrows.
        for (int j = currentPage * 5 + size; j < currentPage * 5 + 5; j++) {
            remoteViews.setViewVisibility(mSchedulesIds[j - currentPage * 5],
                    View.INVISIBLE);
            remoteViews.setInt(mScheduleLineViewIds[j - currentPage
                    * 5], "setBackgroundResource", 0);

            if (scheduleItemList.size() != 0) {
                remoteViews.setTextViewText(R.id.bottom_text, (currentPage + 1)
                        + "/" + pageCount);
                remoteViews.setViewVisibility(R.id.left_bt, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.right_bt, View.VISIBLE);
            } else {
                remoteViews.setTextViewText(R.id.bottom_text, "");
                remoteViews.setViewVisibility(R.id.left_bt, View.GONE);
                remoteViews.setViewVisibility(R.id.right_bt, View.GONE);
            }
        }

    }


    /**
     * Birthday and memorial items are labeled by their type whatever the date. Other items get 今天,
     * 明天 or 后天 when they are 0, 1 or 2 days ahead, and MM/dd otherwise.
     */
    public final static String formatDateLabel(String date,
                                               WidgetScheduleData.ScheduleItem scheduleItem) {

        String[] split = date.split("-");
        Calendar target = Calendar.getInstance();
        // A date without exactly three parts leaves target at the current moment rather than at
        // midnight.
        if (split.length == 3) {
            int year = Integer.parseInt(split[0]);
            // Calendar months are 0-based, so the M from the string is lowered by one here and
            // raised again before formatting.
            int month = Integer.parseInt(split[1]) - 1;
            int day = Integer.parseInt(split[2]);
            target.set(year, month, day, 0, 0, 0);
        }
        Calendar current = Calendar.getInstance();
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        // 设置标签
        if (scheduleItem.itemType == WidgetScheduleData.TYPE_BIRTHDAY) {
            date = "生日";
        } else if (scheduleItem.itemType == WidgetScheduleData.TYPE_MEMORIAL) {
            date = "纪念日";
        } else {
            // Both calendars sit at local midnight with the same millisecond value left unchanged,
            // so dividing by a day's millis and subtracting gives whole days. A target two days
            // later gives delta 2; a past date gives a negative delta and falls through to MM/dd,
            // e.g. 03/05.
            long ct = current.getTime().getTime() / DateUtils.DAY_IN_MILLIS;
            long tt = target.getTime().getTime() / DateUtils.DAY_IN_MILLIS;
            long delta = tt - ct;

            if (delta == 0) {
                date = "今天";
            } else if (delta == 1) {
                date = "明天";
            } else if (delta == 2) {
                date = "后天";
            } else {
                int month = target.get(Calendar.MONTH);
                month++;
                date = ChineseFormatter.twoDigits(month) + "/"
                        + ChineseFormatter.twoDigits(target.get(Calendar.DAY_OF_MONTH));
            }
        }
        return date;
    }



    /**
     * 返回星期
     */
    public static String weekdayName(Calendar calendar) {

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        return ChineseFormatter.getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Builds a space-joined label from at most one of the solar festival, which is preferred, or
     * the lunar festival, followed by any FestivalProvider festival. When none of these is found,
     * it falls back to the lunar month-day.
     */
    public static String buildDateInfo(Context context, Calendar calendar, LunarDate lunarDate) {

        // 农历日历
        CategoryManager c = new CategoryManager();

        //农历节日
        String lunarFestival= c.getLunarFestival(lunarDate);

        //公历节日
        String solarFestival=c.getSolarFestival(calendar);

        String date="";

        // The lunar festival is used only when no solar festival is found.
        if(!solarFestival.equals("")){
            date=date+" "+solarFestival;
        }else if(!lunarFestival.equals("")){
            date=date+" "+lunarFestival;
        }

        FestivalProvider festivalProvider = new FestivalProvider(context);
        String festival = festivalProvider.getFestival(calendar.getTime());
        if (!festival.equals("")) {
            date = date + " " + festival;
        }


        if(date.length()>0){
            // Drops the leading space that each join adds, e.g. " A B" becomes "A B".
            date=date.substring(1);
        }else{
            date=lunarDate.getLunarMonthDay();
        }

        return date;
    }

    public static int getSdkVersion() {
        int sdkInt = 0;
        try {
            // Build.VERSION.SDK holds the API level as a string; a non-numeric value yields 0.
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException ignored) {
        }

        return sdkInt;
    }

    public static boolean isDianxinHomeInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        // Scans the installed packages only; an uninstalled one whose data was kept is left out.
        List<PackageInfo> installedList = pm.getInstalledPackages(0);
        // Linear scan by exact package name that returns true on the first match.
        for (int i = 0; i < installedList.size(); i++) {
            String pn = installedList.get(i).packageName;
            if (pn != null && pn.equals("com.dianxinos.dxhome")) {
                return true;
            }
        }

        return false;
    }

    public static void setBroadcastClick(Context context,
                                         Class<?> cls,
                                         String action,
                                         RemoteViews remoteViews,
                                         int viewId
    ) {
        Intent intentClick = new Intent();
        ComponentName thisWidget = new ComponentName(context, cls);
        intentClick.setComponent(thisWidget);
        intentClick.setAction(action);
        // PendingIntents are matched by component, action and request code, so every call with the
        // same cls and action gets the same broadcast, whatever view it is set on.
        PendingIntent pendingClick = PendingIntent.getBroadcast(context, 0,
                intentClick, 0);

        remoteViews.setOnClickPendingIntent(viewId, pendingClick);
    }

    public static void setActivityClick(Context context,
                                        Class<?> cls,
                                        Intent intent,
                                        RemoteViews remoteViews,
                                        int viewId
    ) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so with
        // request code 0 the latest intent built for the same component and action wins.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /** A festival first, then the solar term, then the lunar day (the month's name on its first day). */
    public static String dayText(Calendar day) {
        // Solar.fromYmd takes a 1-based month, hence MONTH + 1.
        Solar solar = Solar.fromYmd(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH));
        Lunar lunar = solar.getLunar();
        List<String> festivals = lunar.getFestivals();
        // Only the first entry of each festival list is returned, and lunar festivals are checked
        // before solar ones.
        if (!festivals.isEmpty()) {
            return festivals.get(0);
        }
        festivals = solar.getFestivals();
        if (!festivals.isEmpty()) {
            return festivals.get(0);
        }
        if (lunar.getJieQi().length() > 0) {
            return lunar.getJieQi();
        }
        if (lunar.getDay() == 1) {
            return lunar.getMonthInChinese() + "月";
        }
        return lunar.getDayInChinese();
    }
}
