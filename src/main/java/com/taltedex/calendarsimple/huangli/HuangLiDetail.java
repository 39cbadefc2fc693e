/*
 * An Android activity that shows the Chinese almanac for one day: the date title, the lunar
 * summary, the lists of things that suit (yi) and do not suit (ji) the day, deity directions and
 * other notes, and a horizontal list of the twelve two-hour periods, each marked lucky or unlucky.
 * The field calendar holds the shown day. The arrow buttons, horizontal flings, the date picker
 * and the back-to-today link all change it and then call refresh(). refresh() runs updateDate,
 * which fills the texts and the three 12-slot arrays, and then setupRecycler, which builds the
 * period list from jiYiFlags, so the two must run in that order. Each day step inflates a fresh
 * page through createView, which rebinds every view field to that page before refresh writes into
 * it.
 */
package com.taltedex.calendarsimple.huangli;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.anim.AnimationUtil;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.date.WeekdayUtil;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.util.TextUtil;
import com.taltedex.calendarsimple.huangli.adapter.HuangLiAdapter;
import com.taltedex.calendarsimple.huangli.data.DayInfo;
import com.taltedex.calendarsimple.huangli.data.DayInfoLoader;
import com.taltedex.calendarsimple.huangli.data.DayStringProvider;
import com.taltedex.calendarsimple.huangli.data.YiJiFormatter;
import com.taltedex.calendarsimple.view.picker.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 黄历详情
 */
public class HuangLiDetail extends AppCompatActivity {

    /**
     * Full period names, indexed 0 to 11 starting from 子 (23:00). setupRecycler picks the current
     * one by the index it computes from the hour.
     */
    private final static String[] shichenNames = {
            "子时", "丑时", "寅时", "卯时", "辰时",
            "巳时", "午时", "未时", "申时", "酉时",
            "戌时", "亥时"
    };

    /**
     * Maps one digit of a direction string from DayInfo to a direction name. Digits 1 to 8 give
     * the eight directions and digit 0 gives an empty string.
     */
    private final static String[] directionNames = {
            "", "正北", "东北",
            "正东", "东南", "正南",
            "西南", "正西", "西北"
    };

    /**
     * Clock ranges of the twelve periods, in the same order as shichenNames.
     */
    private final static String[] timeSlotRanges = {
            "23:00-00:59",
            "01:00-02:59",
            "03:00-04:59",
            "05:00-06:59",
            "07:00-08:59",
            "09:00-10:59",
            "11:00-12:59",
            "13:00-14:59",
            "15:00-16:59",
            "17:00-18:59",
            "19:00-20:59",
            "21:00-22:59"
    };

    /**
     * One-character period labels used for the twelve entries of the horizontal list.
     */
    private final static String[] shichenShortNames = {
            "子", "丑", "寅", "卯",
            "辰", "巳", "午", "未",
            "申", "酉", "戌", "亥"
    };

    TextView titleText;
    TextView summaryText;
    TextView dayText;
    TextView backTodayView;
    RelativeLayout downLayout;
    RelativeLayout noYiJiLayout;

    /**
     * Formats the current clock time that is appended after the current period's name in
     * setupRecycler.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * These three arrays are indexed by period (0 is 子). They are reset and refilled by
     * fillDirectionsAndFlags on every updateDate.
     */
    private String[] caiShenDirections = new String[12];
    private String[] xiShenDirections = new String[12];
    private String[] jiYiFlags = new String[12];

    /**
     * The adapter is given this same list instance, so fillShichenList refills it in place and
     * then calls notifyDataSetChanged, and the adapter sees the new rows.
     */
    List<HashMap<String, Object>> shichenItems = new ArrayList<>();

    /**
     * The day being shown. It is changed in place by add and set, so every handler sees the same
     * object.
     */
    Calendar calendar;
    View contentView;
    Button leftButton;
    Button rightButton;

