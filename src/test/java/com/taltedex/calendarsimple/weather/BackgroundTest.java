package com.taltedex.calendarsimple.weather;

import static com.taltedex.calendarsimple.weather.WeatherTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.prefs.NotifyPreferences;
import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.keepalive.KeepAliveManager;
import com.taltedex.calendarsimple.weather.notification.WeatherNotifier;
import com.taltedex.calendarsimple.weather.prefs.WeatherPrefs;
import com.taltedex.calendarsimple.weather.receiver.WeatherReceiver;
import com.taltedex.calendarsimple.weather.service.KeepAliveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String[] c : new String[][]{{"39", "上海"}, {"52", "重庆"}}) {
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

    @Test
    public void updateAlarmRefreshesTheDefaultCityAndArmsTheNext() throws Exception {
        new WeatherPrefs(app).setDefaultWeather("52");
        new NotifyPreferences(app).setNotifyWeather(true);
        new WeatherReceiver().onReceive(app, new Intent("com.taltedex.weather.weather.update"));

        waitFor(() -> CityListStore.getCity(app, "52").getCurrentWeather() != null);
        assertNull(CityListStore.getCity(app, "39").getCurrentWeather());
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(next);
        assertTrue(next.triggerAtTime > System.currentTimeMillis() + 29 * 60 * 1000L);
        // the notification shows the default city's new weather
        waitFor(() -> shadowOf(nm).getNotification(R.id.notify_weather_id) != null);
        WeatherCity2 chongqing = CityListStore.getCity(app, "52");
        Notification n = shadowOf(nm).getNotification(R.id.notify_weather_id);
        assertTrue(shadowOf(n).getContentTitle().toString().startsWith("重庆  " + chongqing.getCurrentWeather().getCondition()));

        // a second trigger within half an hour does not fetch again
        long updated = chongqing.getUpdateTime();
        new WeatherReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        Thread.sleep(300);
        assertEquals(updated, CityListStore.getCity(app, "52").getUpdateTime());
    }

    @Test
    public void notificationFollowsItsSwitch() throws Exception {
        CityListStore.refreshCity(app, "39", false);
        NotifyPreferences prefs = new NotifyPreferences(app);

        prefs.setNotifyWeather(false);
        WeatherNotifier.updateNotification(app);
        assertNull(shadowOf(nm).getNotification(R.id.notify_weather_id));

        prefs.setNotifyWeather(true);
        WeatherNotifier.updateNotification(app);
        Notification n = shadowOf(nm).getNotification(R.id.notify_weather_id);
        assertNotNull(n);
        // no default city: the first city
        assertTrue(shadowOf(n).getContentTitle().toString().startsWith("上海"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.taltedex.calendarsimple.weather.WeatherActivity", open.getComponent().getClassName());
        assertEquals("39", open.getStringExtra("cityid"));
        assertTrue(open.getBooleanExtra("isFromNotify", false));

        prefs.setNotifyWeather(false);
        WeatherNotifier.updateNotification(app);
        assertNull(shadowOf(nm).getNotification(R.id.notify_weather_id));
    }

    @Test
    public void keepAliveStartsTheServiceOnceAndArmsItsRestart() throws Exception {
        KeepAliveManager.startKeepAlive(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());

        ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class, started).create();
        service.startCommand(0, 1);
        assertTrue(KeepAliveService.disposable != null && !KeepAliveService.disposable.isDisposed());
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        service.startCommand(0, 2);
        // the work runs once while it is running
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());

        KeepAliveService.stopKeepAlive();
        assertTrue(KeepAliveService.disposable.isDisposed());
        // the restart alarm is taken back; the weather update alarm stays
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        KeepAliveService.stopped = false;
    }
}
