/*
 * Hosts the memorial editor fragment found at R.id.fragment and routes the title bar and the back
 * key to it. The fragment reports through onResult with an operation mode and a title. That call
 * sets the title and decides whether the right button saves and whether back asks the fragment or
 * simply closes. onResume asks the fragment to refresh the title, so the bar is set again each
 * time the screen returns.
 */
package com.taltedex.calendarsimple.birthday.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.BaseActivity;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.fragment.BaseFragment;
import com.taltedex.calendarsimple.fragment.MemorialEditFragment;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.weather.util.StringUtils;

/**
 * 编辑纪念日 页面: hosts MemorialEditFragment as EditBirthdayActivity hosts BirthEditFragment.
 */
public class EditMemorialActivity extends BaseActivity implements BaseFragment.ResultCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_edit_memorial);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));
    }

    /**
     * Used when the record is only being viewed: back closes at once without asking the fragment.
     */
    View.OnClickListener closeListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * In an editing mode, back goes to the fragment so it can handle unsaved changes.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
            currentFragment().onBack();
        }
    };

    View.OnClickListener saveListener = new View.OnClickListener() {
        public void onClick(View v) {
            currentFragment().onSave();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored before the base class handles it, so getIntent returns the new
        // one from then on.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    private BaseFragment currentFragment() {
        // The fragment is whatever sits in the layout's fragment container; the cast requires it
        // to be a BaseFragment.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event is handled, so holding back calls onBack once; the key is
        // consumed and the activity does not finish by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            currentFragment().onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MemorialEditFragment) currentFragment()).updateTitle();
    }

    @Override
    public void onResult(int type, int operationMode, String param) {
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        // Layouts without a top bar are left untouched.
        if (topLayout == null) {
            return;
        }
        TextView titleText = (TextView) topLayout.findViewById(R.id.title_text);
        // A null or empty title falls back to the create_memorial string.
        if (!StringUtils.isEmpty(param)) {
            titleText.setText(param);
        } else {
            titleText.setText(R.string.create_memorial);
        }
        Button rightButton = (Button) findViewById(R.id.right_button);
        ImageView backButton = (ImageView) topLayout.findViewById(R.id.left_button);
        // As in EditBirthdayActivity: modes 1, 2 and 3 (edited) save and ask before discarding.
        if (operationMode != 1 && operationMode != 2 && operationMode != 3) {
            // Any other mode hides the save button and turns back into a plain close.
            rightButton.setVisibility(View.GONE);
            backButton.setOnClickListener(closeListener);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("保存");
            rightButton.setOnClickListener(saveListener);
            backButton.setOnClickListener(backListener);
        }
    }
}
