package com.taltedex.calendarsimple.weather.view;

/** Marks the screen that hosts the weather drawer. */
public interface DrawerListener {
}
