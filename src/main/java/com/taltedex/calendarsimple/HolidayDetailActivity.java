/*
 * Reads the name, date text and kind from the intent, shows them, and counts days from today to
 * the next occurrence found by name. Solar terms are looked up by position in FestivalProvider's
 * list, in this year or the next; festivals by asking CategoryManager for each day's festival name
 * over the coming year. When no name is given or neither lookup finds it, the count line is
 * hidden.
 */
package com.taltedex.calendarsimple;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.category.CategoryManager;
import com.taltedex.calendarsimple.festival.FestivalProvider;
import com.taltedex.calendarsimple.util.DateUtil;

import java.util.Arrays;
import java.util.Calendar;

/**
 * A festival or solar term: its name (extra name), the kind, the date the starter gives (extra
 * date) and how many days are left until it. is_solar_term marks a solar term.
 */
public class HolidayDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holiday_detail_layout);
        String name = getIntent().getStringExtra("name");
        // The date extra is shown as given; the count below does not use it.
        String date = getIntent().getStringExtra("date");
        boolean isSolarTerm = getIntent().getBooleanExtra("is_solar_term", false);

        findViewById(R.id.holiday_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.holiday_detail_title)).setText(isSolarTerm ? "节气" : "节日");
        ((TextView) findViewById(R.id.holiday_detail_name)).setText(name);
        ((TextView) findViewById(R.id.holiday_detail_date)).setText(date);

        TextView daysText = (TextView) findViewById(R.id.holiday_detail_days);
        // A null name skips both lookups, since nextFestival calls equals on it.
        Calendar day = name == null ? null : (isSolarTerm ? nextSolarTerm(name) : nextFestival(name));
        if (day == null) {
            daysText.setVisibility(View.GONE);
        } else {
            int days = DateUtil.daysBetween(Calendar.getInstance(), day);
            // A count of 0 means the day is today.
            daysText.setText(days == 0 ? "就是今天" : "还有" + days + "天");
        }
    }

    /** The next day (from today) of the named solar term, or null for an unknown name. */
    static Calendar nextSolarTerm(String name) {
        // The position in SOLAR_TERMS selects the same position in the year's date array.
        int index = Arrays.asList(FestivalProvider.SOLAR_TERMS).indexOf(name);
        if (index < 0) {
            return null;
        }
        Calendar today = Calendar.getInstance();
        Calendar day = FestivalProvider.getSolarTermDates(today.get(Calendar.YEAR))[index];
        // A negative count means this year's date has passed, so next year's date at the same
        // position is used instead.
        if (DateUtil.daysBetween(today, day) < 0) {
            day = FestivalProvider.getSolarTermDates(today.get(Calendar.YEAR) + 1)[index];
        }
        return day;
    }

    /** The next day (from today, within a year) of the named festival, or null when none. */
    Calendar nextFestival(String name) {
        // Walks forward one day at a time from now; the Calendar returned is the one that was
        // advanced, so it keeps the current time of day.
        CategoryManager manager = new CategoryManager();
        Calendar day = Calendar.getInstance();
        // 366 steps cover a whole year, today included, even in a leap year.
        for (int i = 0; i < 366; i++) {
            if (name.equals(manager.getFestivalName(this, day))) {
                return day;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return null;
    }
}
