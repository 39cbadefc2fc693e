package com.taltedex.calendarsimple.weather.entities;

/**
 * A city's current conditions as the weather server reports them. Every value is a string as it
 * comes in the reply; codes and times are numeric strings (times in epoch milliseconds).
 */
public class CurrentWeather {
    private String weatherCode;
    private String condition;
    private String temperature;
    private String humidity;
    private String aqi;
    private String so2;
    private String no2;
    private String pm25;
    private String o3;
    private String co;
    private String pm10;
    private String publishTime;
    private String updateTime;

    public String getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(String weatherCode) {
        this.weatherCode = weatherCode;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getAqi() {
        return aqi;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public String getSo2() {
        return so2;
    }

    public String getNo2() {
        return no2;
    }

    public String getPm25() {
        return pm25;
    }

    public String getO3() {
        return o3;
    }

    public String getCo() {
        return co;
    }

    public String getPm10() {
        return pm10;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
