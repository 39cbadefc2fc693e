/*
 * Exercises WeatherActivity, the paged weather screen, against the StubServer started by
 * WeatherTestBase. Cities are seeded with save or saveSky, and the activity is opened on one city
 * id. Helpers find the page in view and read its current temperature, so tests can wait for server
 * fetches to finish. The tests cover fetching missing or hour-old weather, the day, night, rain
 * and snow effects, re-adding an existing city, strip messages, sharing a rendered picture, the
 * picture broadcast after the screen is destroyed, and clearing all pages by broadcast.
 */
package com.taltedex.calendarsimple.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.server.WeatherHandler;
import com.taltedex.calendarsimple.weather.barrage.BarrageView;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.prefs.PushPrefs;
import com.taltedex.calendarsimple.weather.share.ShareActivity;
import com.taltedex.calendarsimple.weather.view.RainView;
import com.taltedex.calendarsimple.weather.view.StarView;
import com.taltedex.calendarsimple.weather.view.SunView;
import com.taltedex.calendarsimple.weather.widget.SnowView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

public class WeatherScreenTest extends WeatherTestBase {

    /**
     * Builds the activity with the chosen city id and the isFromNotify flag and runs it through
     * setup. The controller is returned so a test can later pause, stop and destroy the same
     * instance.
     */
    private ActivityController<WeatherActivity> start(String cityId) {
        Intent intent = new Intent(app, WeatherActivity.class).putExtra("isFromNotify", true).putExtra("cityid", cityId);
        return Robolectric.buildActivity(WeatherActivity.class, intent).setup();
    }

    private WeatherActivity open(String cityId) {
        return start(cityId).get();
    }

    /** The page in view. */
    private static View page(WeatherActivity activity) {
        ViewPager pager = activity.findViewById(R.id.basePager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The visible child is the one whose left edge equals the pager's horizontal scroll
            // offset; with a 1080-wide pager on page 1, both values are 1080. Null comes back when
            // no child lines up, such as before layout.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The current conditions of the page in view, once its list has them. */
    private static String nowTemp(WeatherActivity activity) {
        RecyclerView list = page(activity).findViewById(R.id.recycler_view);
        // Returns "" while the list is still empty, so waiting conditions can call endsWith safely
        // before the first row exists. The temperature is read from that first row.
        return list.getChildCount() == 0 ? "" : text(list.getChildAt(0), R.id.now_temp);
    }

    private WeatherActivity openWithWeather() throws Exception {
        // Both cities are saved with no weather fields, 北京 first, so 北京 is page 0 and 广州 page 1.
        // Opening 广州 makes the screen fetch its weather, and the wait ends once the temperature
        // ends with °.
        save("2", "北京", "");
        save("886", "广州", "");
        final WeatherActivity activity = open("886");
        waitFor(() -> nowTemp(activity).endsWith("°"));
        return activity;
    }

    @Test
    public void showsTheChosenCitysWeatherFetchedFromTheServer() throws Exception {
        final WeatherActivity activity = openWithWeather();
        View root = activity.getWindow().getDecorView();
        assertEquals("广州", text(root, R.id.city_name));
        assertTrue(text(root, R.id.date).contains(app.getString(R.string.lunar_text)));
        // One indicator is shown per saved city, hence two.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.viewGroup)).getChildCount());
        // the page had no weather, so it fetched it from the server
        assertEquals(city("886").getCurrentWeather().getTemperature() + "°", nowTemp(activity));
        // The same fetch also stored the server's seven-day forecast.
        assertEquals(7, city("886").getForecasts().size());

        ((ViewPager) activity.findViewById(R.id.basePager)).setCurrentItem(0, false);
        idle();
        assertEquals("北京", text(root, R.id.city_name));
        // Turning to page 0 makes the screen fetch 北京's weather too. Waiting for it keeps that
        // fetch from running on into the next test.
        waitFor(() -> city("2").getCurrentWeather() != null);
    }

    @Test
    public void addingACityAgainTurnsToItsPage() throws Exception {
        final WeatherActivity activity = openWithWeather();
        // Tapping the city name starts the picker for a result, and the picker is built from that
        // same intent.
        activity.findViewById(R.id.city_layout).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        final WeatherAddCity picker = Robolectric.buildActivity(WeatherAddCity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.query_edittext)).setText("北京");
        ((ListView) picker.findViewById(R.id.city_list)).performItemClick(null, 0, 0);
        // The picker's result intent is delivered back to the weather screen as the answer to that
        // request.
        shadowOf(activity).receiveResult(pick, 2, shadowOf(picker).getResultIntent());
        ViewPager pager = activity.findViewById(R.id.basePager);
        // 北京 already has a page, so the count stays 2 and the pager turns to its page 0 instead of
        // adding a duplicate.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("北京", text(activity.getWindow().getDecorView(), R.id.city_name));
        waitFor(() -> nowTemp(activity).endsWith("°")); // the page's fetch ends within this test
    }

    @Test
    public void messagesShowInTheStripAndGoToTheServer() throws Exception {
        WeatherActivity activity = openWithWeather();
        BarrageView strip = activity.findViewById(R.id.danmakuView);
        View sendLayout = activity.findViewById(R.id.send_layout);
        // The switcher turns messages on, which shows both the strip and the send bar.
        activity.findViewById(R.id.switcher_layout).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, sendLayout.getVisibility());

        sendLayout.performClick();
        // The popup appears after posted work runs, so the looper is advanced 50 ms before the
        // latest popup is fetched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.text)).setText("今天真冷");
        popup.getContentView().findViewById(R.id.send).performClick();
        // The strip shows the sent text with two spaces appended.
        assertEquals("今天真冷  ", strip.getItems().get(0).getText().toString());
        // The server's record is matched against the stored uuid minus its first character. Only
        // the last message the server received is checked.
        final String uuid = new PushPrefs(app).getUuid().substring(1);
        waitFor(() -> {
            List<Map<String, String>> m = WeatherHandler.messages();
            return m.size() > 0 && uuid.equals(m.get(m.size() - 1).get("uuid")) && "今天真冷".equals(m.get(m.size() - 1).get("content"));
        });

        activity.findViewById(R.id.switcher_layout).performClick();
        // A second tap turns messages off: the strip stops and PushPrefs records messages as
        // closed.
        assertTrue(strip.isStopped());
        assertTrue(!new PushPrefs(app).isMsgOpen());
    }

