/*
 * Holds one AQI value as an unparsed string, with a plain getter and setter.
 */
package com.taltedex.calendarsimple.weather.entities;

/** One AQI value shown as a page of the AQI screen. */
public class AqiItem {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
