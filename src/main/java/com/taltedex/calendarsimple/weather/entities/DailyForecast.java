package com.taltedex.calendarsimple.weather.entities;

/**
 * One day of a city's forecast: date "yyyy-MM-dd", sunrise and sunset "HH:mm", day and night
 * condition codes and texts, temperatures, winds and the day's AQI.
 */
public class DailyForecast {
    private String date;
    private String sunrise;
    private String sunset;
    private String dayIcon;
    private String nightIcon;
    private String dayCondition;
    private String nightCondition;
    private String lowTemp;
    private String highTemp;
    private String dayWindDirection;
    private String dayWindPower;
    private String nightWindDirection;
    private String nightWindPower;
    private String windSpeed;
    private String aqi;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public String getDayIcon() {
        return dayIcon;
    }

    public String getNightIcon() {
        return nightIcon;
    }

    /** The day's condition code; the same value as getDayIcon. */
    public String getDayCode() {
        return dayIcon;
    }

    /** The night's condition code; the same value as getNightIcon. */
    public String getNightCode() {
        return nightIcon;
    }

    public String getDayCondition() {
        return dayCondition;
    }

    public String getNightCondition() {
        return nightCondition;
    }

    public String getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(String lowTemp) {
        this.lowTemp = lowTemp;
    }

    public String getHighTemp() {
        return highTemp;
    }

    public void setHighTemp(String highTemp) {
        this.highTemp = highTemp;
    }

    public String getDayWindDirection() {
        return dayWindDirection;
    }

    public String getDayWindPower() {
        return dayWindPower;
    }

    public String getNightWindDirection() {
        return nightWindDirection;
    }

    public String getNightWindPower() {
        return nightWindPower;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getAqi() {
        return aqi;
    }
}
