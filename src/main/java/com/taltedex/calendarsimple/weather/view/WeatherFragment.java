/*
 * Shows one city's weather as a scrolling list over a blurred background picked by weather code
 * and by day or night, with an animated effect layer (sun, cloud, rain, snow, stars, meteors) in
 * effectContainer. initViews must run first: it wires the views, the pull-to-refresh listener and
 * the scroll listener that ties blur and effect alpha to scroll distance. A refresh runs
 * fetchWeather, whose result posts MSG_CITY_LOADED to cityHandler; the handler reloads weatherData
 * from CityListStore, then calls applyWeatherBackground, resetWeatherViews and updateWeatherView
 * in that order. weatherData, weatherCodes, isDay and backgroundRes are shared by these paths, and
 * captureShareImage renders the list into one bitmap for sharing.
 */
package com.taltedex.calendarsimple.weather.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.cities.WeatherAdapter;
import com.taltedex.calendarsimple.weather.entities.CheckCityTask;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.CurrentWeather;
import com.taltedex.calendarsimple.weather.entities.ItemClickDecoration;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.entities.RefreshHeader;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.utils.BlurUtils;
import com.taltedex.calendarsimple.weather.util.DateUtils;
import com.taltedex.calendarsimple.weather.util.DayTimeUtils;
import com.taltedex.calendarsimple.weather.utils.DensityUtils;
import com.taltedex.calendarsimple.weather.utils.ImageUtils;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.taltedex.calendarsimple.weather.widget.SnowView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.Calendar;

/**
 * The lint check is suppressed because the class has a constructor with arguments; a fragment
 * rebuilt by the framework goes through the empty constructor, leaving context and weatherData
 * null.
 */
@SuppressLint("ValidFragment")
public class WeatherFragment extends BaseFragment implements WeatherAdapter.PageScrollListener {
    LinearLayoutManager layoutManager;
    WeatherAdapter adapter;
    Context context;
    /**
     * Decoded background handed to blurredView; applyWeatherBackground recycles the previous one
     * before decoding, and onDestroyView recycles the last one.
     */
    Bitmap blurBitmap;
    /**
     * Set by applyWeatherBackground from sunrise and sunset and read later by updateWeatherView,
     * so the background must be applied before the effects are chosen.
     */
    Boolean isDay = true;
    TwinklingRefreshLayout refreshLayout;
    ImageView sunIcon;

    TextView weatherBgView;
    RelativeLayout meteorLayout;

    MeteorView meteorView0;
    MeteorView meteorView1;
    MeteorView meteorView2;
    MeteorView meteorView3;
    /**
     * Built once by whichever of showStarView or showNightStarView runs first; later calls reuse
     * it with the flags it was first built with.
     */
    StarView starView;

    SnowView snowView;
    CloudView cloudView;
    SunView sunView;
    RainView rainView;
    /**
     * Holds at most one effect view, since each show method clears it before adding its own.
     */
    FrameLayout effectContainer;

    private RefreshHeader refreshHeader;

    /**
     * Kept across onCreateView calls so the inflated layout is reused, though initViews still runs
     * on each call.
     */
    View rootView;

    /**
     * Drawable chosen by applyWeatherBackground; captureShareImage also uses it as the header
     * background.
     */
    int backgroundRes = R.drawable.night_qing_yun;

    WeatherCity2 weatherData;

