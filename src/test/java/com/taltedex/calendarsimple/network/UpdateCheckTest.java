/*
 * Tests the update check and APK download path against a fresh StubServer per test, plus a
 * separate HttpServer for a large file. UpdateChecker reports through a callback that the test
 * awaits by idling the main looper. A newer server version stores the APK address and update count
 * in UpdatePreferences. The update dialog or downloadUpdate then starts DownLoadService, which
 * Robolectric does not run on its own, so each test builds it and calls onStartCommand. Outcomes
 * are read from the notification's RemoteViews and from broadcasts. DownLoadManagerService queues
 * download broadcasts and starts them one at a time.
 */
package com.taltedex.calendarsimple.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.taltedex.calendarsimple.prefs.UpdatePreferences;
import com.taltedex.calendarsimple.server.StubServer;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.CalShowSetting;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.adapter.RecommendAppAdapter;
import com.taltedex.calendarsimple.services.DownLoadManagerService;
import com.taltedex.calendarsimple.services.DownLoadService;
import com.taltedex.calendarsimple.util.StatusBarUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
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
        // FileProvider keeps the first test's folders in a static cache; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds. Each pass idles the main looper so
     * callbacks posted there from background threads can run. It fails with "no answer" if done[0]
     * never turns true.
     */
    static void waitFor(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", done[0]);
    }

    /**
     * A null result means the check ended in onEmpty, whether because nothing is newer or because
     * the check failed. Arrays let the anonymous callback write the results back.
     */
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
    public void theLatestVersionGetsNoUpdateAndAManualCheckSaysSo() throws Exception {
        // Raising the installed version code to 2 leaves nothing newer on the stub, so the APK
        // address stays empty.
        PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        pkg.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        assertNull(check(true));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals("", new UpdatePreferences(app).getApkUrl());
    }

    @Test
    public void anUnreachableServerIsAFailure() throws Exception {
        // Points the stub property at a port with nothing listening, so the connection fails and
        // the manual check shows a failure toast.
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:9");
        assertNull(check(true));
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOlderVersionDownloadsTheServersApkAndHandsItToTheInstaller() throws Exception {
        // With the default version code, the automatic check finds version 1.1. It stores the
        // stub's package-name-2.apk address and an update count of 3.
        assertEquals("1.1", check(false).version);
        UpdatePreferences prefs = new UpdatePreferences(app);
        assertEquals(server.url() + "/app/apk/" + app.getPackageName() + "-2.apk", prefs.getApkUrl());
        assertEquals(3, prefs.getUpdateTimes());
        // showUpdateDialog needs an activity host. Its positive button starts DownLoadService
        // instead of downloading itself.
        Activity host = Robolectric.setupActivity(CalShowSetting.class);
        StatusBarUtils.showUpdateDialog(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
        DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        Intent install = null;
        // The download runs off the main thread. The loop waits up to ten seconds for the
        // installer activity that is started once the file is complete.
        for (int i = 0; i < 400 && install == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        String path = null;
        // The path comes from the completion broadcast. Opening it as a zip that holds
        // AndroidManifest.xml shows that real APK bytes were written.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.taltedex.calendarsimple.download.complete".equals(sent.getAction())) {
                path = sent.getStringExtra("downLoadPath");
            }
        }
        File apk = new File(path);
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("AndroidManifest.xml") != null);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("下载完成", text(shadowOf(nm).getNotification(0), R.id.tv_message));
    }

    @Test
    public void aMissingApkIsReportedAsAFailedDownload() throws Exception {
        // The check runs only to prepare state. The address is then replaced by one the stub has
        // no file for.
        check(false);
        new UpdatePreferences(app).setApkUrl(server.url() + "/app/apk/other-9.apk");
        StatusBarUtils.downloadUpdate(app);
        Intent start = shadowOf(app).getNextStartedService();
        DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String message = null;
        // A missing notification reads as null, so polling continues until the message turns to
        // 下载失败 or time runs out.
        for (int i = 0; i < 200 && !"下载失败".equals(message); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            message = shadowOf(nm).getNotification(0) == null ? null : text(shadowOf(nm).getNotification(0), R.id.tv_message);
        }
        assertEquals("下载失败", message);
        // The failure broadcast must be the last one sent.
        assertEquals("com.taltedex.calendarsimple.download.fail", lastBroadcast());
    }

    @Test
    public void aSecondDownloadKeepsTheFirstOnesNotificationAndFile() throws Exception {
        check(false);
        StatusBarUtils.downloadUpdate(app);
        Intent start = shadowOf(app).getNextStartedService();
        DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        // A second start with NOTIFICATION_ID 1 and a missing APK begins while the first download
        // is still running. Each must keep its own notification: 0 completes and 1 fails.
        service.onStartCommand(new Intent(app, DownLoadService.class).putExtra("NOTIFICATION_ID", 1)
                .putExtra("downloadUrl", server.url() + "/app/apk/other-9.apk"), 0, 2);
        assertEquals("下载完成", waitForMessage(0, "下载完成"));
        assertEquals("下载失败", waitForMessage(1, "下载失败"));
    }

    @Test
    public void aDownloadOfAMegabyteOrMoreCompletesWhereTheDecimalSeparatorIsAComma() throws Exception {
        // Binding port 0 picks a free port. The handler sends exactly 1536 KiB, so the size reads
        // 1536 × 1024 / 1048576 = 1.5 M.
        HttpServer big = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        big.createContext("/big.apk", ex -> {
            ex.sendResponseHeaders(200, 1536 * 1024);
            ex.getResponseBody().write(new byte[1536 * 1024]);
            ex.close();
        });
        big.start();
        Locale locale = Locale.getDefault();
        // In the German locale, default number formatting uses a comma, so "1.5M" with a dot shows
        // that the size text does not follow the locale. The finally block restores the locale for
        // the other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            Intent start = new Intent(app, DownLoadService.class)
                    .putExtra("downloadUrl", "http://127.0.0.1:" + big.getAddress().getPort() + "/big.apk");
            Robolectric.buildService(DownLoadService.class, start).create().get().onStartCommand(start, 0, 1);
            assertEquals("下载完成", waitForMessage(0, "下载完成"));
            assertEquals("1.5M/1.5M", text(shadowOf(nm()).getNotification(0), R.id.tv_size));
        } finally {
            Locale.setDefault(locale);
            big.stop(0);
        }
    }

    @Test
    public void queuedDownloadsOutliveTheQueuesRestart() {
        ServiceController<DownLoadManagerService> queue =
                Robolectric.buildService(DownLoadManagerService.class).create().startCommand(0, 1);
        // Clears services started during setup, so the next started service comes from the
        // broadcasts below.
        shadowOf(app).clearStartedServices();
        for (int i = 0; i < 2; i++) {
            // Sends two requests at positions 0 and 1. After idling, only the first is started,
            // and the second waits in the queue.
            app.sendBroadcast(new Intent(RecommendAppAdapter.ACTION_DOWNLOAD)
                    .putExtra("downloadUrl", server.url() + "/app/apk/a" + i + "-2.apk").putExtra("position", i));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getNextStartedService().getStringExtra("downloadUrl").endsWith("/a0-2.apk"));
        // Destroying the queue starts a restart intent. A new instance built from it must still
        // hold the second request.
        queue.destroy();
        Intent restart = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownLoadManagerService.class, restart).create().startCommand(0, 2);
        shadowOf(app).clearStartedServices();
        // A completion broadcast with stopService set to "false" makes the queue start its next
        // entry, which must be a1 with NOTIFICATION_ID 2 and position 1.
        app.sendBroadcast(new Intent("com.taltedex.calendarsimple.download.complete").putExtra("stopService", "false"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedService();
        assertTrue(next.getStringExtra("downloadUrl").endsWith("/a1-2.apk"));
        assertEquals(2, next.getIntExtra("NOTIFICATION_ID", 0));
        assertEquals(1, next.getIntExtra("position", 0));
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Polls notification id until its tv_message equals expected. It returns the last value seen,
     * possibly null, so the caller's assertEquals reports what was actually shown.
     */
    private String waitForMessage(int id, String expected) throws InterruptedException {
        String message = null;
        for (int i = 0; i < 200 && !expected.equals(message); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(nm()).getNotification(id);
            message = n == null ? null : text(n, R.id.tv_message);
        }
        return message;
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway FrameLayout, so the text read back
     * is what the notification actually shows.
     */
    private String text(Notification n, int id) {
        View v = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
