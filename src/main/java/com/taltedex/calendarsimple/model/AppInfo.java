/*
 * Holds one recommended app's details. compareTo orders uninstalled apps before installed ones and
 * sorts by name within each group, so a sorted list shows the uninstalled apps first.
 */
package com.taltedex.calendarsimple.model;

/**
 * A recommended app of the settings tab: apps not yet installed come before installed ones.
 */
public class AppInfo implements Comparable<AppInfo> {

    public String name = "";
    public String packageName = "";
    public String iconUrl = "";
    public String downloadUrl = "";
    public boolean installed;

    @Override
    public int compareTo(AppInfo other) {
        if (installed != other.installed) {
            return installed ? 1 : -1;
        }
        return name.compareTo(other.name);
    }
}
