/*
 * Lays out 42 day cells in six rows of seven and binds them to the month held in month; the first
 * cell is found by stepping back from the 1st to the chosen first weekday. update, setSelected,
 * setFirstDayType and getSpecialDays all end in bindCells, and all except a same-month setSelected
 * call loadSpecialDays first, so marks and tags match the grid before the cells are bound. Flings
 * and taps on another month's day do not move the month here; they only report a date to the
 * DateChangeListener. A tap on a day of the shown month also selects it in this view.
 * dispatchTouchEvent feeds every event to the fling detector, and hands a vertical drag to
 * CalendarPager through releaseParentTouch.
 */
package com.taltedex.calendarsimple.home;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * One month page of the pager: six weeks of day cells from the week that holds the 1st, starting
 * on the first day of the week. A tap selects a day; a horizontal swipe moves to the same day of
 * the next or previous month.
 */
public class MonthView extends LinearLayout {

    private final MonthFlipper flipper;
    private CalendarPager parent;
    private DateGrid.DateChangeListener listener;
    /**
     * Cell i shows the i-th day counted from firstShownDay; row r, column c is index r * 7 + c.
     */
    private final DayCell[] cells = new DayCell[42];
    private final LinearLayout[] rows = new LinearLayout[6];
    private Calendar month = Calendar.getInstance();
    private Calendar selected = Calendar.getInstance();
    private int firstDayType = Calendar.MONDAY;
    private int lineHeight;
    private int marginTop;
    /**
     * Indexed by day of month of the shown month; bindCells reads only slots 1 up to the month's
     * last day, and loadSpecialDays replaces the whole array.
     */
    private boolean[] marks = new boolean[43];
    /**
     * Indexed by grid position, not day of month, so it has to be reloaded whenever the first
     * shown day moves.
     */
    private String[] tags = new String[42];
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    /**
     * Where the current gesture went down, and whether its vertical drag has already been handed
     * on; all three are reset on every ACTION_DOWN.
     */
    private float downX;
    private float downY;
    private boolean released;

