package com.taltedex.calendarsimple.weather.entities;

/** Told by ItemTouchCallback when a dragged tile is picked up and when it is let go. */
public interface LocationCallback {
    void onStart();

    void onFinish();
}
