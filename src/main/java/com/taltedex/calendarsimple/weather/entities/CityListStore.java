package com.taltedex.calendarsimple.weather.entities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltedex.calendarsimple.weather.notification.WeatherNotifier;
import com.taltedex.calendarsimple.weather.utils.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The user's weather cities and the weather last fetched for each, kept as JSON in the
 * "weather_cities" preferences, listed in the order of CityOrderStore. It also fetches a city's
 * weather from the weather server and refreshes the cities when their data is due.
 */
public class CityListStore {

    /** At most this many cities can be saved. */
    public static final int MAX_CITIES = 9;

    /** Weather older than this many minutes is due for a refresh. */
    public static final long UPDATE_MINUTES = 60;

    static final String WEATHER_URL = "https://weather.example/maya_https/weather/getWeather?cityId=";

    private static final Gson GSON = new Gson();

    private final Context context;

    public CityListStore(Context context) {
        this.context = context;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weather_cities", Context.MODE_PRIVATE);
    }

    private static synchronized List<WeatherCity2> read(Context context) {
        String json = prefs(context).getString("cities", null);
        List<WeatherCity2> list = null;
        if (json != null) {
            list = GSON.fromJson(json, new TypeToken<List<WeatherCity2>>() {
            }.getType());
        }
        return list == null ? new ArrayList<WeatherCity2>() : list;
    }

    private static synchronized void write(Context context, List<WeatherCity2> cities) {
        prefs(context).edit().putString("cities", GSON.toJson(cities)).commit();
    }

    /** The saved cities, in the order of CityOrderStore, then in the order they were added. */
    public static synchronized List<WeatherCity2> getCities(final Context context) {
        List<WeatherCity2> cities = read(context);
        Collections.sort(cities, new Comparator<WeatherCity2>() {
            @Override
            public int compare(WeatherCity2 a, WeatherCity2 b) {
                int oa = CityOrderStore.getOrder(context, a.getCityId());
                int ob = CityOrderStore.getOrder(context, b.getCityId());
                return oa < ob ? -1 : (oa == ob ? 0 : 1);
            }
        });
        return cities;
    }

    public static boolean hasCities(Context context) {
        return read(context).size() > 0;
    }

    public static boolean isCityListFull(Context context) {
        return read(context).size() >= MAX_CITIES;
    }

    /** The saved city with this id, or null. */
    public static WeatherCity2 getWeatherCity(Context context, String cityId) {
        if (cityId == null) {
            return null;
        }
        for (WeatherCity2 city : read(context)) {
            if (cityId.equals(city.getCityId())) {
                return city;
            }
        }
        return null;
    }

    /**
     * Saves the city at the end of the list. A city already saved under the same id keeps its
     * place and weather. There is one location city: adding one replaces the one before.
     */
    public synchronized void addCity(WeatherCity2 city) {
        List<WeatherCity2> cities = read(context);
        for (int i = cities.size() - 1; i >= 0; i--) {
            WeatherCity2 c = cities.get(i);
            if (city.isLocationCity() && c.isLocationCity() && !c.getCityId().equals(city.getCityId())) {
                cities.remove(i);
            } else if (c.getCityId().equals(city.getCityId())) {
                c.setLocation(c.isLocationCity() || city.isLocationCity());
                write(context, cities);
                return;
            }
        }
        cities.add(city);
        write(context, cities);
    }

    public static synchronized void deleteCity(Context context, String cityId, boolean isLocation) {
        List<WeatherCity2> cities = read(context);
        for (int i = cities.size() - 1; i >= 0; i--) {
            WeatherCity2 c = cities.get(i);
            if (c.getCityId().equals(cityId) || (isLocation && c.isLocationCity())) {
                cities.remove(i);
            }
        }
        write(context, cities);
    }

    /** Keeps the fetched weather for the saved city of the same id; false when it is not saved. */
    static synchronized boolean saveWeather(Context context, WeatherCity2 weather) {
        List<WeatherCity2> cities = read(context);
        for (WeatherCity2 c : cities) {
            if (c.getCityId().equals(weather.getCityId())) {
                c.setCurrentWeather(weather.getCurrentWeather());
                c.setForecasts(weather.getForecasts());
                c.getAlerts().clear();
                c.getAlerts().addAll(weather.getAlerts());
                c.getIndices().clear();
                c.getIndices().addAll(weather.getIndices());
                c.setUpdateTime(System.currentTimeMillis());
                write(context, cities);
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the weather server for the city's current weather and forecasts. Returns null when
     * there is no reply or it holds no weather.
     */
    public static WeatherCity2 fetchWeather(String cityId) {
        try {
            String json = HttpUtil.get(WEATHER_URL + URLEncoder.encode(cityId, "UTF-8"));
            if (json == null || json.length() == 0) {
                return null;
            }
            WeatherCity2 city = GSON.fromJson(json, WeatherCity2.class);
            if (city == null || city.getCurrentWeather() == null) {
                return null;
            }
            city.setCityId(cityId);
            return city;
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Fetches and keeps the weather of one saved city; true when new weather was kept. */
    public static boolean refreshCity(Context context, String cityId, boolean notify) {
        WeatherCity2 weather = fetchWeather(cityId);
        boolean saved = weather != null && saveWeather(context, weather);
        if (saved && notify) {
            notifyUpdated(context, cityId);
        }
        return saved;
    }

    /**
     * Refreshes the listed cities; now is the time the refresh was asked for, and a city already
     * refreshed since then is left as it is.
     */
    public static void updateCities(Context context, List<String> cityIds, long now) {
        boolean any = false;
        for (String id : cityIds) {
            WeatherCity2 city = getWeatherCity(context, id);
            if (city != null && city.getCurrentWeather() != null && city.getUpdateTime() >= now) {
                continue;
            }
            any |= refreshCity(context, id, false);
        }
        if (any) {
            notifyUpdated(context, null);
        }
    }

    /** Refreshes every saved city from the given position of the list on. */
    public static void updateAllCities(Context context, int from) {
        List<WeatherCity2> cities = getCities(context);
        List<String> ids = new ArrayList<>();
        for (int i = Math.max(from, 0); i < cities.size(); i++) {
            ids.add(cities.get(i).getCityId());
        }
        updateCities(context, ids, System.currentTimeMillis());
    }

    /** True when some saved city has no weather, or weather older than UPDATE_MINUTES. */
    public static boolean needsUpdate(Context context) {
        long now = System.currentTimeMillis();
        for (WeatherCity2 city : read(context)) {
            if (city.getCurrentWeather() == null || minutesOld(city, now) >= UPDATE_MINUTES) {
                return true;
            }
        }
        return false;
    }

    private static long minutesOld(WeatherCity2 city, long now) {
        return (now - city.getUpdateTime()) / 60000;
    }

    /** Tells the screens and the widget that weather changed, and updates the notification. */
    public static void notifyUpdated(Context context, String cityId) {
        Intent intent = new Intent("com.taltedex.calendarsimple.weather.action.weather.update");
        if (cityId != null) {
            intent.putExtra("cityid", cityId);
        }
        context.sendBroadcast(intent);
        intent.setComponent(new ComponentName(context, "com.taltedex.calendarsimple.receiver.WidgetReceiver"));
        context.sendBroadcast(intent);
        WeatherNotifier.updateNotification(context);
    }
}
