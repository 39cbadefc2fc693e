/*
 * Merges the pager's visibility hint and the view lifecycle into one callback,
 * onFragmentVisibleChange, which fires only when the state really changes. The hint can arrive
 * before the view exists, so onViewCreated replays it. onDestroyView resets both flags, so a
 * recreated view reports its visibility afresh.
 */
package com.taltedex.calendarsimple.weather.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A page of a pager: onFragmentVisibleChange tells it when it becomes visible to the user and
 * when it stops being visible, once its view exists.
 */
public class BaseFragment extends Fragment {

    private boolean viewCreated;
    private boolean visibleToUser;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // setUserVisibleHint ignores a hint that comes before the view exists, so it is applied
        // here instead.
        if (getUserVisibleHint()) {
            changeVisibility(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated) {
            changeVisibility(isVisibleToUser);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Cleared so that the next view's first visible hint counts as a change and is reported
        // again.
        visibleToUser = false;
    }

    private void changeVisibility(boolean visible) {
        // Repeated hints with the same value are dropped, so subclasses see each transition
        // exactly once.
        if (visible != visibleToUser) {
            visibleToUser = visible;
            onFragmentVisibleChange(visible);
        }
    }

    /** Called when the page becomes visible to the user (true) or stops being visible (false). */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }
}
