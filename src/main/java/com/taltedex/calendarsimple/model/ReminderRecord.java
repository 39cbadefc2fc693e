package com.taltedex.calendarsimple.model;

/**
 * A birthday or memorial on one day: adds a memorial flag, false (a birthday) until set, and the
 * start of that day in ms.
 */
public class ReminderRecord extends Record {

    boolean memorial = false;
    long dayStart;

    public void setMemorial(boolean memorial) {
        this.memorial = memorial;
    }

    public void setDayStart(long dayStart) {
        this.dayStart = dayStart;
    }

    public long getDayStart() {
        return dayStart;
    }

    public boolean isMemorial() {
        return memorial;
    }
}
