/*
 * Stand-in for the weather servers the app calls (hosts redacted to weather.example): the hot-city
 * list, the city-id lookup by place names, each city's weather, and the message (barrage) upload.
 * Weather is computed for the requested city and the current day from the rough climate of each
 * city in stubs/server/data/weather_climate.csv: a seasonal temperature curve, a wet-day share and
 * a typical AQI, varied from day to day by a seed made of the city and the date; sunrise and sunset
 * follow from the city's latitude and longitude.
 */
package com.taltedex.calendarsimple.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WeatherHandler implements HttpHandler {

    static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
    private static final Gson GSON = new Gson();
    /** Messages uploaded through saveAndPush, oldest first: {content, uuid}. */
    private static final List<Map<String, String>> MESSAGES = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Cities with a driving restriction. */
    private static final String RESTRICTED = ",2,24,379,2635,";

    static class City {
        String id, name, province;
        double lat, lon, jan, jul, wet, aqi;
    }

    private static List<City> cities;

    static synchronized List<City> cities() throws IOException {
        if (cities == null) {
            Path path = Paths.get("stubs/server/data/weather_climate.csv");
            if (!Files.exists(path)) {
                path = Paths.get(System.getProperty("user.dir"), "stubs", "server", "data", "weather_climate.csv");
            }
            List<City> list = new ArrayList<>();
            for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                String[] p = line.split(",");
                if (line.startsWith("#") || p.length < 9) continue;
                City c = new City();
                c.id = p[0]; c.name = p[1]; c.province = p[2];
                c.lat = Double.parseDouble(p[3]); c.lon = Double.parseDouble(p[4]);
                c.jan = Double.parseDouble(p[5]); c.jul = Double.parseDouble(p[6]);
                c.wet = Double.parseDouble(p[7]); c.aqi = Double.parseDouble(p[8]);
                list.add(c);
            }
            cities = list;
        }
        return cities;
    }

    /** The messages uploaded so far. */
    public static List<Map<String, String>> messages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubServer.params(ex);
        if (path.endsWith("/HotCities")) {
            List<Map<String, String>> list = new ArrayList<>();
            for (City c : cities()) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("cityid", c.id);
                m.put("city", c.name);
                list.add(m);
            }
            StubServer.json(ex, GSON.toJson(list));
        } else if (path.endsWith("/getMoJiCityId")) {
            City c = lookup(q.get("district"), q.get("city"), q.get("province"));
            Map<String, Object> reply = new LinkedHashMap<>();
            if (c == null) {
                reply.put("msg", "NOT_FOUND");
            } else {
                Map<String, String> data = new LinkedHashMap<>();
                data.put("cityId", c.id);
                data.put("name", c.name);
                reply.put("msg", "OK");
                reply.put("data", data);
            }
            StubServer.json(ex, GSON.toJson(reply));
        } else if (path.endsWith("/getWeather")) {
            City c = byId(q.get("cityId"));
            if (c == null) {
                StubServer.send(ex, 404, "application/json; charset=utf-8", "{\"msg\":\"NOT_FOUND\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                StubServer.json(ex, GSON.toJson(weather(c, ZonedDateTime.now(CHINA))));
            }
        } else if (path.endsWith("/saveAndPush")) {
            String content = q.get("content");
            if (content == null || content.isEmpty()) {
                StubServer.send(ex, 400, "application/json; charset=utf-8", "{\"msg\":\"EMPTY\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> m = new LinkedHashMap<>();
            m.put("content", content);
            m.put("uuid", q.get("uuid"));
            MESSAGES.add(m);
            StubServer.json(ex, "{\"msg\":\"OK\",\"count\":" + MESSAGES.size() + "}");
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    static City byId(String id) throws IOException {
        for (City c : cities()) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    /** The city named by the district, else by the city, else by the province (suffixes 市/区/县/省 dropped). */
    static City lookup(String district, String city, String province) throws IOException {
        for (String name : new String[]{district, city, province}) {
            String n = strip(name);
            if (n.isEmpty()) continue;
            for (City c : cities()) {
                if (c.name.equals(n)) return c;
            }
        }
        return null;
    }

    private static String strip(String s) {
        if (s == null || s.equals("null")) return "";
        s = s.trim();
        while (s.length() > 1 && "市区县省".indexOf(s.charAt(s.length() - 1)) >= 0) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    // ---- the weather of a city -------------------------------------------------------------

    static class Day {
        LocalDate date;
        int low, high, dayCode, nightCode, aqi, windDir, windLevel, humidity;
        double windSpeed;
        String sunrise, sunset;
    }

    static Day day(City c, LocalDate date) {
        // neighbouring dates give neighbouring hash codes: mixed, so that their first draws differ
        Random r = new Random((c.id + "/" + date).hashCode() * 0x9E3779B97F4A7C15L);
        Day d = new Day();
        d.date = date;
        int doy = date.getDayOfYear();
        double mean = (c.jan + c.jul) / 2 - (c.jul - c.jan) / 2 * Math.cos(2 * Math.PI * (doy - 15) / 365.0);
        double anomaly = r.nextGaussian() * 2.5;
        d.high = (int) Math.round(mean + 4 + anomaly);
        d.low = (int) Math.round(mean - 4 + anomaly - r.nextDouble() * 2);
        boolean wet = r.nextDouble() * 100 < c.wet;
        double winter = Math.max(0, Math.cos(2 * Math.PI * (doy - 15) / 365.0));
        d.aqi = (int) Math.round(c.aqi * (0.6 + r.nextDouble()) * (1 + 0.5 * winter * (c.jan < 0 ? 1 : 0)));
        if (wet) {
            d.aqi = d.aqi * 2 / 3;
            if (d.high <= 1) {
                d.dayCode = new int[]{14, 15, 16}[r.nextInt(3)];
            } else if (d.low <= 0) {
                d.dayCode = 6;
            } else {
                d.dayCode = new int[]{3, 4, 7, 8, 9}[r.nextInt(5)];
            }
            d.nightCode = d.dayCode;
        } else if (d.aqi > 200) {
            d.dayCode = 18;
            d.nightCode = 18;
        } else {
            int sky = r.nextInt(3);
            d.dayCode = sky;
            d.nightCode = sky == 0 ? 30 : (sky == 1 ? 31 : 2);
        }
        d.windDir = r.nextInt(8);
        d.windLevel = 1 + r.nextInt(4);
        if (d.windLevel == 4 && d.dayCode <= 2 && r.nextInt(3) == 0) {
            d.dayCode = 35;
        }
        d.windSpeed = Math.round((d.windLevel * 2.2 + r.nextDouble()) * 10) / 10.0;
        d.humidity = (int) Math.round(wet ? 75 + r.nextDouble() * 20 : 25 + c.wet + r.nextDouble() * 20);
        // sunrise and sunset at the city, in China time
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + doy) / 365.0);
        double lat = Math.toRadians(c.lat);
        double cosH = (Math.sin(Math.toRadians(-0.83)) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) * 4; // minutes
        double noon = 12 * 60 + (120 - c.lon) * 4;
        d.sunrise = hhmm(noon - halfDay);
        d.sunset = hhmm(noon + halfDay);
        return d;
    }

    private static String hhmm(double minutes) {
        int m = (int) Math.round(minutes);
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    static String text(int code) {
        switch (code) {
            case 0: case 30: return "晴";
            case 1: case 31: return "多云";
            case 2: return "阴";
            case 3: return "阵雨";
            case 4: return "雷阵雨";
            case 6: return "雨夹雪";
            case 7: return "小雨";
            case 8: return "中雨";
            case 9: return "大雨";
            case 14: return "小雪";
            case 15: return "中雪";
            case 16: return "大雪";
            case 18: return "雾";
            case 35: return "大风";
            default: return "未知";
        }
    }

    private static final String[] WIND = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};

    /** The reply for the city at the given moment: current conditions, 7 days from yesterday, alerts, indices. */
    static Map<String, Object> weather(City c, ZonedDateTime now) {
        LocalDate today = now.toLocalDate();
        Day t = day(c, today);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("cityId", c.id);
        reply.put("cityName", c.name);

        // temperature of the hour: lowest near 05:00, highest near 14:00
        double h = now.getHour() + now.getMinute() / 60.0;
        double f = h >= 5 && h <= 14 ? (1 - Math.cos(Math.PI * (h - 5) / 9)) / 2
                : (1 + Math.cos(Math.PI * ((h + 24 - 14) % 24) / 15)) / 2;
        int temp = (int) Math.round(t.low + (t.high - t.low) * f);
        boolean daytime = hhmm(h * 60).compareTo(t.sunrise) >= 0 && hhmm(h * 60).compareTo(t.sunset) < 0;
        int code = daytime ? t.dayCode : t.nightCode;
        Map<String, String> current = new LinkedHashMap<>();
        current.put("weatherCode", String.valueOf(code));
        current.put("condition", text(code));
        current.put("temperature", String.valueOf(temp));
        current.put("humidity", String.valueOf(t.humidity));
        current.put("aqi", String.valueOf(t.aqi));
        current.put("so2", String.valueOf(4 + t.aqi / 12));
        current.put("no2", String.valueOf(15 + t.aqi / 4));
        current.put("pm25", String.valueOf(t.aqi * 7 / 10));
        current.put("o3", String.valueOf(40 + (t.high > 25 ? 60 : 20) + t.aqi / 10));
        current.put("co", String.valueOf(Math.round((0.4 + t.aqi / 250.0) * 10) / 10.0));
        current.put("pm10", String.valueOf(t.aqi * 11 / 10));
        long ms = now.toInstant().toEpochMilli();
        current.put("publishTime", String.valueOf(ms - ms % 3600000L));
        current.put("updateTime", String.valueOf(ms));
        reply.put("current", current);

        List<Map<String, String>> forecasts = new ArrayList<>();
        for (int i = -1; i <= 5; i++) {
            Day d = day(c, today.plusDays(i));
            Map<String, String> m = new LinkedHashMap<>();
            m.put("date", d.date.toString());
            m.put("sunrise", d.sunrise);
            m.put("sunset", d.sunset);
            m.put("dayIcon", String.valueOf(d.dayCode));
            m.put("nightIcon", String.valueOf(d.nightCode));
            m.put("dayCondition", text(d.dayCode));
            m.put("nightCondition", text(d.nightCode));
            m.put("lowTemp", String.valueOf(d.low));
            m.put("highTemp", String.valueOf(d.high));
            m.put("dayWindDirection", WIND[d.windDir]);
            m.put("dayWindPower", d.windLevel + "级");
            m.put("nightWindDirection", WIND[(d.windDir + 1) % 8]);
            m.put("nightWindPower", Math.max(1, d.windLevel - 1) + "级");
            m.put("windSpeed", String.valueOf(d.windSpeed));
            m.put("aqi", String.valueOf(d.aqi));
            forecasts.add(m);
        }
        reply.put("forecasts", forecasts);

        List<Map<String, String>> alerts = new ArrayList<>();
        String published = String.valueOf(ms - ms % 3600000L);
        // Warnings here come only from today's generated values, at most one of each of these four
        // kinds, all stamped with the current hour, whereas real warnings are issued by weather
        // offices from their own forecasts.
        if (t.high >= 35) alerts.add(alert("高温黄色预警", "黄色", c.name + "气象台发布高温黄色预警：今天最高气温将达" + t.high + "℃，请注意防暑降温。", published));
        if (t.dayCode == 9) alerts.add(alert("暴雨蓝色预警", "蓝色", c.name + "气象台发布暴雨蓝色预警：今天有大雨，局地暴雨，请注意防范。", published));
        if (t.low <= -15) alerts.add(alert("寒潮蓝色预警", "蓝色", c.name + "气象台发布寒潮蓝色预警：今天最低气温" + t.low + "℃，请注意防寒保暖。", published));
        if (t.aqi > 200) alerts.add(alert("霾黄色预警", "黄色", c.name + "气象台发布霾黄色预警：空气质量指数" + t.aqi + "，请减少户外活动。", published));
        reply.put("alerts", alerts);

        List<Map<String, String>> indices = new ArrayList<>();
        int mean = (t.low + t.high) / 2;
        indices.add(index("穿衣", mean >= 28 ? "炎热" : mean >= 20 ? "舒适" : mean >= 10 ? "较冷" : "寒冷",
                mean >= 28 ? "天气炎热，宜穿短衫、短裤等清凉夏季服装。" : mean >= 20 ? "建议着长袖T恤、衬衫加单裤等服装。"
                        : mean >= 10 ? "建议着厚外套加毛衣等服装。" : "天气寒冷，建议着厚羽绒服、毛皮大衣加厚毛衣等冬服。"));
        boolean sunny = t.dayCode == 0;
        indices.add(index("紫外线", sunny ? (t.high > 25 ? "强" : "中等") : "弱",
                sunny ? "外出请涂擦防晒霜，戴遮阳帽和太阳镜。" : "紫外线强度较弱，外出可不必采取防护措施。"));
        boolean rainSoon = day(c, today.plusDays(1)).nightCode >= 3 && day(c, today.plusDays(1)).dayCode != 35;
        indices.add(index("洗车", t.dayCode >= 3 || rainSoon ? "不宜" : "适宜",
                t.dayCode >= 3 || rainSoon ? "有雨或雪，路面泥泞，不宜洗车。" : "天气较好，适合洗车。"));
        indices.add(index("感冒", t.high - t.low >= 10 || mean < 5 ? "易发" : "少发",
                t.high - t.low >= 10 || mean < 5 ? "昼夜温差大或天气寒冷，请注意增减衣物。" : "天气条件较好，感冒机率较低。"));
        indices.add(index("运动", t.dayCode == 0 || t.dayCode == 1 ? (t.aqi > 150 ? "不宜" : "适宜") : "较不宜",
                t.aqi > 150 ? "空气污染较重，请减少户外运动。" : t.dayCode <= 1 ? "天气较好，适宜户外运动。" : "天气不佳，建议在室内运动。"));
        if (RESTRICTED.contains("," + c.id + ",")) {
            List<Map<String, String>> days = new ArrayList<>();
            for (int i = 0; i <= 5; i++) {
                LocalDate d = today.plusDays(i);
                Map<String, String> m = new LinkedHashMap<>();
                m.put("date", d.toString());
                m.put("number", plates(d));
                days.add(m);
            }
            DayOfWeek w = today.getDayOfWeek();
            boolean weekend = w == DayOfWeek.SATURDAY || w == DayOfWeek.SUNDAY;
            // status: the two plate digits restricted today, or W at the weekend
            int w1 = w.getValue();
            indices.add(index("限行", weekend ? "W" : w1 + "" + (w1 + 5) % 10, GSON.toJson(days)));
        }
        reply.put("indices", indices);
        return reply;
    }

    /** The plate numbers restricted on the day: 1和6 on Mondays ... 5和0 on Fridays, none at weekends. */
    static String plates(LocalDate d) {
        int w = d.getDayOfWeek().getValue();
        return w >= 6 ? "不限行" : w + "和" + (w + 5) % 10;
    }

    private static Map<String, String> alert(String title, String level, String content, String time) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("level", level);
        m.put("content", content);
        m.put("publishTime", time);
        return m;
    }

    private static Map<String, String> index(String name, String status, String detail) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("status", status);
        m.put("detail", detail);
        return m;
    }
}
