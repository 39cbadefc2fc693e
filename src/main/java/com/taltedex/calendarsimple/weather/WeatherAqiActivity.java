/*
 * Shows air-quality pages for one stored city. It reads the "cityId" and "aqi" extras from the
 * launching intent. It finishes at once if the id is empty or CityListStore has no city for it.
 * Otherwise it sets the header and back handling, then fills a ViewPager with AqiFragments built
 * from a list of AqiItems.
 */
package com.taltedex.calendarsimple.weather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.view.magicindicator.MagicIndicator;
import com.taltedex.calendarsimple.weather.fragment.AqiFragment;
import com.taltedex.calendarsimple.weather.cities.PageAdapter;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.AqiItem;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WeatherAqiActivity extends AppCompatActivity {

    ViewPager viewPager;
    List<Fragment> fragments;

    String cityId;
    WeatherCity2 cityWeather;

    List<AqiItem> aqiItems;

    /**
     * 打开之后顶部默认显示的页卡位置
     */
    int initialPage = 1;

    int aqiValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.weather_aqi_layout);

        Intent intent = getIntent();

        // 获取城市ID
        cityId = intent.getStringExtra("cityId");
        // When the "aqi" extra is missing, the value falls back to 0.
        aqiValue = intent.getIntExtra("aqi", 0);

        if (StringUtils.isEmpty(cityId)) {
            finish();
            return;
        }

        // A null result means the id is not among the stored cities, so there is nothing to show.
        cityWeather = CityListStore.getWeatherCity(this, cityId);
        if (cityWeather == null) {
            finish();
            return;
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);


        // 初始化界面头部
        initHeader();

        // 初始化ViewPager
        initViewPager();

    }

    // 初始化界面头部
    private void initHeader() {

        ImageView iv_back = (ImageView) findViewById(R.id.back);
        // The back icon and the hardware back key both finish with the same pair of transition
        // animations.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });

        TextView cityName = (TextView) findViewById(R.id.city_name);
        cityName.setText(cityWeather.getCityName());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is handled here so the custom exit animation runs. Other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds one AqiItem from the passed value, then creates one fragment for each item that has a
     * non-null value.
     */
    private void initViewPager() {

        aqiItems = new ArrayList<>();
        fragments = new ArrayList<>();
        AqiItem loc = new AqiItem();
        loc.setValue(String.valueOf(aqiValue));
        aqiItems.add(loc);

        int len = aqiItems.size();

        for (int k = 0; k < len; k++) {
            if (aqiItems.get(k) != null) {
                // Items with a null value get no page.
                if (aqiItems.get(k).getValue() == null) {
                    continue;
                }

                // The value is parsed back to an int. Because it came from
                // String.valueOf(aqiValue), it round-trips exactly; for example, 85 becomes "85"
                // and then 85 again.
                AqiFragment aqiFragment = AqiFragment.newInstance(cityId, Integer.parseInt(aqiItems.get(k).getValue()));
                fragments.add(aqiFragment);
            }
        }

        PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(adapter);

        // The pager only moves to initialPage when that page exists. With the single fragment
        // built here, size 1 > 1 is false, so the pager stays on page 0.
        if (fragments.size() > initialPage) {
            viewPager.setCurrentItem(initialPage);
        }

    }

}
