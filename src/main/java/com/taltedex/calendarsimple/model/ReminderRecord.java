package com.taltedex.calendarsimple.model;

/**
 * Adds an enabled flag, false until set, and a trigger time whose unit and range are not checked
 * here.
 */
public class ReminderRecord extends Record {

    boolean enabled = false;
    long triggerTime;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
