/*
 * Holds one solar-term grid cell: the term's name, the Calendar day it falls on and a flag marking
 * it as the next term. Its fields are package-private and can also be set directly.
 */
package com.taltedex.calendarsimple.model;

import java.util.Calendar;

/** One cell of the solar-term grid: the term's name, its day, and whether it is the next one. */
public class SolarTermItem {

    String name;

    Calendar date;

    boolean current;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