    /**
     * Runs on the thread that created the fragment; a message is acted on only after initViews has
     * made the adapter, and only if the store holds the city.
     */
    public Handler cityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CITY_LOADED) {
                //根据城市编号获取对应天气数据并且返回
                String cityId = msg.getData().getString("cityid");

                if (adapter != null) {
                    WeatherCity2 city = CityListStore.getWeatherCity(context, cityId);
                    if (city == null) {
                        return;
                    }
                    weatherData = city;
                    adapter.setWeatherCity(weatherData);

                    CurrentWeather currentWeather = weatherData.getCurrentWeather();
                    if (currentWeather != null) {
                        // Wrapping the code in commas makes contains match a whole entry: code 3
                        // gives ",3,", found in RAIN_CODES, while code 13 gives ",13,", which no
                        // list holds.
                        String codes = "," + currentWeather.getWeatherCode() + ",";
                        // Sunset and sunrise come from forecast index 1, so at least two forecasts
                        // are needed; otherwise 18:00 and 06:00 are used.
                        if (weatherData != null && weatherData.getForecasts() != null && weatherData.getForecasts().size() > 1) {
                            applyWeatherBackground(codes, weatherData.getForecasts().get(1).getSunset(),
                                    weatherData.getForecasts().get(1).getSunrise());
                        } else {
                            applyWeatherBackground(codes, "18:00", "06:00");
                        }
                        // Every running effect is stopped before updateWeatherView starts the one
                        // that fits the new code.
                        resetWeatherViews();
                        updateWeatherView();
                    }
                }
            }
        }
    };

    /**
     * The pager parent's handler is also sent a copy of this message from fetchWeather.
     */
    public static int MSG_CITY_LOADED = 1;

    private RecyclerView recyclerView;
    private BlurredView blurredView;
    /**
     * Range 0 to 100 after clamping in onScrolled; it also sets the alpha of weatherBgView's
     * background.
     */
    private int blurLevel;//毛玻璃的模糊度
    /**
     * Sum of dy from onScrolled, never below 0; it drives blur, alpha and rain visibility.
     */
    private int scrollOffset;
    /**
     * Set when scrollToPosition could only bring the target into view; the next onScrolled tries
     * the top alignment again.
     */
    private boolean pendingScroll = false;
    /**
     * Picks how scrollToPosition aligns: 0 animates with smoothScrollBy, 1 (set after tapping item
     * 0) jumps with scrollBy.
     */
    int scrollState = 0;


    public WeatherFragment() {
    }

    public WeatherFragment(Context context, WeatherCity2 weatherData) {
        this.context = context;
        this.weatherData = weatherData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once; later calls reuse the same root view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.blurred_weather_activity, container, false);
        }
        initViews(rootView, getActivity());
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cityHandler != null) {
            // Drops pending MSG_CITY_LOADED messages so none is handled after the fragment is
            // gone.
            cityHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bitmap is recycled with the view, since blurredView was showing it.
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }

    @Override
    protected void onFragmentVisibleChange(final boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Effects start when the page becomes visible and stop when it is hidden.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    updateWeatherView();
                } else {
                    resetWeatherViews();
                }
            }
        });
        if (isVisible) {
            // A visible page with items starts a refresh only when shouldRefreshWeather says the
            // data is missing or stale; startRefresh leads to onRefresh and so to fetchWeather.
            if (adapter != null && adapter.getItemCount() > 0 && shouldRefreshWeather()) {
                if (refreshLayout != null) {
                    refreshLayout.startRefresh();
                }
            }
        } else {
            if (refreshLayout != null) {
                // Hiding the page ends any refresh animation still showing.
                refreshLayout.finishRefreshing();
            }
        }
    }

    private void pauseMeteors() {
        if (meteorView0 != null) {
            meteorView0.stop();
        }
        if (meteorView1 != null) {
            meteorView1.stop();
        }
        if (meteorView2 != null) {
            meteorView2.stop();
        }
        if (meteorView3 != null) {
            meteorView3.stop();
        }
    }

    private void resumeMeteors() {
        if (meteorView0 != null) {
            meteorView0.start();
        }
        if (meteorView1 != null) {
            meteorView1.start();
        }
        if (meteorView2 != null) {
            meteorView2.start();
        }
        if (meteorView3 != null) {
            meteorView3.start();
        }
    }


    public void stopSnowView() {
        if (snowView != null) {
            snowView.stop();
        }
    }

    public void stopRainView() {
        if (rainView != null) {
            rainView.stop();
        }
    }


    private void showSunView() {
        if (getContext() == null) {
            return;
        }
        // A new SunView is built on each call, so the effect restarts from scratch.
        sunView = new SunView(getContext());
        sunView.start();
        if (effectContainer != null) {
            // Clearing first keeps a single effect on screen; the earlier effect view is dropped
            // from the container.
            effectContainer.removeAllViews();
            effectContainer.addView(sunView);
        }
    }

    private void stopSunView() {
        if (sunView != null) {
            sunView.stop();
        }
    }

    private void showCloudView() {
        if (getContext() == null) {
            return;
        }
        cloudView = new CloudView(getContext());
        cloudView.start();
        if (effectContainer != null) {
            effectContainer.removeAllViews();
            effectContainer.addView(cloudView);
        }
    }

    private void stopCloudView() {
        if (cloudView != null) {
            cloudView.stop();
        }
    }

    private void showRainView() {
        if (getContext() == null) {
            return;
        }
        rainView = new RainView(getContext());
        rainView.start();
        if (effectContainer != null) {
            effectContainer.removeAllViews();
            effectContainer.addView(rainView);
        }
    }

    private void showSnowView() {
        if (getContext() == null) {
            return;
        }
        snowView = new SnowView(getContext());
        // The arguments are passed on to SnowView.start unchanged.
        snowView.start(0, -1, true);
        if (effectContainer != null) {
            effectContainer.removeAllViews();
            effectContainer.addView(snowView);
        }
    }

    private void showStarView() {
        if (getContext() == null) {
            return;
        }
        // Unlike the other effects, the star view is reused once built, so isDay is read only on
        // the first call.
        if (starView == null) {
            starView = new StarView(getContext(), isDay, false);
        }
        starView.start();
        if (effectContainer != null) {
            effectContainer.removeAllViews();
            effectContainer.addView(starView);
        }
    }

    private void stopStarView() {
        if (starView != null) {
            starView.stop();
        }
    }

    private void showNightStarView() {
        if (getContext() == null) {
            return;
        }
        if (starView == null) {
            // Built with fixed flags; if showStarView ran first, its instance is reused here
            // instead.
            starView = new StarView(getContext(), false, true);
        }
        starView.start();
        if (effectContainer != null) {
            effectContainer.removeAllViews();
            effectContainer.addView(starView);
        }
    }

    private void stopNightStarView() {
        if (starView != null) {
            starView.stop();
        }
    }

    /**
     * Compares updateTime, read as epoch milliseconds, against now. Example: updated 75 minutes
     * ago gives diff 75, so it returns true; 30 minutes ago returns false unless the current
     * weather or forecasts are missing. A null weatherData always returns false.
     */
    private boolean shouldRefreshWeather() {
        long diff = 0;
        if (weatherData != null && weatherData.getCurrentWeather() != null) {
            String updateTime = weatherData.getCurrentWeather().getUpdateTime();
            // An empty or zero update time leaves diff at 0, so age alone cannot force a refresh.
            if (!StringUtils.isEmpty(updateTime) && Long.parseLong(updateTime) != 0) {
                diff = DateUtils.getMinutesBetween(Long.parseLong(updateTime), System.currentTimeMillis());
            }
        }
        if ((weatherData != null && (weatherData.getCurrentWeather() == null || weatherData.getForecasts() == null || weatherData.getForecasts().size() == 0)) || diff >= 60) {
            return true;
        }
        return false;
    }


    private void updateWeatherView() {
        if (weatherData != null && weatherData.getCurrentWeather() != null) {
            // The code lists share no entry, so a code reaches at most one branch and the order of
            // the checks does not change the result.
            weatherCodes = "," + weatherData.getCurrentWeather().getWeatherCode() + ",";
            if (CLOUDY_CODES.contains(weatherCodes) || OVERCAST_CODES.contains(weatherCodes)) {
                showCloudView();
            } else if (SNOW_CODES.contains(weatherCodes)) {
                showSnowView();
            } else if (RAIN_CODES.contains(weatherCodes)) {
                showRainView();
            } else if (CLEAR_CODES.contains(weatherCodes)) {
                // For codes in CLEAR_CODES the effect depends on isDay, which
                // applyWeatherBackground must have set for the current data.
                if (!isDay) {
                    resumeMeteors();
                    showNightStarView();
                } else {
                    showSunView();
                }
            } else if (SLEET_CODES.contains(weatherCodes)) {
                //雨夹雪
                showSnowView();
            } else if (FOG_CODES.contains(weatherCodes)) {
                //雾霾
                showStarView();
            } else if (SAND_CODES.contains(weatherCodes)) {
                // 沙尘
                showStarView();
            }
        } else {
            // With no data or no current weather every effect is stopped.
            resetWeatherViews();
        }
    }

    /**
     * Both star stop calls act on the same starView, so calling both is harmless.
     */
    public void resetWeatherViews() {
        stopRainView();
        stopStarView();
        stopCloudView();
        stopSunView();
        pauseMeteors();
        stopSnowView();
        stopNightStarView();
    }


    /**
     * Must run before the handler, refresh and scroll paths, which all use the views and adapter
     * it sets up.
     */
    private void initViews(View layout, Context context) {
        layoutManager = new LinearLayoutManager(context);

        sunIcon = (ImageView) layout.findViewById(R.id.sun_icon);
        sunIcon.setVisibility(View.GONE);
        effectContainer = (FrameLayout) layout.findViewById(R.id.fllayout);

        weatherBgView = (TextView)layout.findViewById(R.id.weather_layout_bg);
        // Starts fully opaque; the first onScrolled call sets the alpha from blurLevel.
        weatherBgView.getBackground().setAlpha(255);

        meteorLayout = (RelativeLayout)layout.findViewById(R.id.meteor_layout);
        meteorView0 = (MeteorView)layout.findViewById(R.id.img_meteor0);
        meteorView1 = (MeteorView)layout.findViewById(R.id.img_meteor1);
        meteorView2 = (MeteorView)layout.findViewById(R.id.img_meteor2);
        meteorView3 = (MeteorView)layout.findViewById(R.id.img_meteor3);

        refreshHeader = new RefreshHeader(context);
        refreshHeader.setRefreshHeaderColorFilter(context.getResources().getColor(R.color.white));
        refreshLayout = (TwinklingRefreshLayout) layout.findViewById(R.id.refresher);
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.setHeaderHeight(64.0f);
        refreshLayout.setMaxHeadHeight(100.0f);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Without city data a pull does not fetch, so the header stays until a visibility
                // change calls finishRefreshing.
                if (weatherData != null) {
                    fetchWeather(WeatherFragment.this.context, weatherData.getCityName(), weatherData.getCityId());
                }
            }
        });
        blurredView = (BlurredView) layout.findViewById(R.id.blurredview);

        // The background is set only when current weather exists; otherwise the blurred view keeps
        // what the layout gave it.
        if (weatherData != null && weatherData.getCurrentWeather() != null) {
            weatherCodes = "," + weatherData.getCurrentWeather().getWeatherCode() + ",";
            if (weatherData != null && weatherData.getForecasts() != null && weatherData.getForecasts().size() > 1) {
                applyWeatherBackground(weatherCodes, weatherData.getForecasts().get(1).getSunset(),
                        weatherData.getForecasts().get(1).getSunrise());
            } else {
                applyWeatherBackground(weatherCodes, "18:00", "06:00");
            }
        }

        // A new adapter is created on each initViews call, replacing any earlier one.
        adapter = new WeatherAdapter(context, weatherData);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        adapter.setPageScrollListener(this);
        recyclerView.addOnItemTouchListener(new ItemClickDecoration(new ItemClickDecoration.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only a tap on the header row, item 0, moves the list; it jumps item 1 to the top
                // with no animation.
                if (position == 0) {
                    scrollState = 1;
                    scrollToPosition(recyclerView, 1);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The offset tracks total scroll; clamping at 0 keeps overscroll from giving
                // negative blur.
                scrollOffset += dy;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                int alpha;
                // Past 1000 pixels everything is at its limit. Example: offset 1200 gives blur 100
                // and alpha 255, clamped to 200, so viewAlpha is 0 and then floored to 50.
                if (Math.abs(scrollOffset) > 1000) {
                    blurredView.setBlurredTop(100);
                    blurLevel = 100;
                    alpha = 255;
                } else {
                    // Example at offset 400: blurred top 40, blurLevel 80, alpha 50, viewAlpha
                    // (200-50)*255/200 = 191, background alpha (int)(2.55*80) = 204.
                    blurredView.setBlurredTop(scrollOffset / 10);
                    blurLevel = Math.abs(scrollOffset) / 5;
                    alpha = Math.abs(scrollOffset) / 8;
                }

                if (blurLevel < 0) {
                    blurLevel = 0;
                }
                // From offset 500 on, blurLevel is 100, which also hides the rain view below.
                if (blurLevel > 100) {
                    blurLevel = 100;
                }
                blurredView.setBlurredLevel(blurLevel);
                if (alpha > 200) {
                    alpha = 200;
                }
                // Maps alpha 0..200 onto view alpha 255..0, with 50 as the floor so effects never
                // vanish fully.
                int viewAlpha = (200 - alpha) * 255 / 200;
                if (viewAlpha < 50) {
                    viewAlpha = 50;
                }
                if (sunView != null) {
                    sunView.setImgAlpha(viewAlpha);
                }
                if (cloudView != null) {
                    cloudView.setAlpha(viewAlpha);
                }
                // Rain is shown only while the blur is under full strength.
                if (blurLevel < 100) {
                    if (rainView != null) {
                        rainView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (rainView != null) {
                        rainView.setVisibility(View.GONE);
                    }
                }
                if (starView != null) {
                    starView.setAlpha(viewAlpha);
                }
                weatherBgView.setVisibility(View.VISIBLE);
                weatherBgView.getBackground().setAlpha((int)(2.55 * blurLevel));

                // 目标条目已进入可见范围，再次对齐到顶部
                if (pendingScroll) {
                    // Cleared before the call, since scrollToPosition sets it again if item 1 is
                    // still below the visible range.
                    pendingScroll = false;
                    scrollToPosition(recyclerView, 1);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Callers pass sunset as startTime and sunrise as endTime, so isDaytime receives sunrise
     * first. Codes found in no list, such as 13, get weather_default_bg.
     */
    private void applyWeatherBackground(String code, String startTime, String endTime) {

        isDay = DayTimeUtils.isDaytime(endTime, startTime);
        weatherCodes = code;
        if (CLOUDY_CODES.contains(weatherCodes)) {
            if (!isDay) {
                backgroundRes = R.drawable.night_yun;
            } else {
                backgroundRes = R.drawable.day_yun;
            }
        } else if (SNOW_CODES.contains(weatherCodes)) {
            if (!isDay) {
                backgroundRes = R.drawable.night_xue;
            } else {
                backgroundRes = R.drawable.day_xue;
            }
        } else if (RAIN_CODES.contains(weatherCodes)) {
            if (!isDay) {
                backgroundRes = R.drawable.night_yu;
            } else {
                backgroundRes = R.drawable.day_yu;
            }
        } else if (CLEAR_CODES.contains(weatherCodes)) {
            if (!isDay) {
                backgroundRes = R.drawable.night_qing_yun;
                // The meteor layout is shown or hidden only for codes in CLEAR_CODES; other codes
                // leave it as it was.
                if(meteorLayout != null){
                    meteorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                backgroundRes = R.drawable.day_qing_yun;
                if(meteorLayout != null){
                    meteorLayout.setVisibility(View.GONE);
                }
            }
        } else if (OVERCAST_CODES.contains(weatherCodes)) {
            // 阴天
            if (!isDay) {
                backgroundRes = R.drawable.night_yintian;
            } else {
                backgroundRes = R.drawable.day_yintian;
            }
        } else if (SLEET_CODES.contains(weatherCodes)) {
            // 雨夹雪
            if (!isDay) {
                backgroundRes = R.drawable.night_yu_xue;
            } else {
                backgroundRes = R.drawable.day_yu_xue;
            }

        } else if (FOG_CODES.contains(weatherCodes)) {
            // 雾霾
            backgroundRes = R.drawable.wumai;

        } else if (SAND_CODES.contains(weatherCodes)) {
            //沙尘
            backgroundRes = R.drawable.shachen;
        } else if (WIND_CODES.contains(weatherCodes)) {
            if (!isDay) {
                backgroundRes = R.mipmap.wind_night_bg;
            } else {
                backgroundRes = R.mipmap.wind_day_bg;
            }
        } else {
            //默认
            backgroundRes = R.drawable.weather_default_bg;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // Decoding needs getResources, so it runs only while the fragment is attached; otherwise
        // only isDay, weatherCodes and backgroundRes change.
        if (isAdded()) {
            try {
                // The old bitmap is released before the new one is decoded, so only one is held at
                // a time.
                if (blurBitmap != null&&!blurBitmap.isRecycled()) {
                    blurBitmap.recycle();
                    blurBitmap = null;
                }
                // Decoded to the screen's width and height; on OutOfMemoryError the blurred view
                // is not given a new image.
                blurBitmap = BlurUtils.decodeBitmap(getResources(), backgroundRes,
                        DensityUtils.getScreenWidth(getContext()),
                        DensityUtils.getScreenHeight(getContext()));
                blurredView.setBlurredImg(blurBitmap);
            } catch (OutOfMemoryError e) {
            }
        }
    }

    /**
     * Each list is wrapped in commas so a comma-wrapped code matches only a whole entry;
     * updateWeatherView and applyWeatherBackground check them in different orders.
     */
    public static String CLEAR_CODES = ",0,30,",   //晴天
            CLOUDY_CODES = ",1,31,",   //多云
            FOG_CODES = ",18,32,45,46,", //雾霾
            SNOW_CODES = ",14,15,16,17,26,27,28,34,",//雪
            RAIN_CODES = ",3,4,5,7,8,9,10,11,12,19,21,22,23,24,25,33,",
            SAND_CODES = ",20,29,36,",  //沙尘
            OVERCAST_CODES = ",2,",//阴天
            SLEET_CODES = ",6,",//雨夹雪
            WIND_CODES = ",35,";//大风

    /**
     * Last comma-wrapped code, set by initViews, updateWeatherView and applyWeatherBackground.
     */
    String weatherCodes;


    /**
     * Refreshes one city through CheckCityTask; a null context, as after the empty constructor,
     * does nothing, and the refresh header is then left to visibility changes.
     */
    private void fetchWeather(final Context context, final String cityName, final String cityId) {
        if (context == null) {
            return;
        }
        CheckCityTask checkCityTask = new CheckCityTask(context, false, new CheckCityTask.CheckCityListener() {

            @Override
            public void onResult(Boolean result) {
                // The header is closed whether or not new data arrived.
                refreshLayout.finishRefreshing();
                if (result) {
                    try {
                        // Delays the messages by 300 ms on whatever thread calls onResult.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //更新固定数据
                    Message msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("cityid", cityId);
                    msg.setData(data);
                    msg.what = MSG_CITY_LOADED;
                    // The handler reloads the city later from CityListStore and redraws background
                    // and effects.
                    cityHandler.sendMessage(msg);
                    // the pager keeps its own copy of the cities, which it reloads on this message
                    if (getParentFragment() instanceof WeatherPagerFragment) {
                        ((WeatherPagerFragment) getParentFragment()).cityHandler.sendMessage(Message.obtain(msg));
                    }
                    // weatherData is updated at once as well, so shouldRefreshWeather sees the new
                    // data before the handler message runs.
                    WeatherCity2 item = CityListStore.getWeatherCity(context, cityId);
                    if (item != null) {
                        weatherData = item;
                    }
                    CityListStore.notifyUpdated(context, cityId);
                }
            }

            @Override
            public void onEmpty() {
                refreshLayout.finishRefreshing();
            }
        });

        checkCityTask.checkCity(cityName, "", cityId);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When a page scroll comes to rest, item 1 is aligned to the top again through the
        // state-0 path.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            scrollState = 0;
            scrollToPosition(recyclerView, 1);
        }
    }

    // 将指定位置的条目滚动到顶部
    private void scrollToPosition(RecyclerView recyclerView, int position) {
        // Layout positions of the first and last attached rows bound the visible range used below.
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        // Example: with rows 3 to 6 visible and position 1, the target is above, so the list
        // animates up to it.
        if (position < firstItem) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // Example: with rows 0 to 2 visible and position 1, index is 1 and the list scrolls by
            // that row's top so it lands at the top edge.
            int index = position - firstItem;
            if (index >= 0 && index < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(index).getTop();
                // scrollState 0 is set when a page settles and goes through smoothScrollBy(0, top). Any other
                // state, set after tapping item 0, jumps at once with scrollBy.
                if (scrollState == 0) {
                    recyclerView.smoothScrollBy(0, top);
                } else {
                    recyclerView.scrollBy(0, top);
                }
            }
        } else {
            // 目标在可见范围之下，滚动后在 onScrolled 中再对齐
            recyclerView.smoothScrollToPosition(position);
            // smoothScrollToPosition only brings the row into view, so the flag makes onScrolled
            // finish the top alignment.
            pendingScroll = true;
        }
    }

    /**
     * Renders the adapter's rows off screen into one bitmap: a header with title and date text,
     * the middle rows stacked over a blurred backdrop, then the QR drawable joined on. Returns
     * null without a list or adapter; context must be an Activity because of the cast used for the
     * status bar height.
     */
    public Bitmap captureShareImage(Context context, String title) {
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return null;
        }
        int childCount = adapter.getItemCount();

        LruCache<String, Bitmap> bitmapCache;
        // The cache holds row bitmaps by position string so the drawing loop can read them back in
        // order.
        bitmapCache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);

        final int width = DensityUtils.getScreenWidth(context);


        int height = 0;
        float density = DensityUtils.getDensity(getActivity());

        RecyclerView.ViewHolder headerViewHolder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(0));
        adapter.bindViewHolder(headerViewHolder, 0);
        // Row 0 gets 50dp of top room for the title and date text, with the bottom pulled in by
        // 85dp.
        headerViewHolder.itemView.setPadding(0,(int) (50 * density), 0, -(int)(85 * density));
        headerViewHolder.itemView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        headerViewHolder.itemView.layout(0, 0, width,
                DensityUtils.getScreenHeight(context) - DensityUtils.getStatusBarHeight((Activity) context));

        headerViewHolder.itemView.setDrawingCacheEnabled(true);
        headerViewHolder.itemView.buildDrawingCache();

        headerViewHolder.itemView.setBackgroundResource(backgroundRes);
        Bitmap bitmap = headerViewHolder.itemView.getDrawingCache();
        if (bitmap != null) {
            // The header is copied to a new bitmap, which the canvas then draws text onto.
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize((int) (16 * density));
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            Rect bounds = new Rect();
            paint.getTextBounds(title, 0, title.length(), bounds);
            // The title is centered horizontally with its baseline 30dp down, and the date line
            // below it at 55dp in smaller text.
            canvas.drawText(title, newBitmap.getWidth() / 2 - bounds.width() / 2,
                    30 * density,
                    paint);

            LunarDate lunarDate = new LunarDate(Calendar.getInstance());
            String lunarText = DateUtils.getDateText() + " "
                    + DateUtils.getWeekText() + "   "
                    + context.getResources().getString(R.string.lunar_text)
                    + lunarDate.getLunarMonthDay();
            paint.setTextSize((int) (13 * density));
            paint.getTextBounds(lunarText, 0, lunarText.length(), bounds);
            canvas.drawText(lunarText, newBitmap.getWidth() / 2 - bounds.width() / 2,
                    55 * density,
                    paint);
            // The header is stored only if its drawing cache exists, yet it is read back at the
            // end without a check.
            bitmapCache.put(String.valueOf(0), newBitmap);
        }

        // Rows 1 to childCount-2 are drawn; the last row is left out, and only these rows add to
        // height.
        for (int i = 1; i < childCount - 1; i++) {
            RecyclerView.ViewHolder viewHolder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder(viewHolder, i);

            viewHolder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            viewHolder.itemView.layout(0, 0, width, viewHolder.itemView.getMeasuredHeight());

            viewHolder.itemView.setDrawingCacheEnabled(true);
            viewHolder.itemView.buildDrawingCache();

            Bitmap cacheBitmap = viewHolder.itemView.getDrawingCache();
            if (cacheBitmap != null) {
                bitmapCache.put(String.valueOf(i), cacheBitmap);
            }
            height += viewHolder.itemView.getMeasuredHeight();
        }


        Bitmap recyclerViewBackground = blurredView.getBlurredBitmap();
        // Takes the bottom fifth of the blurred bitmap: for a height of 1920 it crops from y 1536
        // with height 384, then scales that to the screen width and the summed row height.
        recyclerViewBackground = Bitmap.createBitmap(recyclerViewBackground, 0,
                recyclerViewBackground.getHeight() - recyclerViewBackground.getHeight() / 5,
                recyclerViewBackground.getWidth(), recyclerViewBackground.getHeight() / 5);
        recyclerViewBackground = Bitmap.createScaledBitmap(recyclerViewBackground, width, height, true);
        Canvas canvas = new Canvas(recyclerViewBackground);
        int y = 0;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Rows are drawn top to bottom, each y step being the height of the previous row's bitmap.
        for (int i = 1; i < childCount - 1; i++) {
            Bitmap itemBitmap = bitmapCache.get(String.valueOf(i));
            canvas.drawBitmap(itemBitmap, 0, y, paint);

            y += itemBitmap.getHeight();
        }

        // The header and the row body are joined first, then the QR drawable is joined to that
        // result.
        Bitmap mixed = ImageUtils.mergeBitmap(bitmapCache.get(String.valueOf(0)), recyclerViewBackground);

        Bitmap qrCode = BitmapFactory.decodeResource(getResources(), R.drawable.share_qr_code);
        mixed = ImageUtils.mergeBitmap(mixed, qrCode);

        return mixed;
    }
}
