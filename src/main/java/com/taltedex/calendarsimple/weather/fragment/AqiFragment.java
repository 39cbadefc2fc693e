/*
 * Shows the air-quality detail page for one city. onActivityCreated reads a city id and an AQI
 * index from the fragment arguments, loads that city's stored weather through CityListStore, and
 * hands it to bindWeather. bindWeather fills a dial and the pollutant text fields. The inflated
 * view is kept in rootView and reused by onCreateView, and initViews must run before any binding
 * because bindWeather writes into the views it looks up. getAqiDescription turns the AQI held in
 * the field into a tip text by band.
 */
package com.taltedex.calendarsimple.weather.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.circleprogress.DialProgress;
import com.taltedex.calendarsimple.weather.entities.ChineseNumbers;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.CurrentWeather;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.taltedex.calendarsimple.weather.view.BaseFragment;

/**
 * 空气详情fragment
 */
public class AqiFragment extends BaseFragment {

    /**
     * Dial that shows the AQI against a full scale that bindWeather picks from the AQI band.
     */
    private DialProgress dialProgress;
    TextView pushTimeText;
    TextView tipText;
    TextView so2Text;
    TextView no2Text;
    TextView pmText;
    TextView o3Text;
    TextView coText;
    TextView pm10Text;

    View rootView;
    WeatherCity2 weather;
    String cityId = "";
    /**
     * -1 stands for "no AQI given", for which getAqiDescription returns an empty string; if
     * arguments exist but lack the key, Bundle.getInt yields 0 instead.
     */
    int aqi = -1;

    /**
     * Both arguments travel in a Bundle under the keys "cityId" and "aqi", which onActivityCreated reads back, so
     * the keys must stay in step.
     */
    public static AqiFragment newInstance(String cityId, int aqi) {

        AqiFragment fragment = new AqiFragment();
        Bundle args = new Bundle();
        args.putString("cityId", cityId);
        args.putInt("aqi", aqi);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses one fixed tip per band: up to 50, 51–100, 101–150, 151–200, 201–300 and above 300.
     * For example, an AQI of 120 meets 100 < aqi <= 150 and gets the third tip, and any value
     * other than -1 lands in some band.
     */
    private String getAqiDescription() {

        String description = "明显感觉到刺鼻气味，普通人也会有显著症状，尽量不要出门，准备Pm2.5防护口罩。";
        if (aqi != -1) {
            if (aqi <= 50) {
                description = "空气质量优质，空气很好，适合各类户外运动，多呼吸一下新鲜空气。";
            } else if (50 < aqi && aqi <= 100) {
                description = "空气相对好，除极少数对某种污染物特别敏感的人群以外，对公众健康没有危害。";
            } else if (100 < aqi && aqi <= 150) {
                description = "敏感人群症状进一步加剧，可能对健康人群的心脏，呼吸系统有影响。";
            } else if (150 < aqi && aqi <= 200) {
                description = "心脏病和肺病症状加剧运动耐受力降低，减少或停止户外活动。";
            } else if (200 < aqi && aqi <= 300) {
                description = "健康人群耐受力降低，有明显强烈症状，可能导致疾病，减少或停止户外活动。";
            } else if (300 < aqi) {
                description = "明显感觉到刺鼻气味，普通人也会有显著症状，尽量不要出门，准备Pm2.5防护口罩。";
            }
        } else {
            getResources().getString(R.string.unknown);
            description = "";
        }
        return description;
    }

    /**
     * Needs rootView already inflated, so it is called only from onCreateView right after
     * inflation.
     */
    private void initViews() {
        dialProgress = rootView.findViewById(R.id.dial_progress_bar);
        pushTimeText = rootView.findViewById(R.id.push_time);
        tipText = rootView.findViewById(R.id.tip);
        so2Text = rootView.findViewById(R.id.so2);
        no2Text = rootView.findViewById(R.id.no2);
        pmText = rootView.findViewById(R.id.pm);
        o3Text = rootView.findViewById(R.id.o3);
        coText = rootView.findViewById(R.id.co);
        pm10Text = rootView.findViewById(R.id.pm10);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            cityId = getArguments().getString("cityId");
            aqi = getArguments().getInt("aqi");
        }

        // Without a city id, nothing is loaded and the views keep whatever the layout shows.
        if (StringUtils.isEmpty(cityId)) {
            return;
        }

        weather = CityListStore.getWeatherCity(getContext(), cityId);
        if (weather != null) {
            bindWeather(weather);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cached view may still sit in the container of an earlier view cycle, and Android
        // refuses to add a view that already has a parent, so it is detached before being returned
        // again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.weather_aqi_item_layout, container, false);
        initViews();
        return rootView;
    }

    private void bindWeather(WeatherCity2 weather) {

        // The clamp writes back to the field, so the dial and the later tip text both see at most
        // 500.
        if (aqi > 500) {
            aqi = 500;
        }

        // The dial scale grows with the band: 150 gives max 300, 250 gives max 600, and 800 is
        // clamped to 500 and drawn against 1200. An AQI of -1 also falls in the first branch.
        if (aqi <= 200) {
            dialProgress.setMaxValue(300);
        } else if (aqi > 200 && aqi <= 300) {
            dialProgress.setMaxValue(600);
        } else if (aqi > 300) {
            dialProgress.setMaxValue(1200);
        }

        dialProgress.setValue(aqi);

        if (weather != null) {

            // The current weather is used here without a null check, so a stored city must carry
            // one.
            CurrentWeather nowWeather = weather.getCurrentWeather();
            so2Text.setText(nowWeather.getSo2());
            no2Text.setText(nowWeather.getNo2());
            pmText.setText(nowWeather.getPm25());
            o3Text.setText(nowWeather.getO3());
            coText.setText(nowWeather.getCo());
            // Shown when PM10 is empty.
            String pm10 = "- -";
            if (!StringUtils.isEmpty(nowWeather.getPm10())) {
                pm10 = nowWeather.getPm10();
            }
            pm10Text.setText(pm10);
            // publishTime must be a numeric string, or Long.parseLong throws NumberFormatException.
            // The result reads like "03-14 08:30发布".
            String date = ChineseNumbers.formatTime(Long.parseLong(nowWeather.getPublishTime()), "MM-dd HH:mm");
            pushTimeText.setText(date + "发布");
            // Reads the clamped aqi field, so an input above 500 gets the "above 300" tip.
            tipText.setText(getAqiDescription());
        }
    }
}
