/*
 * Base fragment that gives subclasses a pending request code, an edited flag, a helper that hides
 * the soft keyboard, and empty hook methods for them to override as needed.
 */
package com.taltedex.calendarsimple.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class BaseFragment extends Fragment
{
    /**
     * Starts at Integer.MIN_VALUE until a subclass assigns it; getPendingRequestCode returns it
     * unchanged.
     */
    protected int pendingRequestCode = Integer.MIN_VALUE;

    protected boolean edited = false;


    /**
     * 隐藏键盘
     */
    public void hideKeyboard(EditText edittext)
    {
        // Needs the fragment to be attached, since getActivity supplies the system service;
        // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public int getPendingRequestCode()
    {
        return pendingRequestCode;
    }

    /**
     * The empty body replaces Fragment's handler, so results are ignored unless a subclass
     * overrides it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRefresh() {

    }

    public void onBack() {}

    public void onDelete() {}

    public void onVisibilityChanged(boolean visible) {

    }

    public void onSave(){}

    public void onPauseData(){}

    public void onContentChanged(){}


    public interface ResultCallback {
        void onResult(int requestCode, int resultCode, String title);
    }
}
