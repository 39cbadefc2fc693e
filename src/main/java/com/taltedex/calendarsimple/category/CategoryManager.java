/*
 * Keeps one Category per day, keyed "yyyy-MM-dd", in a static map shared by every instance and
 * guarded by the class lock. The map is read lazily from shared preferences and written back whole
 * after each change. requestHolidays fetches a year in the background; storeHolidays parses the
 * reply, replaces that year's days, saves them and lets the caller broadcast
 * ACTION_HOLIDAY_UPDATE. Festival names come from FestivalProvider. loadMap and saveMap store
 * unrelated string maps as JSON in the same preferences file.
 */
package com.taltedex.calendarsimple.category;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taltedex.calendarsimple.festival.FestivalProvider;
import com.taltedex.calendarsimple.http.ApiUrls;
import com.taltedex.calendarsimple.http.HttpTask;
import com.taltedex.calendarsimple.weather.entities.BaseApplication;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The statutory holidays and make-up workdays, one Category a day keyed "yyyy-MM-dd", fetched a
 * year at a time from the holiday server (ApiUrls.HOLIDAY_URL) and kept in the shared preferences;
 * the festival names of a day; and small string maps stored under a key.
 */
public class CategoryManager {

    /** Sent when a year's holidays have been stored, so that the month view refreshes its marks. */
    public static final String ACTION_HOLIDAY_UPDATE = "com.taltedex.calendar.action.holiday.update";

    /**
     * One preferences file holds both the holiday days and the maps from saveMap, so saveMap must
     * not be given KEY_CATEGORIES as its key.
     */
    private static final String PREFS = "category_manager";

    private static final String KEY_CATEGORIES = "holiday_categories";

    /**
     * Shared by all instances; it is read and replaced only while holding the
     * CategoryManager.class lock, which static synchronized load also takes.
     */
    private static Map<String, Category> categories;

    /** The context the stored days were loaded with. */
    private static Context loadedWith;

    public CategoryManager() {
        // Loading here ensures the map exists before getCategories copies it.
        load();
    }

    private static Context context() {
        return BaseApplication.getAppContext();
    }

    /** Every stored holiday and make-up workday, keyed "yyyy-MM-dd". */
    public Map<String, Category> getCategories() {
        synchronized (CategoryManager.class) {
            // Returns a copy, so callers can iterate it while a fetch replaces days.
            return new HashMap<String, Category>(categories);
        }
    }

    /** "休" for a day off, "班" for a make-up workday, "" for an ordinary day. */
    public String getCategory(Context context, Calendar calendar) {
        // The day is looked up by its zero-padded key, so a Calendar at month index 2, day 5 reads
        // the entry stored under "…-03-05".
        load();
        Category category;
        synchronized (CategoryManager.class) {
            category = categories.get(key(calendar));
        }
        if (category == null) {
            return "";
        }
        return category.isWork() ? "班" : "休";
    }

