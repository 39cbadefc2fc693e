package com.taltedex.calendarsimple.model;

import android.content.Intent;

/**
 * All text fields start null. The setters store null or empty values without checks.
 */
public class DetailRecord extends Record {

    String subtitle, caption, summary, body, footer;

    Intent intent;

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getBody() {
        return body;
    }

    public String getFooter() {
        return footer;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Discards its argument and leaves footer unchanged, despite the matching parameter name.
     */
    public void ignoreText(String footer) {
        // no-op
    }
}
