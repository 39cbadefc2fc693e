/*
 * Builds its child views once in the constructor and only repaints them in bind, so one cell can
 * be reused for any day. bind gets the lower label from the static label method, which asks
 * FestivalProvider first and LunarDate last. It picks colours by the selected, in-month and today
 * flags, in that order of priority. DateGrid's click handler reads the day field, so bind must run
 * before a cell can be clicked.
 */
package com.taltedex.calendarsimple.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.festival.FestivalProvider;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import java.util.Calendar;

/**
 * One day of the month grid and the week strip: the day number, the lunar day or the day's
 * festival / solar term, the holiday ("休") or workday ("班") tag and the schedule mark.
 */
class DayCell extends FrameLayout {

    static final int SELECTED_COLOR = Color.parseColor("#ff5f5f");
    static final int TODAY_COLOR = Color.parseColor("#ffd6d6");
    static final int TEXT_COLOR = Color.parseColor("#333333");
    static final int OTHER_MONTH_COLOR = Color.parseColor("#bbbbbb");
    static final int FESTIVAL_COLOR = Color.parseColor("#e53935");
    static final int LUNAR_COLOR = Color.parseColor("#888888");
    static final int HOLIDAY_COLOR = Color.parseColor("#2e7d32");
    static final int WORKDAY_COLOR = Color.parseColor("#757575");
    static final int MARK_COLOR = Color.parseColor("#ff9800");

    final TextView numberText;
    final TextView labelText;
    final TextView tagText;
    final View markView;
    private final GradientDrawable background = new GradientDrawable();
    private final GradientDrawable markDrawable = new GradientDrawable();
    /**
     * The day last bound, cloned so that later changes to the caller's Calendar leave it alone;
     * null until bind runs.
     */
    Calendar day;

    DayCell(Context context) {
        super(context);
        // density converts the dot's 4 dp size and 2 dp margin into pixels.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        numberText = new TextView(context);
        numberText.setTextSize(17);
        numberText.setGravity(Gravity.CENTER);
        // Turning off font padding removes the font's extra top and bottom space, so the number
        // and the label sit closer together.
        numberText.setIncludeFontPadding(false);
        labelText = new TextView(context);
        labelText.setTextSize(10);
        labelText.setGravity(Gravity.CENTER);
        // Keeps a long festival name on one line instead of growing the cell.
        labelText.setSingleLine(true);
        labelText.setIncludeFontPadding(false);
        texts.addView(numberText);
        texts.addView(labelText);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        tagText = new TextView(context);
        tagText.setTextSize(9);
        tagText.setIncludeFontPadding(false);
        addView(tagText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));

        markView = new View(context);
        markDrawable.setShape(GradientDrawable.OVAL);
        markView.setBackgroundDrawable(markDrawable);
        LayoutParams markParams = new LayoutParams((int) (4 * density), (int) (4 * density),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        markParams.bottomMargin = (int) (2 * density);
        addView(markView, markParams);

        // An oval whose fill bind sets, so the selected day and today show as a filled circle
        // behind the texts.
        background.setShape(GradientDrawable.OVAL);
        setBackgroundDrawable(background);
    }

    /**
     * The text under the day number: a festival or solar term when the day has one, else the
     * lunar day ("初一" shows the lunar month instead).
     *
     * @return {text, "1" when it is a festival or term else "0"}
     */
    static String[] label(Calendar day) {
        int year = day.get(Calendar.YEAR);
        int month = day.get(Calendar.MONTH) + 1;
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        String festival = FestivalProvider.getAnyFestival(year, month, dayOfMonth);
        if (festival.length() > 0) {
            return new String[]{festival, "1"};
        }
        // Reached only when getAnyFestival found nothing, so any term other than 清明 labels the day
        // here.
        String term = FestivalProvider.getSolarTerm(year, month, dayOfMonth);
        if (term != null && term.length() > 0) {
            return new String[]{term, "1"};
        }
        LunarDate lunar = new LunarDate(day);
        // On the first day of a lunar month, the month name replaces the day name.
        if (lunar.getLunarDay() == 1) {
            return new String[]{LunarDate.monthToText(lunar.getLunarMonth() + 1, lunar.isLeapMonth()), "0"};
        }
        return new String[]{LunarDate.getLunarDayName(lunar.getLunarDay()), "0"};
    }

    /**
     * @param tag "休", "班" or null
     */
    void bind(Calendar day, String tag, boolean inMonth, boolean selected, boolean today, boolean marked) {
        this.day = (Calendar) day.clone();
        String[] label = label(day);
        numberText.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        labelText.setText(label[0]);
        // Selected wins over everything, then being outside the month, so a selected day of
        // another month is still drawn white.
        numberText.setTextColor(selected ? Color.WHITE : inMonth ? TEXT_COLOR : OTHER_MONTH_COLOR);
        // The "1"/"0" flag from label decides between the festival and the lunar colour, but only
        // for in-month, unselected days.
        labelText.setTextColor(selected ? Color.WHITE : !inMonth ? OTHER_MONTH_COLOR
                : "1".equals(label[1]) ? FESTIVAL_COLOR : LUNAR_COLOR);
        // Null and empty tags both hide the tag; any tag other than "休" gets the workday colour.
        if (tag != null && tag.length() > 0) {
            tagText.setText(tag);
            tagText.setTextColor(selected ? Color.WHITE : "休".equals(tag) ? HOLIDAY_COLOR : WORKDAY_COLOR);
            tagText.setVisibility(VISIBLE);
        } else {
            tagText.setText("");
            tagText.setVisibility(GONE);
        }
        markDrawable.setColor(selected ? Color.WHITE : MARK_COLOR);
        markView.setVisibility(marked ? VISIBLE : INVISIBLE);
        // The today fill shows only when that day is not selected.
        background.setColor(selected ? SELECTED_COLOR : today ? TODAY_COLOR : Color.TRANSPARENT);
        // Also sets View's selected state, which a ViewGroup passes on to its children.
        setSelected(selected);
    }
}
