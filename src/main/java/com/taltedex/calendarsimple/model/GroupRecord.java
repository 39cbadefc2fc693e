package com.taltedex.calendarsimple.model;

import android.content.Intent;

import java.util.Date;
import java.util.List;

public class GroupRecord extends Record {
    /**
     * The list is stored and returned by reference, not copied. It is null until setEntries runs.
     */
    List<Entry> entries;

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * A single dated item. Every field is null until its setter runs, and nothing enforces unique
     * keys.
     */
    public static class Entry {

        Date date;
        String label, key;

        Intent intent;

        public void setLabel(String label) {
            this.label = label;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Intent getIntent() {
            return intent;
        }

        public String getKey() {
            return key;
        }

        public Date getDate() {
            return date;
        }

        public String getLabel() {
            return label;
        }
    }
}
