/*
 * Groups festival entries for one card. Each Entry holds a date, lunar date text, name and intent.
 * The list and every value are stored and returned as given.
 */
package com.taltedex.calendarsimple.model;

import android.content.Intent;

import java.util.Date;
import java.util.List;

public class GroupRecord extends Record {
    /**
     * Null until setEntries runs. The same list object is shared with the caller, so later changes
     * to it show here.
     */
    List<Entry> entries;

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * A single festival on its date. Every field is null until its setter runs, and nothing
     * enforces unique names.
     */
    public static class Entry {

        Date date;
        String lunarDate, name;

        Intent intent;

        public void setLunarDate(String lunarDate) {
            this.lunarDate = lunarDate;
        }

        /**
         * Keeps the caller's Date object, so changing that object later changes what getDate
         * returns.
         */
        public void setDate(Date date) {
            this.date = date;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Intent getIntent() {
            return intent;
        }

        public String getName() {
            return name;
        }

        public Date getDate() {
            return date;
        }

        public String getLunarDate() {
            return lunarDate;
        }
    }
}