    public MonthView(Context context, MonthFlipper flipper) {
        super(context);
        this.flipper = flipper;
        setOrientation(VERTICAL);
        // The same slop sets both the minimum fling distance and the vertical-drag threshold.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        for (int r = 0; r < 6; r++) {
            rows[r] = new LinearLayout(context);
            rows[r].setOrientation(HORIZONTAL);
            for (int c = 0; c < 7; c++) {
                final DayCell cell = new DayCell(context);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cell.day is read when the click happens, not captured when the listener
                        // is created.
                        selectDay(cell.day, true);
                    }
                });
                cells[r * 7 + c] = cell;
                // Width 0 with weight 1 splits each row's width equally among the seven cells.
                rows[r].addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(rows[r]);
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Rejects a fling that has no first event, that is more vertical than horizontal,
                // or whose horizontal travel is under two touch slops.
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)
                        || Math.abs(e2.getX() - e1.getX()) < touchSlop * 2) {
                    return false;
                }
                // The 1st is set before the month is added so that getActualMaximum reads the
                // target month. For example, January 31 with a leftward fling (negative velocity)
                // becomes February 1, then day min(31, 28) = 28 in a non-leap year.
                Calendar date = (Calendar) selected.clone();
                date.set(Calendar.DAY_OF_MONTH, 1);
                date.add(Calendar.MONTH, velocityX < 0 ? 1 : -1);
                date.set(Calendar.DAY_OF_MONTH, Math.min(selected.get(Calendar.DAY_OF_MONTH),
                        date.getActualMaximum(Calendar.DAY_OF_MONTH)));
                if (listener != null) {
                    // Only the listener is told; month and selected stay as they are until the
                    // caller updates this view.
                    listener.onDateChanged(date, true);
                }
                return true;
            }
        });
    }

    public void setParent(CalendarPager parent) {
        this.parent = parent;
    }

    public void setup(Calendar date, int firstDayType, int monthHeight) {
        this.firstDayType = firstDayType;
        float density = getResources().getDisplayMetrics().density;
        marginTop = (int) (2 * density);
        // For example, density 2 and monthHeight 600 give marginTop 4 px and lineHeight 96 px, so
        // six rows of 96 plus 4 fill 600; the integer division can leave up to 5 px over.
        lineHeight = monthHeight / 6 - marginTop;
        // The weekday header of CalendarScrollView lies over the first 33dp of the pager.
        setPadding(0, (int) (33 * density), 0, 0);
        for (LinearLayout row : rows) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
            params.topMargin = marginTop;
            row.setLayoutParams(params);
        }
        // The given date serves as both the shown month and the selection.
        update(getContext(), date, date);
    }

    public void setOnDateChangedListener(DateGrid.DateChangeListener listener) {
        this.listener = listener;
    }

    public void setFirstDayType(int firstDayType) {
        this.firstDayType = firstDayType;
        // Tags are fetched by grid position starting at firstShownDay, which moves with
        // firstDayType, so they are reloaded before rebinding.
        loadSpecialDays();
        bindCells();
    }

    /**
     * Shows the month of date with selected as the selected day, and reloads its marks.
     */
    public void update(Context context, Calendar date, Calendar selected) {
        // Moved to the 1st so that firstShownDay walks back from the 1st; the copies keep later
        // changes by the caller out of this view.
        month = (Calendar) date.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        this.selected = (Calendar) selected.clone();
        loadSpecialDays();
        bindCells();
    }

    /**
     * Selects day; a day of another month shows that month.
     */
    public void setSelected(Calendar day) {
        // Another month goes through update and reloads marks and tags; within the same month only
        // the highlight changes, so nothing is reloaded.
        if (!sameMonth(day, month)) {
            update(getContext(), day, day);
        } else {
            selected = (Calendar) day.clone();
            bindCells();
        }
    }

    public Calendar getSelected() {
        // A copy, so a caller cannot move the selection without a rebind.
        return (Calendar) selected.clone();
    }

    /** Reloads the schedule marks and holiday tags of the month shown. */
    public void getSpecialDays() {
        loadSpecialDays();
        bindCells();
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    /** The row (0-5) of the selected day. */
    public int getCurrentLine() {
        // Walks the 42 shown days. For example, with the 1st on a Wednesday and a Monday start,
        // the grid begins two days earlier, so the 10th is at index 11, which is row 1. A
        // selection outside the grid gives row 0.
        Calendar start = firstShownDay();
        for (int i = 0; i < 42; i++) {
            if (sameDay(start, selected)) {
                return i / 7;
            }
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the fling detector first, whether or not a child cell consumes it.
        gestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                released = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A vertical drag belongs to the scroll view around the pager.
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Fires at most once per gesture, after a drag that is longer than the slop and
                // more vertical than horizontal; released blocks repeats until the next
                // ACTION_DOWN.
                if (!released && dy > touchSlop && dy > dx && parent != null) {
                    released = true;
                    parent.releaseParentTouch();
                }
                break;
        }
        // Always true, so this view keeps getting the later events of a gesture even where no cell
        // handles them.
        return super.dispatchTouchEvent(ev) || true;
    }

    private void selectDay(Calendar day, boolean fromUser) {
        if (!sameMonth(day, month)) {
            // A day of the next or previous month: the fragment moves the pager there.
            if (listener != null) {
                listener.onDateChanged((Calendar) day.clone(), fromUser);
            }
            return;
        }
        // The day is selected and redrawn before the listener hears of it, so the listener finds
        // this view already updated.
        selected = (Calendar) day.clone();
        bindCells();
        if (listener != null) {
            listener.onDateChanged((Calendar) day.clone(), fromUser);
        }
    }

    private Calendar firstShownDay() {
        // Steps back one day at a time from the 1st, at most six steps; when the 1st already falls
        // on firstDayType the grid starts on it. firstDayType must be a Calendar weekday constant,
        // or the loop never ends.
        Calendar start = (Calendar) month.clone();
        while (start.get(Calendar.DAY_OF_WEEK) != firstDayType) {
            start.add(Calendar.DAY_OF_MONTH, -1);
        }
        return start;
    }

    private void loadSpecialDays() {
        // Marks cover the month alone; tags cover the 42 grid days starting at firstShownDay.
        marks = SpecialDays.marksOfMonth(getContext(), month);
        tags = SpecialDays.tags(getContext(), firstShownDay(), 42);
    }

    private void bindCells() {
        // Today is read on every bind, so a rebind after midnight moves the today highlight.
        Calendar today = Calendar.getInstance();
        Calendar day = firstShownDay();
        for (int i = 0; i < 42; i++) {
            boolean inMonth = sameMonth(day, month);
            // Days from the adjacent months are never marked, because marks only describes the
            // shown month; otherwise the 3rd of the next month would read this month's 3rd.
            boolean marked = inMonth && marks[day.get(Calendar.DAY_OF_MONTH)];
            cells[i].bind(day, tags[i], inMonth, sameDay(day, selected), sameDay(day, today), marked);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Compares calendar fields, not instants, so the time of day never matters.
     */
    static boolean sameMonth(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    static boolean sameDay(Calendar a, Calendar b) {
        return sameMonth(a, b) && a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
    }
}
