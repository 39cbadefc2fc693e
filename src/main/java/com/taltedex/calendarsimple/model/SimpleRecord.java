package com.taltedex.calendarsimple.model;

import android.content.Intent;

/**
 * A text card with a heading, summary, star count, matching sign, lucky colour, lucky number and
 * tap intent. Each setter stores its value unchanged, and each getter returns it as stored.
 */
public class SimpleRecord extends Record {

    /**
     * stars, the day's star count as text, starts empty while the other strings start null, so
     * getStars returns non-null before any setter runs unless setStars(null) is called.
     */
    String stars = "", matchingSign, summary, heading, luckyColor;

    /**
     * Null until setIntent runs, and stored as the same object the caller passed.
     */
    Intent intent;

    /**
     * Kept as text, so no range or number format is checked.
     */
    String luckyNumber;

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setLuckyColor(String luckyColor) {
        this.luckyColor = luckyColor;
    }

    public String getLuckyColor() {
        return luckyColor;
    }

    public void setMatchingSign(String matchingSign) {
        this.matchingSign = matchingSign;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getHeading() {
        return heading;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public String getStars() {
        return stars;
    }

    public void setLuckyNumber(String luckyNumber) {
        this.luckyNumber = luckyNumber;
    }

    public String getLuckyNumber() {
        return luckyNumber;
    }

    public String getMatchingSign() {
        return matchingSign;
    }

    /**
     * Accepts null, which then replaces the initial empty value.
     */
    public void setStars(String stars) {
        this.stars = stars;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Discards its argument, and no field changes.
     */
    public void ignoreLabel(String label) {
        //dummy
    }
}