    /** The festival of a day: solar, else lunar, else 清明节; "" when none. */
    public String getFestivalName(Context context, Calendar calendar) {
        // Calendar months are 0-based, so one is added before asking FestivalProvider.
        return FestivalProvider.getAnyFestival(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The lunar festival of a lunar date, "" when none. */
    public String getLunarFestival(LunarDate lunarDate) {
        // The lunar month is likewise shifted by one. The leap flag tells a leap month apart from
        // the ordinary month with the same number.
        return FestivalProvider.getLunarFestival(lunarDate.getLunarYear(), lunarDate.getLunarMonth() + 1,
                lunarDate.getLunarDay(), lunarDate.isLeapMonth());
    }

    /** The solar festival of a day, "" when none. */
    public String getSolarFestival(Calendar calendar) {
        return FestivalProvider.getSolarFestival(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Fetches this year's (isNowYear) or next year's holidays and replaces the stored days of that
     * year with them, stamped with the fetch time; then sends ACTION_HOLIDAY_UPDATE.
     */
    public void requestHolidays(boolean isNowYear) {
        // isNowYear true fetches the current year Y; false fetches Y + 1.
        requestHolidays(Calendar.getInstance().get(Calendar.YEAR) + (isNowYear ? 0 : 1));
    }

    /** Fetches and stores the holidays of a year as requestHolidays(boolean) does. */
    public void requestHolidays(final int year) {
        final Context context = context();
        new HttpTask(context, false, new HttpTask.Callback() {
            @Override
            public void onResult(String s) {
                // Broadcasts only when something was stored. setPackage limits delivery to
                // receivers in this app.
                if (storeHolidays(year, s) && context != null) {
                    Intent intent = new Intent(ACTION_HOLIDAY_UPDATE);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void onFinish() {
            }
        }).execute(ApiUrls.HOLIDAY_URL, "year=" + year);
    }

    /**
     * Reads a holiday reply {code:0, data:[{name, range, exchange, id, days, holidays:[date],
     * workdays:[date]}]}. Returns false, storing nothing, when it is not such a reply.
     */
    static boolean storeHolidays(int year, String reply) {
        // An empty or missing reply, for example after a failed request, leaves the stored days
        // unchanged.
        if (reply == null || reply.length() == 0) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(reply);
            // A missing code reads as -1, so only an explicit 0 with a data array is accepted.
            if (json.optInt("code", -1) != 0 || json.optJSONArray("data") == null) {
                return false;
            }
            JSONArray data = json.getJSONArray("data");
            // One timestamp stamps every day of this fetch.
            long now = System.currentTimeMillis();
            Map<String, Category> days = new HashMap<String, Category>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                // Holidays are added before workdays into the same map, so a date listed as both
                // ends up as a workday.
                addDays(days, item, item.optJSONArray("holidays"), false, year, now);
                addDays(days, item, item.optJSONArray("workdays"), true, year, now);
            }
            // The whole year is parsed first. The remove-then-add below runs only after parsing
            // succeeds, so a parse error never leaves the year half replaced.
            load();
            synchronized (CategoryManager.class) {
                // Removes every stored day stamped with this year, including days the new reply no
                // longer lists. Days of other years are kept.
                Iterator<Category> it = categories.values().iterator();
                while (it.hasNext()) {
                    if (it.next().getYear() == year) {
                        it.remove();
                    }
                }
                categories.putAll(days);
                // Saving inside the lock writes the same map state that was just built.
                save();
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void addDays(Map<String, Category> days, JSONObject item, JSONArray dates, boolean work,
                                int year, long now) throws JSONException {
        // A missing holidays or workdays array adds nothing.
        if (dates == null) {
            return;
        }
        for (int i = 0; i < dates.length(); i++) {
            Category c = new Category();
            c.setName(item.optString("name"));
            c.setRange(item.optString("range"));
            c.setExchange(item.optString("exchange"));
            c.setId(item.optString("id"));
            c.setDays(String.valueOf(item.optInt("days")));
            c.setWork(work);
            c.setYear(year);
            c.setUpdateTime(now);
            // Each date string from the reply is used as the key exactly as sent, so it must
            // already be in "yyyy-MM-dd" form for getCategory to find it. A repeated date
            // overwrites the earlier entry.
            days.put(dates.getString(i), c);
        }
    }

    /** The string map stored under a key, null when none is stored. */
    public static Map<String, String> loadMap(Context context, String key) {
        // Returns null only when nothing is stored; unreadable JSON yields whatever entries were
        // read before the error, possibly none.
        String s = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        if (s == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(s);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, json.optString(k));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /** Stores a string map under a key, in place of the one stored before. */
    public static void saveMap(Context context, String key, Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            // If a put fails, the entries added so far are still saved.
            for (Map.Entry<String, String> e : map.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes in the background; the new map is visible to later reads of the same
        // preferences at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, json.toString()).apply();
    }

    private static String key(Calendar c) {
        // Month is shifted to 1-based and every part is zero-padded with a fixed locale, so keys
        // match the dates the server sends.
        return String.format(java.util.Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Loads the stored days once (an empty store while no context is known). */
    private static synchronized void load() {
        Context context = context();
        // Loads at most once per application context. If no context is available, an empty map is
        // kept with loadedWith null, so a later call that has a context loads again.
        if (categories != null && loadedWith == context) {
            return;
        }
        loadedWith = context;
        Map<String, Category> map = new HashMap<String, Category>();
        String s = context == null ? null
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CATEGORIES, null);
        if (s != null) {
            try {
                JSONObject json = new JSONObject(s);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    // Only name, work, year and updateTime are read back, matching what save
                    // writes. A bad entry stops the loop, and the entries read before it are kept.
                    JSONObject o = json.getJSONObject(k);
                    Category c = new Category();
                    c.setName(o.optString("name"));
                    c.setWork(o.optBoolean("work"));
                    c.setYear(o.optInt("year"));
                    c.setUpdateTime(o.optLong("updateTime"));
                    map.put(k, c);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The map is replaced whole, so readers holding the old reference are not affected.
        categories = map;
    }

    private static void save() {
        Context context = context();
        // Without a context nothing is written; the in-memory change remains until the next load
        // replaces it.
        if (context == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Category> e : categories.entrySet()) {
                JSONObject o = new JSONObject();
                o.put("name", e.getValue().getName());
                o.put("work", e.getValue().isWork());
                o.put("year", e.getValue().getYear());
                o.put("updateTime", e.getValue().getUpdateTime());
                json.put(e.getKey(), o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Each call writes the whole map as a single JSON string under one key.
        prefs.edit().putString(KEY_CATEGORIES, json.toString()).apply();
    }
}
