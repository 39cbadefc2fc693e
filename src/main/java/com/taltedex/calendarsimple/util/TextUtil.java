/*
 * Tests whether text is null or blank.
 */
package com.taltedex.calendarsimple.util;

public class TextUtil {

    /** True for null, "" and text of blanks only. */
    public static boolean isEmpty(String s) {
        // trim drops every character up to a space, so tabs and newlines count as blank too.
        return s == null || s.trim().length() == 0;
    }
}
