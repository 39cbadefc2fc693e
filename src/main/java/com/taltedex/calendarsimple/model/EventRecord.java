/*
 * Holds one schedule event: place, start and end times, subject, note, all-day flag, priority,
 * repeat count, and the card's item list. Values are stored and returned unchanged. No setter
 * exists here for subject or repeatCount, so they stay null and 0 unless code in this package
 * writes the fields.
 */
package com.taltedex.calendarsimple.model;

import java.util.List;

public class EventRecord extends Record {

    String location;
    /**
     * Plain longs with no check, so an end before the start is stored as given.
     */
    long startTime, endTime;

    String subject;
    String note;
    boolean allDay;

    int priority;
    int repeatCount;

    /**
     * The items of the schedule card: the day's schedules, birthdays and memorials, as plain
     * Records. The list is stored and returned as given, and may be null.
     */
    List<Record> items;

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getPriority() {
        return priority;
    }

    public String getSubject() {
        return subject;
    }

    public String getLocation() {
        return location;
    }

    public List<Record> getItems() {
        return items;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Discards its argument, and no field changes.
     */
    public void ignoreReminderFlag(boolean reminderFlag) {
        // dummy
    }

    public String getNote() {
        return note;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setItems(List<Record> items) {
        this.items = items;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Discards its argument, and no field changes.
     */
    public void ignoreRepeatFlag(boolean dirty) {
        // no-op
    }
}
