/*
 * Puts a DateWheels for the day together with hour and minute wheels and an all-day box that hides
 * the time row. OK and "不设结束时间" both go through deliver. deliver records the all-day state and the
 * unset flag, reads the wheels into picked, dismisses and calls the listener. picked is filled at
 * construction too, so the getters always have a value. The time wheels are ignored when the day
 * is all-day, which leaves the moment at 00:00.
 */
package com.taltedex.calendarsimple.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.taltedex.calendarsimple.R;

import java.util.Calendar;

/**
 * Picks a day and a time of day for a schedule: the day on solar or lunar wheels (the schedule's
 * calendar), the time on hour and minute wheels unless "全天" is ticked. An end picker also offers
 * "不设结束时间", which reports isTimeUnset. getCalendar gives the picked moment as a solar date.
 */
public class DatePickerDialog2 extends Dialog {

    /**
     * Called after either OK or "不设结束时间", with the dialog already dismissed; isTimeUnset tells the
     * two apart.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(DatePickerDialog2 picker);
    }

    private final DateWheels wheels;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final CheckBox allDayBox;
    private OnDateSelectedListener listener;
    /**
     * The moment read by read(): the solar day from the wheels plus the time wheels unless all
     * day.
     */
    private Calendar picked;
    private boolean allDay;
    /**
     * Set only by deliver; true only when "不设结束时间" was the last button pressed.
     */
    private boolean timeUnset;

    /** Opens on the solar day y-m-d (m 0-based) at hour:minute; an hour below 0 means all day. */
    public DatePickerDialog2(Context context, boolean isSolar, int year, int month, int day, int hour, int minute) {
        // A negative hour marks all-day, and both values are raised to 0 so at() builds a valid
        // time; for example hour -1, minute 30 opens all-day at 00:30.
        this(context, isSolar, hour < 0, at(year, month, day, Math.max(hour, 0), Math.max(minute, 0)), true);
    }

    /**
     * @param isStart false for an end time, which may be left unset
     */
    public DatePickerDialog2(Context context, boolean isSolar, boolean allDay, Calendar calendar, boolean isStart) {
        super(context, R.style.pickerDialog);
        setContentView(R.layout.date_picker_dialog2);
        wheels = new DateWheels((NumberPicker) findViewById(R.id.picker_year),
                (NumberPicker) findViewById(R.id.picker_month),
                (NumberPicker) findViewById(R.id.picker_day));
        // Only the date part of calendar is shown here; its hour and minute go to the time wheels
        // below.
        wheels.show(isSolar, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        hourPicker = (NumberPicker) findViewById(R.id.picker_hour);
        minutePicker = (NumberPicker) findViewById(R.id.picker_minute);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads values below 10, so 7 shows as "07".
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        };
        hourPicker.setFormatter(twoDigits);
        minutePicker.setFormatter(twoDigits);

        allDayBox = (CheckBox) findViewById(R.id.picker_all_day);
        // Attached before setChecked so that ticking the box at construction hides the time row.
        allDayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.picker_time).setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        allDayBox.setChecked(allDay);
        // Still needed when allDay is false: the box starts unticked, so the listener never fires
        // to show the time row.
        findViewById(R.id.picker_time).setVisibility(allDay ? View.GONE : View.VISIBLE);

        View noEnd = findViewById(R.id.picker_no_end);
        // Only an end picker (isStart false) offers leaving the time unset.
        noEnd.setVisibility(isStart ? View.GONE : View.VISIBLE);
        noEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Still records the wheels' day and the all-day state; only the unset flag differs
                // from OK.
                deliver(true);
            }
        });
        findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(false);
            }
        });
        this.allDay = allDay;
        // Reads the wheels once at construction so the getters work even after Cancel; Cancel
        // never runs deliver.
        picked = read();
    }

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds that set does not touch.
        c.clear();
        c.set(year, month, day, hour, minute, 0);
        return c;
    }

    private Calendar read() {
        Calendar c = wheels.getCalendar();
        // When all day, the 00:00 from wheels.getCalendar is kept and the time wheels are skipped.
        if (!allDayBox.isChecked()) {
            c.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
            c.set(Calendar.MINUTE, minutePicker.getValue());
        }
        return c;
    }

    private void deliver(boolean unset) {
        allDay = allDayBox.isChecked();
        // Overwritten on every delivery, so OK after an earlier unset clears the flag.
        timeUnset = unset;
        picked = read();
        dismiss();
        if (listener != null) {
            listener.onDateSelected(this);
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** The picked moment (solar); 00:00 of the day when all day. */
    public Calendar getCalendar() {
        // Returns a clone, so changes to the result do not reach the other getters.
        return (Calendar) picked.clone();
    }

    public int getYear() {
        return picked.get(Calendar.YEAR);
    }

    /** 0-based. */
    public int getMonth() {
        return picked.get(Calendar.MONTH);
    }

    public int getDay() {
        return picked.get(Calendar.DAY_OF_MONTH);
    }

    public boolean isAllDay() {
        return allDay;
    }

    /** True when the user chose to leave the end time unset. */
    public boolean isTimeUnset() {
        return timeUnset;
    }
}
