/*
 * Plain holder whose field names must match the keys of the server's data object, because Gson
 * fills fields by name. ZodiacRepository parses the stored JSON into it and drops it unless date
 * equals today. Any key missing from the reply leaves its field, and so its getter, null.
 */
package com.taltedex.calendarsimple.data;

import java.util.List;

/**
 * One sign's horoscope for one day as the horoscope server sends it: the entries of today,
 * tomorrow, this week, this month and this year, and one page of news. Filled by Gson from the
 * reply that ZodiacRepository stores.
 */
public class ZodiacInfo {

    String key;

    /** The day (yyyy-MM-dd) the entries were computed for. */
    String date;

    /**
     * All five periods share one shape, and any of them may be null when the reply omits it.
     */
    ZodiacEntry today;
    ZodiacEntry tomorrow;
    ZodiacEntry week;
    ZodiacEntry month;
    ZodiacEntry year;

    /**
     * NewsItem compares by id alone, so the same item arriving on two pages compares equal.
     */
    List<NewsItem> newsList;

    public String getKey() {
        return key;
    }

    public String getDate() {
        return date;
    }

    public ZodiacEntry getToday() {
        return today;
    }

    public ZodiacEntry getTomorrow() {
        return tomorrow;
    }

    public ZodiacEntry getWeek() {
        return week;
    }

    public ZodiacEntry getMonth() {
        return month;
    }

    public ZodiacEntry getYear() {
        return year;
    }

    public List<NewsItem> getNewsList() {
        return newsList;
    }

    /** The stars (integer text, 1 to 5), lucky items and texts of one period. */
    public static class ZodiacEntry {
        /**
         * Star ratings stay text as the reply sends them, so a caller that needs a number must
         * parse them and handle null.
         */
        String overallStar;
        String loveStar;
        String careerStar;
        String wealthStar;
        String healthStar;
        /**
         * Lucky colour, number and matching sign are display text and are passed through
         * unchanged.
         */
        String luckyColor;
        String luckyNumber;
        String matchZodiac;
        /**
         * The five descriptions pair with the five star fields above: overall, love, career,
         * wealth and health.
         */
        String overallDesc;
        String loveDesc;
        String careerDesc;
        String wealthDesc;
        String healthDesc;

        public String getOverallStar() {
            return overallStar;
        }

        public String getLoveStar() {
            return loveStar;
        }

        public String getCareerStar() {
            return careerStar;
        }

        public String getWealthStar() {
            return wealthStar;
        }

        public String getHealthStar() {
            return healthStar;
        }

        public String getLuckyColor() {
            return luckyColor;
        }

        public String getLuckyNumber() {
            return luckyNumber;
        }

        public String getMatchZodiac() {
            return matchZodiac;
        }

        public String getOverallDesc() {
            return overallDesc;
        }

        public String getLoveDesc() {
            return loveDesc;
        }

        public String getCareerDesc() {
            return careerDesc;
        }

        public String getWealthDesc() {
            return wealthDesc;
        }

        public String getHealthDesc() {
            return healthDesc;
        }
    }
}
