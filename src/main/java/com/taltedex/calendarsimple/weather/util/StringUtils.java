/*
 * Holds one null-safe emptiness check; a string of only spaces counts as text.
 */
package com.taltedex.calendarsimple.weather.util;

public class StringUtils {

    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
