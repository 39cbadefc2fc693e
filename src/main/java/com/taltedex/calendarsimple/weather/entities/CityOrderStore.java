package com.taltedex.calendarsimple.weather.entities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The order the user gave the cities in the city manager: city id → position. CityListStore
 * lists the cities by it; cities without an order follow in the order they were added.
 */
public class CityOrderStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weather_city_order", Context.MODE_PRIVATE);
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }

    public static void saveOrder(Context context, String cityId, int order) {
        if (cityId == null) {
            return;
        }
        prefs(context).edit().putInt(cityId, order).commit();
    }

    /** The saved position of the city, or Integer.MAX_VALUE when it has none. */
    public static int getOrder(Context context, String cityId) {
        return prefs(context).getInt(cityId, Integer.MAX_VALUE);
    }
}