    @Test
    public void sharesThePagesPictureToAnInstalledApp() throws Exception {
        WeatherActivity activity = openWithWeather();
        // Storage permissions are granted so the screen can write the picture it shares.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Only this package is installed, so the first target tapped below is missing and shows
        // the not-installed toast, while the second is found.
        shadowOf(app.getPackageManager()).installPackage(weibo);

        activity.findViewById(R.id.share_bt).performClick();
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        share.findViewById(R.id.weixin).performClick();
        assertEquals(app.getString(R.string.not_installed_wx), ShadowToast.getTextOfLatestToast());

        // Weibo gets the picture the weather screen makes of the page
        share.findViewById(R.id.sina_weibo).performClick();
        // The share screen finishes after handing the picture on; the intent it started is read
        // afterwards.
        waitFor(share::isFinishing);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.sina.weibo", sent.getPackage());
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is sent as a content Uri under the app's FileProvider authority. Reading one
        // byte proves the file behind it is not empty.
        assertEquals("com.taltedex.calendarsimple.fileprovider", picture.getAuthority());
        assertTrue(app.getContentResolver().openInputStream(picture).read() != -1);
    }

    @Test
    public void thePictureReachesTheShareScreenAfterTheWeatherScreenHasGone() throws Exception {
        save("886", "广州", "");
        ActivityController<WeatherActivity> weather = start("886");
        waitFor(() -> nowTemp(weather.get()).endsWith("°"));
        // Async tasks now run their background work inline at execute, but their result step still
        // waits for the main looper. That gap is what lets the screen be destroyed in between.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the picture is made at once; its result waits
        // The share-image request is delivered straight to the activity's own receiver.
        weather.get().receiver.onReceive(weather.get(), new Intent("com.taltedex.calendarsimple.get.share.img"));
        weather.pause().stop().destroy();
        // Only now does the queued result run, after destroy. The last broadcast must still be the
        // success action, carrying a path to a non-empty image file.
        idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent done = sent.get(sent.size() - 1);
        assertEquals("com.taltedex.calendarsimple.success.get.share.img", done.getAction());
        assertTrue(new File(done.getStringExtra("image")).length() > 0);
    }

