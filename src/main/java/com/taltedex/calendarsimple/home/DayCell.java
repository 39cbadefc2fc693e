package com.taltedex.calendarsimple.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.List;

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
    Calendar day;

    DayCell(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        numberText = new TextView(context);
        numberText.setTextSize(17);
        numberText.setGravity(Gravity.CENTER);
        numberText.setIncludeFontPadding(false);
        labelText = new TextView(context);
        labelText.setTextSize(10);
        labelText.setGravity(Gravity.CENTER);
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
        Solar solar = Solar.fromYmd(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH));
        Lunar lunar = solar.getLunar();
        List<String> festivals = lunar.getFestivals();
        if (festivals.isEmpty()) {
            festivals = solar.getFestivals();
        }
        if (!festivals.isEmpty()) {
            return new String[]{festivals.get(0), "1"};
        }
        String term = lunar.getJieQi();
        if (term != null && term.length() > 0) {
            return new String[]{term, "1"};
        }
        if (lunar.getDay() == 1) {
            return new String[]{lunar.getMonthInChinese() + "月", "0"};
        }
        return new String[]{lunar.getDayInChinese(), "0"};
    }

    /**
     * @param tag "休", "班" or null
     */
    void bind(Calendar day, String tag, boolean inMonth, boolean selected, boolean today, boolean marked) {
        this.day = (Calendar) day.clone();
        String[] label = label(day);
        numberText.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        labelText.setText(label[0]);
        numberText.setTextColor(selected ? Color.WHITE : inMonth ? TEXT_COLOR : OTHER_MONTH_COLOR);
        labelText.setTextColor(selected ? Color.WHITE : !inMonth ? OTHER_MONTH_COLOR
                : "1".equals(label[1]) ? FESTIVAL_COLOR : LUNAR_COLOR);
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
        background.setColor(selected ? SELECTED_COLOR : today ? TODAY_COLOR : Color.TRANSPARENT);
        setSelected(selected);
    }
}
