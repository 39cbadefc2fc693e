/*
 * Shows the statutory holidays of one year in a RecyclerView, filled first from the cached JSON
 * for the stored year and then from the network when that cache is missing or out of date.
 * onCreateView builds the adapter over the static holidayList, creates holidayStore, and then
 * calls loadCachedHolidays and ensureHolidayYears in that order. fetchHolidays sends a year to
 * ApiUrls.HOLIDAY_URL. A reply with code 0 and a non-empty array is saved under holiday_desc_key,
 * its year is recorded in holidayStore, and, when asked, it is parsed into the shared list.
 */
package com.taltedex.calendarsimple.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.adapter.HolidayAdapter;
import com.taltedex.calendarsimple.category.Category;
import com.taltedex.calendarsimple.category.CategoryManager;
import com.taltedex.calendarsimple.http.ApiUrls;
import com.taltedex.calendarsimple.http.HttpTask;
import com.taltedex.calendarsimple.prefs.CalendarPreferences;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.taltedex.calendarsimple.weather.view.BaseViewFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter, list and store are static, so a reply to the static fetchHolidays updates whichever
 * view of this fragment was created last, while that fragment lives.
 */
public class HolidayFragment extends BaseViewFragment {

    RecyclerView recyclerView;

    /**
     * Kept after the first inflation so later onCreateView calls on the same instance return it
     * instead of inflating again.
     */
    View rootView;

    static HolidayAdapter holidayAdapter;

    static List<Category> holidayList = new ArrayList<>();

    /**
     * Holds the newest holiday year saved. fetchHolidays creates it itself when it is called
     * before any view of this fragment exists.
     */
    static CalendarPreferences holidayStore;

