/*
 * Checks weather rules that depend on stored city data: the AQI bands and colours shown by the
 * city manager, the nine-city cap enforced by the picker, and the one-hour age at which
 * ServiceReceiver refreshes cities on boot. The private save builds a city's JSON with a chosen
 * AQI and age and passes it to WeatherTestBase.save, so every test seeds CityListStore before
 * opening a screen or sending the boot broadcast.
 */
package com.taltedex.calendarsimple.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.receiver.ServiceReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RulesTest extends WeatherTestBase {

    /** A city with today's forecast and weather of the given AQI, fetched minutesAgo minutes ago. */
    private void save(String id, int aqi, long minutesAgo) {
        // The age is subtracted in milliseconds; for 59 minutes, t is now minus 3,540,000.
        long t = System.currentTimeMillis() - minutesAgo * 60000L;
        // The same t goes into both the city's and the current weather's updateTime. The single
        // forecast is dated today in yyyy-MM-dd form.
        save(id, "城" + id, ",\"updateTime\":" + t + ",\"current\":{\"aqi\":\"" + aqi + "\",\"updateTime\":\"" + t
                + "\"},\"forecasts\":[{\"date\":\"" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())
                + "\",\"dayIcon\":\"1\",\"nightIcon\":\"31\"}]");
    }

    @Test
    public void aqiBandsAndTheNineCityLimit() throws Exception {
        // The three arrays are read by the same index. The values sit on both sides of the band
        // edges (50/51, 100/101, 300/301), so an off-by-one boundary shows up as a wrong band or
        // colour.
        int[] aqis = {50, 51, 100, 101, 151, 201, 300, 301, 501};
        String[] bands = {"优", "良", "良", "轻度污染", "中度污染", "重度污染", "重度污染", "严重污染", "爆表"};
        int[] colors = {0xff40c057, 0xfffbd029, 0xfffbd029, 0xfffe8800, 0xfff33232, 0xff970454, 0xff970454, 0xff62001e, 0xff62001e};
        for (int i = 0; i < aqis.length; i++) {
            // City ids are 1 to 9, one per AQI value.
            save(String.valueOf(i + 1), aqis[i], 0);
        }
        RecyclerView grid = Robolectric.buildActivity(CityManagerActivity.class).setup().get().findViewById(R.id.recycler_view);
        // nine cities: no "添加城市" tile
        assertEquals(9, grid.getAdapter().getItemCount());
        for (int i = 0; i < aqis.length; i++) {
            // Scrolling to a row and idling gets it laid out and bound.
            // findViewHolderForAdapterPosition returns null for a row that was never laid out.
            grid.scrollToPosition(i);
            idle();
            TextView quality = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.quality_text);
            assertEquals(aqis[i] + " " + bands[i], quality.getText().toString());
            assertEquals(colors[i], ((GradientDrawable) quality.getBackground()).getColor().getDefaultColor());
        }

        // a tenth city is refused
        final WeatherAddCity picker = Robolectric.buildActivity(WeatherAddCity.class).setup().get();
        // The picker loads its city list in the background, so the test waits for more than 40
        // tiles before looking up 杭州's position.
        waitFor(() -> ((GridView) picker.findViewById(R.id.gridview)).getAdapter().getCount() > 40);
        int hangzhou = picker.cityNames.indexOf("杭州");
        ((GridView) picker.findViewById(R.id.gridview)).performItemClick(null, hangzhou, hangzhou);
        // A refused pick leaves the picker open and shows the limit toast instead of returning a
        // result.
        assertFalse(picker.isFinishing());
        assertEquals(app.getString(R.string.weather_cityadd_error_2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void citiesAreRefreshedOnceTheirWeatherIsAnHourOld() throws Exception {
        save("39", 60, 59);
        new ServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A fixed sleep is used because the check is that nothing changed: 59-minute-old weather
        // is kept, so the AQI stays 60 and there is no condition to poll for.
        Thread.sleep(500);
        assertEquals("60", city("39").getCurrentWeather().getAqi());

        save("886", 55, 61);
        // At 61 minutes the store reports that an update is due. Once the refresh has stored the
        // server's seven-day forecast, the flag must be clear again.
        assertTrue(CityListStore.needsUpdate(app));
        new ServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> city("886").getForecasts().size() == 7);
        assertFalse(CityListStore.needsUpdate(app));
    }
}