    @Test
    public void aScreenWithoutCitiesFollowsTheCityList() {
        // An empty city id opens the screen with no city chosen.
        WeatherActivity activity = open("");
        // The delete-sequence broadcast makes the screen follow the city list. With no cities
        // saved, it must end with no pages and a hidden location icon.
        app.sendBroadcast(new Intent("com.taltedex.calendarsimple.weather.action.delete.sequence"));
        idle();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.basePager)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.location_icon).getVisibility());
    }

    /** A clear-sky city whose weather is minutesAgo old and whose day runs from sunrise to sunset. */
    private void saveClear(String id, String sunrise, String sunset, long minutesAgo) {
        // Weather code "0" is the clear sky the day and night checks rely on.
        saveSky(id, "0", sunrise, sunset, minutesAgo);
    }

    private void saveSky(String id, String code, String sunrise, String sunset, long minutesAgo) {
        // Both forecast days carry the same sunrise and sunset. The temperature is the marker 99,
        // so any refetch shows up as a different value.
        String day = "{\"sunrise\":\"" + sunrise + "\",\"sunset\":\"" + sunset + "\"}";
        save(id, id, ",\"current\":{\"weatherCode\":\"" + code + "\",\"temperature\":\"99\",\"updateTime\":\""
                + (System.currentTimeMillis() - minutesAgo * 60000L) + "\"},\"forecasts\":[" + day + "," + day + "]");
    }

    @Test
    public void dayOrNightSkyAndRefreshAfterAnHour() throws Exception {
        // A 00:00 to 23:59 day counts as daytime at almost any run time, and 23:59 to 00:00 as
        // night. Pages follow save order: 39, 52, then 2.
        saveClear("39", "00:00", "23:59", 59);
        saveClear("52", "23:59", "00:00", 59);
        saveClear("2", "00:00", "23:59", 61);
        final WeatherActivity activity = open("39");
        ViewPager pager = activity.findViewById(R.id.basePager);
        // by day: the sun, no meteors
        assertEquals(View.GONE, page(activity).findViewById(R.id.meteor_layout).getVisibility());
        assertTrue(((ViewGroup) page(activity).findViewById(R.id.fllayout)).getChildAt(0) instanceof SunView);
        // at night: stars and meteors
        pager.setCurrentItem(1, false);
        idle();
        assertEquals(View.VISIBLE, page(activity).findViewById(R.id.meteor_layout).getVisibility());
        assertTrue(((ViewGroup) page(activity).findViewById(R.id.fllayout)).getChildAt(0) instanceof StarView);
        // 61-minute-old weather is fetched again, 59-minute-old weather is kept
        pager.setCurrentItem(2, false);
        // Turning to the 61-minute-old city triggers a refetch that replaces 99. The two
        // 59-minute-old cities keep 99.
        waitFor(() -> !"99".equals(city("2").getCurrentWeather().getTemperature()));
        assertEquals("99", city("39").getCurrentWeather().getTemperature());
        assertEquals("99", city("52").getCurrentWeather().getTemperature());
    }

    @Test
    public void rainAndSnowShowTheirOwnEffects() throws Exception {
        // Both cities are saved only one minute old, so no refetch replaces their codes before the
        // effect is checked.
        saveSky("39", "3", "00:00", "23:59", 1);
        saveSky("2", "14", "00:00", "23:59", 1);
        WeatherActivity activity = open("39");
        assertTrue(((ViewGroup) page(activity).findViewById(R.id.fllayout)).getChildAt(0) instanceof RainView);
        ((ViewPager) activity.findViewById(R.id.basePager)).setCurrentItem(1, false);
        idle();
        assertTrue(((ViewGroup) page(activity).findViewById(R.id.fllayout)).getChildAt(0) instanceof SnowView);
    }
}
