/*
 * Plain data holder for a birthday or memorial and its list of reminders. Besides accessors it
 * offers clone, which gives the copy its own reminder objects. equals compares every field,
 * reminders included, so a fresh copy equals its source until one of them changes.
 */
package com.taltedex.calendarsimple.reminder.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A birthday (isMemorial 0) or a memorial day (isMemorial 1): a row of table birthday in
 * birthdaydb, with its reminders. The month is 0-based here and 1-based in the table; year 0
 * means the year is not known or ignored.
 */
public class Birthday implements Cloneable {

    private long id;
    private String uuid;
    private String name = "";
    private Date birthdayTime;
    /** "S" solar or "L" lunar. */
    private String calendarType = "S";
    private String note;
    /** "n" new, "u" updated, "d" deleted. */
    private String syncState;
    private Date created;
    private Date modified;
    private int isIgnoreYear;
    private long ownerId;
    private String mobile;
    /** 0 male, 1 female, 2 unknown. */
    private int sex;
    private int year;
    private int month;
    private int day;
    private int isMemorial;
    /**
     * Starts as an empty list, though setAlarms can still replace it with null; clone and equals
     * handle that case.
     */
    private List<BirthdayAlarm> alarms = new ArrayList<BirthdayAlarm>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getBirthdayTime() {
        return birthdayTime;
    }

    public void setBirthdayTime(Date birthdayTime) {
        this.birthdayTime = birthdayTime;
    }

    public String getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSyncState() {
        return syncState;
    }

    public void setSyncState(String syncState) {
        this.syncState = syncState;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public int getIsIgnoreYear() {
        return isIgnoreYear;
    }

    public void setIsIgnoreYear(int isIgnoreYear) {
        this.isIgnoreYear = isIgnoreYear;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getIsMemorial() {
        return isMemorial;
    }

    public void setIsMemorial(int isMemorial) {
        this.isMemorial = isMemorial;
    }

    public List<BirthdayAlarm> getAlarms() {
        // Returns the live list, so adding to it changes this birthday.
        return alarms;
    }

    public void setAlarms(List<BirthdayAlarm> alarms) {
        // The list is stored as passed, without a copy, so later changes by the caller show here.
        this.alarms = alarms;
    }

    /**
     * A copy whose alarm list and alarms are its own, so editing the copy leaves this one as it was.
     */
    @Override
    public Object clone() {
        try {
            // super.clone copies each field as it is, so without the next step the copy would
            // share this object's alarm list.
            Birthday copy = (Birthday) super.clone();
            // The copy gets a new list, and each alarm is cloned into it.
            copy.alarms = new ArrayList<BirthdayAlarm>();
            // A null list on this object gives an empty list on the copy, so the copy's alarms are
            // never null.
            if (alarms != null) {
                for (BirthdayAlarm alarm : alarms) {
                    copy.alarms.add((BirthdayAlarm) alarm.clone());
                }
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; the checked exception is
            // turned into an error instead of being declared.
            throw new AssertionError(e);
        }
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Birthday)) {
            return false;
        }
        Birthday other = (Birthday) o;
        // Date fields compare to the millisecond through Date.equals. The alarm lists compare in
        // order, element by element, through BirthdayAlarm.equals.
        return id == other.id && same(uuid, other.uuid) && same(name, other.name)
                && same(birthdayTime, other.birthdayTime) && same(calendarType, other.calendarType)
                && same(note, other.note) && same(syncState, other.syncState)
                && same(created, other.created) && same(modified, other.modified)
                && isIgnoreYear == other.isIgnoreYear && ownerId == other.ownerId
                && same(mobile, other.mobile) && sex == other.sex && year == other.year
                && month == other.month && day == other.day && isMemorial == other.isMemorial
                && same(alarms, other.alarms);
    }

    @Override
    public int hashCode() {
        // Uses only id and name, both part of equals, so equal birthdays hash alike. The cast
        // keeps only the low 32 bits of id; for example, id 5 with a null name gives 155.
        return (int) id * 31 + (name == null ? 0 : name.hashCode());
    }
}
