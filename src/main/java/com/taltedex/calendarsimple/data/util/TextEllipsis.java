/*
 * Cuts a text to max characters plus an ellipsis mark, e.g. "abcdef" with max 4 gives "abcd…";
 * null comes back as null.
 */
package com.taltedex.calendarsimple.data.util;

/**
 * Shortens a text for a list row.
 */
public class TextEllipsis {

    /** The text itself when it has at most max characters, else its first max ones and "…". */
    public static CharSequence ellipsize(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "…";
    }
}
