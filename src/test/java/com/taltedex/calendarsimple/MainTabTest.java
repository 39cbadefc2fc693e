/*
 * Exercises the main tab screen as reached from StartActivity, with a StubServer started before
 * and stopped after each test. start follows the launch hand-off and idles the main looper, and
 * shown looks up a tab's fragment by the tag MainTab gives it. The tests drive tab clicks,
 * in-package broadcasts, back presses and simulated time, then assert on visibility, selection,
 * toasts, dialogs and the horoscope card filled from the server.
 */
package com.taltedex.calendarsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.fragment.CalendarFragment;
import com.taltedex.calendarsimple.fragment.SettingFragment;
import com.taltedex.calendarsimple.home.XingZuoCardTest;
import com.taltedex.calendarsimple.huangli.HuangliFragment;
import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.server.XingZuoHandler;
import com.taltedex.calendarsimple.view.CommentDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    /**
     * Replaced in every setUp, so each test gets its own running server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As the launcher starts the app: StartActivity opens MainTab and finishes. */
    private MainTab start() {
        // setup runs create, start and resume. StartActivity must start MainTab and finish itself
        // during that, or the assertions below fail.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertTrue(start.isFinishing());
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
        MainTab tab = Robolectric.buildActivity(MainTab.class, next).setup().get();
        // Running the queued main-looper tasks lets MainTab's fragment transactions and posted
        // work complete before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    private Fragment shown(MainTab tab, int i) {
        // Index 0 is the calendar tab, 1 the almanac and 3 the settings, as the tests below check.
        return tab.getSupportFragmentManager().findFragmentByTag(tab.getFragmentTag(i));
    }

    @Test
    public void startOpensTheCalendarTabWithTheFirstLaunchGuide() {
        MainTab tab = start();
        assertTrue(shown(tab, 0) instanceof CalendarFragment);
        assertTrue(shown(tab, 0).isVisible());
        assertTrue(tab.findViewById(R.id.goto_one_layuot).isSelected());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabBarSwitchesTabsAndGotoHuangliOpensTheAlmanac() {
        MainTab tab = start();
        tab.findViewById(R.id.goto_four_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(tab, 3) instanceof SettingFragment);
        assertTrue(shown(tab, 3).isVisible());
        assertTrue(!shown(tab, 0).isVisible());

        // setPackage limits the broadcast to this app's receivers; this action switches to tab 1
        // and selects its tab-bar item.
        tab.sendBroadcast(new Intent("com.taltedex.calendarsimple.goto.huangli").setPackage(tab.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(tab, 1) instanceof HuangliFragment);
        assertTrue(shown(tab, 1).isVisible());
        assertTrue(tab.findViewById(R.id.goto_two_layuot).isSelected());
    }

    @Test
    public void backTwiceExitsAfterTheWarning() {
        MainTab tab = start();
        // The first press only shows the toast; a second press right after finishes the activity.
        tab.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!tab.isFinishing());
        tab.onBackPressed();
        assertTrue(tab.isFinishing());
    }

    @Test
    public void theRatingPromptComesTwentySecondsIntoTheSecondLaunch() {
        // The first launch is finished at once, and 21 seconds later there must be no rating
        // dialog, so the prompt appears only from the second launch.
        start().finish();
        // idleFor advances the simulated clock 21 seconds, one past a 20-second delay, and runs
        // every delayed task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof CommentDialog));

        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFirstDayChangeBroadcastReordersTheCalendarTab() {
        MainTab tab = start();
        // commit writes synchronously, so the value is stored before the broadcast is handled; 1
        // puts Sunday, 日, first in the week header.
        tab.getSharedPreferences("first_day", Context.MODE_PRIVATE).edit().putInt("first_day", 1).commit();
        tab.sendBroadcast(new Intent("com.taltedex.calendarsimple.action.firstday.change").setPackage(tab.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup weeks = (ViewGroup) shown(tab, 0).getView().findViewById(R.id.weeks);
        assertEquals("日", ((TextView) weeks.getChildAt(0)).getText().toString());
    }

    @Test
    public void aFreshStartFetchesTodaysHoroscopeForTheCard() throws Exception {
        final MainTab tab = start();
        // Takes sign 0's entry for today from XingZuoHandler.entry and uses its fields as the
        // expected card texts.
        final JSONObject today = XingZuoHandler.entry(0, "today", LocalDate.now(), "今日", true);
        // Polls until the card exists and shows today's lucky colour, since the fetch finishes
        // asynchronously.
        XingZuoActivityTest.await(() -> XingZuoCardTest.card(tab) != null && today.getString("luckyColor")
                .equals(((TextView) XingZuoCardTest.card(tab).findViewById(R.id.lucky_color)).getText().toString()));
        View card = XingZuoCardTest.card(tab);
        assertEquals(today.getString("luckyNumber"), ((TextView) card.findViewById(R.id.lucky_num)).getText().toString());
        assertEquals(today.getString("matchZodiac"), ((TextView) card.findViewById(R.id.match_xing_zuo)).getText().toString());
    }
}
