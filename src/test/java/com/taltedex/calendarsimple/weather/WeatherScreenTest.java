package com.taltedex.calendarsimple.weather;

import static com.taltedex.calendarsimple.weather.WeatherTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        for (String[] c : new String[][]{{"2", "北京"}, {"886", "广州"}}) {
            WeatherCity2 city = new WeatherCity2();
            city.setCityId(c[0]);
            city.setCityName(c[1]);
            new CityListStore(app).addCity(city);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first child of the visible page's list: the current conditions. */
    private static View nowItem(WeatherActivity activity) {
        ViewPager pager = activity.findViewById(R.id.basePager);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() - pager.getScrollX() == 0) {
                page = child;
            }
        }
        RecyclerView list = page.findViewById(R.id.recycler_view);
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    @Test
    public void showsTheChosenCitysWeatherFetchedFromTheServer() throws Exception {
        Intent intent = new Intent(app, WeatherActivity.class);
        intent.putExtra("isFromNotify", true);
        intent.putExtra("cityid", "886");
        final WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();

        assertEquals("广州", text(activity.getWindow().getDecorView(), R.id.city_name));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.date).contains(app.getString(R.string.lunar_text)));
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.viewGroup)).getChildCount());

        // the page has no weather yet, so it refreshes itself from the server
        waitFor(() -> CityListStore.getCity(app, "886").getCurrentWeather() != null
                && nowItem(activity) != null && text(nowItem(activity), R.id.now_temp).endsWith("°"));
        WeatherCity2 guangzhou = CityListStore.getCity(app, "886");
        assertEquals(guangzhou.getCurrentWeather().getTemperature() + "°", text(nowItem(activity), R.id.now_temp));
        assertEquals(guangzhou.getCurrentWeather().getCondition(), text(nowItem(activity), R.id.now_condition));
        assertEquals(7, guangzhou.getForecasts().size());

        // swiping to the other city shows its name and fetches its weather
        ((ViewPager) activity.findViewById(R.id.basePager)).setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京", text(activity.getWindow().getDecorView(), R.id.city_name));
        waitFor(() -> CityListStore.getCity(app, "2").getCurrentWeather() != null);
    }
}
