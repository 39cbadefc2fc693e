/*
 * Shows the weather alerts of one city in a full-screen vertical list. The city id comes from the
 * launching intent, and the city is looked up through CityListStore. When the city is missing or
 * has no alerts, the screen shows a short toast and closes at once, so the list is only built when
 * there is data. StatService records the page between onResume and onPause.
 */
package com.taltedex.calendarsimple.weather;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.cities.AlertAdapter;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;

public class AlertActivity extends Activity {

    RecyclerView recyclerView;
    AlertAdapter adapter;
    Boolean hasHeader = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.alert_layout);

        String cityid = getIntent().getStringExtra("cityid");
        String iconName = getIntent().getStringExtra("icon_name");
        String sunSet = getIntent().getStringExtra("sunset");
        String sunRise = getIntent().getStringExtra("sunrise");

        // The finish and return come before any view lookup, so AlertAdapter is never created with
        // a null or empty alert list.
        WeatherCity2 weatherCity = CityListStore.getWeatherCity(this, cityid);
        if (weatherCity == null
                || weatherCity.getAlerts() == null
                || weatherCity.getAlerts().size() == 0) {
            Toast.makeText(this, "暂无预警信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.layout);

        adapter = new AlertAdapter(this, weatherCity.getAlerts());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // With no orientation given, LinearLayoutManager lays the alerts out vertically, one per
        // row.
        recyclerView.setLayoutManager(new LinearLayoutManager(AlertActivity.this));
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // This page name must match the one passed to onPageStart so StatService can pair the
        // start and end calls.
        StatService.onPageEnd(this, "预警");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "预警");
    }
}
