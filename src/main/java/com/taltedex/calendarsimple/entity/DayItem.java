/*
 * Pairs one day with its records for one section of the schedule list; both fields are public and
 * stay null until a caller sets them.
 */
package com.taltedex.calendarsimple.entity;

import com.taltedex.calendarsimple.model.Record;

import java.util.Calendar;
import java.util.List;

/**
 * One day of the schedule list and the records shown under it.
 */
public class DayItem {

    public Calendar date;

    public List<Record> items;

    public DayItem() {
    }
}
