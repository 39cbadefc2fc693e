/*
 * Hosts CalendarFragment in a FragmentActivity and drives the home calendar through the title's
 * date picker, swipes on the month grid and week strip, day taps, and the cards below the grid.
 * start waits for the info panel built by a background task. idle pairs a real sleep with
 * advancing the main looper's clock, so both background work and posted or delayed UI updates
 * finish before an assertion. Birthdays go in through the app's content provider, and preferences
 * are written before start so that the fragment reads them when it builds its views.
 */
package com.taltedex.calendarsimple.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.taltedex.calendarsimple.AllEdit;
import com.taltedex.calendarsimple.HolidayActivity;
import com.taltedex.calendarsimple.Launcher;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.fragment.CalendarFragment;
import com.taltedex.calendarsimple.prefs.CalendarPreferences;
import com.taltedex.calendarsimple.view.picker.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarTabTest {

    private FragmentActivity activity;
    private CalendarFragment fragment;
    private View root;

    private void start() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new CalendarFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        // the info panel is built by a background task, which may wait behind another test's task
        for (int i = 0; i < 100 && (((CalendarScrollView) root.findViewById(3888)).getInfoContainer() == null
                || root.findViewById(R.id.add_schedule) == null); i++) {
            idle();
            root = fragment.getView();
        }
    }

    private static void idle() {
        try {
            // The real sleep gives background threads time to finish; idleFor then moves the
            // looper clock 500 ms, so delayed posts such as animations run too.
            Thread.sleep(300); // real time for the background tasks
        } catch (InterruptedException e) {
            // Interruption becomes an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private MonthView month() {
        // The view under that id must be a CalendarPager; getCurrentView gives the month page on
        // screen.
        return ((CalendarPager) root.findViewById(12)).getCurrentView();
    }

    /** The cell of a day of the month shown. */
    private static DayCell cell(ViewGroup grid, int dayOfMonth) {
        // Depth-first search through nested ViewGroups for the first DayCell with the wanted day
        // of month that either draws its number in DayCell.TEXT_COLOR or is selected. Because &&
        // binds before ||, both halves require the day to match. The color test lets a cell with
        // the same number in another color, such as an adjacent month's day, be passed over.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof DayCell) {
                DayCell cell = (DayCell) child;
                if (cell.day.get(Calendar.DAY_OF_MONTH) == dayOfMonth && cell.numberText.getCurrentTextColor() == DayCell.TEXT_COLOR
                        || cell.day.get(Calendar.DAY_OF_MONTH) == dayOfMonth && cell.isSelected()) {
                    return cell;
                }
            } else if (child instanceof ViewGroup) {
                DayCell found = cell((ViewGroup) child, dayOfMonth);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static DayCell firstCell(ViewGroup grid) {
        // Follows the first child down until it reaches a DayCell; if some level's first child is
        // neither a DayCell nor a ViewGroup, the cast fails.
        View child = grid.getChildAt(0);
        return child instanceof DayCell ? (DayCell) child : firstCell((ViewGroup) child);
    }

    /** Picks a solar day with the title's date picker. */
    private void pick(int year, int month, int day) {
        // Tapping the title opens a DatePickerDialog whose month picker takes a 1-based value:
        // pick(2024, 2, 10) sets 2, and the title then reads 2024年2月.
        root.findViewById(R.id.month).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(month);
        ((NumberPicker) picker.findViewById(R.id.picker_day)).setValue(day);
        picker.findViewById(R.id.picker_ok).performClick();
        idle();
    }

    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down at fromX, a move halfway, and up at toX over 40 ms, with y drifting only 40 to 42
        // so the gesture reads as horizontal; swipe(view, 600, 100) moves 500 px left and, as the
        // tests show, goes to the next page.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 41, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 42, 0));
        idle();
    }

    private static void addBirthday(String name, int month, int day) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        // A solar (islunar "S") birthday row for 1990 is inserted through the app's provider URI;
        // only the month and day matter to the cells and cards checked.
        v.put("islunar", "S");
        v.put("year", 1990);
        v.put("month", month);
        v.put("day", day);
        v.put("is_memorial", 0);
        v.put("syncstate", "n");
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday"), v);
    }

    @Test
    public void monthGridShowsLunarDaysFestivalsTermsAndMarksOfAPickedMonth() {
        addBirthday("张三", 2, 14);
        start();
        pick(2024, 2, 10);

        assertEquals("2024年2月", text(root, R.id.month));
        DayCell springFestival = cell(month(), 10);
        // February 10th 2024 is the lunar new year, so its cell shows 春节 in place of the lunar
        // day, the 11th shows 初二, and the 4th shows the solar term 立春.
        assertEquals("春节", springFestival.labelText.getText().toString());
        assertTrue(springFestival.isSelected());
        assertEquals("初二", cell(month(), 11).labelText.getText().toString());
        assertEquals("立春", cell(month(), 4).labelText.getText().toString());
        // The mark shows on the 14th, where the stored birthday falls, and is invisible, not gone,
        // on the 13th.
        assertEquals(View.VISIBLE, cell(month(), 14).markView.getVisibility());
        assertEquals(View.INVISIBLE, cell(month(), 13).markView.getVisibility());
    }

    @Test
    public void swipeMovesToTheNextAndPreviousMonthAndTapSelectsADay() {
        start();
        pick(2024, 2, 10);
        swipe(month(), 600, 100);
        assertEquals("2024年3月", text(root, R.id.month));
        assertEquals(Calendar.MARCH, month().getSelected().get(Calendar.MONTH));
        // Two swipes back from March land on January, which shows that a left-to-right swipe goes
        // to the previous month.
        swipe(month(), 100, 600);
        swipe(month(), 100, 600);
        assertEquals("2024年1月", text(root, R.id.month));

        DayCell day = cell(month(), 25);
        day.performClick();
        assertTrue(day.isSelected());
        assertEquals(25, month().getSelected().get(Calendar.DAY_OF_MONTH));
        // cell finds the 10th by its color, so this check confirms that only the tapped day stays
        // selected.
        assertFalse(cell(month(), 10).isSelected());
        // today's button brings the grid back to this month
        root.findViewById(R.id.back_today).performClick();
        idle();
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), month().getSelected().get(Calendar.MONTH));
    }

    @Test
    public void daysCardsShowTheBirthdayTheAlmanacAndTheFestivalsWithTheirActions() {
        addBirthday("李四", 2, 14);
        start();
        pick(2024, 2, 14);
        idle();
        // Launcher.dump gives the text of the view tree; the same dump is the assertion message,
        // so a failure prints the whole screen.
        String screen = Launcher.dump(root, "");
        assertTrue(screen, screen.contains("李四生日"));
        // February 14th 2024 is lunar 正月初五, so the almanac card must name that day and the
        // birthday card must name 李四.
        assertTrue(screen, screen.contains("农历正月初五"));
        assertEquals("情人节", text(root, R.id.holiday_text)); // the festival card counts from the picked day

        root.findViewById(R.id.add_schedule).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllEdit.class.getName(), add.getComponent().getClassName());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(add.getLongExtra("starttime", 0));
        // starttime is set to the picked day, not today.
        assertEquals(14, start.get(Calendar.DAY_OF_MONTH));

        root.findViewById(R.id.huangli_layout).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent gotoHuangli = sent.get(sent.size() - 1);
        // The almanac card sends a broadcast with extras rather than starting an activity, so the
        // newest broadcast is read instead of the next started activity.
        assertEquals("com.taltedex.calendarsimple.goto.huangli", gotoHuangli.getAction());
        assertNotNull(gotoHuangli.getExtras());

        root.findViewById(R.id.more_button).performClick();
        assertEquals(HolidayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void displaySettingsLeaveOutTheirCards() {
        CalendarPreferences settings = new CalendarPreferences(RuntimeEnvironment.getApplication());
        // Both cards are switched off before start, so the fragment leaves them out when it first
        // builds the panel.
        settings.setShowHuangli(false);
        settings.setShowJieri(false);
        start();
        assertNotNull(root.findViewById(R.id.add_schedule));
        assertNull(root.findViewById(R.id.huangli_layout));
        assertNull(root.findViewById(R.id.more_button));
        assertNotNull(root.findViewById(R.id.weather_layout));
        // With no city saved, the weather card shows the 添加城市 prompt.
        assertEquals("添加城市", text(root, R.id.no_weather));
    }

    @Test
    public void firstDayOfWeekSettingOrdersTheHeaderTheMonthAndTheWeekStrip() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the fragment reads 1, Sunday first, when start builds
        // it.
        context.getSharedPreferences("first_day", Context.MODE_PRIVATE).edit().putInt("first_day", 1).commit();
        start();
        pick(2024, 2, 10);
        ViewGroup weeks = (ViewGroup) root.findViewById(R.id.weeks);
        assertEquals("日", ((TextView) weeks.getChildAt(0)).getText().toString());
        assertEquals(Calendar.SUNDAY, firstCell(month()).day.get(Calendar.DAY_OF_WEEK));

        context.getSharedPreferences("first_day", Context.MODE_PRIVATE).edit().putInt("first_day", 0).commit();
        // updateFirstDayType re-reads the preference and reorders the header, grid and strip
        // without rebuilding the fragment.
        fragment.updateFirstDayType();
        assertEquals("一", ((TextView) weeks.getChildAt(0)).getText().toString());
        assertEquals(Calendar.MONDAY, firstCell(month()).day.get(Calendar.DAY_OF_WEEK));
        // 2024-01-29 is the Monday of the week that holds February 1st
        assertEquals(29, firstCell(month()).day.get(Calendar.DAY_OF_MONTH));
        // The week strip is the first child of the first child of week_layout.
        MonthFlipper strip = (MonthFlipper) ((ViewGroup) ((ViewGroup) root.findViewById(R.id.week_layout)).getChildAt(0)).getChildAt(0);
        assertEquals(Calendar.MONDAY, firstCell((DateGrid) strip.getCurrentView()).day.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void quickShortFlickUpSnapsToTheWeekStrip() {
        start();
        CalendarScrollView scroll = (CalendarScrollView) root.findViewById(3888);
        long t = SystemClock.uptimeMillis();
        // 40 px in 40 ms: too short to snap by distance, fast enough to snap by velocity
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 100, 350 - 10 * i, 0));
        }
        // Each frame moves the clock 16 ms and then calls computeScroll by hand; 40 frames give
        // 640 ms for the snap to finish.
        for (int frame = 0; frame < 40; frame++) { // Robolectric draws no frames, so none runs the scroll animation
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            scroll.computeScroll();
        }
        // Being scrolled by exactly getScrollRange means the view snapped all the way to the week
        // strip.
        assertEquals(scroll.getScrollRange(), scroll.getScrollY());
    }

    @Test
    public void weekStripShowsTheSelectedWeekWhenScrolledUpAndSwipesByWeek() {
        start();
        pick(2024, 2, 10);
        CalendarScrollView scroll = (CalendarScrollView) root.findViewById(3888);
        // Scrolling the full range collapses the grid to the week strip, which must then show the
        // week holding the selected day.
        scroll.scrollTo(0, scroll.getScrollRange());
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.weeks).getVisibility());
        ViewGroup weekLayout = (ViewGroup) root.findViewById(R.id.week_layout);
        MonthFlipper flipper = (MonthFlipper) ((ViewGroup) weekLayout.getChildAt(0)).getChildAt(0);
        DateGrid week = (DateGrid) flipper.getCurrentView();
        assertTrue(week.containsDate(month().getSelected()));
        assertTrue(cell(week, 10).isSelected());

        // Swiping the strip left moves one week forward, from the 10th to the 17th (10 + 7), and
        // the month grid's selection follows.
        swipe(week, 600, 100);
        DateGrid next = (DateGrid) flipper.getCurrentView();
        assertEquals(17, next.getSelectedDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(17, month().getSelected().get(Calendar.DAY_OF_MONTH));

        // Tapping a day in the strip moves the month grid's selection as well.
        cell(next, 15).performClick();
        assertEquals(15, month().getSelected().get(Calendar.DAY_OF_MONTH));
    }
}
