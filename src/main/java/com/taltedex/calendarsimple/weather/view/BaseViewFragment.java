package com.taltedex.calendarsimple.weather.view;

/** The base of the tab pages that make their own view (shortcuts, holidays). */
public class BaseViewFragment extends BaseFragment {
}
