/*
 * The holiday endpoint of the stand-in server (the app's http.ApiUrls.HOLIDAY_URL): POST "year=YYYY"
 * answers that year's statutory holidays, computed from cn.6tail:lunar's holiday data.
 */
package com.taltedex.calendarsimple.server;

import com.nlf.calendar.Holiday;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.HolidayUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replies {code:0, data:[{id, name, range, exchange, days, holidays:[yyyy-MM-dd], workdays:[yyyy-MM-dd]}]},
 * one entry per holiday whose festival day lies in the year, in date order: range "10月1日~10月7日",
 * exchange "9月29日(周日)、10月12日(周六)上班" ("" without make-up workdays), days the number of
 * days off, id the holiday's index in the library's holiday names. code 1 for a year that is no number.
 */
public class HolidayHandler implements HttpHandler {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            reply(ex);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void reply(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> params = StubServer.params(ex);
        int year;
        try {
            String y = params.get("year");
            year = y == null ? Calendar.getInstance().get(Calendar.YEAR) : Integer.parseInt(y.trim());
        } catch (NumberFormatException e) {
            StubServer.json(ex, new JSONObject().put("code", 1).put("msg", "bad year").toString());
            return;
        }
        // A holiday's make-up workdays may fall in the year before or after its festival day.
        Map<String, List<Holiday>> byTarget = new TreeMap<>();
        for (int y = year - 1; y <= year + 1; y++) {
            for (Holiday h : HolidayUtil.getHolidays(y)) {
                if (h.getTarget().startsWith(year + "-")) {
                    byTarget.computeIfAbsent(h.getTarget(), k -> new ArrayList<>()).add(h);
                }
            }
        }
        JSONArray data = new JSONArray();
        for (List<Holiday> days : byTarget.values()) {
            days.sort((a, b) -> a.getDay().compareTo(b.getDay()));
            JSONArray off = new JSONArray();
            JSONArray work = new JSONArray();
            List<String> exchange = new ArrayList<>();
            for (Holiday h : days) {
                if (h.isWork()) {
                    work.put(h.getDay());
                    exchange.add(text(h.getDay(), true));
                } else {
                    off.put(h.getDay());
                }
            }
            if (off.length() == 0) {
                continue;
            }
            String first = off.getString(0);
            String last = off.getString(off.length() - 1);
            String name = days.get(0).getName();
            JSONObject item = new JSONObject();
            item.put("id", String.valueOf(Arrays.asList(HolidayUtil.NAMES).indexOf(name)));
            item.put("name", name);
            item.put("range", off.length() == 1 ? text(first, false) : text(first, false) + "~" + text(last, false));
            item.put("exchange", exchange.isEmpty() ? "" : String.join("、", exchange) + "上班");
            item.put("days", off.length());
            item.put("holidays", off);
            item.put("workdays", work);
            data.put(item);
        }
        StubServer.json(ex, new JSONObject().put("code", 0).put("data", data).toString());
    }

    /** "yyyy-MM-dd" as "10月1日", with the weekday "(周六)" when asked. */
    private static String text(String day, boolean week) {
        Solar s = Solar.fromYmd(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)),
                Integer.parseInt(day.substring(8, 10)));
        return s.getMonth() + "月" + s.getDay() + "日" + (week ? "(周" + WEEK[s.getWeek()] + ")" : "");
    }
}
