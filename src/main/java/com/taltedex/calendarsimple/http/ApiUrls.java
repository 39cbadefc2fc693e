package com.taltedex.calendarsimple.http;

/** The addresses HttpTask requests. */
public class ApiUrls {

    /** Statutory holidays and make-up workdays of a year; POST "year=YYYY". */
    public static final String HOLIDAY_URL = "http://calendar-api.example/calendar/holidays";
}
