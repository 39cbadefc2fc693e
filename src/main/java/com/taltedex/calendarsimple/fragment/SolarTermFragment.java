/*
 * Shows 24 solar terms in a three-column grid, starting from the third term of a base year and
 * wrapping into the first two of the next, and opens a detail screen when one is tapped.
 * onCreateView inflates once, builds the RecyclerView with SolarTermAdapter over the solarTerms
 * list and then calls loadSolarTerms, which fills that list and notifies the adapter. Dates come
 * from FestivalProvider one year at a time and names from a string array resource, both indexed 0
 * to 23, and the first term on or after today is marked current. The adapter calls back into
 * onTermClick with the tapped term's name and date.
 */
package com.taltedex.calendarsimple.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltedex.calendarsimple.HolidayDetailActivity;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.adapter.SolarTermAdapter;
import com.taltedex.calendarsimple.festival.FestivalProvider;
import com.taltedex.calendarsimple.format.ChineseFormatter;
import com.taltedex.calendarsimple.model.SolarTermItem;
import com.taltedex.calendarsimple.util.DateUtil;
import com.taltedex.calendarsimple.view.ColorDividerDecoration;
import com.taltedex.calendarsimple.weather.view.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SolarTermFragment extends BaseFragment implements SolarTermAdapter.SolarTermClickListener {

    /**
     * The same list object the adapter was built with, so appending to it and notifying is how
     * items appear.
     */
    List<SolarTermItem> solarTerms = new ArrayList<SolarTermItem>();
    RecyclerView recyclerView;
    SolarTermAdapter adapter;
    Calendar[] termDates = new Calendar[24];
    View rootView;

    /**
     * Static, so shared by every instance and reloaded on each load.
     */
    private static String[] solarTermNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // A view from an earlier call is detached from its old parent and returned, so adapter
        // setup and loadSolarTerms run only on the first inflate.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.solar_term_fragment_layout, viewGroup, false);

        adapter = new SolarTermAdapter(this.getContext(), solarTerms);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setTermClickListener(this);

        ColorDividerDecoration dividerDecoration = new ColorDividerDecoration(1, Color.parseColor("#30383838"));
        recyclerView.addItemDecoration(dividerDecoration);
        loadSolarTerms();
        return rootView;
    }

    private void loadSolarTerms() {

        solarTermNames = getActivity().getResources().getStringArray(R.array.solar_term);

        FestivalProvider festivalProvider = new FestivalProvider(getContext());

        Calendar currCal = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so January gives 1 here.
        int month = currCal.get(Calendar.MONTH) + 1;
        int day = currCal.get(Calendar.DATE);

        // 判断月份，如果是1月的1-20日，需要获取公历的前一年
        if (month < 2 && day < 21) {
            // From the 1st to the 20th of January the base year moves back one, so the list covers
            // terms 2 to 23 of the previous year and 0 to 1 of the current year.
            currCal.add(Calendar.YEAR, -1);
        }

        // Each call returns an array of the year's dates that replaces termDates.
        termDates = FestivalProvider.getSolarTermDates(currCal.get(Calendar.YEAR));

        // 标记今天或之后的第一个节气
        boolean isFirstFound = false;
        // 加载当年从第三个开始的节气
        for (int i = 2; i < 24; i++) {

            // Items are appended in index order, giving 22 terms of the base year followed by 2 of
            // the next.
            SolarTermItem item = new SolarTermItem();
            item.setName(solarTermNames[i]);

            // A fresh Calendar is used rather than currCal, since currCal may have been moved back
            // a year.
            int ft = DateUtil.daysBetween(Calendar.getInstance(), termDates[i]);

            // A zero count marks the item current even after another was marked; otherwise only
            // the first positive count is marked, and earlier negative and later items are not.
            // Counts of -5, 12 and 27 give false, true, false.
            if (ft == 0) {
                item.setCurrent(true);
                isFirstFound = true;
            } else if (isFirstFound) {
                item.setCurrent(false);
            } else {
                if (ft < 0) {
                    item.setCurrent(false);
                } else {
                    item.setCurrent(true);
                    isFirstFound = true;
                }
            }
            item.setDate(termDates[i]);
            solarTerms.add(item);
        }

        // isFirstFound carries over, so these two items are marked only if none of the 22 before
        // them was on or after today.
        termDates = FestivalProvider.getSolarTermDates(currCal.get(Calendar.YEAR) + 1);

        // 加载下一年的头两个节气
        for (int i = 0; i < 2; i++) {
            SolarTermItem item = new SolarTermItem();
            item.setName(solarTermNames[i]);

            int ft = DateUtil.daysBetween(Calendar.getInstance(), termDates[i]);

            if (ft == 0) {
                item.setCurrent(true);
                isFirstFound = true;
            } else if (isFirstFound) {
                item.setCurrent(false);
            } else {
                if (ft < 0) {
                    item.setCurrent(false);
                } else {
                    item.setCurrent(true);
                    isFirstFound = true;
                }
            }
            item.setDate(termDates[i]);
            solarTerms.add(item);
        }
        // Called once, after both loops, to show all 24 items together.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onTermClick(String solarTermName, Calendar calendar) {
        // MONTH is zero-based, hence the +1; month and day each go through
        // ChineseFormatter.twoDigits before their suffix characters are added.
        String timeText = ChineseFormatter.twoDigits(calendar.get(Calendar.MONTH) + 1) + "月" + ChineseFormatter.twoDigits(calendar.get(Calendar.DATE)) + "日";
        Intent intent = new Intent(getContext(), HolidayDetailActivity.class);
        intent.putExtra("name", solarTermName);
        intent.putExtra("date", timeText);
        intent.putExtra("is_solar_term", true);
        startActivity(intent);
        // Called straight after startActivity so the given animations apply to this transition.
        getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }
}