    /**
     * Replaces holidayList with one Category per array element and then refreshes the adapter. An
     * empty array, or an adapter already cleared by onDestroy, leaves the list as it was. A
     * missing string field becomes an empty string, and a missing days becomes "0" through optInt.
     * A malformed string is only logged.
     */
    private static void parseHolidays(String year, String s) {
        try {
            JSONArray jsonArray = new JSONArray(s);
            if (jsonArray.length() > 0 && holidayList != null && holidayAdapter != null) {
                holidayList.clear();
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Category category = new Category();
                    category.setName(jsonObject.optString("name"));
                    category.setRange(jsonObject.optString("range"));
                    category.setExchange(jsonObject.optString("exchange"));
                    category.setId(jsonObject.optString("id"));
                    category.setDays(String.valueOf(jsonObject.optInt("days")));
                    holidayList.add(category);
                }
                // The adapter receives the year together with the new rows, before it is told the
                // data changed.
                holidayAdapter.setYear(year);
                holidayAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Fetches this year's holidays when none or only older ones are stored; from October on also next year's.
    private void ensureHolidayYears() {
        // Zero is read as no saved year, the same meaning loadCachedHolidays gives it with its !=
        // 0 check.
        int noStoredYear = 0;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 10 to 12 for October to December.
        int month = c.get(Calendar.MONTH) + 1;
        int storedYear = holidayStore.getHolDescYear();
        // Example with current year Y and month 11. A stored 0 fetches Y and also Y+1 unless the
        // map already has key Y+1. A stored Y fetches only Y+1, if it is absent. A stored value
        // below Y fetches Y. A stored Y+1 matches no branch, so nothing is fetched. In months 1 to
        // 9 with a stored Y, nothing is fetched either.
        if (storedYear == noStoredYear) {
            fetchHolidays(getContext(), year, true);
            if (month == 10 || month == 11 || month == 12) {
                c.add(Calendar.YEAR, 1);
                int nextYear = c.get(Calendar.YEAR);
                String nextYearText = String.valueOf(nextYear);
                // A null map is replaced by an empty one, so the key check below treats the year
                // as absent.
                Map<String, String> holidayDescMap = CategoryManager.loadMap(getContext(), "holiday_desc_key");
                if (holidayDescMap == null) {
                    holidayDescMap = new HashMap<>();
                }
                if (!holidayDescMap.containsKey(nextYearText)) {
                    fetchHolidays(getContext(), nextYear, true);
                }
            }
        } else if (storedYear == year && (month == 10 || month == 11 || month == 12)) {
            c.add(Calendar.YEAR, 1);
            int nextYear = c.get(Calendar.YEAR);
            String nextYearText = String.valueOf(nextYear);
            Map<String, String> holidayDescMap = CategoryManager.loadMap(getContext(), "holiday_desc_key");
            if (holidayDescMap == null) {
                holidayDescMap = new HashMap<>();
            }
            if (!holidayDescMap.containsKey(nextYearText)) {
                fetchHolidays(getContext(), nextYear, true);
            }
        } else if (storedYear < year) {
            fetchHolidays(getContext(), year, true);
        }
    }

    private void loadCachedHolidays() {
        int storedYear = holidayStore.getHolDescYear();
        Map<String, String> holidayDescMap = CategoryManager.loadMap(getContext(), "holiday_desc_key");
        // Only the entry keyed by the stored year is parsed; the loop stops there, and entries for
        // other years are skipped.
        if (storedYear != 0 && holidayDescMap != null && holidayDescMap.size() > 0) {
            Iterator<String> holidayDesciter = holidayDescMap.keySet().iterator();
            while (holidayDesciter.hasNext()) {
                String holidayDescKey = holidayDesciter.next();
                if (holidayDescKey.equals(String.valueOf(storedYear))) {
                    String s = holidayDescMap.get(holidayDescKey);
                    if (!StringUtils.isEmpty(s)) {
                        parseHolidays(String.valueOf(storedYear), s);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached layout is detached from its old container
        // before it is returned again. The load and fetch steps below then run only on the first
        // inflation.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.holiday_fragment_layout, container, false);

        // Each inflation replaces the static adapter with a new one over the same static list, so
        // later replies update this view.
        holidayAdapter = new HolidayAdapter(getContext(), holidayList);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(holidayAdapter);

        // holidayStore must exist before the two calls below, since both read it.
        holidayStore = new CalendarPreferences(getContext());
        // Cached rows appear first. ensureHolidayYears may then start fetches whose replies
        // replace the list.
        loadCachedHolidays();
        ensureHolidayYears();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static adapter would keep this fragment's views and context alive once it is gone.
        if (holidayAdapter != null && recyclerView != null && holidayAdapter == recyclerView.getAdapter()) {
            holidayAdapter = null;
        }
    }

    /**
     * Can run with no view alive. With fromHoliday false the reply is saved but the list is left
     * untouched.
     */
    public static void fetchHolidays(Context context, int year, boolean fromHoliday) {
        final String yearText = String.valueOf(year);
        String request = "year=" + yearText;
        if (holidayStore == null) {
            holidayStore = new CalendarPreferences(context);
        }
        HttpTask httpTask = new HttpTask(context, false,
                new HttpTask.Callback() {
                    @Override
                    public void onResult(String s) {
                        if (!StringUtils.isEmpty(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // A reply whose status is not 200 is dropped. A reply with no
                                // status field still passes on to the code check.
                                if (jsonObject.has("status")) {
                                    int status = jsonObject.optInt("status");
                                    if (status != 200) {
                                        return;
                                    }
                                }
                                // getInt throws for a code that is not numeric, which lands in the
                                // catch below.
                                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                                    if (jsonObject.has("data")) {
                                        String data = jsonObject.optString("data");
                                        if (!StringUtils.isEmpty(data)) {
                                            JSONArray jsonArray = new JSONArray(data);
                                            if (jsonArray.length() > 0) {
                                                Map<String, String> datas = new HashMap<>();
                                                // The map passed to saveMap holds only this one
                                                // year, keyed by its text.
                                                datas.put(yearText, data);
                                                int storedYear = holidayStore.getHolDescYear();
                                                // A reply for a year older than the stored one is
                                                // neither saved nor shown. If both Y and Y+1 are
                                                // fetched and the Y+1 reply arrives first, the Y
                                                // reply is dropped here.
                                                if (year >= storedYear) {
                                                    holidayStore.setHolDescYear(year);
                                                    CategoryManager.saveMap(context,
                                                            "holiday_desc_key", datas);
                                                    if (fromHoliday) {
                                                        parseHolidays(yearText, data);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                });

        // The request string is "year=" followed by the year's digits.
        httpTask.execute(ApiUrls.HOLIDAY_URL, request);
    }

}
