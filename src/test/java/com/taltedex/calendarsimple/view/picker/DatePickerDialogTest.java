/*
 * Exercises the two date pickers. The first is DatePickerDialog, with lunar and solar modes, leap
 * months and an ignore-year box; the second is DatePickerDialog2, for start and end times. Tests
 * set wheel values directly and press buttons, then read the result from the dialog or from the
 * listener's argument. NumberPicker.setValue does not call the change listener, so when the dialog
 * must react to a new year the test calls that listener itself.
 */
package com.taltedex.calendarsimple.view.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.taltedex.calendarsimple.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    private Activity activity;
    /**
     * Filled by the date-set listener in the lunar test, so assertions read the dialog that was
     * handed to the callback.
     */
    private DatePickerDialog result;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the label the wheel shows now. Displayed values are indexed from the minimum, so a
     * wheel with minimum 1 at value 15 shows entry 14.
     */
    private static String shown(NumberPicker p) {
        return p.getDisplayedValues()[p.getValue() - p.getMinValue()];
    }

    @Test
    public void lunarPickGivesTheSolarDayAndTheLeapMonth() {
        // 2023-03-22 is the first day of the leap second lunar month
        DatePickerDialog dialog = new DatePickerDialog(activity, true, 2023, Calendar.MARCH, 22);
        dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog d) {
                result = d;
            }
        });
        dialog.show();
        // After switching to lunar the wheels show the same day in lunar terms: the leap second
        // month, first day.
        dialog.findViewById(R.id.picker_lunar).performClick();

        NumberPicker month = (NumberPicker) dialog.findViewById(R.id.picker_month);
        NumberPicker day = (NumberPicker) dialog.findViewById(R.id.picker_day);
        assertEquals("闰二月", shown(month));
        assertEquals("初一", shown(day));
        // Day 15 of the lunar month is fourteen days after its first day. Since that first day is
        // Mar 22, the solar result is Apr 5 (Calendar.APRIL, day 5), and the leap flag stays set.
        day.setValue(15);
        dialog.findViewById(R.id.picker_ok).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(result.isSolar());
        assertTrue(result.isLeapMonth());
        assertEquals(2023, result.getYear());
        assertEquals(Calendar.APRIL, result.getMonth());
        assertEquals(5, result.getDay());
    }

    @Test
    public void solarPickAndIgnoredYear() {
        DatePickerDialog dialog = new DatePickerDialog(activity, true, true, 2024, Calendar.FEBRUARY, 29, true, true);
        dialog.show();
        NumberPicker year = (NumberPicker) dialog.findViewById(R.id.picker_year);
        NumberPicker day = (NumberPicker) dialog.findViewById(R.id.picker_day);
        // 2024 is a leap year, so February's day wheel ends at 29.
        assertEquals(29, day.getMaxValue());
        ((CheckBox) dialog.findViewById(R.id.picker_ignore_year)).setChecked(true);
        // Checking the box hides the year wheel, and the month and day still come back as February
        // 29.
        assertEquals(View.GONE, year.getVisibility());
        dialog.findViewById(R.id.picker_ok).performClick();

        assertTrue(dialog.isSolar());
        assertFalse(dialog.isLeapMonth());
        assertTrue(dialog.isYearIgnored());
        assertEquals(Calendar.FEBRUARY, dialog.getMonth());
        assertEquals(29, dialog.getDay());
    }

    @Test
    public void lunarYearWithoutTheLeapMonthFallsBackToThePlainMonth() {
        // This dialog is never shown, yet its wheels can be found and set, and pressing OK still
        // stores the result.
        DatePickerDialog dialog = new DatePickerDialog(activity, false, 2023, Calendar.MARCH, 22);
        NumberPicker year = (NumberPicker) dialog.findViewById(R.id.picker_year);
        NumberPicker month = (NumberPicker) dialog.findViewById(R.id.picker_month);
        year.setValue(2024);
        // a swipe of the year wheel reaches the picker through its change listener
        Shadows.shadowOf(year).getOnValueChangeListener().onValueChange(year, 2023, 2024);
        // Lunar 2024 has no leap second month, so after the year change the month wheel falls back
        // to the plain second month.
        assertEquals("二月", shown(month));
        dialog.findViewById(R.id.picker_ok).performClick();
        // lunar 2024, second month, first day
        assertEquals(2024, dialog.getYear());
        // That lunar day converts to Mar 10 in solar terms, hence Calendar.MARCH and day 10.
        assertEquals(Calendar.MARCH, dialog.getMonth());
        assertEquals(10, dialog.getDay());
    }

    @Test
    public void endTimePickerCanLeaveTheEndUnsetAndAllDayDropsTheTime() {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2025, Calendar.JUNE, 1, 14, 30);
        // The end picker takes the start Calendar. Its no-end button calls the listener at once
        // and leaves the time unset.
        DatePickerDialog2 end = new DatePickerDialog2(activity, true, false, start, false);
        final boolean[] called = {false};
        end.setOnDateSelectedListener(new DatePickerDialog2.OnDateSelectedListener() {
            @Override
            public void onDateSelected(DatePickerDialog2 picker) {
                called[0] = true;
            }
        });
        end.show();
        end.findViewById(R.id.picker_no_end).performClick();
        assertTrue(called[0]);
        assertTrue(end.isTimeUnset());

        DatePickerDialog2 begin = new DatePickerDialog2(activity, true, 2025, Calendar.JUNE, 1, 14, 30);
        // A picker built from explicit date and time fields hides the no-end button.
        assertEquals(View.GONE, begin.findViewById(R.id.picker_no_end).getVisibility());
        ((NumberPicker) begin.findViewById(R.id.picker_hour)).setValue(9);
        begin.findViewById(R.id.picker_ok).performClick();
        assertFalse(begin.isTimeUnset());
        // Only the hour wheel changed, so the minute keeps its initial 30.
        assertEquals(9, begin.getCalendar().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, begin.getCalendar().get(Calendar.MINUTE));

        // Passing -1 for hour and minute gives an all-day result whose calendar hour is 0.
        DatePickerDialog2 allDay = new DatePickerDialog2(activity, true, 2025, Calendar.JUNE, 1, -1, -1);
        allDay.findViewById(R.id.picker_ok).performClick();
        assertTrue(allDay.isAllDay());
        assertEquals(0, allDay.getCalendar().get(Calendar.HOUR_OF_DAY));
    }
}
