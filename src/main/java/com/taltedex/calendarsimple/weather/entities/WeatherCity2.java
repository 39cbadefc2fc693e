package com.taltedex.calendarsimple.weather.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved city with the weather last fetched for it: current conditions, daily forecasts, alerts
 * and living indices. CityListStore keeps these as JSON; the weather server's reply has the same
 * shape.
 */
public class WeatherCity2 {
    private String cityName;
    private String cityId;
    private long updateTime;
    private boolean location;
    private CurrentWeather current;
    private List<DailyForecast> forecasts = new ArrayList<>();
    private List<Alert> alerts = new ArrayList<>();
    private List<LivingIndex> indices = new ArrayList<>();

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isLocationCity() {
        return location;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    public CurrentWeather getCurrentWeather() {
        return current;
    }

    /** The same object as getCurrentWeather. */
    public CurrentWeather getWeather() {
        return current;
    }

    public void setCurrentWeather(CurrentWeather current) {
        this.current = current;
    }

    public List<DailyForecast> getForecasts() {
        return forecasts;
    }

    /** The same list as getForecasts. */
    public List<DailyForecast> getDailyForecasts() {
        return forecasts;
    }

    public void setForecasts(List<DailyForecast> forecasts) {
        this.forecasts = forecasts;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public List<LivingIndex> getIndices() {
        return indices;
    }

    /**
     * A living index: its name (穿衣, 洗车, 限行 ...), its status and its detail. For 限行 the status
     * is a code (S, D, U, W, F, H, DT, DTA) and the detail a JSON list of DailyIndex.
     */
    public static class LivingIndex {
        private String name;
        private String status;
        private String detail;

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getDetail() {
            return detail;
        }
    }

    /** One day of the driving restriction: the date "yyyy-MM-dd" and the restricted plate numbers. */
    public static class DailyIndex {
        private String date;
        private String number;

        public DailyIndex() {
        }

        public String getDate() {
            return date;
        }

        public String getNumber() {
            return number;
        }
    }
}
