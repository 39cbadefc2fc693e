/*
 * Hosts the fragment in R.id.fragment, which edits a birthday or anniversary, and adjusts the
 * title bar whenever that fragment reports back through onResult. The left button, the hardware
 * back key and the save button forward to the fragment's onBack and onSave while it is in an
 * editing mode. In other modes the left button just closes the activity. onResume casts the
 * fragment to BirthEditFragment and asks it to refresh the bar, so the layout must hold that
 * fragment type.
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
import com.taltedex.calendarsimple.fragment.BirthEditFragment;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.weather.util.StringUtils;

/**
 *
 * 编辑生日 或者纪念日 页面
 */
public class EditBirthdayActivity extends BaseActivity implements BaseFragment.ResultCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.birthday_edit_birthday);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));
    }

    View.OnClickListener closeListener = new View.OnClickListener() {

        public void onClick(View v) {
            finish();
        }
    };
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
        // Replaces the stored intent, so later getIntent calls see the newest request.
        setIntent(intent);

        super.onNewIntent(intent);
    }

    private BaseFragment currentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event goes to the fragment and is consumed; repeats from a held key
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            currentFragment().onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        BirthEditFragment displayBirthFragment = (BirthEditFragment) currentFragment();
        displayBirthFragment.updateActionBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResult(int type, int operationMode, String param) {

        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        // The title bar may be missing from the layout, and then nothing is changed.
        if (topLayout == null) {
            return;
        }

        TextView titleText = (TextView) topLayout.findViewById(R.id.title_text);
        // An empty or missing param falls back to the create-birthday title.
        if (!StringUtils.isEmpty(param)) {
            titleText.setText(param);
        } else {
            titleText.setText(R.string.birthday_create_birthday);
        }

        Button rightButton = (Button) findViewById(R.id.right_button);
        rightButton.setVisibility(View.INVISIBLE);
        ImageView backButton = (ImageView) topLayout.findViewById(R.id.left_button);

        // Modes 1, 2 and 3 (3: something was edited) show the save button and send back presses
        // to the fragment. Every other mode hides save and makes back close the activity.
        if (operationMode != 1 && operationMode != 2 && operationMode != 3) {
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
