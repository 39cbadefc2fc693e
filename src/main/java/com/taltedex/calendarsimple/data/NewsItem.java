/*
 * Holds one news row's id, title, source and time text; equality and hash use only the id, so rows
 * with equal ids count as one in lists and sets, and a row with a null id equals nothing, not even
 * itself.
 */
package com.taltedex.calendarsimple.data;

/** One news item of the horoscope screen's list; two items with the same id are the same. */
public class NewsItem {

    String id;
    String title;
    String source;
    String time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewsItem && id != null && id.equals(((NewsItem) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
