package com.taltedex.calendarsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.taltedex.calendarsimple.fragment.CalendarFragment;
import com.taltedex.calendarsimple.fragment.SettingFragment;
import com.taltedex.calendarsimple.huangli.HuangliFragment;
import com.taltedex.calendarsimple.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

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
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertTrue(start.isFinishing());
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
        MainTab tab = Robolectric.buildActivity(MainTab.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    private Fragment shown(MainTab tab, int i) {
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

        tab.sendBroadcast(new Intent("com.taltedex.calendarsimple.goto.huangli").setPackage(tab.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(tab, 1) instanceof HuangliFragment);
        assertTrue(shown(tab, 1).isVisible());
        assertTrue(tab.findViewById(R.id.goto_two_layuot).isSelected());
    }

    @Test
    public void backTwiceExitsAfterTheWarning() {
        MainTab tab = start();
        tab.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!tab.isFinishing());
        tab.onBackPressed();
        assertTrue(tab.isFinishing());
    }
}
