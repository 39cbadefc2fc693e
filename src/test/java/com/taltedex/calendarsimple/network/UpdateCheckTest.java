package com.taltedex.calendarsimple.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.taltedex.calendarsimple.prefs.UpdatePreferences;
import com.taltedex.calendarsimple.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", done[0]);
    }

    private UpdateInfo check(boolean manual) throws InterruptedException {
        final boolean[] done = {false};
        final UpdateInfo[] result = {null};
        new UpdateChecker(app, manual, new UpdateChecker.UpdateCallback() {
            @Override
            public void onResult(UpdateInfo info) {
                result[0] = info;
                done[0] = true;
            }

            @Override
            public void onEmpty() {
                done[0] = true;
            }
        }).check();
        waitFor(done);
        return result[0];
    }

    @Test
    public void anOlderVersionGetsTheServersLatestAndKeepsIt() throws Exception {
        UpdateInfo info = check(false);
        assertEquals("1.1", info.version);
        UpdatePreferences prefs = new UpdatePreferences(app);
        assertEquals("1.1", prefs.getVersion());
        assertEquals(server.url() + "/app/apk/" + app.getPackageName() + "-2.apk", prefs.getApkUrl());
        assertEquals(3, prefs.getUpdateTimes());
        assertTrue(prefs.getUpdateDesc().startsWith("1. "));
    }

    @Test
    public void theLatestVersionGetsNoUpdateAndAManualCheckSaysSo() throws Exception {
        PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        pkg.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        assertNull(check(true));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals("", new UpdatePreferences(app).getApkUrl());
    }

    @Test
    public void anUnreachableServerIsAFailure() throws Exception {
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:9");
        assertNull(check(true));
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }
}
