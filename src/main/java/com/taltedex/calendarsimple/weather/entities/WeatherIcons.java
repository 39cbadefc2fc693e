package com.taltedex.calendarsimple.weather.entities;

import com.taltedex.calendarsimple.R;

/**
 * The icon of a weather condition code (the codes of WeatherFragment's CLEAR_CODES ... WIND_CODES).
 */
public class WeatherIcons {

    public static int getIconResource(int code) {
        switch (code) {
            case 0:
            case 30:
                return R.drawable.weather_icon_qing;
            case 1:
            case 31:
                return R.drawable.weather_icon_duoyun;
            case 2:
                return R.drawable.weather_icon_yin;
            case 6:
                return R.drawable.weather_icon_yujiaxue;
            case 14:
            case 15:
            case 16:
            case 17:
            case 26:
            case 27:
            case 28:
            case 34:
                return R.drawable.weather_icon_xue;
            case 18:
            case 32:
            case 45:
            case 46:
                return R.drawable.weather_icon_wu;
            case 20:
            case 29:
            case 36:
                return R.drawable.weather_icon_shachen;
            case 35:
                return R.drawable.weather_icon_feng;
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 33:
                return R.drawable.weather_icon_yu;
            default:
                return R.drawable.weather_icon_unknown;
        }
    }
}
