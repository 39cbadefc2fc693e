/*
 * Shows the horoscope of one of twelve zodiac signs, with five period tabs (today, tomorrow, week,
 * month, year), five star-rated aspects with descriptions, lucky fields and a paged news list.
 * updateView reads the stored sign position and asks ZodiacRepository for cached info for that
 * sign and the current page. If nothing is cached, loadData starts a ZodiacFetchTask, whose
 * callback broadcasts a data-update action; UpdateReceiver catches it and calls updateView again.
 * tabIndex, zodiacIndex, page, items and loadingMore are shared by these paths. initViews must run
 * before the first updateView, since updateView writes into the views it looks up.
 */
package com.taltedex.calendarsimple;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.adapter.NewsAdapter;
import com.taltedex.calendarsimple.data.ZodiacFetchTask;
import com.taltedex.calendarsimple.data.ZodiacInfo;
import com.taltedex.calendarsimple.data.NewsItem;
import com.taltedex.calendarsimple.data.ZodiacRepository;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.prefs.XingZuoPreferences;
import com.taltedex.calendarsimple.view.CustomDialog;
import com.taltedex.calendarsimple.view.MyScrollView;
import com.taltedex.calendarsimple.view.swipe2refresh.RefreshDirection;
import com.taltedex.calendarsimple.view.swipe2refresh.SwipeRefreshLayout;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener three ways: MyScrollView scrolling fades the title bar in, clicks
 * switch tabs or open the sign dialog, and a bottom pull on the refresher loads the next news
 * page.
 */
