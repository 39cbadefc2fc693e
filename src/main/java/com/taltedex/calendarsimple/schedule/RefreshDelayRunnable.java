/*
 * Waits out the refresh delay, then hands the stored list and swipe direction to a
 * RefreshUiRunnable that is run on the activity's UI thread.
 */
package com.taltedex.calendarsimple.schedule;

import com.taltedex.calendarsimple.view.swipe2refresh.RefreshDirection;

class RefreshDelayRunnable implements Runnable {

    final ScheduleList scheduleList;
    final RefreshDirection direction;

    RefreshDelayRunnable(final ScheduleList scheduleList, final RefreshDirection direction) {
        this.scheduleList = scheduleList;
        this.direction = direction;
    }

    @Override
    public void run() {
        scheduleList.runOnUiThread(new RefreshUiRunnable(this));
    }

}
