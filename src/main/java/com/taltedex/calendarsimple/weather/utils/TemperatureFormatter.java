/*
 * Maps an air-quality index to its band's label and colour. Both methods test the same upper
 * bounds in ascending order, and the first bound the value does not exceed wins. The label comes
 * from string resources, so it follows the device locale. The colour is a hex text.
 */
package com.taltedex.calendarsimple.weather.utils;

import android.content.Context;

import com.taltedex.calendarsimple.R;

/**
 * The air-quality band of an AQI value: 0–50 优, 51–100 良, 101–150 轻度, 151–200 中度, 201–300
 * 重度, 301–500 严重, above 500 爆表; its text and its colour.
 */
public class TemperatureFormatter {

    /**
     * Each bound is inclusive, so 150 gives slightly_polluted and 151 gives
     * middle_level_pollution. Negative values fall into the first band.
     */
    public static String getLevelText(Context context, int aqi) {
        int res;
        if (aqi <= 50) {
            res = R.string.excellent_text;
        } else if (aqi <= 100) {
            res = R.string.good_text;
        } else if (aqi <= 150) {
            res = R.string.slightly_polluted;
        } else if (aqi <= 200) {
            res = R.string.middle_level_pollution;
        } else if (aqi <= 300) {
            res = R.string.heavy_pollution;
        } else if (aqi <= 500) {
            res = R.string.severe_contamination;
        } else {
            res = R.string.burst_table;
        }
        return context.getString(res);
    }

    /**
     * Uses the same first five bounds as getLevelText but has no band of its own above 500. Any
     * value over 300 returns the last colour, so 320 and 600 both give "#62001e".
     */
    public static String getLevelColor(int aqi) {
        if (aqi <= 50) {
            return "#40c057";
        } else if (aqi <= 100) {
            return "#fbd029";
        } else if (aqi <= 150) {
            return "#fe8800";
        } else if (aqi <= 200) {
            return "#f33232";
        } else if (aqi <= 300) {
            return "#970454";
        }
        return "#62001e";
    }
}