public class XingZuoActivity extends AppCompatActivity
        implements MyScrollView.ScrollListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    // 星座名查找容器
    public static final String[] zodiacNames = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
            "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    // 星座时间容器
    public static final String[] zodiacDates = {"3.21-4.19", "4.20-5.20", "5.21-6.21", "6.22-7.22", "7.23-8.22",
            "8.23-9.22", "9.23-10.23", "10.24-11.22", "11.23-12.21", "12.22-1.19", "1.20-2.18", "2.19-3.20"};

    // 星座事件容器
    public static final String[] zodiacKeys = {"aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra", "scorpio",
            "sagittarius", "capricorn", "aquarius", "pisces"};

    // 星座图标容器
    public static final int[] zodiacIcons = {R.drawable.aries_icon, R.drawable.taurus_icon, R.drawable.gemini_icon,
            R.drawable.cancer_icon, R.drawable.leo_icon, R.drawable.virgo_icon,
            R.drawable.libra_icon, R.drawable.scorpio_icon, R.drawable.sagittarius_icon,
            R.drawable.capricorn_icon, R.drawable.aquarius_icon, R.drawable.pisces_icon};

    /**
     * Like the four arrays above, this holds twelve entries in the same sign order, so one
     * position selects the matching name, dates, key and icons.
     */
    public static final int[] zodiacStarIcons = {R.drawable.star_aries, R.drawable.star_taurus,
            R.drawable.star_gemini, R.drawable.star_cancer, R.drawable.star_leo,
            R.drawable.star_virgo, R.drawable.star_libra, R.drawable.star_scorpio,
            R.drawable.star_sagittarius, R.drawable.star_capricorn, R.drawable.star_aquarius,
            R.drawable.star_pisces};

    // 幸运色
    TextView luckyColor;

    // 幸运数字
    TextView luckyNum;

    // 和那个星座匹配
    TextView matchZodiac;

    // 综合
    TextView zongheDes;

    // 爱情
    TextView aiqingDes;

    // 事业
    TextView shiyeDes;

    // 财富
    TextView caifuDes;

    // 健康
    TextView jiankangDes;

    // 是否滚动
    private boolean scrolled;

    // 星座
    ImageView zodiacIcon;

    // 综合星级
    int starCount;

    // 爱情星级
    int loveCount;

    // 事业星级
    int careerCount;

    // 财富星级
    int wealthCount;

    // 健康星级
    int healthCount;

    // 星级Id
    int[] starIds = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};

    // 底部星座布局
    LinearLayout bottomLayout;

    // 资讯列表
    RecyclerView recyclerView;

    // 适配器
    NewsAdapter adapter;

    // 数据
    List<NewsItem> items = new ArrayList<>();

    // 当前选中的tab
    int tabIndex = 0;

    /**
     * Registered by registerUpdateReceiver in onCreate and unregistered in onDestroy; it reacts
     * only to the data-update action that loadData's callback sends.
     */
    UpdateReceiver receiver = new UpdateReceiver();

    // 当前页码
    int page = 1;

    // 是否正在加载更多？
    boolean loadingMore = false;

    // 刷新
    SwipeRefreshLayout refresher;

    // 设置
    XingZuoPreferences settings;

    // 当前选中的星座
    int zodiacIndex = 0;

    // 星座名
    TextView nameView;

    // 日期
    TextView dateView;

    // 数字
    TextView numView;

    // 明日
    TextView tomNum;

    // 一周
    TextView weekNum;

    // 一月
    TextView monthNum;

    // 一年
    TextView yearNum;

    // 综合
    LinearLayout zhengtiLayout;

    // 爱情
    LinearLayout aiqingLayout;

    // 事业
    LinearLayout shiyeLayout;

    // 财富
    LinearLayout caifuLayout;

    //健康
    LinearLayout jiankangLayout;

    // 今日未选中布局
    TextView todaySelect;

    // 今日选中布局
    RelativeLayout todaySelectedLayout;

    // 明日未选中布局
    TextView tomSelect;

    // 明日选中布局
    RelativeLayout tomSelectedLayout;

    // 一周未选中布局
    TextView weekSelect;

    // 一周选中布局
    RelativeLayout weekSelectedLayout;

    // 一月未选中布局
    TextView monthSelect;

    // 一月选中布局
    RelativeLayout monthSelectedLayout;

    // 一年未选中布局
    TextView yearSelect;

    // 一年选中布局
    RelativeLayout yearSelectedLayout;

    // 星座图标
    int[] zodiacBackgrounds = {R.drawable.xz_baiyang, R.drawable.xz_jinniu, R.drawable.xz_shuangzi,
            R.drawable.xz_juxie, R.drawable.xz_shizi, R.drawable.xz_chunv,
            R.drawable.xz_tiancheng, R.drawable.xz_tianxie, R.drawable.xz_sheshou,
            R.drawable.xz_mojie, R.drawable.xz_shuiping, R.drawable.xz_shuangyu};

    // 星座列表dialog
    CustomDialog zodiacDialog;

    // 标题布局
    RelativeLayout titleLayout;

    // 滚动视图
    MyScrollView scroller;

    // 相等的布局
    ViewGroup.LayoutParams normalParams;

    // 选中布局
    ViewGroup.LayoutParams selectedParams;

    // 今日按钮
    RelativeLayout todayBt;

    // 一周按钮
    RelativeLayout weekBt;

    // 一月按钮
    RelativeLayout monthBt;

    // 一年按钮
    RelativeLayout yearBt;

    // 改变
    TextView changeButton;

    /**
     * Holds the news list; updateView hides it when the fetched info carries no news.
     */
    RelativeLayout newsLayout;

    /**
     * Kept as a field so the news RecyclerView and its scroll setup share one manager.
     */
    LinearLayoutManager layoutManager;

    // 明日按钮
    RelativeLayout tomBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView adds
        // content, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        setContentView(R.layout.xing_zuo_detail_layout);
        // Must come before updateView, which writes to every field looked up here and would hit
        // null views otherwise.
        initViews();
        updateView();
        // The receiver is then listening for the data-update broadcast from a fetch that the first
        // updateView may have started.
        registerUpdateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause so the statistics service can track each visible session
        // of this screen.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        if (receiver != null) unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for request code 1 carries the chosen sign index under "pos"; a
        // missing extra falls back to 0.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int pos = data.getIntExtra("pos", 0);
            settings.setPosition(pos);
            // Same reset as a dialog pick: updateView appends news, so the old sign's items are
            // dropped and paging restarts at 1 before it runs.
            page = 1;
            if (items != null) {
                items.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
            }

            updateView();
        }
    }

    // 初始化View
    private void initViews() {

        titleLayout = (RelativeLayout) findViewById(R.id.title);
        scroller = (MyScrollView) findViewById(R.id.scroller);
        // The title starts fully transparent; onScroll raises this alpha as the content scrolls.
        titleLayout.getBackground().setAlpha(0);
        scroller.setScrolListener(this);

        // Height is 45 dp converted to pixels by the screen density, e.g. density 3 gives 135 px.
        RelativeLayout.LayoutParams stParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (StatusBarUtils.getDensity(this) * 45));
        // The top margin equals the status bar height, so the title sits just below the
        // transparent status bar.
        stParams.topMargin = StatusBarUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(stParams);

        TextView backButton = (TextView) findViewById(R.id.title_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Resets the stored news id before leaving, the same as the hardware back key in
                // onKeyDown.
                new XingZuoPreferences(XingZuoActivity.this).setNewsId("");
                XingZuoActivity.this.finish();
            }
        });

        zodiacIcon = (ImageView) findViewById(R.id.xingzuo_icon);
        todaySelect = (TextView) findViewById(R.id.today_select_layout);
        todaySelectedLayout = (RelativeLayout) findViewById(R.id.today_selected_layout);
        tomSelect = (TextView) findViewById(R.id.tom_select_layout);
        tomSelectedLayout = (RelativeLayout) findViewById(R.id.tom_selected_layout);
        weekSelect = (TextView) findViewById(R.id.week_select_layout);
        weekSelectedLayout = (RelativeLayout) findViewById(R.id.week_selected_layout);
        monthSelect = (TextView) findViewById(R.id.month_select_layout);
        monthSelectedLayout = (RelativeLayout) findViewById(R.id.month_selected_layout);
        yearSelect = (TextView) findViewById(R.id.year_xz_select_layout);
        yearSelectedLayout = (RelativeLayout) findViewById(R.id.year_selected_layout);
        newsLayout = (RelativeLayout) findViewById(R.id.news_layout);

        changeButton = (TextView) findViewById(R.id.change_xing_zuo);
        todayBt = (RelativeLayout) findViewById(R.id.today_bt);
        tomBt = (RelativeLayout) findViewById(R.id.tom_bt);
        weekBt = (RelativeLayout) findViewById(R.id.week_bt);
        monthBt = (RelativeLayout) findViewById(R.id.month_bt);
        yearBt = (RelativeLayout) findViewById(R.id.year_bt);
        // All six buttons share this activity's onClick, which tells them apart by view id.
        todayBt.setOnClickListener(this);
        tomBt.setOnClickListener(this);
        weekBt.setOnClickListener(this);
        monthBt.setOnClickListener(this);
        yearBt.setOnClickListener(this);
        changeButton.setOnClickListener(this);

        nameView = (TextView) findViewById(R.id.name);
        dateView = (TextView) findViewById(R.id.date);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        luckyNum = (TextView) findViewById(R.id.lucky_num);
        luckyColor = (TextView) findViewById(R.id.lucky_color);
        matchZodiac = (TextView) findViewById(R.id.match_xing_zuo);
        numView = (TextView) findViewById(R.id.num);
        tomNum = (TextView) findViewById(R.id.tom_num);
        weekNum = (TextView) findViewById(R.id.week_num);
        monthNum = (TextView) findViewById(R.id.month_num);
        yearNum = (TextView) findViewById(R.id.year_num);

        zhengtiLayout = (LinearLayout) findViewById(R.id.zhengti_layout);
        aiqingLayout = (LinearLayout) findViewById(R.id.aiqing_layout);
        shiyeLayout = (LinearLayout) findViewById(R.id.shiye_layout);
        caifuLayout = (LinearLayout) findViewById(R.id.caifu_layout);
        jiankangLayout = (LinearLayout) findViewById(R.id.jiankang_layout);

        // Each of the five rows contains its own R.id.name child, so the lookup is scoped to the
        // row to label that row rather than the sign name view.
        TextView zhengtiName = (TextView) zhengtiLayout.findViewById(R.id.name);
        zhengtiName.setText(R.string.zonghe_text);
        TextView aiqingName = (TextView) aiqingLayout.findViewById(R.id.name);
        aiqingName.setText(R.string.aiqing_text);
        TextView shiyeName = (TextView) shiyeLayout.findViewById(R.id.name);
        shiyeName.setText(R.string.shiye_text);
        TextView caifuName = (TextView) caifuLayout.findViewById(R.id.name);
        caifuName.setText(R.string.caifu_text);
        TextView jiankangName = (TextView) jiankangLayout.findViewById(R.id.name);
        jiankangName.setText(R.string.jiankang_text);

        zongheDes = (TextView) findViewById(R.id.zonghe_des);
        aiqingDes = (TextView) findViewById(R.id.aiqing_des);
        shiyeDes = (TextView) findViewById(R.id.shiye_des);
        caifuDes = (TextView) findViewById(R.id.caifu_des);
        jiankangDes = (TextView) findViewById(R.id.jiankang_des);


        // Every row starts with its five icons in the plain state; updateView later switches the
        // first N of each row to the selected variant.
        for (int i = 0; i < 5; i++) {
            zhengtiLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xingzuo_star);
            aiqingLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.aiqing_icon);
            shiyeLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.shiye_icon);
            caifuLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.caifu_icon);
            jiankangLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.jiankang_star);
        }

        // With wrap-content widths, weight shares out the spare width: the selected tab gets
        // weight 2, the rest 1, so with five tabs the selected one takes 2/6 of the extra space
        // and each other 1/6.
        normalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        selectedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2);

        refresher = (SwipeRefreshLayout) findViewById(R.id.refresher);
        // Only a pull from the bottom is offered, which onRefresh treats as load-more.
        refresher.setDirection(RefreshDirection.BOTTOM);
        refresher.setColorSchemeColors(Color.parseColor("#dc3c3c"), Color.parseColor("#dc3c3c"));
        refresher.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        adapter = new NewsAdapter(this, items);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // RecyclerView Configs
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off so the list moves with the surrounding MyScrollView instead of
        // scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Clears the scrolled flag whenever the list's scroll state changes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scrolled) scrolled = false;
            }
        });

        // tabIndex is 0 here, so the today tab is drawn selected.
        updateTabs();
    }

    // 更新Tab页
    private void updateTabs() {

        // Every tab is reset to the plain state first, then only the tab matching tabIndex is
        // enlarged and shown selected; a value outside 0..4 leaves all five plain.
        todayBt.setLayoutParams(normalParams);
        tomBt.setLayoutParams(normalParams);
        weekBt.setLayoutParams(normalParams);
        monthBt.setLayoutParams(normalParams);
        yearBt.setLayoutParams(normalParams);

        todaySelect.setVisibility(View.VISIBLE);
        tomSelect.setVisibility(View.VISIBLE);
        weekSelect.setVisibility(View.VISIBLE);
        monthSelect.setVisibility(View.VISIBLE);
        yearSelect.setVisibility(View.VISIBLE);

        todaySelectedLayout.setVisibility(View.GONE);
        tomSelectedLayout.setVisibility(View.GONE);
        weekSelectedLayout.setVisibility(View.GONE);
        monthSelectedLayout.setVisibility(View.GONE);
        yearSelectedLayout.setVisibility(View.GONE);

        if (tabIndex == 0) {
            todayBt.setLayoutParams(selectedParams);
            todaySelect.setVisibility(View.GONE);
            todaySelectedLayout.setVisibility(View.VISIBLE);
        } else if (tabIndex == 1) {
            tomBt.setLayoutParams(selectedParams);
            tomSelect.setVisibility(View.GONE);
            tomSelectedLayout.setVisibility(View.VISIBLE);
        } else if (tabIndex == 2) {
            weekBt.setLayoutParams(selectedParams);
            weekSelect.setVisibility(View.GONE);
            weekSelectedLayout.setVisibility(View.VISIBLE);
        } else if (tabIndex == 3) {
            monthBt.setLayoutParams(selectedParams);
            monthSelect.setVisibility(View.GONE);
            monthSelectedLayout.setVisibility(View.VISIBLE);
        } else if (tabIndex == 4) {
            yearBt.setLayoutParams(selectedParams);
            yearSelect.setVisibility(View.GONE);
            yearSelectedLayout.setVisibility(View.VISIBLE);
        }
    }

    // 注册广播
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        // Must match the action loadData's callback broadcasts, or fetched data would never be
        // shown.
        filter.addAction("com.taltedex.calendarsimple.xingzuo.data.update");
        registerReceiver(receiver, filter);
    }

    /**
     * Re-renders the screen once a fetch reports changed data; by then the repository can answer
     * updateView's lookup for the current sign and page.
     */
    class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            updateView();

            if (loadingMore) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            // Ends the load-more state that onRefresh began.
            loadingMore = false;
        }

    }

    // 设置View数据
    private void updateView() {

        // Re-read on every call, so a position stored by the dialog or by onActivityResult takes
        // effect here. The position indexes the zodiac arrays; -1 (none stored yet) shows the first.
        settings = new XingZuoPreferences(this);
        zodiacIndex = Math.max(settings.getPosition(), 0);
        // The key both names the sign for the repository and is sent to the fetch task.
        String key = zodiacKeys[zodiacIndex];
        // Cached info for this sign and page; null means it must be fetched first.
        ZodiacInfo zodiacInfo = ZodiacRepository.getZodiacInfo(this, key, page);
        // Name, dates and icon are set before the null check, so the header shows the new sign at
        // once even while its details are still loading.
        nameView.setText(zodiacNames[zodiacIndex]);
        dateView.setText(zodiacDates[zodiacIndex]);

        zodiacIcon.setBackgroundResource(zodiacIcons[zodiacIndex]);
        if (zodiacInfo == null) {
            // isReplace is true here; the early return leaves the details of the previous render
            // until UpdateReceiver calls this method again.
            loadData(this, zodiacKeys[zodiacIndex], true);
            return;
        } else {
            // This action differs from the data-update action UpdateReceiver listens for, so
            // rendering does not trigger itself again.
            sendBroadcast(new Intent("com.taltedex.calendarsimple.xingzuo.update"));
        }

        ZodiacInfo.ZodiacEntry zEntry;
        // tabIndex chooses the period entry; any value other than 0..3 falls through to the year.
        if (tabIndex == 0) {
            zEntry = zodiacInfo.getToday();
        } else if (tabIndex == 1) {
            zEntry = zodiacInfo.getTomorrow();
        } else if (tabIndex == 2) {
            zEntry = zodiacInfo.getWeek();
        } else if (tabIndex == 3) {
            zEntry = zodiacInfo.getMonth();
        } else {
            zEntry = zodiacInfo.getYear();
        }


        // A missing entry for the period leaves whatever the views showed before.
        if (zEntry == null) return;

        // Each star field must hold a decimal integer string, since Integer.parseInt throws on
        // anything else.
        starCount = Integer.parseInt(zEntry.getOverallStar());
        loveCount = Integer.parseInt(zEntry.getLoveStar());
        careerCount = Integer.parseInt(zEntry.getCareerStar());
        wealthCount = Integer.parseInt(zEntry.getWealthStar());
        healthCount = Integer.parseInt(zEntry.getHealthStar());

        // The first N icons of each row take the selected image and the rest the plain one; e.g.
        // starCount 3 selects img1 to img3 and clears img4 and img5, while 0 clears all and
        // anything above 5 fills all.
        for (int i = 0; i < 5; i++) {
            if (i < starCount) {
                zhengtiLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xingzuo_star_sel);
            } else {
                zhengtiLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xingzuo_star);
            }
            if (i < loveCount) {
                aiqingLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.aiqing_icon_sel);
            } else {
                aiqingLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.aiqing_icon);
            }

            if (i < careerCount) {
                shiyeLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.shiye_icon_sel);
            } else {
                shiyeLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.shiye_icon);
            }

            if (i < wealthCount) {
                caifuLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.caifu_icon_sel);
            } else {
                caifuLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.caifu_icon);
            }

            if (i < healthCount) {
                jiankangLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.jiankang_star_sel);
            } else {
                jiankangLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.jiankang_star);
            }
        }

        // The overall star value goes only into the number view of the active tab; other tabs keep
        // their last value.
        if (tabIndex == 0) {
            numView.setText(zEntry.getOverallStar());
        } else if (tabIndex == 1) {
            tomNum.setText(zEntry.getOverallStar());
        } else if (tabIndex == 2) {
            weekNum.setText(zEntry.getOverallStar());
        } else if (tabIndex == 3) {
            monthNum.setText(zEntry.getOverallStar());
        } else {
            yearNum.setText(zEntry.getOverallStar());
        }

        // A present value is shown in dark text; an empty one shows "- -" in grey. The same rule
        // is repeated for lucky number and matching sign.
        if (!StringUtils.isEmpty(zEntry.getLuckyColor())) {
            luckyColor.setText(zEntry.getLuckyColor());
            luckyColor.setTextColor(Color.parseColor("#383838"));
        } else {
            luckyColor.setText("- -");
            luckyColor.setTextColor(Color.parseColor("#909090"));
        }

        if (!StringUtils.isEmpty(zEntry.getLuckyNumber())) {
            luckyNum.setText(zEntry.getLuckyNumber());
            luckyNum.setTextColor(Color.parseColor("#383838"));
        } else {
            luckyNum.setText("- -");
            luckyNum.setTextColor(Color.parseColor("#909090"));
        }

        if (!StringUtils.isEmpty(zEntry.getMatchZodiac())) {
            matchZodiac.setText(zEntry.getMatchZodiac());
            matchZodiac.setTextColor(Color.parseColor("#383838"));
        } else {
            matchZodiac.setText("- -");
            matchZodiac.setTextColor(Color.parseColor("#909090"));
        }

        // The bottom row is hidden only when all three lucky fields are empty; one present value
        // keeps it visible.
        if (StringUtils.isEmpty(zEntry.getLuckyColor()) && StringUtils.isEmpty(zEntry.getLuckyNumber())
                && StringUtils.isEmpty(zEntry.getMatchZodiac())) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        zongheDes.setText(zEntry.getOverallDesc());
        aiqingDes.setText(zEntry.getLoveDesc());
        shiyeDes.setText(zEntry.getCareerDesc());
        caifuDes.setText(zEntry.getWealthDesc());
        jiankangDes.setText(zEntry.getHealthDesc());

        // News is appended to items, not replaced, so every path that switches zodiac clears items
        // and sets page to 1 before calling this; a page already shown (tab switch) is not added
        // twice. With no news, the bottom pull is disabled as well as hidden.
        if (zodiacInfo.getNewsList() != null && zodiacInfo.getNewsList().size() != 0) {
            newsLayout.setVisibility(View.VISIBLE);
            refresher.setEnabled(true);
            items.removeAll(zodiacInfo.getNewsList());
            items.addAll(zodiacInfo.getNewsList());
            adapter.notifyDataSetChanged();
        } else {
            newsLayout.setVisibility(View.GONE);
            refresher.setEnabled(false);
        }

    }

    @Override
    public void onClick(View view) {
        // Tab buttons set tabIndex, redraw the tab strip, then re-render from cached info; page
        // and items are left alone, so the news already shown stays.
        switch (view.getId()) {
            case R.id.change_xing_zuo:
                showZodiacDialog(this);
                break;
            case R.id.today_bt:
                tabIndex = 0;
                updateTabs();
                updateView();
                break;

            case R.id.tom_bt:
                tabIndex = 1;
                updateTabs();
                updateView();
                break;

            case R.id.week_bt:
                tabIndex = 2;
                updateTabs();
                updateView();
                break;

            case R.id.month_bt:
                tabIndex = 3;
                updateTabs();
                updateView();
                break;

            case R.id.year_bt:
                tabIndex = 4;
                updateTabs();
                updateView();
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // Title alpha follows the scroll: below 30 px fully transparent, from 30 to 254 the alpha
        // equals scrollY, and from 255 fully opaque. For example scrollY 100 gives alpha 100 of
        // 255 and a status bar of argb(100, 155, 92, 249).
        if (scrollY < 30) {
            titleLayout.getBackground().setAlpha(0);
            StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        } else if (scrollY >= 30 && scrollY < 255) {
            titleLayout.getBackground().setAlpha(scrollY);
            StatusBarUtils.setStatusBarColor(this, Color.argb(scrollY, 155, 92, 249));
        } else {
            titleLayout.getBackground().setAlpha(255);
            // #9b5cf9 is rgb(155, 92, 249), the same colour as the ramp at full alpha, so there is
            // no jump at 255.
            StatusBarUtils.setStatusBarColor(this, Color.parseColor("#9b5cf9"));
        }
    }

    // 加载数据
    private void loadData(final Context context, String source, boolean isReplace) {

        // Without a network it returns before any task is created, so no callback runs and no
        // broadcast follows; the pull's spinner stops and its page is given back.
        if (!NetworkUtil.isNetworkAvailable(XingZuoActivity.this)) {
            Toast.makeText(XingZuoActivity.this,
                    getResources().getString(R.string.please_check_network_status),
                    Toast.LENGTH_LONG).show();
            if (refresher != null) refresher.setRefreshing(false);
            // Only a load-more pull (isReplace false) had advanced page in onRefresh, so only that
            // case takes it back.
            if (!isReplace) page--;
            return;
        }
        // isReplace tells the task whether this is a fresh load (true, from updateView) or an
        // appended page (false, from a pull).
        ZodiacFetchTask zodiacFetchTask = new ZodiacFetchTask(context, isReplace,
                new ZodiacFetchTask.FetchCallback() {
                    @Override
                    public void onResult(Boolean isChanged) {
                        // The spinner is stopped on every outcome; only a result with changed data
                        // broadcasts, which leads UpdateReceiver to call updateView.
                        if (refresher != null) refresher.setRefreshing(false);
                        if (isChanged) {
                            context.sendBroadcast(new Intent("com.taltedex.calendarsimple.xingzuo.data.update"));
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (refresher != null) refresher.setRefreshing(false);
                        // A failed load-more gives its page number back so the next pull asks for
                        // the same page again.
                        if (!isReplace) page--;
                    }
                });
        // Requests the current page for this sign's key.
        zodiacFetchTask.execute(source, page, "");

    }

    @Override
    public void onRefresh(RefreshDirection refreshDirection) {
        // page is advanced before the request so it asks for the next page; a pull that cannot
        // load gives it back. loadingMore stays true until UpdateReceiver clears it.
        refresher.setRefreshing(true);
        // Other directions only start the spinner; the layout is set to the bottom direction in
        // initViews.
        if (refreshDirection == RefreshDirection.BOTTOM) {
            loadingMore = true;
            // E.g. page 1 becomes 2 here and page 2 is requested; if the load cannot run or fails,
            // page returns to 1.
            page++;
            loadData(this, zodiacKeys[zodiacIndex], false);
        }
    }

    // 显示星座选择对话框
    private void showZodiacDialog(final Context context) {
        // A new dialog is built on every open and stored in zodiacDialog so the grid item click
        // can dismiss it.
        zodiacDialog = new CustomDialog(context, R.style.customAlertDialog);

        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.xing_zuo_dialog_layout, null);

        zodiacDialog.setContentView(view);
        // Touching outside closes the dialog without changing the sign.
        zodiacDialog.setCanceledOnTouchOutside(true);
        ZodiacDialogAdapter adapter = new ZodiacDialogAdapter(context);
        RecyclerView dialogRV = (RecyclerView) view.findViewById(R.id.recycler_view);
        dialogRV.setHasFixedSize(true);
        // Two columns, so the twelve signs form six rows.
        dialogRV.setLayoutManager(new GridLayoutManager(context, 2));
        dialogRV.setAdapter(adapter);
        zodiacDialog.show();
    }

    /**
     * Renders the twelve signs from the shared arrays in their fixed order; a tapped cell's
     * position is the sign index written to preferences.
     */
    class ZodiacDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;

        XingZuoPreferences settings;

        public ZodiacDialogAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            settings = new XingZuoPreferences(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = inflater.inflate(R.layout.xing_zuo_dialog_item_layout, viewGroup, false);
            // The tag has to be set before the holder is built, because the holder's constructor
            // unboxes getTag() to an int and a missing tag would fail there.
            v.setTag(i);
            return new ZodiacDialogHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ZodiacDialogHolder mHolder = (ZodiacDialogHolder) holder;
            // Replaces the tag with the adapter position, which the click handler reads as the
            // chosen sign index.
            holder.itemView.setTag(position);
            mHolder.dateText.setText(zodiacDates[position]);
            mHolder.nameText.setText(zodiacNames[position]);
            mHolder.iconView.setBackgroundResource(zodiacBackgrounds[position]);

            // In the two-column grid positions 10 and 11 form the last row, so line1 is hidden for
            // them only.
            if (position == 10 || position == 11) {
                mHolder.line1View.setVisibility(View.GONE);
            } else mHolder.line1View.setVisibility(View.VISIBLE);

            // Odd positions fall in the right column, e.g. position 3 gives 4 % 2 == 0 and hides
            // line2, while position 2 gives 3 % 2 == 1 and shows it.
            if ((position + 1) % 2 == 0) mHolder.line2View.setVisibility(View.GONE);
            else mHolder.line2View.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // Fixed at twelve to match the length of the sign arrays indexed in onBindViewHolder.
            return 12;
        }

        class ZodiacDialogHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameText;
            TextView dateText;
            ImageView iconView;
            FrameLayout line1View;
            FrameLayout line2View;

            public ZodiacDialogHolder(View itemView) {
                super(itemView);

                int pos = (int) itemView.getTag();
                dateText = (TextView) itemView.findViewById(R.id.date);
                nameText = (TextView) itemView.findViewById(R.id.name);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                line1View = (FrameLayout) itemView.findViewById(R.id.line1);
                line2View = (FrameLayout) itemView.findViewById(R.id.line2);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The position comes from the tag set in onBindViewHolder; settings here is the
                // adapter's own preferences instance, while page, items and adapter refer to the
                // activity's fields and news adapter.
                int pos = (int) view.getTag();
                if (settings != null) settings.setPosition(pos);
                // Same reset as onActivityResult, needed because updateView appends news rather
                // than replacing it.
                page = 1;
                if (items != null) {
                    items.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }

                // updateView re-reads the position just stored, so the new sign renders before the
                // dialog closes.
                updateView();
                if (zodiacDialog != null && zodiacDialog.isShowing()) zodiacDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key like the title back button and returns true so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new XingZuoPreferences(this).setNewsId("");
            finish();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }
}
