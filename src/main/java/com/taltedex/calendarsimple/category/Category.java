/*
 * Plain value holder for one holiday entry or one stored holiday day. CategoryManager fills every
 * field from a server reply, but restores only name, work, year and updateTime from its store. The
 * other fields are null on a day loaded from storage.
 */
package com.taltedex.calendarsimple.category;

/**
 * A statutory holiday: as a list entry (name, range, exchange, id, days, as the holiday server
 * sends them) and as one day of it in CategoryManager's store (a day off, or a make-up workday
 * when work is set), stamped with the time its year was fetched.
 */
public class Category {

    /**
     * ARGB colour with full alpha, returned by getColor for a day off.
     */
    public static final int HOLIDAY_COLOR = 0xFFE53935;

    /**
     * ARGB colour with full alpha, returned by getColor for a make-up workday.
     */
    public static final int WORKDAY_COLOR = 0xFF757575;

    private String name;

    private String range;

    private String exchange;

    /**
     * The server's id, kept as a string.
     */
    private String id;

    /**
     * The day count from the reply, turned into a string; a reply without one gives "0".
     */
    private String days;

    /**
     * Decides both the "班"/"休" label in CategoryManager and the colour returned by getColor.
     */
    private boolean work;

    /**
     * Used to replace one year's days as a group when that year is fetched again.
     */
    private int year;

    private long updateTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    /** True for a make-up workday, false for a day off. */
    public boolean isWork() {
        return work;
    }

    public void setWork(boolean work) {
        this.work = work;
    }

    /** The year whose holiday list the day belongs to. */
    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** When the day's year was fetched (ms); 0 when never stamped. */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /** The mark colour of the day: red for a day off, grey for a make-up workday. */
    public int getColor() {
        return work ? WORKDAY_COLOR : HOLIDAY_COLOR;
    }
}
