package com.taltedex.calendarsimple.model;

import android.content.Intent;

public class SimpleRecord extends Record {

    /**
     * prefix starts empty while the other strings start null, so getPrefix returns non-null before
     * any setter runs unless setPrefix(null) is called.
     */
    String prefix = "", summary, suffix, heading, hint;

    Intent intent;

    String message;

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getHeading() {
        return heading;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getSummary() {
        return summary;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Discards label without storing it anywhere.
     */
    public void ignoreLabel(String label) {
        //dummy
    }
}