    HuangLiAdapter jiShiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.huangli_detail_layout);

        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#ff5f5f"));

        // Defaults to now. The "date" extra wins over "jiriTime" when both are present, and only
        // "jiriTime" sets isJiriMode.
        calendar = Calendar.getInstance();
        if (getIntent().hasExtra("date")) {
            long time = getIntent().getLongExtra("date", Calendar.getInstance().getTimeInMillis());
            calendar.setTimeInMillis(time);
        } else if (getIntent().hasExtra("jiriTime")) {
            long time = getIntent().getLongExtra("jiriTime", Calendar.getInstance().getTimeInMillis());
            calendar.setTimeInMillis(time);
            isJiriMode = true;
        }

        // The detector receives every touch through dispatchTouchEvent, so flings are seen even
        // over children that consume the touch.
        gestureDetector = new GestureDetector(new SwipeListener());
        flipper = (ViewSwitcher) findViewById(R.id.huangli_flipper);
        flipper.setLongClickable(true);
        flipper.setFocusableInTouchMode(true);
        // The first page must exist before refresh, because updateDate and setupRecycler write
        // into the views that createView bound.
        flipper.addView(createView());

        refresh();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes the touch; the event still reaches the normal dispatch, so
        // clicks on buttons and texts keep working.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Inflates a new page and rebinds all view fields to it. Views on the old page stop receiving
     * updates after this call.
     */
    private View createView() {
        initViews();
        return contentView;
    }

    /**
     * Texts and arrays are filled first, and the period list is built from jiYiFlags afterwards.
     */
    public void refresh() {
        updateDate(calendar);
        setupRecycler();
    }

    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent. ViewSwitcher.addView attaches the page later.
        contentView = inflater.inflate(R.layout.huangli_view, null);

        this.downLayout = (RelativeLayout) contentView.findViewById(R.id.down_layout);
        this.noYiJiLayout = (RelativeLayout) contentView.findViewById(R.id.no_yi_ji);

        titleText = (TextView) contentView.findViewById(R.id.time_title_text);
        summaryText = (TextView) contentView.findViewById(R.id.time_summary_text);
        dayText = (TextView) contentView.findViewById(R.id.day);

        RelativeLayout dateLayout = (RelativeLayout) contentView.findViewById(R.id.date_layout);
        // The date area and all three date texts open the same date picker.
        dateLayout.setOnClickListener(dateClickListener);

        summaryText.setOnClickListener(dateClickListener);
        dayText.setOnClickListener(dateClickListener);
        titleText.setOnClickListener(dateClickListener);

        backTodayView = (TextView) contentView.findViewById(R.id.back_today);
        backTodayView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 返回今天
                backTodayView.setVisibility(View.INVISIBLE);

                // Jumps to the current moment and refreshes the page in place, with no page
                // animation. updateDate then hides this link, because the shown day is now today.
                calendar = Calendar.getInstance();
                refresh();
            }
        });

        leftButton = (Button) contentView.findViewById(R.id.left_bt);
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置前一天
                calendar.add(Calendar.DAY_OF_MONTH, -1);

                // The new page is added as child 1. showNext animates to it, and removeViewAt(0)
                // drops the old page, so only one child remains afterwards.
                flipper.addView(createView());
                flipper.setInAnimation(AnimationUtil.previousInAnimation());
                flipper.setOutAnimation(AnimationUtil.previousOutAnimation());
                flipper.showNext();
                flipper.removeViewAt(0);

                refresh();
            }
        });

        rightButton = (Button) contentView.findViewById(R.id.right_bt);
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置后一天
                calendar.add(Calendar.DAY_OF_MONTH, +1);

                flipper.addView(createView());
                flipper.setInAnimation(AnimationUtil.nextInAnimation());
                flipper.setOutAnimation(AnimationUtil.nextOutAnimation());
                // With two children and the old page shown at index 0, showPrevious wraps around
                // to index 1, the new page. The arrows differ only in their animations.
                flipper.showPrevious();
                flipper.removeViewAt(0);

                refresh();
            }
        });

    }

    /**
     * refresh passes the field itself, so the today check on this.calendar and the formatting on
     * the parameter read the same date.
     */
    private void updateDate(Calendar calendar) {

        Calendar calendarToday = Calendar.getInstance();
        if (this.calendar.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR)
                && this.calendar.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH)
                && this.calendar.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)) {
            backTodayView.setVisibility(View.GONE);
        } else {
            backTodayView.setVisibility(View.VISIBLE);
        }

        // The lunar month and day go into the large day text, and the Gregorian date goes into the
        // title.
        LunarDate lunarDate = new LunarDate(calendar);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
        this.titleText.setText(dateFormat.format(calendar.getTime()));
        this.dayText.setText(lunarDate.getLunarMonthDay());

        DayStringProvider dayProvider = new DayStringProvider();
        String text = dayProvider.getDayString(calendar);
        if (text != null && !text.equals("")) {
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Lunar year and ganzhi come from static methods, while the month and day need an instance
        // built with this context.
        LunarDateUtil lunarDateUtil = new LunarDateUtil(this);
        String lunarYear = LunarDateUtil.getLunarYear(year, month, day);
        String lunarMonth = lunarDateUtil.getLunarMonth(year, month, day) + this.getString(R.string.yue);
        String lunarDay = lunarDateUtil.getLunarDay(year, month, day) + this.getString(R.string.ri);
        String ganzhi = LunarDateUtil.getGanZhi(year, month, day);
        String weekday = WeekdayUtil.getWeekdayName(this, calendar.get(Calendar.DAY_OF_WEEK));

        // Produces the form "year(ganzhi)年  month月  day日  weekday", with two spaces between the
        // parts.
        this.summaryText.setText(lunarYear + "(" + ganzhi + ")" + this.getString(R.string.nian) + "  " + lunarMonth + "  " + lunarDay + "  " + weekday);

        String yi = "";
        String ji = "";

        DayInfoLoader infoLoader = new DayInfoLoader();
        // The data key is yyyymmdd as an integer. For example, 8 Jan 2017 gives 2017*10000 + 1*100
        // + 8 = 20170108. A null result shows the no-data layout instead of the details.
        DayInfo dayInfo = infoLoader.load((year * 10000 + month * 100 + day), this);
        if (dayInfo != null) {

            this.downLayout.setVisibility(View.VISIBLE);
            this.noYiJiLayout.setVisibility(View.GONE);

            ji = dayInfo.getJi();
            // 结婚 is shown as 嫁娶 in both the ji and the yi text.
            if (null != ji && ji.contains("结婚")) {
                // 把结婚替换为嫁娶
                ji = ji.replace("结婚", "嫁娶");
            }

            yi = dayInfo.getYi();
            if (null != yi && yi.contains("结婚")) {
                // 把结婚替换为嫁娶
                yi = yi.replace("结婚", "嫁娶");
            }

            // On this one date the ji text is kept as loaded. On every other date it is rebuilt by
            // YiJiFormatter.formatJi, which receives the yi text as well.
            if (year == 2017 && month == 1 && day == 8) {
                // 这一天保留原始的忌数据
            } else {
                // 解析ji和yi的数据
                ji = YiJiFormatter.formatJi(yi, ji);
            }
        } else {
            this.downLayout.setVisibility(View.GONE);
            this.noYiJiLayout.setVisibility(View.VISIBLE);
        }

        // Runs even when there is no data, so the arrays hold the placeholder text for every
        // period.
        fillDirectionsAndFlags(dayInfo);

        ((TextView) contentView.findViewById(R.id.yi)).setText(yi == null ? this.getString(R.string.huangli_no) : yi.replace(" ", "   "));
        ((TextView) contentView.findViewById(R.id.ji)).setText(ji == null ? this.getString(R.string.huangli_no) : ji.replace(" ", "   "));

        // These detail texts are only written when data exists. Otherwise downLayout, shown above,
        // is hidden.
        if (dayInfo != null) {
            ((TextView) contentView.findViewById(R.id.xishen)).setText(this.getString(R.string.xishen) + "-" + dayInfo.getXiShen());
            ((TextView) contentView.findViewById(R.id.fushen)).setText(this.getString(R.string.fushen) + "-" + dayInfo.getFuShen());
            ((TextView) contentView.findViewById(R.id.caishen)).setText(this.getString(R.string.caishen) + "-" + dayInfo.getCaiShen());
            ((TextView) contentView.findViewById(R.id.yanggui)).setText(this.getString(R.string.yanguishen) + "-" + dayInfo.getYangGui());
            ((TextView) contentView.findViewById(R.id.yinguishen)).setText(this.getString(R.string.yinguishen) + "-" + dayInfo.getYinGui());

            TextView taishenText = (TextView) contentView.findViewById(R.id.taishen_text);
            taishenText.setText(dayInfo.getTaiShen());

            TextView xingxiuText = (TextView) contentView.findViewById(R.id.xingxiu_text);
            xingxiuText.setText(dayInfo.getXingXiu());

            TextView pzuText = (TextView) contentView.findViewById(R.id.pzu_text);
            // An empty or missing PengZu value falls back to a fixed sentence.
            if (dayInfo.getPengZu() != null && !dayInfo.getPengZu().equals("")) {
                pzuText.setText(dayInfo.getPengZu());
            } else {
                pzuText.setText("乙不栽植千株不长亥不嫁娶不利新郎");
            }

            TextView chongshaText = (TextView) contentView.findViewById(R.id.chongsha_text);
            String chongSha = dayInfo.getChongSha();
            if (!TextUtil.isEmpty(chongSha)) {
                // The last two characters are moved onto a second line. For example, a 6-character
                // value shows 4 characters, a line break, then 2 characters.
                String str1 = chongSha.substring(0, chongSha.length() - 2);
                String str2 = chongSha.substring(chongSha.length() - 2);
                chongshaText.setText(str1 + "\n" + str2);

            } else {
                chongshaText.setText(chongSha);
            }

            TextView wuhangText = (TextView) contentView.findViewById(R.id.wuhang_text);
            // The five-element value and its note, separated by one space.
            wuhangText.setText(dayInfo.getWuXing() + " " + dayInfo.getWuXingNote());

        }

    }

    /**
     * Fills the per-period direction arrays and the lucky/unlucky flags from the day's data, or
     * leaves placeholders when dayInfo is null.
     */
    private void fillDirectionsAndFlags(DayInfo dayInfo) {

        for (int i = 0; i < 12; i++) {
            caiShenDirections[i] = getString(R.string.huangli_no);
            xiShenDirections[i] = getString(R.string.huangli_no);
            jiYiFlags[i] = getString(R.string.huangli_no);
        }

        if (dayInfo != null) {

            String xishen = dayInfo.getXiShenDirections();
            String caishen = dayInfo.getCaiShenDirections();
            // The flags arrive as a decimal string. Its binary form is left-padded to 12 digits;
            // for example, 5 becomes "000000000101".
            int flags = Integer.valueOf(dayInfo.getJiXiongFlags());
            String jishen = Integer.toBinaryString(flags);
            if (jishen.length() < 12) {
                int padding = 12 - jishen.length();
                for (int i = 0; i < padding; i++) {
                    jishen = "0" + jishen;
                }
            }

            for (int i = 0; i < 12; i++) {

                // caiShenDirections
                int index = caishen.charAt(i) - '0';
                caiShenDirections[i] = directionNames[index];

                // xiShenDirections
                index = xishen.charAt(i) - '0';
                xiShenDirections[i] = directionNames[index];

                // jiYiFlags
                int flag = jishen.charAt(11 - i) - '0';
                if (flag == 1) {
                    jiYiFlags[i] = getString(R.string.ji_name);
                } else {
                    jiYiFlags[i] = getString(R.string.xion);
                }

            }

        }

    }

    /**
     * Works out which period to highlight, and only when the shown day contains the current
     * moment. It then builds a new horizontal list over shichenItems.
     */
    public void setupRecycler() {

        long currentTime = System.currentTimeMillis();
        Calendar calendarCurrent = Calendar.getInstance();
        calendarCurrent.setTimeInMillis(currentTime);

        // 获取当前的时间范围：
        int shichenIndex = calendarCurrent.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY is already 0 to 23, so the modulo leaves it unchanged.
        shichenIndex %= 24;
        if (shichenIndex == 23 || shichenIndex == 0) {
            // 子时
            shichenIndex = 0;
        } else {
            // 其他时辰
            shichenIndex = shichenIndex + 1;
            // Hours 1 to 22 map to (h+1)>>1. For example, 1 and 2 give 1 (丑), 3 gives 2 (寅) and 22
            // gives 11 (亥). Hours 23 and 0 give 0 (子).
            shichenIndex = shichenIndex >> 1;
        }
        String currentShichen = shichenNames[shichenIndex];

        StringBuilder builder = new StringBuilder();
        int jishiIndex = -1;

        // The shown day is today and the hour is before 23:00, so the current period is
        // highlighted.
        if (calendar != null
                && (calendar.get(Calendar.YEAR) == calendarCurrent.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == calendarCurrent.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == calendarCurrent.get(Calendar.DAY_OF_MONTH))
                && calendarCurrent.get(Calendar.HOUR_OF_DAY) < 23) {
            // 如果不是最后时辰
            jishiIndex = shichenIndex;
            builder.append(currentShichen + "(" + timeFormat.format(calendarCurrent.getTime()) + ")&nbsp;");
        } else {
            // From 23:00 the 子 period belongs to the next day. For example, at 23:30 on the 8th,
            // viewing the 9th highlights 子 (index 0).
            calendarCurrent.add(Calendar.DATE, 1);
            if (calendar != null
                    && (calendar.get(Calendar.YEAR) == calendarCurrent.get(Calendar.YEAR)
                    && calendar.get(Calendar.MONTH) == calendarCurrent.get(Calendar.MONTH)
                    && calendar.get(Calendar.DAY_OF_MONTH) == calendarCurrent.get(Calendar.DAY_OF_MONTH)
                    && calendarCurrent.get(Calendar.HOUR_OF_DAY) >= 23)) {
                // 23点以后算作次日的子时
                jishiIndex = shichenIndex;
                builder.append(currentShichen + "(" + timeFormat.format(calendarCurrent.getTime()) + ")&nbsp;");

            } else {
                // -1 is passed to the adapter when the shown day does not contain the current
                // moment.
                jishiIndex = -1;
            }
        }

        // 今日黄历
        RecyclerView mRecycler = (RecyclerView) this.contentView.findViewById(R.id.recycler_view);
        // A new layout manager and adapter are set on every refresh, so an earlier adapter is
        // replaced.
        mRecycler.setFocusable(false);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The adapter receives the list before it is filled. fillShichenList fills it afterwards
        // and notifies the adapter.
        jiShiAdapter = new HuangLiAdapter(this, jishiIndex, shichenItems);
        mRecycler.setAdapter(jiShiAdapter);

        fillShichenList(jishiIndex);

    }

    private void fillShichenList(int jishiIndex) {

        if (this.shichenItems != null) {
            this.shichenItems.clear();
        } else {
            this.shichenItems = new ArrayList<>();
        }

        for (int i = 0; i < 12; i++) {

            HashMap<String, Object> item = new HashMap<>();
            item.put("shichen", shichenShortNames[i]);
            // Each row pairs a period label with its lucky or unlucky text from jiYiFlags.
            item.put("jishi", jiYiFlags[i]);

            shichenItems.add(item);
        }

        jiShiAdapter.notifyDataSetChanged();

        ((ScrollView) contentView.findViewById(R.id.scroll_view)).scrollTo(10, 0);

    }

    /**
     * The picker starts at the shown day; the month stays 0-based as Calendar uses. A chosen date
     * refreshes the current page with no animation.
     */
    OnClickListener dateClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            DatePickerDialog pickerDialog = new DatePickerDialog(
                    HuangLiDetail.this, true, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            pickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePickerDialog dialog) {

                    // set changes only the year, month and day, so the time of day in calendar is
                    // kept.
                    calendar.set(dialog.getYear(), dialog.getMonth(), dialog.getDay());

                    refresh();

                }
            });
            pickerDialog.show();

        }

    };

    /**
     * Field initializers run at construction, before onCreate assigns the detector, even though
     * these fields are declared after their use.
     */
    private GestureDetector gestureDetector = null;
    /**
     * Reset on every touch down and cleared by the first fling, so one gesture moves at most one
     * day.
     */
    private boolean flingEnabled = true;
    private ViewSwitcher flipper;
    boolean isJiriMode = false;

    /**
     * Turns horizontal flings into day changes, using the same page swap as the arrow buttons.
     */
    public class SwipeListener extends SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onDown(MotionEvent arg0) {
            flingEnabled = true;
            // The return value is ignored here, because the detector is fed directly in
            // dispatchTouchEvent.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {

            super.onShowPress(event);

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {

            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (!flingEnabled) {
                return false;
            }

            if (e1 == null || e2 == null) {
                return false;
            }
            // Cleared before the direction checks, so even a fling that matches no direction uses
            // up this gesture.
            flingEnabled = false;

            // A fling counts when it travels more than 200 px horizontally, moves faster than 200
            // in x, moves faster horizontally than vertically, and drifts less than 100 px
            // vertically. A leftward swipe, for example from x 600 to x 350 (difference 250),
            // shows the next day.
            if (e1 != null && e2 != null && (e1.getX() - e2.getX()) > 200 && Math.abs(velocityX) > 200
                    && Math.abs(velocityX) > Math.abs(velocityY)
                    && e2.getY() - e1.getY() < 100 && e1.getY() - e2.getY() < 100) {

                {
                    // 设置后一天
                    calendar.add(Calendar.DAY_OF_MONTH, +1);

                    flipper.addView(createView());

                    flipper.setInAnimation(AnimationUtil.nextInAnimation());
                    flipper.setOutAnimation(AnimationUtil.nextOutAnimation());

                    flipper.showPrevious();
                    flipper.removeViewAt(0);
                }

                refresh();

                return true;

            } else if (e1 != null && e2 != null && (e2.getX() - e1.getX()) > 200
                    && Math.abs(velocityX) > 200 && Math.abs(velocityX) > Math.abs(velocityY)
                    && e2.getY() - e1.getY() < 100
                    && e1.getY() - e2.getY() < 100) {

                {
                    // 设置前一天
                    calendar.add(Calendar.DAY_OF_MONTH, -1);

                    flipper.addView(createView());

                    flipper.setInAnimation(AnimationUtil.previousInAnimation());
                    flipper.setOutAnimation(AnimationUtil.previousOutAnimation());

                    flipper.showNext();
                    flipper.removeViewAt(0);
                }
                refresh();

                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;

        // Back closes the activity directly and reports the key as handled. Other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            this.finish();

            ret = true;

        } else {

            ret = super.onKeyDown(keyCode, event);

        }

        return ret;

    }

}
