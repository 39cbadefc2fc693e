package com.taltedex.calendarsimple.weather;

import static com.taltedex.calendarsimple.weather.WeatherTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.receiver.ServiceReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A saved city with weather of the given AQI, fetched minutesAgo minutes ago. */
    private void save(String id, String name, int aqi, long minutesAgo) {
        long time = System.currentTimeMillis() - minutesAgo * 60000L;
        WeatherCity2 city = new Gson().fromJson("{\"cityId\":\"" + id + "\",\"cityName\":\"" + name + "\",\"updateTime\":" + time
                + ",\"current\":{\"weatherCode\":\"1\",\"condition\":\"多云\",\"temperature\":\"20\",\"aqi\":\"" + aqi
                + "\",\"updateTime\":\"" + time + "\"},\"forecasts\":[{\"date\":\""
                + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())
                + "\",\"sunrise\":\"06:00\",\"sunset\":\"18:00\",\"dayIcon\":\"1\",\"nightIcon\":\"31\",\"lowTemp\":\"10\",\"highTemp\":\"20\"}]}",
                WeatherCity2.class);
        new CityListStore(app).addCity(city);
    }

    @Test
    public void aqiBandsAndTheNineCityLimit() throws Exception {
        int[] aqis = {50, 51, 100, 101, 151, 201, 300, 301, 501};
        String[] bands = {"优", "良", "良", "轻度污染", "中度污染", "重度污染", "重度污染", "严重污染", "爆表"};
        int[] colors = {0xff40c057, 0xfffbd029, 0xfffbd029, 0xfffe8800, 0xfff33232, 0xff970454, 0xff970454, 0xff62001e, 0xff62001e};
        String[] ids = {"2", "24", "39", "52", "94", "104", "182", "250", "379"};
        for (int i = 0; i < aqis.length; i++) {
            save(ids[i], "城" + i, aqis[i], 0);
        }
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = manager.findViewById(R.id.recycler_view);
        // nine cities: no "添加城市" tile
        assertEquals(9, grid.getAdapter().getItemCount());
        for (int i = 0; i < aqis.length; i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                grid.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                holder = grid.findViewHolderForAdapterPosition(i);
            }
            TextView quality = holder.itemView.findViewById(R.id.quality_text);
            assertEquals(aqis[i] + " " + bands[i], quality.getText().toString());
            assertEquals(colors[i], ((GradientDrawable) quality.getBackground()).getColor().getDefaultColor());
        }

        // a tenth city is refused
        StubServer server = StubServer.start();
        final WeatherAddCity picker = Robolectric.buildActivity(WeatherAddCity.class).setup().get();
        waitFor(() -> ((GridView) picker.findViewById(R.id.gridview)).getAdapter().getCount() > 40);
        server.stop();
        int hangzhou = picker.cityNames.indexOf("杭州");
        ((GridView) picker.findViewById(R.id.gridview)).performItemClick(null, hangzhou, hangzhou);
        assertFalse(picker.isFinishing());
        assertEquals(app.getString(R.string.weather_cityadd_error_2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void citiesAreRefreshedOnceTheirWeatherIsAnHourOld() throws Exception {
        StubServer server = StubServer.start();
        try {
            save("39", "上海", 60, 59);
            new ServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            Thread.sleep(500);
            assertEquals("60", CityListStore.getCity(app, "39").getCurrentWeather().getAqi());
            assertFalse(CityListStore.needsUpdate(app));

            save("886", "广州", 55, 61);
            assertTrue(CityListStore.needsUpdate(app));
            final long old = CityListStore.getCity(app, "886").getUpdateTime();
            new ServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            waitFor(() -> CityListStore.getCity(app, "886").getUpdateTime() > old);
            assertFalse(CityListStore.needsUpdate(app));
            assertEquals(7, CityListStore.getCity(app, "886").getForecasts().size());
        } finally {
            server.stop();
        }
    }
}
