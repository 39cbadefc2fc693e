/*
 * Binds four image switches to four boolean preferences through an item number, 0 to 3, which
 * isShown and setShown both map to the same preference. bind draws each switch from the saved
 * value and, on each tap, flips and saves the value, redraws the switch and sends a broadcast so
 * listeners can redraw.
 */
package com.taltedex.calendarsimple;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.taltedex.calendarsimple.prefs.CalendarPreferences;

/**
 * Which cards the home tab shows under the month: almanac, festivals, weather and horoscope
 * (CalendarPreferences show_huangli, show_jieri, show_weather, show_xingzuo). Each switch is saved
 * at once and the home tab is told to redraw its cards.
 */
public class CalShowSetting extends BaseActivity {

    private CalendarPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_show_setting_layout);
        preferences = new CalendarPreferences(this);

        setupTitleBar("显示设置");

        bind(R.id.show_huangli_switch, 0);
        bind(R.id.show_jieri_switch, 1);
        bind(R.id.show_weather_switch, 2);
        bind(R.id.show_xingzuo_switch, 3);
    }

    /**
     * Any item other than 0, 1 or 2 maps to the horoscope setting, so the numbers here must stay
     * in step with setShown and the bind calls.
     */
    private boolean isShown(int item) {
        switch (item) {
            case 0:
                return preferences.isShowHuangli();
            case 1:
                return preferences.isShowJieri();
            case 2:
                return preferences.isShowWeather();
            default:
                return preferences.isShowXingzuo();
        }
    }

    private void setShown(int item, boolean shown) {
        switch (item) {
            case 0:
                preferences.setShowHuangli(shown);
                break;
            case 1:
                preferences.setShowJieri(shown);
                break;
            case 2:
                preferences.setShowWeather(shown);
                break;
            default:
                preferences.setShowXingzuo(shown);
                break;
        }
    }

    private void bind(int switchId, final int item) {
        final ImageView view = (ImageView) findViewById(switchId);
        view.setBackgroundResource(isShown(item) ? R.drawable.switch_reb_icon : R.drawable.switch_close_icon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the saved value, not the drawn image. Example: with
                // weather on, a tap saves false and draws the closed icon.
                boolean shown = !isShown(item);
                setShown(item, shown);
                view.setBackgroundResource(shown ? R.drawable.switch_reb_icon : R.drawable.switch_close_icon);
                // The broadcast carries no data; the new value lives only in the preferences.
                sendBroadcast(new Intent("com.taltedex.calendarsimple.update.show.list"));
            }
        });
    }
}
