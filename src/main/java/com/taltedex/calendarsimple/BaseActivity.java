/*
 * Gives subclasses one helper that fills the shared title bar with a title and a back text that
 * finishes the screen.
 */
package com.taltedex.calendarsimple;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * The base of the app's screens that host support fragments (MainTab, EditBirthdayActivity) and of
 * the small settings screens.
 */
public class BaseActivity extends AppCompatActivity {

    /** The title bar of the small screens: the title, and "返回", which closes the screen. */
    protected void setupTitleBar(String titleText) {
        // Must be called after setContentView, with a layout that holds title_text_button and
        // title_left_button.
        TextView title = (TextView) findViewById(R.id.title_text_button);
        title.setText(titleText);
        TextView back = (TextView) findViewById(R.id.title_left_button);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
