/*
 * Data holder for one reminder. Its clone gives the copy its own nextAlarm date, and its equals
 * compares all five fields.
 */
package com.taltedex.calendarsimple.reminder.model;

import java.util.Date;

/**
 * One reminder of a birthday or memorial: a row of table birthday_alarm.
 */
public class BirthdayAlarm implements Cloneable {

    private long id;
    private long birthdayId;
    private long alarmId;
    private long beforeMinutes;
    private Date nextAlarm;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBirthdayId() {
        return birthdayId;
    }

    public void setBirthdayId(long birthdayId) {
        this.birthdayId = birthdayId;
    }

    public long getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    public long getBeforeMinutes() {
        return beforeMinutes;
    }

    public void setBeforeMinutes(long beforeMinutes) {
        this.beforeMinutes = beforeMinutes;
    }

    public Date getNextAlarm() {
        return nextAlarm;
    }

    public void setNextAlarm(Date nextAlarm) {
        this.nextAlarm = nextAlarm;
    }

    @Override
    public Object clone() {
        try {
            BirthdayAlarm copy = (BirthdayAlarm) super.clone();
            // Date is mutable, so it is copied; otherwise setting the time on the copy's date
            // would move this alarm's date too.
            copy.nextAlarm = nextAlarm == null ? null : new Date(nextAlarm.getTime());
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BirthdayAlarm)) {
            return false;
        }
        BirthdayAlarm other = (BirthdayAlarm) o;
        return id == other.id && birthdayId == other.birthdayId && alarmId == other.alarmId
                && beforeMinutes == other.beforeMinutes
                && (nextAlarm == null ? other.nextAlarm == null : nextAlarm.equals(other.nextAlarm));
    }

    @Override
    public int hashCode() {
        // Built from id and beforeMinutes, both compared in equals, so equal alarms hash alike.
        // The long sum is cut to int at the end; for example, id 2 and 30 minutes give 92.
        return (int) (id * 31 + beforeMinutes);
    }
}
