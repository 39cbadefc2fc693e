/*
 * Holds seven DayCells of equal width, plus the week's first day and the selected day as cloned
 * Calendars. setDateRange stores both and calls getSpecialDays, which loads the schedule marks for
 * the one or two months the week touches and the holiday tags; bindCells then redraws every cell.
 * Taps and flings both report through DateChangeListener with fromUser true. A fling fills the
 * flipper's hidden DateGrid and flips to it, so the flipper must hold two DateGrid children.
 */
package com.taltedex.calendarsimple.home;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * One page of the week strip: seven day cells from the first day of the week. A tap selects a
 * day; a horizontal swipe fills the other page of the flipper with the next or previous week and
 * flips to it.
 */
public class DateGrid extends LinearLayout {

    public interface DateChangeListener {
        void onDateChanged(Calendar date, boolean fromUser);
    }

    private final MonthFlipper flipper;
    private final int cellSize;
    private final DayCell[] cells = new DayCell[7];
    private Calendar weekStart = Calendar.getInstance();
    private Calendar selected = Calendar.getInstance();
    private DateChangeListener listener;
    /**
     * marks[0] covers the month of weekStart and marks[1] the month of the week's last day; when
     * both days fall in one month, the two slots hold the same array.
     */
    private boolean[][] marks = new boolean[2][];
    /**
     * The Calendar.MONTH of each marks slot, which bindCells uses to pick the right array for each
     * day.
     */
    private int[] markMonths = new int[2];
    /**
     * One tag per cell, index 0 being weekStart.
     */
    private String[] tags = new String[7];
    private final GestureDetector gestureDetector;
    private final int touchSlop;

    public DateGrid(Context context, MonthFlipper flipper, int cellSize) {
        super(context);
        this.flipper = flipper;
        this.cellSize = cellSize;
        setOrientation(HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        for (int i = 0; i < 7; i++) {
            final DayCell cell = new DayCell(context);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection moves before the listener runs, so a listener that calls
                    // getSelectedDate already sees the tapped day.
                    setSelected(cell.day);
                    if (listener != null) {
                        // The listener gets a clone, so changing it does not move the cell's own
                        // day.
                        listener.onDateChanged((Calendar) cell.day.clone(), true);
                    }
                }
            });
            cells[i] = cell;
            // Width 0 with weight 1 shares the row's width equally among the seven cells; the
            // height is fixed at cellSize.
            addView(cell, new LinearLayout.LayoutParams(0, cellSize, 1));
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only when it is mostly horizontal and longer than twice the touch
                // slop; e1 is null when the gesture's down event was not seen.
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)
                        || Math.abs(e2.getX() - e1.getX()) < touchSlop * 2) {
                    return false;
                }
                // A leftward fling (negative velocity) moves a week later, a rightward one a week
                // earlier.
                flipWeek(velocityX < 0 ? 7 : -7);
                return true;
            }
        });
    }

    public void setOnDateChange(DateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the seven days from weekStart, with selected as the selected day.
     */
    public void setDateRange(Calendar weekStart, Calendar selected) {
        // Both are cloned, so later changes to the caller's Calendars do not move this grid.
        this.weekStart = (Calendar) weekStart.clone();
        this.selected = (Calendar) selected.clone();
        getSpecialDays();
    }

    public boolean containsDate(Calendar date) {
        Calendar day = (Calendar) weekStart.clone();
        for (int i = 0; i < 7; i++) {
            if (MonthView.sameDay(day, date)) {
                return true;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return false;
    }

    public void setSelected(Calendar date) {
        selected = (Calendar) date.clone();
        bindCells();
    }

    public Calendar getSelectedDate() {
        return (Calendar) selected.clone();
    }

    /**
     * Reloads the schedule marks and holiday tags of the week.
     *
     * @return the marks of the week's days, in order
     */
    public boolean[] getSpecialDays() {
        Calendar last = (Calendar) weekStart.clone();
        last.add(Calendar.DAY_OF_MONTH, 6);
        marks[0] = SpecialDays.marksOfMonth(getContext(), weekStart);
        markMonths[0] = weekStart.get(Calendar.MONTH);
        // A week that crosses a month end, e.g. one starting on the 29th, also needs the next
        // month's marks; otherwise the first array is reused and nothing is loaded twice.
        marks[1] = MonthView.sameMonth(weekStart, last) ? marks[0] : SpecialDays.marksOfMonth(getContext(), last);
        markMonths[1] = last.get(Calendar.MONTH);
        tags = SpecialDays.tags(getContext(), weekStart, 7);
        return bindCells();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // The gesture detector sees every event before the children do, and the result is always
        // true, so this grid keeps receiving a gesture even when no cell consumes it.
        return super.dispatchTouchEvent(ev) || true;
    }

    private void flipWeek(int days) {
        Calendar start = (Calendar) weekStart.clone();
        start.add(Calendar.DAY_OF_MONTH, days);
        Calendar date = (Calendar) selected.clone();
        // The week start and the selected day shift by the same number of days, so the selection
        // keeps its weekday in the new week.
        date.add(Calendar.DAY_OF_MONTH, days);
        // The hidden child must be a DateGrid; it is filled before the flip so the page is
        // complete when it slides in.
        DateGrid next = (DateGrid) flipper.getNextView();
        next.setDateRange(start, date);
        // With days 7, from is 1: the new page enters from the right and the old page leaves to
        // the left. -7 reverses both directions.
        float from = days > 0 ? 1f : -1f;
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -from,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        in.setDuration(300);
        out.setDuration(300);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);
        // This grid's own weekStart and selected are left unchanged; the new state lives in the
        // other page.
        flipper.flipNext();
        if (listener != null) {
            listener.onDateChanged((Calendar) date.clone(), true);
        }
    }

    private boolean[] bindCells() {
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) weekStart.clone();
        boolean[] weekMarks = new boolean[7];
        for (int i = 0; i < 7; i++) {
            // Marks arrays are indexed directly by day of month, so index 0 is never read here.
            boolean[] monthMarks = day.get(Calendar.MONTH) == markMonths[0] ? marks[0] : marks[1];
            // A null array, meaning no marks were loaded, leaves every day of that month unmarked.
            weekMarks[i] = monthMarks != null && monthMarks[day.get(Calendar.DAY_OF_MONTH)];
            // inMonth is always true in the week strip, so days of the next month are not greyed
            // out.
            cells[i].bind(day, tags[i], true, MonthView.sameDay(day, selected), MonthView.sameDay(day, today),
                    weekMarks[i]);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return weekMarks;
    }
}
