/*
 * Reads and writes cached horoscope pages as JSON strings inside two preference strings, each of
 * which is itself a JSON object. getZodiacInfo picks the store by page, looks up the entry key,
 * parses the entry with Gson and rejects it unless its date is today. save rewrites both stores
 * together, and ZodiacFetchTask calls it from its background thread.
 */
package com.taltedex.calendarsimple.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taltedex.calendarsimple.prefs.XingZuoPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * The horoscope cache. Each sign's first page is kept in XingZuoPreferences' local_xingzuo_data
 * (a JSON object keyed by the sign's key), its further pages in local_other_xingzuo_data (keyed
 * "key_page"). An entry counts only on the day it was computed for.
 */
public class ZodiacRepository {

    /** The sign's data of a page for today, or null when none is stored for today. */
    public static ZodiacInfo getZodiacInfo(Context context, String key, int page) {
        XingZuoPreferences prefs = new XingZuoPreferences(context);
        // The store chosen here must match the entry key: "k" is looked up in the first store,
        // "k_2" in the other.
        JSONObject store = read(page == 1 ? prefs.getLocalXingzuoData() : prefs.getLocalOtherXingzuoData());
        String json = store.optString(entryKey(key, page), "");
        if (json.length() == 0) {
            return null;
        }
        try {
            ZodiacInfo info = new Gson().fromJson(json, ZodiacInfo.class);
            // A stale entry is not removed here; it reads as missing until a later save overwrites
            // it.
            if (info == null || !today().equals(info.getDate())) {
                return null;
            }
            return info;
        } catch (JsonSyntaxException e) {
            // A corrupt entry also returns null, just as a missing one does.
            return null;
        }
    }

    /**
     * Stores a page of a sign's data (the reply's data object). With replace the sign's other
     * pages are dropped, as a new first load starts the news paging again.
     */
    public static synchronized void save(Context context, String key, int page, String json, boolean replace) {
        // Synchronized so that two saves running at once cannot both read the old stores and lose
        // one of the writes.
        XingZuoPreferences prefs = new XingZuoPreferences(context);
        JSONObject first = read(prefs.getLocalXingzuoData());
        JSONObject others = read(prefs.getLocalOtherXingzuoData());
        try {
            if (replace) {
                first.remove(key);
                Iterator<String> it = others.keys();
                while (it.hasNext()) {
                    if (it.next().startsWith(key + "_")) {
                        // Removal goes through the iterator so the walk over the keys is not
                        // disturbed. With key "k" this clears "k_2", "k_3" and so on.
                        it.remove();
                    }
                }
            }
            (page == 1 ? first : others).put(entryKey(key, page), json);
        } catch (JSONException e) {
            // On a JSON error nothing is written, so both stores keep their earlier content.
            return;
        }
        // Both stores are written back, because replace may have changed both.
        prefs.setLocalXingzuoData(first.toString());
        prefs.setLocalOtherXingzuoData(others.toString());
    }

    /** Today as the server's date parameter, yyyy-MM-dd. */
    public static String today() {
        // Uses the device clock and default time zone, so the day rolls over at local midnight;
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static String entryKey(String key, int page) {
        // For example, page 1 gives "k" and page 3 gives "k_3".
        return page == 1 ? key : key + "_" + page;
    }

    private static JSONObject read(String s) {
        if (s != null && s.length() > 0) {
            try {
                return new JSONObject(s);
            } catch (JSONException e) {
                // an unreadable store counts as empty
            }
        }
        // Null, empty and unreadable text all yield a fresh empty object, so callers never get
        // null.
        return new JSONObject();
    }
}
