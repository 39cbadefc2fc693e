/*
 * Shows one day's forecast for a city, picked by a list position passed with the city id.
 * onActivityCreated loads the stored city weather and takes the forecast at that position. It then
 * calls bindForecast for AQI, wind and sun times, and afterwards sets the icon, condition and
 * temperature range. Both steps choose day or night fields with the same DayTimeUtils.isDaytime
 * test on that forecast's sunrise and sunset. The AQI comes from the current observation when the
 * forecast date is today, and from the forecast otherwise. As in the air-quality page, the
 * inflated view is cached and reused.
 */
package com.taltedex.calendarsimple.weather.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.view.RoundTextView;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.DailyForecast;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.entities.WeatherIcons;
import com.taltedex.calendarsimple.weather.util.DateUtils;
import com.taltedex.calendarsimple.weather.util.DayTimeUtils;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.taltedex.calendarsimple.weather.view.BaseFragment;
import com.taltedex.calendarsimple.weather.view.SunriseAndSunsetView;

import java.util.Calendar;

/**
 * 天气详情fragment
 */
public class WeatherDetailFragment extends BaseFragment {

    ImageView iconView;
    TextView tempText;
    TextView conditionText;
    SunriseAndSunsetView sunriseView;
    TextView aqiText;
    TextView windText;
    TextView windPowerText;
    TextView sunriseText;
    TextView sunsetText;
    RoundTextView qualityText;

    View rootView;
    WeatherCity2 weather;
    String cityId = "";
    /**
     * Set from the night or day condition depending on the daytime test.
     */
    String conditionName;
    /**
     * Numeric weather code from the forecast, mapped to a drawable by WeatherIcons.
     */
    int iconCode;
    /**
     * Index into the city's daily forecast list; if arguments exist without "pos", Bundle.getInt
     * gives 0, the first forecast.
     */
    int position;

