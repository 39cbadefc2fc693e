/*
 * RelativeLayout holding a ViewPager and its page fragments; setCurrentItem forwards a position
 * only when the page list exists and has more entries than that position.
 */
package com.taltedex.calendarsimple.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.List;

public class PagerLayout extends RelativeLayout {

	List<Fragment> pages;

	ViewPager pager;

	public void setCurrentItem(int position) {
		if (pages != null && pages.size() > position) {
			pager.setCurrentItem(position);
		}
	}

	public PagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
