/*
 * Starts each weather detail screen directly with the extras it reads, then checks what it shows
 * for saved city data. start gives the intent an explicit component, builds the activity and idles
 * the main looper. text reads a view's text from the activity's window.
 */
package com.taltedex.calendarsimple.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.circleprogress.DialProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The detail screens, started with the extras the weather page's items send. */
public class DetailsTest extends WeatherTestBase {

    private static Activity start(Class<? extends Activity> screen, Intent extras) {
        // setClassName points the intent at the screen class, so the screen's getIntent returns it
        // with the extras attached.
        Activity a = Robolectric.buildActivity(screen, extras.setClassName("com.taltedex.calendarsimple", screen.getName())).setup().get();
        idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void aqiPageAndAlerts() {
        String now = "\"" + System.currentTimeMillis() + "\"";
        // 北京 gets AQI 160 with sub-values, an empty pm10, a publish time of now in milliseconds,
        // and one alert. 广州 has no data.
        save("2", "北京", ",\"current\":{\"aqi\":\"160\",\"so2\":\"17\",\"pm25\":\"112\",\"pm10\":\"\",\"publishTime\":" + now
                + "},\"alerts\":[{\"title\":\"霾黄色预警\",\"publishTime\":" + now + "}]");
        save("886", "广州", "");

        Activity aqi = start(WeatherAqiActivity.class, new Intent().putExtra("cityId", "2").putExtra("aqi", 160));
        assertEquals("北京", text(aqi, R.id.city_name));
        DialProgress dial = aqi.findViewById(R.id.dial_progress_bar);
        // The dial runs up to 300 and sits at the passed AQI, 160.
        assertEquals(300f, dial.getMaxValue(), 0);
        assertEquals(160f, dial.getValue(), 0);
        assertEquals("17", text(aqi, R.id.so2));
        assertEquals("112", text(aqi, R.id.pm));
        // An empty value is shown as "- -".
        assertEquals("- -", text(aqi, R.id.pm10));
        assertTrue(text(aqi, R.id.push_time).endsWith("发布"));
        // The advice shown matches the level an AQI of 160 falls in.
        assertTrue(text(aqi, R.id.tip).startsWith("心脏病和肺病症状加剧"));

        // AlertActivity reads the extra "cityid", while the AQI screen reads "cityId".
        RecyclerView alerts = start(AlertActivity.class, new Intent().putExtra("cityid", "2")).findViewById(R.id.recycler_view);
        assertEquals(1, alerts.getAdapter().getItemCount());
        assertEquals("霾黄色预警", text(alerts.getChildAt(0), R.id.alert_title));
        // For a city with no alerts the screen finishes at once and shows a toast.
        assertTrue(start(AlertActivity.class, new Intent().putExtra("cityid", "886")).isFinishing());
        assertEquals("暂无预警信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void livingIndexShowsTheRestrictionGridOrTheAdvice() {
        StringBuilder days = new StringBuilder("[");
        // Five dates, from yesterday to three days ahead. The comma goes before every entry but
        // the first, so the result is a valid JSON array.
        for (int i = -1; i <= 3; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, i);
            days.append(i > -1 ? "," : "").append("{\"date\":\"")
                    .append(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime())).append("\"}");
        }
        Intent limit = new Intent().putExtra("name", "限行").putExtra("status", "16").putExtra("detail", days + "]");
        Activity grid = start(LivingIndexDialog.class, limit);
        // Status "16" is shown as its two digits with two spaces between them.
        assertEquals("1  6", text(grid, R.id.status));
        // the days after today
        assertEquals(3, ((RecyclerView) grid.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // putExtra changes the same intent, so this screen gets the same days with status "DT",
        // which shows the R.string.limit_dt text.
        assertEquals(app.getString(R.string.limit_dt), text(start(LivingIndexDialog.class, limit.putExtra("status", "DT")), R.id.status));

        // For other index names, the status and detail are shown as plain text.
        Activity dress = start(LivingIndexDialog.class, new Intent().putExtra("name", "穿衣").putExtra("status", "寒冷").putExtra("detail", "厚羽绒服"));
        assertEquals("寒冷", text(dress, R.id.status));
        assertEquals("厚羽绒服", text(dress, R.id.des));
    }
}
