/*
 * Configuration screen for the 4x3 weather and schedule widget. The user picks one of three
 * background styles from a list header and toggles three fixed calendars in the list below. The
 * activity reports a cancelled result from the start, so leaving it any way other than confirming
 * reports cancellation. Confirming writes the style and a comma-terminated list of checked
 * calendar ids into the "widgetScheduleWeather4x3" preferences, updates the widget at once through
 * WeatherScheduleWidget4x3, and returns RESULT_OK with the widget id. MyRemoteViewsService reads
 * the same preferences to build the widget's rows.
 */
package com.taltedex.calendarsimple.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class WeatherScheduleConfigure extends Activity implements View.OnClickListener {

    /**
     * Shared by the adapter, the item-click handler and getSelectedCids. Index i here is adapter
     * position i, which is ListView position i + 1 because of the header.
     */
    private List<CalendarItem> calendarItems = new ArrayList<CalendarItem>();

    private ListView listView;
    private CalendarListAdapter adapter;

    /**
     * Only written by getView, and it holds the item most recently bound to a row.
     */
    private CalendarItem currentItem = null;

    private View headerView;

    private ImageView blackCheck;
    private ImageView whiteCheck;
    private ImageView blueCheck;

    private RelativeLayout blackBgLayout;
    private RelativeLayout whiteBgLayout;
    private RelativeLayout blueBgLayout;

    /**
     * 0 is black, 1 is white and 2 is blue. initViews replaces the initial value with the saved
     * style, or 0 if none is saved.
     */
    private int bgStyle = 1;

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies a widget id. With no id, the
     * activity finishes in onCreate.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private SharedPreferences preferences;

    @Override
    public void onClick(View v) {

        // Each header row checks its own box, unchecks the other two and sets bgStyle. Nothing is
        // saved until the confirm button is pressed.
        int id = v.getId();

        switch (id) {

            case R.id.black_bg_setup:
                whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
                blackCheck.setBackgroundResource(R.drawable.box_check);
                blueCheck.setBackgroundResource(R.drawable.box_uncheck);
                bgStyle = 0;
                break;
            case R.id.white_bg_setup:
                blackCheck.setBackgroundResource(R.drawable.box_uncheck);
                whiteCheck.setBackgroundResource(R.drawable.box_check);
                blueCheck.setBackgroundResource(R.drawable.box_uncheck);
                bgStyle = 1;
                break;
            case R.id.blue_bg_setup:
                blackCheck.setBackgroundResource(R.drawable.box_uncheck);
                whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
                blueCheck.setBackgroundResource(R.drawable.box_check);
                bgStyle = 2;
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, and initViews below calls
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Reported unless the confirm path replaces it with RESULT_OK, so back, cancel or a
        // missing widget id all leave the result as cancelled.
        setResult(RESULT_CANCELED);

        initViews();

        StatusBarUtils.setStatusBarColor(WeatherScheduleConfigure.this, getResources()
                .getColor(R.color.main_color));

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            appWidgetId = bundle.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() does not stop onCreate, which simply returns after this.
            finish();
        }

    }

    /**
     * 获取选中的标签id
     */
    private String getSelectedCids() {
        // Every checked id is followed by a comma, so items 1 and 3 give "1,3,". trim() only
        // strips whitespace, so the trailing comma stays, and initCalendarItems depends on it when
        // matching ",id,". If nothing is checked the result is "".
        String cids = "";
        for (CalendarItem item : calendarItems) {
            if (item.checked) {
                cids += item.calendarId + ",";
            }
        }
        return cids.trim();
    }

    private void initTitleBar() {
        // 保存按钮
        TextView rightText = (TextView) findViewById(R.id.title_right_button);
        rightText.setBackgroundColor(Color.TRANSPARENT);
        rightText.setText("确定");

        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // preferences is assigned in initViews after initTitleBar runs, but this listener
                // only fires on a later click, by which time it is set.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("selectedPosition", bgStyle);
                editor.putBoolean("runBackground", true);
                editor.putBoolean("isFrist", true);
                editor.putString("cids", getSelectedCids());
                // commit() writes before it returns, so the values are stored before the widget
                // update below starts.
                editor.commit();
                // 更新桌面插件
                updateWidgetAndFinish();
            }
        });

        // 取消按钮
        TextView leftText = (TextView) findViewById(R.id.title_left_button);
        leftText.setBackgroundColor(Color.TRANSPARENT);
        leftText.setText("取消");

        leftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes with the RESULT_CANCELED set in onCreate.
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.title_text_button);
        titleText.setText("桌面插件设置");
    }

    private void initViews() {
        setContentView(R.layout.widget_setup_layout);

        // The calendar list is filled before the header is built, because the header's visibility
        // check below reads its size.
        initCalendarItems();

        initTitleBar();

        preferences = getSharedPreferences(
                "widgetScheduleWeather4x3",
                Context.MODE_PRIVATE);
        bgStyle = preferences.getInt("selectedPosition", 0);

        headerView = LayoutInflater.from(this).inflate(
                R.layout.widget_calendar_list_header_view, null);

        blackBgLayout = (RelativeLayout) headerView
                .findViewById(R.id.black_bg_setup);
        whiteBgLayout = (RelativeLayout) headerView
                .findViewById(R.id.white_bg_setup);

        blueBgLayout = (RelativeLayout) headerView
                .findViewById(R.id.blue_bg_setup);

        blackBgLayout.setOnClickListener(this);
        whiteBgLayout.setOnClickListener(this);
        blueBgLayout.setOnClickListener(this);

        blackCheck = (ImageView) headerView.findViewById(R.id.black_check);
        whiteCheck = (ImageView) headerView.findViewById(R.id.white_check);
        blueCheck = (ImageView) headerView.findViewById(R.id.blue_check);

        // Hidden only when the calendar list is empty. With the three fixed items added, it is
        // shown.
        TextView allCalendareText = (TextView) headerView.findViewById(R.id.all_calendare_text);
        if (calendarItems.size() == 0) {
            allCalendareText.setVisibility(View.GONE);
        } else {
            allCalendareText.setVisibility(View.VISIBLE);
        }

        // Marks the saved style. Any value other than 0, 1 or 2 leaves all three boxes unchecked.
        if (bgStyle == 0) {
            whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
            blackCheck.setBackgroundResource(R.drawable.box_check);
            blueCheck.setBackgroundResource(R.drawable.box_uncheck);
        } else if (bgStyle == 2) {
            blackCheck.setBackgroundResource(R.drawable.box_uncheck);
            whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
            blueCheck.setBackgroundResource(R.drawable.box_check);
        } else if (bgStyle == 1) {
            blackCheck.setBackgroundResource(R.drawable.box_uncheck);
            whiteCheck.setBackgroundResource(R.drawable.box_check);
            blueCheck.setBackgroundResource(R.drawable.box_uncheck);
        } else {
            blackCheck.setBackgroundResource(R.drawable.box_uncheck);
            whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
            blueCheck.setBackgroundResource(R.drawable.box_uncheck);
        }

        adapter = new CalendarListAdapter(this);

        listView = (ListView) findViewById(R.id.widget_calendar_list);
        // The header is added as not selectable and takes ListView position 0, which is why the
        // click handler subtracts one.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (calendarItems == null) {
                    return;
                }

                // Tapping the second calendar row gives position 2, so location is 1, which
                // selects the birthday item. A header tap gives -1 and is ignored.
                int location = position - 1;

                if (location >= 0 && location < calendarItems.size()) {

                    CalendarItem item = calendarItems.get(location);

                    if (item.checked) {
                        item.checked = false;
                    } else {
                        item.checked = true;
                    }

                    // 更新列表
                    adapter.notifyDataSetInvalidated();
                }

            }
        });

    }

    /**
     * 更新桌面插件，并且结束当前activity
     */
    private void updateWidgetAndFinish() {

        // No update broadcast arrives when configuration finishes, so a new provider instance is
        // used to redraw the widget directly.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        new WeatherScheduleWidget4x3().updateWidget(this, appWidgetManager, appWidgetId);

        Intent resultIntent = new Intent();
        // RESULT_OK with the widget id reports that configuration succeeded.
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultIntent);

        finish();

    }

    /**
     * 初始化列表
     */
    private void initCalendarItems() {

        // Clearing first keeps repeated calls from adding the three items twice.
        calendarItems.clear();
        // The saved selection is shown checked; with none saved yet, every calendar is.
        String saved = "," + getSharedPreferences("widgetScheduleWeather4x3", Context.MODE_PRIVATE)
                .getString("cids", "");

        CalendarItem item1 = new CalendarItem();
        item1.calendarId = 1;
        item1.calendarName = "我的日程";
        // saved always starts with a comma, so a length of 1 means the stored string is empty and
        // every item starts checked. For a stored "1,3,", saved is ",1,3,", which checks items 1
        // and 3 but not 2.
        item1.checked = saved.length() == 1 || saved.contains(",1,");
        calendarItems.add(item1);

        CalendarItem item2 = new CalendarItem();
        item2.calendarId = 2;
        item2.calendarName = "我的生日";
        item2.checked = saved.length() == 1 || saved.contains(",2,");
        calendarItems.add(item2);

        CalendarItem item3 = new CalendarItem();
        item3.calendarId = 3;
        item3.calendarName = "我的纪念日";
        item3.checked = saved.length() == 1 || saved.contains(",3,");
        calendarItems.add(item3);
    }

    /**
     * One selectable calendar. checked is flipped by list clicks and read by getSelectedCids and
     * the adapter.
     */
    class CalendarItem {
        long calendarId;
        String calendarName;
        boolean checked;

    }

    /**
     * Adapter over the activity's calendarItems. Row ids are simply positions.
     */
    public class CalendarListAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public CalendarListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return calendarItems.size();
        }

        @Override
        public Object getItem(int position) {
            return calendarItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CalendarViewHolder viewHolder;

            // Each row layout is inflated only once. Recycled rows reuse the views stored in their
            // tag.
            if (convertView == null) {

                convertView = inflater.inflate(
                        R.layout.widget_calendar_list_item, null);

                viewHolder = new CalendarViewHolder();

                RelativeLayout relativeLayout = (RelativeLayout) convertView
                        .findViewById(R.id.widget_list_item);

                viewHolder.nameText = (TextView) convertView
                        .findViewById(R.id.widget_calendar_name);

                viewHolder.checkImage = (ImageView) convertView
                        .findViewById(R.id.widget_right_check);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (CalendarViewHolder) convertView.getTag();
            }

            // The name and check image are set on every call, because a recycled row still shows
            // the previous item's state.
            if (calendarItems != null) {

                currentItem = calendarItems.get(position);

                viewHolder.nameText.setText(currentItem.calendarName);

                if (currentItem.checked) {
                    viewHolder.checkImage.setBackgroundResource(R.drawable.box_check);
                } else {
                    viewHolder.checkImage.setBackgroundResource(R.drawable.box_uncheck);
                }

            }

            return convertView;
        }

        class CalendarViewHolder {

            TextView nameText;

            ImageView checkImage;

        }

    }

}
