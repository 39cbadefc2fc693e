/*
 * Lays out the dialog and hands its year, month and day wheels to a DateWheels, which keeps the
 * live choice. It also wires up the solar/lunar switch, the ignore-year box and the two buttons.
 * OK copies the wheels into the picked fields, then dismisses and calls the listener. The getters
 * read only those fields, so they give the state at the last OK, or the opening state if OK was
 * never pressed. Cancel only dismisses.
 */
package com.taltedex.calendarsimple.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taltedex.calendarsimple.R;

import java.util.Calendar;

/**
 * Picks a day on solar or lunar wheels. Whatever the wheels show, getYear/getMonth/getDay give the
 * picked day as a solar date (month 0-based); isSolar tells which calendar the user picked in and
 * isLeapMonth whether a lunar leap month was picked. The year can be left out ("忽略年份").
 */
public class DatePickerDialog extends Dialog {

    /**
     * Called after OK, once the dialog is dismissed and the picked fields are set; the result is
     * read from the dialog passed in.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog);
    }

    private final DateWheels wheels;
    private final CheckBox ignoreYearBox;
    private final NumberPicker yearPicker;
    private OnDateSetListener listener;
    /**
     * A snapshot taken when the dialog is built and again on OK; the getters never read the live
     * wheels.
     */
    private Calendar picked;
    private boolean pickedSolar;
    private boolean pickedLeap;
    private boolean pickedYearIgnored;

    /** Opens on the solar day y-m-d (m 0-based) in solar or lunar mode, with both modes offered. */
    public DatePickerDialog(Context context, boolean isSolar, int year, int month, int day) {
        // Keeps the year, hides the ignore-year box and shows the solar/lunar switch.
        this(context, true, isSolar, year, month, day, false, false);
    }

    public DatePickerDialog(Context context, boolean withYear, boolean isSolar, int year, int month, int day,
                            boolean canIgnoreYear) {
        this(context, withYear, isSolar, year, month, day, canIgnoreYear, false);
    }

    /**
     * @param withYear      false opens with "忽略年份" ticked (when that box is offered)
     * @param canIgnoreYear offers the "忽略年份" box
     * @param fixedCalendar hides the solar/lunar switch, keeping the calendar isSolar gives
     */
    public DatePickerDialog(Context context, boolean withYear, boolean isSolar, int year, int month, int day,
                            boolean canIgnoreYear, boolean fixedCalendar) {
        super(context, R.style.pickerDialog);
        setContentView(R.layout.date_picker_dialog);
        yearPicker = (NumberPicker) findViewById(R.id.picker_year);
        wheels = new DateWheels(yearPicker,
                (NumberPicker) findViewById(R.id.picker_month),
                (NumberPicker) findViewById(R.id.picker_day));
        // Filled before anything reads the wheels; show clamps the year to 1901..2099 and the day
        // to the length of its month.
        wheels.show(isSolar, year, month, day);

        RadioGroup typeGroup = (RadioGroup) findViewById(R.id.picker_calendar_type);
        typeGroup.setVisibility(fixedCalendar ? View.GONE : View.VISIBLE);
        ((RadioButton) findViewById(isSolar ? R.id.picker_solar : R.id.picker_lunar)).setChecked(true);
        // The radio button is checked before this listener is attached, so the opening check does
        // not reach setSolar; later switches convert the shown day through DateWheels.setSolar.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                wheels.setSolar(checkedId == R.id.picker_solar);
            }
        });

        ignoreYearBox = (CheckBox) findViewById(R.id.picker_ignore_year);
        ignoreYearBox.setVisibility(canIgnoreYear ? View.VISIBLE : View.GONE);
        // Ticked only when the box is offered and withYear is false; with canIgnoreYear false,
        // withYear has no effect.
        ignoreYearBox.setChecked(canIgnoreYear && !withYear);
        // Hiding the year wheel does not drop the year: getYear still gives the wheel's year, so
        // callers must check isYearIgnored.
        yearPicker.setVisibility(ignoreYearBox.isChecked() ? View.GONE : View.VISIBLE);
        ignoreYearBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                yearPicker.setVisibility(isChecked ? View.GONE : View.VISIBLE);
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
                // Copied before dismiss, so the listener, which gets this dialog, reads the values
                // just chosen.
                picked = wheels.getCalendar();
                pickedSolar = wheels.isSolar();
                pickedLeap = wheels.isLeapMonth();
                pickedYearIgnored = ignoreYearBox.isChecked();
                dismiss();
                if (listener != null) {
                    listener.onDateSet(DatePickerDialog.this);
                }
            }
        });
        // The opening snapshot lets the getters give the opening day, mode and leap flag even
        // after Cancel; isSolar matches the wheels' mode here because show was just called with
        // it.
        picked = wheels.getCalendar();
        pickedSolar = isSolar;
        pickedLeap = wheels.isLeapMonth();
        pickedYearIgnored = ignoreYearBox.isChecked();
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    /** The picked day as a solar date at 00:00. */
    public Calendar getCalendar() {
        // Returns a clone, so a caller that changes the returned Calendar cannot change what the
        // other getters report.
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

    public boolean isSolar() {
        return pickedSolar;
    }

    public boolean isLeapMonth() {
        return pickedLeap;
    }

    public boolean isYearIgnored() {
        return pickedYearIgnored;
    }
}
