/*
 * Adds a city to the saved list, then loads its weather off the main thread. A duplicate id, or a
 * full list for a non-location city, is reported through onStatus alone, and onComplete is not
 * called. Otherwise the city is stored at once, without weather, before the optional progress
 * dialog appears and a pooled background task fetches and saves the weather. Back on the main
 * thread the dialog closes, a failure is reported, the update is announced and onComplete receives
 * the outcome.
 */
package com.taltedex.calendarsimple.weather.entities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.taltedex.calendarsimple.R;

/**
 * Saves a chosen city and fetches its weather. onStatus reports why nothing was added
 * (STATUS_EXISTS, STATUS_FULL) or that the weather could not be had (STATUS_NO_WEATHER);
 * onComplete follows with whether the city now has weather. Adding tells the weather screen and the
 * widget.
 */
public class AddCityTask {

    public static final int STATUS_EXISTS = 1;
    public static final int STATUS_FULL = 2;
    public static final int STATUS_NO_WEATHER = 3;

    public interface AddCityListener {
        void onComplete(Boolean success);

        void onStatus(Integer status);
    }

    private final Context context;
    private final boolean showProgress;
    private final AddCityListener listener;

    public AddCityTask(Context context, boolean showProgress, AddCityListener listener) {
        this.context = context;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    public void addCity(final String city, String province, final String cityId, final boolean isLocation) {
        if (CityListStore.getWeatherCity(context, cityId) != null) {
            listener.onStatus(STATUS_EXISTS);
            return;
        }
        // The location city skips the size limit, so a located city is added even when the list is
        // full.
        if (!isLocation && CityListStore.isCityListFull(context)) {
            listener.onStatus(STATUS_FULL);
            return;
        }
        WeatherCity2 weatherCity = new WeatherCity2();
        weatherCity.setCityName(city);
        weatherCity.setCityId(cityId);
        weatherCity.setLocation(isLocation);
        // The city is saved before any weather arrives, so it stays in the list even if the fetch
        // fails.
        new CityListStore(context).addCity(weatherCity);

        final ProgressDialog dialog = showProgress ? ProgressDialog.show(context, "",
                context.getString(R.string.weather_weather_waiting), true, true) : null;
        // The background work and the update notice use the application context; only the dialog
        // uses the caller's context.
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                WeatherCity2 weather = CityListStore.fetchWeather(cityId);
                // Success needs both a fetched result and a save that reports true.
                return weather != null && CityListStore.saveWeather(appContext, weather);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                if (!result) {
                    listener.onStatus(STATUS_NO_WEATHER);
                }
                // The update is announced on failure too, because the city itself was added either
                // way.
                CityListStore.notifyUpdated(appContext, cityId);
                listener.onComplete(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
