/*
 * Holds one alert's values behind getters only. publishTime stays a string, which AlertAdapter
 * parses as epoch milliseconds, showing no time when it is not a number.
 */
package com.taltedex.calendarsimple.weather.entities;

/**
 * A weather alert issued for a city: its title (type and level), the level's colour name, the
 * text and the time it was published (epoch milliseconds).
 */
public class Alert {
    private String title;
    private String level;
    private String content;
    private String publishTime;

    public String getTitle() {
        return title;
    }

    public String getLevel() {
        return level;
    }

    public String getContent() {
        return content;
    }

    public String getPublishTime() {
        return publishTime;
    }
}
