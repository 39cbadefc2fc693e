package com.taltedex.calendarsimple.model;

import android.content.Intent;

/**
 * The weather card of one city: the weather now, today's temperature range and wind, and
 * tomorrow and the day after. Each setter stores its value unchanged, with no validation or
 * normalization.
 */
public class ExtendedRecord extends Record {

    /**
     * The drawable ids of the weather icons. These start at 0, and nothing limits their range or
     * ties one to another.
     */
    int weatherIcon, tomorrowIcon, dayAfterIcon;

    /**
     * All of these start null. The ranges are low~high temperatures, and the quality texts are
     * air quality levels of the forecast days.
     */
    String tomorrowLabel, aqi, tomorrowCondition, humidity, wind, condition, dayAfterQuality, cityName, tomorrowRange, dayAfterLabel, tomorrowQuality, todayRange, dayAfterRange, dayAfterCondition, temperature;

    /**
     * The intent is held by reference, so changes the caller makes later show through getIntent.
     */
    Intent intent;

    /**
     * Both start false and are set independently. weatherAvailable does not imply locationCity.
     */
    boolean locationCity, weatherAvailable;

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setLocationCity(boolean locationCity) {
        this.locationCity = locationCity;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setWeatherIcon(int weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public void setDayAfterIcon(int dayAfterIcon) {
        this.dayAfterIcon = dayAfterIcon;
    }

    public void setTomorrowIcon(int tomorrowIcon) {
        this.tomorrowIcon = tomorrowIcon;
    }

    public String getTodayRange() {
        return todayRange;
    }

    public int getWeatherIcon() {
        return weatherIcon;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getDayAfterCondition() {
        return dayAfterCondition;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public int getDayAfterIcon() {
        return dayAfterIcon;
    }

    public void setTomorrowLabel(String tomorrowLabel) {
        this.tomorrowLabel = tomorrowLabel;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getAqi() {
        return aqi;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getTomorrowLabel() {
        return tomorrowLabel;
    }

    public String getTomorrowRange() {
        return tomorrowRange;
    }

    public int getTomorrowIcon() {
        return tomorrowIcon;
    }

    public String getTomorrowQuality() {
        return tomorrowQuality;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getWind() {
        return wind;
    }

    public boolean isWeatherAvailable() {
        return weatherAvailable;
    }

    public boolean isLocationCity() {
        return locationCity;
    }

    public void setWeatherAvailable(boolean weatherAvailable) {
        this.weatherAvailable = weatherAvailable;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCityName() {
        return cityName;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setDayAfterCondition(String dayAfterCondition) {
        this.dayAfterCondition = dayAfterCondition;
    }

    public void setDayAfterLabel(String dayAfterLabel) {
        this.dayAfterLabel = dayAfterLabel;
    }

    public void setDayAfterRange(String dayAfterRange) {
        this.dayAfterRange = dayAfterRange;
    }

    public void setDayAfterQuality(String dayAfterQuality) {
        this.dayAfterQuality = dayAfterQuality;
    }

    public String getDayAfterLabel() {
        return dayAfterLabel;
    }

    public String getDayAfterRange() {
        return dayAfterRange;
    }

    public void setTomorrowCondition(String tomorrowCondition) {
        this.tomorrowCondition = tomorrowCondition;
    }

    public String getDayAfterQuality() {
        return dayAfterQuality;
    }

    public void setTomorrowRange(String tomorrowRange) {
        this.tomorrowRange = tomorrowRange;
    }

    public void setTomorrowQuality(String tomorrowQuality) {
        this.tomorrowQuality = tomorrowQuality;
    }

    public String getTomorrowCondition() {
        return tomorrowCondition;
    }

    public void setTodayRange(String todayRange) {
        this.todayRange = todayRange;
    }

    public String getCondition() {
        return condition;
    }
}
