/*
 * The horoscope endpoint of the stand-in server (the app's data.ZodiacFetchTask.FORTUNE_URL):
 * GET key (aries .. pisces), page, date (yyyy-MM-dd) answers the sign's stars, lucky items and texts
 * for that day, the next day, that week, month and year, and a page of news, all computed from the
 * sign and the date.
 */
package com.taltedex.calendarsimple.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

/**
 * Replies {code:0, data:{key, date, today, tomorrow, week, month, year, newsList}}. Each period's
 * entry holds overallStar, loveStar, careerStar, wealthStar, healthStar (1 to 5, seeded by the sign
 * and the period's first day), texts that follow the stars, and for today and tomorrow a lucky
 * colour, number and matching sign. newsList has 10 items a page, pages 1 to 5.
 * code 1 for an unknown sign, a bad page or date, and for a page after the last.
 */
public class XingZuoHandler implements HttpHandler {

    static final String[] KEYS = {"aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra", "scorpio",
            "sagittarius", "capricorn", "aquarius", "pisces"};
    static final String[] NAMES = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
            "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    static final String[] COLORS = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "白色", "金色", "银色",
            "粉色", "棕色"};
    static final int NEWS_PAGES = 5;
    static final int NEWS_PER_PAGE = 10;

    // texts by star count (index star-1)
    static final String[] OVERALL = {"诸事不顺，宜静不宜动。", "运势平平，按部就班即可。", "运势尚可，稳中有进。",
            "运势不错，做事得心应手。", "运势极佳，心想事成。"};
    static final String[] LOVE = {"感情易起波澜，多些包容。", "感情平淡，少些计较。", "感情稳定，适合多沟通。",
            "感情甜蜜，单身者有望邂逅。", "桃花旺盛，恋情顺遂。"};
    static final String[] CAREER = {"工作阻力大，谨防出错。", "工作繁琐，需耐心应对。", "工作按计划推进。",
            "工作效率高，易获认可。", "事业有成，机会多多。"};
    static final String[] WEALTH = {"破财之象，避免冲动消费。", "财运一般，量入为出。", "收支平衡，小有进账。",
            "财运亨通，正财稳定。", "财源广进，偏财亦佳。"};
    static final String[] HEALTH = {"身体欠佳，注意休息。", "精力不足，避免熬夜。", "身体无碍，适度运动。",
            "精神饱满，状态良好。", "活力充沛，身心舒畅。"};
    static final String[] NEWS_TITLES = {"%s%s运势提醒", "%s的性格优点与缺点", "%s最适合的职业",
            "%s在爱情中的表现", "%s的理财之道", "%s如何保持好心情", "%s的幸运物品", "%s与哪个星座最合拍",
            "%s的养生小贴士", "%s本月需要注意的事"};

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
        int sign = Arrays.asList(KEYS).indexOf(params.get("key"));
        LocalDate date;
        int page;
        try {
            String d = params.get("date");
            date = d == null || d.isEmpty() ? LocalDate.now() : LocalDate.parse(d.trim());
            String p = params.get("page");
            page = p == null || p.isEmpty() ? 1 : Integer.parseInt(p.trim());
        } catch (DateTimeParseException | NumberFormatException e) {
            sign = -1;
            date = null;
            page = 0;
        }
        if (sign < 0 || page < 1 || page > NEWS_PAGES) {
            StubServer.json(ex, new JSONObject().put("code", 1).put("msg", "bad key, page or date, or no more pages").toString());
            return;
        }
        JSONObject data = new JSONObject()
                .put("key", KEYS[sign])
                .put("date", date.toString())
                .put("today", entry(sign, "today", date, "今日", true))
                .put("tomorrow", entry(sign, "tomorrow", date.plusDays(1), "明日", true))
                .put("week", entry(sign, "week", date.with(DayOfWeek.MONDAY), "本周", false))
                .put("month", entry(sign, "month", date.withDayOfMonth(1), "本月", false))
                .put("year", entry(sign, "year", date.withDayOfYear(1), "今年", false))
                .put("newsList", news(sign, date, page));
        StubServer.json(ex, new JSONObject().put("code", 0).put("data", data).toString());
    }

    /** One period's entry, the same for every request of the sign within the period. */
    public static JSONObject entry(int sign, String period, LocalDate start, String label, boolean lucky) throws JSONException {
        Random r = new Random((KEYS[sign] + "/" + period + "/" + start).hashCode());
        int overall = 1 + r.nextInt(5), love = 1 + r.nextInt(5), career = 1 + r.nextInt(5);
        int wealth = 1 + r.nextInt(5), health = 1 + r.nextInt(5);
        JSONObject e = new JSONObject()
                .put("overallStar", String.valueOf(overall))
                .put("loveStar", String.valueOf(love))
                .put("careerStar", String.valueOf(career))
                .put("wealthStar", String.valueOf(wealth))
                .put("healthStar", String.valueOf(health))
                .put("overallDesc", label + NAMES[sign] + OVERALL[overall - 1])
                .put("loveDesc", label + LOVE[love - 1])
                .put("careerDesc", label + CAREER[career - 1])
                .put("wealthDesc", label + WEALTH[wealth - 1])
                .put("healthDesc", label + HEALTH[health - 1]);
        if (lucky) {
            e.put("luckyColor", COLORS[r.nextInt(COLORS.length)])
                    .put("luckyNumber", String.valueOf(1 + r.nextInt(9)))
                    .put("matchZodiac", NAMES[(sign + 1 + r.nextInt(11)) % 12]);
        }
        return e;
    }

    /** Page `page` of the sign's news of the day. */
    static JSONArray news(int sign, LocalDate date, int page) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < NEWS_PER_PAGE; i++) {
            int n = (page - 1) * NEWS_PER_PAGE + i;
            String title = String.format(NEWS_TITLES[(n + date.getDayOfYear()) % NEWS_TITLES.length], NAMES[sign],
                    date.getMonthValue() + "月" + date.getDayOfMonth() + "日") + (page > 1 ? "（" + page + "）" : "");
            list.put(new JSONObject()
                    .put("id", KEYS[sign] + "-" + date + "-" + n)
                    .put("title", title)
                    .put("source", "星座资讯")
                    .put("time", date.toString()));
        }
        return list;
    }
}
