/*
 * Tests the horoscope screen against the StubServer. The cases cover the chosen sign and its
 * stars, tab and sign changes, news paging by bottom pulls, the title fade, failed pulls, and the
 * daily cache in ZodiacRepository. A server is started before and stopped after every test. Tests
 * that stop it midway point StubServer.PROPERTY at the stopped url so requests fail, then start a
 * new server so tearDown has one to stop. await polls the main looper, text reads a view's text,
 * and lit counts the star images drawn with the selected resource.
 */
package com.taltedex.calendarsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.data.ZodiacRepository;
import com.taltedex.calendarsimple.prefs.XingZuoPreferences;
import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.server.XingZuoHandler;
import com.taltedex.calendarsimple.view.swipe2refresh.RefreshDirection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class XingZuoActivityTest {

    /**
     * Reassigned by the tests that restart the server, so tearDown always stops the latest one.
     */
    StubServer server;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Up to 200 rounds of a 25 ms sleep plus a main-looper idle, about five seconds, before the
     * final assertion; MainTabTest calls this too.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    static String text(XingZuoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts how many of the five star images have a background created from selRes; for example,
     * three lit stars give 3.
     */
    static int lit(View section, int selRes) {
        int n = 0;
        for (int id : new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5}) {
            if (shadowOf(section.findViewById(id).getBackground()).getCreatedFromResId() == selRes) n++;
        }
        return n;
    }

    @Test
    public void showsTheChosenSignFromTheServerAndReloadsOnAnother() throws Exception {
        // a sign whose health and wealth stars differ today, so the health row tells them apart
        int sign = 0;
        JSONObject today = null;
        for (; sign < 12; sign++) {
            today = XingZuoHandler.entry(sign, "today", LocalDate.now(), "今日", true);
            if (!today.getString("healthStar").equals(today.getString("wealthStar"))) break;
        }
        // The position saved before the activity is built is the sign it opens on.
        new XingZuoPreferences(app).setPosition(sign);
        final XingZuoActivity a = Robolectric.buildActivity(XingZuoActivity.class).setup().get();
        // The overall description stays empty until the fetched entry is bound.
        await(() -> text(a, R.id.zonghe_des).length() > 0);

        assertEquals(XingZuoActivity.zodiacNames[sign], text(a, R.id.name));
        assertEquals(today.getString("overallDesc"), text(a, R.id.zonghe_des));
        assertEquals(today.getString("luckyColor"), text(a, R.id.lucky_color));
        assertEquals(today.getInt("healthStar"), lit(a.findViewById(R.id.jiankang_layout), R.drawable.jiankang_star_sel));
        final RecyclerView news = (RecyclerView) a.findViewById(R.id.recycler_view);
        // The first news page holds 10 items.
        assertEquals(10, news.getAdapter().getItemCount());

        // another tab shows its period and keeps the news as it was
        a.findViewById(R.id.tom_bt).performClick();
        // This is asserted without waiting, so the click sets the tomorrow text, which starts with
        // 明日 and the sign name, straight away.
        assertTrue(text(a, R.id.zonghe_des).startsWith("明日" + XingZuoActivity.zodiacNames[sign]));
        assertEquals(10, news.getAdapter().getItemCount());

        // the 12-sign dialog: choosing another sign loads it
        a.findViewById(R.id.change_xing_zuo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        // The dialog's grid is measured and laid out at 1000 by 3000, so every sign has a view
        // holder to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 3000);
        // Five signs further round, wrapping past 11; for example, sign 9 gives 2.
        final int other = (sign + 5) % 12;
        grid.findViewHolderForAdapterPosition(other).itemView.performClick();
        // The name and the saved position change on the click itself, while the description needs
        // a new fetch, which the await below covers; the tomorrow tab stays selected.
        assertEquals(XingZuoActivity.zodiacNames[other], text(a, R.id.name));
        assertEquals(other, new XingZuoPreferences(app).getPosition());
        await(() -> text(a, R.id.zonghe_des).startsWith("明日" + XingZuoActivity.zodiacNames[other]));
        assertEquals(10, news.getAdapter().getItemCount());

        // the bottom pull appends the next page of news
        a.onRefresh(RefreshDirection.BOTTOM);
        // A bottom pull appends the second page of 10, for 20 items in all.
        await(() -> news.getAdapter().getItemCount() == 20);

        // the title bar fades in as the page scrolls; back leaves
        assertEquals(0, a.findViewById(R.id.title).getBackground().getAlpha());
        a.findViewById(R.id.scroller).scrollTo(0, 128);
        assertEquals(128, a.findViewById(R.id.title).getBackground().getAlpha());
        a.findViewById(R.id.title_left_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** Whether the pull's loading line shows. */
    static boolean loading(XingZuoActivity a) {
        // Treats any visible TextView directly under the refresher as the loading line.
        ViewGroup refresher = (ViewGroup) a.findViewById(R.id.refresher);
        for (int i = 0; i < refresher.getChildCount(); i++) {
            View v = refresher.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    @Test
    public void aPullThatCannotLoadStopsAndGivesItsPageBack() throws Exception {
        final XingZuoActivity a = Robolectric.buildActivity(XingZuoActivity.class).setup().get();
        await(() -> a.items.size() == 10);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the pull is refused at once and never shows the loading line.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.onRefresh(RefreshDirection.BOTTOM);
        assertTrue(!loading(a));

        shadowOf(cm).setActiveNetworkInfo(network);
        server.stop();
        // Requests now go to the stopped server's url and fail, so the loading line shows and then
        // hides once the failure comes back.
        System.setProperty(StubServer.PROPERTY, server.url()); // stopped: the request fails
        a.onRefresh(RefreshDirection.BOTTOM);
        assertTrue(loading(a));
        await(() -> !loading(a));

        // the next pull asks for the second page
        server = StubServer.start();
        a.onRefresh(RefreshDirection.BOTTOM);
        await(() -> a.items.size() == 20);
        // After the failed pull, the next one still asks for page 2, whose titles end in （2）.
        assertTrue(a.items.get(10).getTitle().endsWith("（2）"));
    }

    @Test
    public void aSecondOpenOfTheDayIsServedFromTheCache() throws Exception {
        // With -1 saved, the screen shows 白羊座, as the second open asserts.
        new XingZuoPreferences(app).setPosition(-1);
        final XingZuoActivity first = Robolectric.buildActivity(XingZuoActivity.class).setup().get();
        await(() -> text(first, R.id.zonghe_des).length() > 0);
        String shown = text(first, R.id.zonghe_des);
        first.finish();

        server.stop();
        System.setProperty(StubServer.PROPERTY, server.url()); // stopped: a fetch would fail
        // The second open is checked without await, so today's cached entry is bound during setup
        // with no server running.
        XingZuoActivity second = Robolectric.buildActivity(XingZuoActivity.class).setup().get();
        assertEquals("白羊座", text(second, R.id.name));
        assertEquals(shown, text(second, R.id.zonghe_des));

        // an entry of another day is no hit, so the screen fetches again
        ZodiacRepository.save(app, "aries", 1, "{\"key\":\"aries\",\"date\":\"2000-01-01\"}", true);
        assertNull(ZodiacRepository.getZodiacInfo(app, "aries", 1));
        ZodiacRepository.save(app, "aries", 1, "{\"key\":\"aries\",\"date\":\"" + ZodiacRepository.today() + "\"}", true);
        assertNotNull(ZodiacRepository.getZodiacInfo(app, "aries", 1));
        // A new server is started so tearDown has a running one to stop.
        server = StubServer.start();
    }
}