    /**
     * The keys "cityId" and "pos" must match the ones read in onActivityCreated.
     */
    public static WeatherDetailFragment newInstance(String cityId, int position) {

        WeatherDetailFragment fragment = new WeatherDetailFragment();
        Bundle args = new Bundle();
        args.putString("cityId", cityId);
        args.putInt("pos", position);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        iconView = rootView.findViewById(R.id.icon);
        tempText = rootView.findViewById(R.id.temp_text);
        conditionText = rootView.findViewById(R.id.condition);
        sunriseView = rootView.findViewById(R.id.sunrise_and_sunset_view);
        aqiText = rootView.findViewById(R.id.aqi_text);
        windText = rootView.findViewById(R.id.wind_text);
        windPowerText = rootView.findViewById(R.id.windp_text);
        sunriseText = rootView.findViewById(R.id.sunrise);
        sunsetText = rootView.findViewById(R.id.sunset);
        qualityText = rootView.findViewById(R.id.quality_text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            cityId = getArguments().getString("cityId");
            position = getArguments().getInt("pos");
        }

        if (StringUtils.isEmpty(cityId)) {
            return;
        }

        weather = CityListStore.getWeatherCity(getContext(), cityId);
        // The size check guards get(position): a list of three forecasts accepts positions 0 to 2,
        // and anything higher leaves the views untouched.
        if (weather != null && weather.getDailyForecasts() != null && weather.getDailyForecasts().size() > position) {
            DailyForecast forecast = weather.getDailyForecasts().get(position);

            if (forecast != null) {
                // bindForecast reads the weather field for today's AQI, so it must run after
                // weather is assigned above.
                bindForecast(forecast);
                boolean isDay = DayTimeUtils.isDaytime(forecast.getSunrise(), forecast.getSunset());
                if (!isDay) {
                    // Integer.valueOf throws NumberFormatException if the icon code is not a
                    // numeric string.
                    iconCode = Integer.valueOf(forecast.getNightIcon());
                    conditionName = forecast.getNightCondition();
                    String night = forecast.getNightWindDirection() + forecast.getNightWindPower();
                } else {
                    iconCode = Integer.valueOf(forecast.getDayIcon());
                    conditionName = forecast.getDayCondition();
                    String day = forecast.getDayWindDirection() + forecast.getDayWindPower();
                }
                iconView.setBackgroundResource(WeatherIcons.getIconResource(iconCode));
                conditionText.setText(conditionName);
                // A low of 12 and a high of 20 is shown as "12°C ~ 20°C".
                tempText.setText(forecast.getLowTemp() + "°C ~ " + forecast.getHighTemp() + "°C");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Android will not add a view that already has a parent, so the reused view is removed
        // from its old parent first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.weather_detail_item_layout, container, false);
        initViews();
        return rootView;
    }

    /**
     * Works out an AQI number, or the unknown marker, then a quality label and color. It also
     * fills the wind text and the sunrise and sunset texts and view.
     */
    private void bindForecast(DailyForecast forecast) {

        if (forecast != null) {

            // 1000 marks an unknown AQI
            int aqiNum;
            String date = forecast.getDate();
            // The date is expected as year-month-day joined by "-"; an empty date, one without
            // "-", or one with fewer than three parts counts as unknown AQI.
            if (StringUtils.isEmpty(date) || !date.contains("-")) {
                aqiNum = 1000;
            } else {
                String[] dateArray = date.split("-");
                if (dateArray.length > 2) {
                    // Only year, month and day are overwritten, so the time of day stays the
                    // current one. The month is lowered by one because Calendar months start at 0,
                    // so a month part of 3 becomes Calendar.MONTH 2.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, Integer.parseInt(dateArray[0]));
                    calendar.set(Calendar.MONTH, Integer.parseInt(dateArray[1]) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArray[2]));

                    int dayDiff = DateUtils.daysBetween(calendar, Calendar.getInstance());
                    // A day difference of 0 is treated as today, and today's AQI is taken from the
                    // live observation rather than from the forecast.
                    if (dayDiff == 0) {
                        if (weather.getCurrentWeather() != null && !StringUtils.isEmpty(weather.getCurrentWeather().getAqi())) {
                            aqiNum = Integer.parseInt(weather.getCurrentWeather().getAqi());
                        } else {
                            aqiNum = 1000;
                        }
                    } else {
                        if (!StringUtils.isEmpty(forecast.getAqi())) {
                            aqiNum = Integer.parseInt(forecast.getAqi());
                        } else {
                            aqiNum = 1000;
                        }
                    }
                } else {
                    aqiNum = 1000;
                }
            }

            String aqiString;
            // Bands map to a label and a color: for example, 120 falls in 100 < aqiNum <= 150 and
            // gets the slightly-polluted label, and 600 falls past 500 into the last branch.
            // Values below 0 land in the first band.
            if (aqiNum != 1000) {

                String aqi;
                String qualityColor;
                if (aqiNum <= 50) {
                    aqi = getActivity().getResources().getString(R.string.excellent_text);
                    qualityColor = "#40c057";
                } else if (50 < aqiNum && aqiNum <= 100) {
                    aqi = getActivity().getResources().getString(R.string.good_text);
                    qualityColor = "#fbd029";
                } else if (100 < aqiNum && aqiNum <= 150) {
                    aqi = getActivity().getResources().getString(R.string.slightly_polluted);
                    qualityColor = "#fe8800";
                } else if (150 < aqiNum && aqiNum <= 200) {
                    aqi = getActivity().getResources().getString(R.string.middle_level_pollution);
                    qualityColor = "#f33232";
                } else if (200 < aqiNum && aqiNum <= 300) {
                    aqi = getActivity().getResources().getString(R.string.heavy_pollution);
                    qualityColor = "#970454";
                } else if (300 < aqiNum && aqiNum <= 500) {
                    aqi = getActivity().getResources().getString(R.string.severe_contamination);
                    qualityColor = "#62001e";
                } else {
                    aqi = getActivity().getResources().getString(R.string.burst_table);
                    qualityColor = "#62001e";
                }
                aqiString = aqiNum + "";
                qualityText.setText(aqi);
                // The pill background takes the band's color; Color.parseColor accepts these
                // "#rrggbb" strings.
                qualityText.setRoundBackground(Color.parseColor(qualityColor), 10);
            } else {
                // For an unknown AQI only the number text changes, and qualityText keeps its
                // earlier content.
                aqiString = getResources().getString(R.string.unknown);
            }

            aqiText.setText(aqiString);
            // The wind speed string is shown with "m/s" appended.
            windPowerText.setText(forecast.getWindSpeed() + "m/s");
            // This is the same day/night test as in onActivityCreated, so the wind text matches the chosen icon.
            boolean isDay = DayTimeUtils.isDaytime(forecast.getSunrise(), forecast.getSunset());
            String windDirectionAndSpeed;
            if (!isDay) {
                windDirectionAndSpeed = forecast.getNightWindDirection() + forecast.getNightWindPower();
            } else {
                windDirectionAndSpeed = forecast.getDayWindDirection() + forecast.getDayWindPower();
            }
            windText.setText(windDirectionAndSpeed);
            String sunrise = forecast.getSunrise();
            String sunset = forecast.getSunset();
            // Raw sunrise and sunset strings are turned into display strings by
            // DateUtils.formatTime, and the same strings feed both the labels and the sun-arc
            // view.
            String sunsetString = DateUtils.formatTime(sunset);
            String sunriseString = DateUtils.formatTime(sunrise);
            sunsetText.setText(getResources().getString(R.string.sunset_text) + " " + sunsetString);
            sunriseText.setText(getResources().getString(R.string.sunrise_text) + " " + sunriseString);

            // The flag given to setTimes comes from DateUtils.isDaytime applied to the parsed
            // sunrise string.
            boolean sunsetDaytime = DateUtils.isDaytime(DateUtils.parseTime(sunrise));
            sunriseView.setTimes(sunriseString, sunsetString, sunsetDaytime);
        }
    }

}
