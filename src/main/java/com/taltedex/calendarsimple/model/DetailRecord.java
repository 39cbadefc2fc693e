package com.taltedex.calendarsimple.model;

import android.content.Intent;

/**
 * The huangli card of one day: lunar date, weekday, festivals, 宜 and 忌. All text fields start
 * null. The setters store null or empty values without checks.
 */
public class DetailRecord extends Record {

    String ji, festivals, yi, lunarDate, weekday;

    Intent intent;

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setJi(String ji) {
        this.ji = ji;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getJi() {
        return ji;
    }

    public String getYi() {
        return yi;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getLunarDate() {
        return lunarDate;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setYi(String yi) {
        this.yi = yi;
    }

    public void setFestivals(String festivals) {
        this.festivals = festivals;
    }

    public void setLunarDate(String lunarDate) {
        this.lunarDate = lunarDate;
    }

    public String getFestivals() {
        return festivals;
    }

    /**
     * Discards its argument and leaves every field unchanged.
     */
    public void ignoreText(String footer) {
        // no-op
    }
}
