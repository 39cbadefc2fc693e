/*
 * Wraps one private preferences file behind static methods. The file handle lives in a static
 * field set by init, so any read or write before init fails with a NullPointerException.
 */
package com.taltedex.calendarsimple.preferences.sphelper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** The app's shared key-value store; init(Context) once before use. */
public class SpHelper {

    private static final String NAME = "sp_helper";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context is used so the static field never keeps an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /** Stores value under its own type (Boolean, Integer, Long, Float, else its text). */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Any other type is stored as its toString text, so it reads back as a String.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }
}
