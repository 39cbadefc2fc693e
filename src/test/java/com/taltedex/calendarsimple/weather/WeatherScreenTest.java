package com.taltedex.calendarsimple.weather;

import static com.taltedex.calendarsimple.weather.WeatherTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.Manifest;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.server.WeatherHandler;
import com.taltedex.calendarsimple.weather.barrage.BarrageView;
import com.taltedex.calendarsimple.weather.prefs.PushPrefs;
import com.taltedex.calendarsimple.weather.share.ShareActivity;
import com.taltedex.calendarsimple.weather.view.StarView;
import com.taltedex.calendarsimple.weather.view.SunView;
import com.google.gson.Gson;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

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

    /** The page in view. */
    private static View page(WeatherActivity activity) {
        ViewPager pager = activity.findViewById(R.id.basePager);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() - pager.getScrollX() == 0) {
                page = child;
            }
        }
        return page;
    }

    /** The first child of the visible page's list: the current conditions. */
    private static View nowItem(WeatherActivity activity) {
        RecyclerView list = page(activity).findViewById(R.id.recycler_view);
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

    private WeatherActivity openWithWeather() throws Exception {
        CityListStore.refreshCity(app, "886", false);
        Intent intent = new Intent(app, WeatherActivity.class);
        intent.putExtra("cityid", "886");
        final WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        waitFor(() -> nowItem(activity) != null && text(nowItem(activity), R.id.now_temp).endsWith("°"));
        return activity;
    }

    @Test
    public void messagesShowInTheStripAndGoToTheServer() throws Exception {
        WeatherActivity activity = openWithWeather();
        BarrageView strip = activity.findViewById(R.id.danmakuView);
        View sendLayout = activity.findViewById(R.id.send_layout);
        assertEquals(View.GONE, sendLayout.getVisibility());

        activity.findViewById(R.id.switcher_layout).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, sendLayout.getVisibility());
        assertTrue(new PushPrefs(app).isMsgOpen());

        sendLayout.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.text)).setText("今天真冷");
        popup.getContentView().findViewById(R.id.send).performClick();
        assertEquals("今天真冷  ", strip.getItems().get(0).getText().toString());
        final String uuid = new PushPrefs(app).getUuid().substring(1);
        waitFor(() -> WeatherHandler.messages().size() > 0
                && uuid.equals(WeatherHandler.messages().get(WeatherHandler.messages().size() - 1).get("uuid")));
        assertEquals("今天真冷", WeatherHandler.messages().get(WeatherHandler.messages().size() - 1).get("content"));

        activity.findViewById(R.id.switcher_layout).performClick();
        assertTrue(strip.isStopped());
        assertTrue(!new PushPrefs(app).isMsgOpen());
    }

    @Test
    public void sharesThePagesPictureToAnInstalledApp() throws Exception {
        WeatherActivity activity = openWithWeather();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(app.getPackageManager()).installPackage(weibo);

        activity.findViewById(R.id.share_bt).performClick();
        Intent shareIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();

        // WeChat is not installed here
        share.findViewById(R.id.weixin).performClick();
        assertEquals(app.getString(R.string.not_installed_wx), ShadowToast.getTextOfLatestToast());

        // Weibo gets the page's picture, made by the weather screen
        share.findViewById(R.id.sina_weibo).performClick();
        waitFor(share::isFinishing);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.sina.weibo", sent.getPackage());
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(picture.getPath()).length() > 0);
    }

    /** A clear-sky city whose weather is minutesAgo old and whose day runs from sunrise to sunset. */
    private void saveClear(String id, String sunrise, String sunset, long minutesAgo) {
        long t = System.currentTimeMillis() - minutesAgo * 60000L;
        String day = "{\"date\":\"2000-01-01\",\"sunrise\":\"" + sunrise + "\",\"sunset\":\"" + sunset + "\"}";
        new CityListStore(app).addCity(new Gson().fromJson("{\"cityId\":\"" + id + "\",\"cityName\":\"" + id
                + "\",\"current\":{\"weatherCode\":\"0\",\"temperature\":\"9\",\"updateTime\":\"" + t
                + "\"},\"forecasts\":[" + day + "," + day + "]}", WeatherCity2.class));
    }

    @Test
    public void dayOrNightSkyAndRefreshAfterAnHour() throws Exception {
        saveClear("39", "00:00", "23:59", 59);
        saveClear("52", "23:59", "00:00", 61);
        Intent intent = new Intent(app, WeatherActivity.class).putExtra("cityid", "39");
        final WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.basePager);
        // by day: the sun, no meteors, and 59-minute-old weather is kept
        assertEquals(View.GONE, page(activity).findViewById(R.id.meteor_layout).getVisibility());
        assertTrue(((ViewGroup) page(activity).findViewById(R.id.fllayout)).getChildAt(0) instanceof SunView);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9", CityListStore.getCity(app, "39").getCurrentWeather().getTemperature());
        // at night: stars and meteors, and 61-minute-old weather is fetched again
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View night = page(activity);
        assertEquals(View.VISIBLE, night.findViewById(R.id.meteor_layout).getVisibility());
        assertTrue(((ViewGroup) night.findViewById(R.id.fllayout)).getChildAt(0) instanceof StarView);
        waitFor(() -> !"9".equals(CityListStore.getCity(app, "52").getCurrentWeather().getTemperature()));
    }
}
