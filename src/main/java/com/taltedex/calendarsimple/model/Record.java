/*
 * Base of every card record: a name, a title, a numeric type and an id. Each starts null or 0 and
 * has a plain setter and getter. The fields are package-private, so subclasses and this package
 * read them directly.
 */
package com.taltedex.calendarsimple.model;

public class Record {

    String name;
    String title;
    int type;

    long id;

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Discards its argument, and no field changes.
     */
    public void ignoreStatus(int status) {
        // dummy
    }

    /**
     * Unboxing a null flag throws NullPointerException. Any other value is read and dropped.
     */
    public void consumeFlag(Boolean flag) {
        flag.booleanValue();
    }

    /**
     * Discards its argument, and no field changes.
     */
    public void ignoreCount(int count) {
        // dummy
    }
}
