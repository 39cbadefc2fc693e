/*
 * Shows the almanac for the day in calendar. refresh formats the date, builds the lunar line
 * through LunarDateUtil, and fills 宜, 忌, 冲煞 and 彭祖 from DayInfoLoader. Every control changes
 * calendar and then calls refresh, so calendar is the one state the page is drawn from.
 * handleIntent may run before the view exists; refresh then returns early, and onCreateView's own
 * refresh later draws the chosen day. The almanac area opens HuangLiDetail with the day's time in
 * milliseconds under the same "date" extra that handleIntent reads.
 */
package com.taltedex.calendarsimple.huangli;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.huangli.data.DayInfo;
import com.taltedex.calendarsimple.huangli.data.DayInfoLoader;
import com.taltedex.calendarsimple.huangli.data.YiJiFormatter;
import com.taltedex.calendarsimple.view.picker.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 黄历页（MainTab 的第二页）：一天的宜忌、冲煞、彭祖百忌；前一天、后一天、回今天、选日期；
 * 点宜忌打开这一天的黄历详情 HuangLiDetail。
 */
public class HuangliFragment extends Fragment {

    /**
     * Changed in place by the day buttons and the picker, and replaced by back-to-today and
     * handleIntent; getCalendar hands out this same instance, not a copy.
     */
    private Calendar calendar = Calendar.getInstance();

    private TextView dateText;
    private TextView lunarText;
    private TextView yiText;
    private TextView jiText;
    private TextView chongShaText;
    private TextView pengZuText;
    private TextView backTodayText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.huangli_fragment_layout, container, false);
        dateText = (TextView) view.findViewById(R.id.time_title_text);
        lunarText = (TextView) view.findViewById(R.id.lunar_text);
        yiText = (TextView) view.findViewById(R.id.yi);
        jiText = (TextView) view.findViewById(R.id.ji);
        chongShaText = (TextView) view.findViewById(R.id.chongsha_text);
        pengZuText = (TextView) view.findViewById(R.id.pzu_text);
        backTodayText = (TextView) view.findViewById(R.id.back_today);

        ((Button) view.findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add rolls across month and year ends; for example, March 1 minus one day is the
                // last day of February.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                refresh();
            }
        });
        ((Button) view.findViewById(R.id.right_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                refresh();
            }
        });
        backTodayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh instance also resets the time of day to now.
                calendar = Calendar.getInstance();
                refresh();
            }
        });
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog picker = new DatePickerDialog(getActivity(), true,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                picker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog) {
                        // Only the date fields are set; the time of day stays as it was.
                        calendar.set(dialog.getYear(), dialog.getMonth(), dialog.getDay());
                        refresh();
                    }
                });
                picker.show();
            }
        });
        view.findViewById(R.id.huangli_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HuangLiDetail.class);
                // The extra carries the full instant, time of day included.
                intent.putExtra("date", calendar.getTimeInMillis());
                startActivity(intent);
            }
        });
        refresh();
        return view;
    }

    /**
     * Shows the day that the intent's "date" extra (ms) names; without it, today.
     */
    public void handleIntent(Intent intent) {
        // Reset to now first, so an intent without the extra shows today rather than the last day
        // shown.
        calendar = Calendar.getInstance();
        if (intent != null && intent.hasExtra("date")) {
            calendar.setTimeInMillis(intent.getLongExtra("date", calendar.getTimeInMillis()));
        }
        refresh();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    private void refresh() {
        if (dateText == null) {
            return;
        }
        int year = calendar.get(Calendar.YEAR);
        // Made 1-based because LunarDateUtil and the loader key both take 1-based months.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        dateText.setText(new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(calendar.getTime()));
        LunarDateUtil lunarDateUtil = new LunarDateUtil(getActivity());
        lunarText.setText(LunarDateUtil.getGanZhi(year, month, day) + getString(R.string.nian) + " "
                + lunarDateUtil.getLunarMonth(year, month, day) + getString(R.string.yue)
                + lunarDateUtil.getLunarDay(year, month, day));

        Calendar today = Calendar.getInstance();
        // Calendar's MONTH is 0-based, hence month - 1.
        boolean isToday = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month - 1
                && today.get(Calendar.DAY_OF_MONTH) == day;
        backTodayText.setVisibility(isToday ? View.GONE : View.VISIBLE);

        // The key packs the date as yyyyMMdd, so 2024, 3, 5 gives 20240305, which DayInfoLoader
        // splits apart again.
        DayInfo info = new DayInfoLoader().load(year * 10000 + month * 100 + day, getActivity());
        // No almanac for the date: both lists show the placeholder, and the other lines are
        // cleared so nothing from the previously shown day remains.
        if (info == null) {
            yiText.setText(R.string.huangli_no);
            jiText.setText(R.string.huangli_no);
            chongShaText.setText("");
            pengZuText.setText("");
            return;
        }
        yiText.setText(info.getYi());
        // 忌 is cleaned against 宜, so an item listed in both shows only under 宜, and repeated items
        // are dropped.
        jiText.setText(YiJiFormatter.formatJi(info.getYi(), info.getJi()));
        chongShaText.setText(info.getChongSha());
        pengZuText.setText(info.getPengZu());
    }
}
