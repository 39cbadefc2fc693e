package com.taltedex.calendarsimple.weather.view;

/** Marks the screen whose title fades with the weather page's scroll. */
public interface ScrollAlphaListener {
}
