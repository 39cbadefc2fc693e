/*
 * Feeds a ViewPager from a list of ready-made fragments. setPages swaps the list and notifies the
 * pager. Because getItemPosition always answers POSITION_NONE, each notify makes the pager drop
 * and rebuild every page rather than keep any.
 */
package com.taltedex.calendarsimple.weather.cities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

/** Pages of fragments; the list is the caller's, so changes to it show after notifyDataSetChanged. */
public class PageAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> pages;

    public PageAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    public void setPages(List<Fragment> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt when the cities change, so every page is asked for again.
        return PagerAdapter.POSITION_NONE;
    }
}
