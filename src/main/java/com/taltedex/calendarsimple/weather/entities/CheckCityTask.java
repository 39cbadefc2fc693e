package com.taltedex.calendarsimple.weather.entities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.prefs.LocationPrefs;

/**
 * Fetches one city's weather from the weather server and keeps it. A city not yet saved is saved
 * with it (as the location city when its id is the located one). The listener hears true when
 * weather was kept, false when it could not be, and onEmpty when no city was given.
 */
public class CheckCityTask {

    public interface CheckCityListener {
        void onResult(Boolean result);

        void onEmpty();
    }

    private final Context activityContext;
    private final Context context;
    private final boolean showProgress;
    private final CheckCityListener listener;

    public CheckCityTask(Context context, boolean showProgress, CheckCityListener listener) {
        this.activityContext = context;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    public void checkCity(final String cityName, String province, final String cityId) {
        if (cityId == null || cityId.length() == 0 || "0".equals(cityId)) {
            if (listener != null) {
                listener.onEmpty();
            }
            return;
        }
        final ProgressDialog dialog = showProgress ? ProgressDialog.show(activityContext, "",
                activityContext.getString(R.string.weather_weather_waiting), true, true) : null;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                WeatherCity2 weather = CityListStore.fetchWeather(cityId);
                if (weather == null) {
                    return false;
                }
                if (CityListStore.getCity(context, cityId) == null) {
                    WeatherCity2 city = new WeatherCity2();
                    city.setCityId(cityId);
                    city.setCityName(cityName != null ? cityName : weather.getCityName());
                    city.setLocation(cityId.equals(new LocationPrefs(context).getCityId()));
                    new CityListStore(context).addCity(city);
                }
                return CityListStore.saveWeather(context, weather);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
