package com.taltedex.calendarsimple.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.circleprogress.DialProgress;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The detail screens, started with the extras the weather page's items send. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // a city as the weather server describes it, with an alert
        String json = "{\"cityId\":\"2\",\"cityName\":\"北京\",\"current\":{\"weatherCode\":\"18\",\"condition\":\"雾\","
                + "\"temperature\":\"3\",\"aqi\":\"160\",\"so2\":\"17\",\"no2\":\"55\",\"pm25\":\"112\",\"o3\":\"76\","
                + "\"co\":\"1.0\",\"pm10\":\"\",\"publishTime\":\"" + System.currentTimeMillis() + "\",\"updateTime\":\""
                + System.currentTimeMillis() + "\"},\"alerts\":[{\"title\":\"霾黄色预警\",\"level\":\"黄色\","
                + "\"content\":\"北京气象台发布霾黄色预警\",\"publishTime\":\"" + System.currentTimeMillis() + "\"}]}";
        new CityListStore(app).addCity(new Gson().fromJson(json, WeatherCity2.class));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aqiPageShowsTheDialAndPollutants() {
        Intent intent = new Intent(app, WeatherAqiActivity.class);
        intent.putExtra("cityId", "2");
        intent.putExtra("aqi", 160);
        Activity aqi = Robolectric.buildActivity(WeatherAqiActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京", text(aqi, R.id.city_name));
        DialProgress dial = aqi.findViewById(R.id.dial_progress_bar);
        assertEquals(300f, dial.getMaxValue(), 0);
        assertEquals(160f, dial.getValue(), 0);
        assertEquals("17", text(aqi, R.id.so2));
        assertEquals("112", text(aqi, R.id.pm));
        assertEquals("- -", text(aqi, R.id.pm10));
        assertTrue(text(aqi, R.id.push_time).endsWith("发布"));
        assertTrue(text(aqi, R.id.tip).startsWith("心脏病和肺病症状加剧"));
    }

    @Test
    public void alertListShowsTheCitysAlertsOrCloses() {
        Intent intent = new Intent(app, AlertActivity.class);
        intent.putExtra("cityid", "2");
        Activity alerts = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        RecyclerView list = alerts.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("霾黄色预警", ((TextView) list.getChildAt(0).findViewById(R.id.alert_title)).getText().toString());

        WeatherCity2 quiet = new WeatherCity2();
        quiet.setCityId("886");
        quiet.setCityName("广州");
        new CityListStore(app).addCity(quiet);
        intent.putExtra("cityid", "886");
        Activity none = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("暂无预警信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void livingIndexShowsTheRestrictionGridOrTheAdvice() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        StringBuilder days = new StringBuilder("[");
        for (int i = -1; i <= 3; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, i);
            days.append(i > -1 ? "," : "").append("{\"date\":\"").append(f.format(c.getTime()))
                    .append("\",\"number\":\"").append(i + 2).append("和").append(i + 7).append("\"}");
        }
        days.append("]");
        Intent intent = new Intent(app, LivingIndexDialog.class);
        intent.putExtra("name", "限行");
        intent.putExtra("status", "16");
        intent.putExtra("detail", days.toString());
        Activity limit = Robolectric.buildActivity(LivingIndexDialog.class, intent).setup().get();
        assertEquals("1  6", text(limit, R.id.status));
        RecyclerView grid = limit.findViewById(R.id.recyclerview);
        // the days after today
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, limit.findViewById(R.id.des).getVisibility());

        intent.putExtra("status", "W");
        assertEquals(app.getString(R.string.limit_u),
                text(Robolectric.buildActivity(LivingIndexDialog.class, intent).setup().get(), R.id.status));
        intent.putExtra("status", "DT");
        assertEquals(app.getString(R.string.limit_dt),
                text(Robolectric.buildActivity(LivingIndexDialog.class, intent).setup().get(), R.id.status));

        Intent advice = new Intent(app, LivingIndexDialog.class);
        advice.putExtra("name", "穿衣");
        advice.putExtra("status", "寒冷");
        advice.putExtra("detail", "建议着厚羽绒服");
        Activity dress = Robolectric.buildActivity(LivingIndexDialog.class, advice).setup().get();
        assertEquals("寒冷", text(dress, R.id.status));
        assertEquals("建议着厚羽绒服", text(dress, R.id.des));
    }
}
