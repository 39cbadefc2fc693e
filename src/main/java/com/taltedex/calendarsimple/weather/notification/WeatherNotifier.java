package com.taltedex.calendarsimple.weather.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.prefs.NotifyPreferences;
import com.taltedex.calendarsimple.weather.WeatherActivity;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.CurrentWeather;
import com.taltedex.calendarsimple.weather.entities.DailyForecast;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.entities.WeatherIcons;
import com.taltedex.calendarsimple.weather.prefs.WeatherPrefs;
import com.taltedex.calendarsimple.weather.utils.TemperatureFormatter;

import java.util.List;

/**
 * The ongoing weather notification of the default city (WeatherPrefs' default, else the first
 * city). It is shown while the notification setting is on and the city has weather, and removed
 * otherwise. Tapping it opens the weather screen on that city.
 */
public class WeatherNotifier {

    static final String CHANNEL_ID = "weather_notification";

    public static void updateNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        WeatherCity2 city = defaultCity(context);
        if (!new NotifyPreferences(context).isNotifyWeather() || city == null || city.getCurrentWeather() == null) {
            nm.cancel(R.id.notify_weather_id);
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.weather_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        CurrentWeather now = city.getCurrentWeather();
        String title = city.getCityName() + "  " + now.getCondition() + " " + now.getTemperature() + "°";
        StringBuilder text = new StringBuilder();
        List<DailyForecast> forecasts = city.getForecasts();
        if (forecasts != null && forecasts.size() > 1) {
            text.append(forecasts.get(1).getLowTemp()).append(" ~ ").append(forecasts.get(1).getHighTemp())
                    .append(context.getString(R.string.weather_c_du));
        }
        try {
            int aqi = Integer.parseInt(now.getAqi());
            text.append("  ").append(context.getString(R.string.weather_air)).append(aqi).append(' ')
                    .append(TemperatureFormatter.getLevelText(context, aqi));
        } catch (NumberFormatException e) {
            // no AQI to show
        }
        int icon;
        try {
            icon = WeatherIcons.getIconRes(Integer.parseInt(now.getWeatherCode()));
        } catch (NumberFormatException e) {
            icon = WeatherIcons.getIconRes(-1);
        }
        Intent intent = new Intent(context, WeatherActivity.class);
        intent.putExtra("isFromNotify", true);
        intent.putExtra("cityid", city.getCityId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent content = PendingIntent.getActivity(context, R.id.notify_weather_id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text.toString())
                .setContentIntent(content)
                .setOngoing(true)
                .setShowWhen(false);
        nm.notify(R.id.notify_weather_id, builder.build());
    }

    static WeatherCity2 defaultCity(Context context) {
        String id = new WeatherPrefs(context).getDefaultWeather();
        WeatherCity2 city = CityListStore.getCity(context, id);
        if (city == null) {
            List<WeatherCity2> cities = CityListStore.getCities(context);
            city = cities.isEmpty() ? null : cities.get(0);
        }
        return city;
    }
}
