package com.taltedex.calendarsimple.server;

import com.nlf.calendar.util.HolidayUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's configuration endpoint (ApiConfig.url()). The request's one form field "data" holds
 * the parameters (aidx, source, currentversion, apiv) as URL-safe Base64 of their UTF-8 query text,
 * the app's StatusBarUtils.encodeParams; this handler decodes them the same way. The reply's
 * "extra" stamps each of the asking year and the next one that the holiday data covers with the
 * day this server's holiday data dates from (the day it started), "calendar<Y>": "yyyy-MM-dd".
 */
class ConfigHandler implements HttpHandler {

    private final Date dataDate = new Date();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = decode(StubServer.params(ex).get("data"));
        if (!params.containsKey("currentversion")) {
            StubServer.json(ex, "{\"code\":1,\"msg\":\"missing data\"}");
            return;
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        StringBuilder extra = new StringBuilder();
        for (int y = year; y <= year + 1; y++) {
            if (!HolidayUtil.getHolidays(y).isEmpty()) {
                if (extra.length() > 0) {
                    extra.append(',');
                }
                extra.append("\"calendar").append(y).append("\":\"")
                        .append(new SimpleDateFormat("yyyy-MM-dd").format(dataDate)).append('"');
            }
        }
        StubServer.json(ex, "{\"code\":0,\"extra\":{" + extra + "}}");
    }

    /** The parameters of an encodeParams text; none when it is missing or not that encoding. */
    static Map<String, String> decode(String data) {
        Map<String, String> map = new LinkedHashMap<>();
        if (data == null) {
            return map;
        }
        String text;
        try {
            text = new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return map;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return map;
    }
}
