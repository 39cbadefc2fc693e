/*
 * Covers the weather background work. The update broadcast refreshes the default city, arms the
 * next alarm and posts the notification, and the notification follows the NotifyPreferences
 * switch. Both tests start with two saved cities, 39 and 52, with no weather data.
 */
package com.taltedex.calendarsimple.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.prefs.NotifyPreferences;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.notification.WeatherNotifier;
import com.taltedex.calendarsimple.weather.prefs.WeatherPrefs;
import com.taltedex.calendarsimple.weather.receiver.WeatherReceiver;

import org.junit.Before;
import org.junit.Test;

public class BackgroundTest extends WeatherTestBase {

    private NotificationManager nm;
    private AlarmManager am;

    @Before
    public void setUp() {
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        save("39", "上海", "");
        save("52", "重庆", "");
    }

    /**
     * Returns the title of the notification posted under R.id.notify_weather_id, or null when none
     * is posted.
     */
    private String notificationTitle() {
        Notification n = shadowOf(nm).getNotification(R.id.notify_weather_id);
        return n == null ? null : shadowOf(n).getContentTitle().toString();
    }

    @Test
    public void updateAlarmRefreshesTheDefaultCityAndArmsTheNext() throws Exception {
        new WeatherPrefs(app).setDefaultWeather("52");
        new NotifyPreferences(app).setNotifyWeather(true);
        // The receiver is called directly with the update action. Its refresh finishes later,
        // hence the wait below.
        new WeatherReceiver().onReceive(app, new Intent("com.taltedex.weather.weather.update"));

        waitFor(() -> city("52").getCurrentWeather() != null && notificationTitle() != null);
        // Only the default city is refreshed; city 39 still has no weather.
        assertNull(city("39").getCurrentWeather());
        // The next alarm lies more than 29 minutes, that is 1,740,000 ms, after now.
        assertTrue(shadowOf(am).peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 29 * 60000L);
        // The title starts with the city name, two spaces and then the current condition.
        assertTrue(notificationTitle().startsWith("重庆  " + city("52").getCurrentWeather().getCondition()));
    }

    @Test
    public void notificationFollowsItsSwitch() throws Exception {
        CityListStore.refreshCity(app, "39", false);
        NotifyPreferences prefs = new NotifyPreferences(app);
        WeatherNotifier.updateNotification(app);
        // Before the switch is turned on, no notification is posted.
        assertNull(notificationTitle());

        prefs.setNotifyWeather(true);
        WeatherNotifier.updateNotification(app);
        // no default city: the first one
        assertTrue(notificationTitle().startsWith("上海"));
        // Tapping the notification opens WeatherActivity for the city it shows.
        Intent open = shadowOf(shadowOf(nm).getNotification(R.id.notify_weather_id).contentIntent).getSavedIntent();
        assertEquals("com.taltedex.calendarsimple.weather.WeatherActivity", open.getComponent().getClassName());
        assertEquals("39", open.getStringExtra("cityid"));

        prefs.setNotifyWeather(false);
        WeatherNotifier.updateNotification(app);
        // Turning the switch off removes the posted notification.
        assertNull(notificationTitle());
    }
}
