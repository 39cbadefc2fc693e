/*
 * Configuration screen shown when a 4x4 widget is placed: the user picks one of four background
 * styles, which is stored in WidgetPreferences and applied to the widget on confirm. onCreate sets
 * a cancelled result first, loads the saved style, builds the views and reads the widget id from
 * the launching intent, closing at once when no id arrived. Taps on the four rows set
 * selection_style and call updateStyleSelection to redraw the marks. The confirm button runs
 * saveAndFinish, which saves, redraws that widget through Widget4x4.updateWidget and returns
 * RESULT_OK with the id; cancel just finishes.
 */
package com.taltedex.calendarsimple.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.prefs.WidgetPreferences;
import com.taltedex.calendarsimple.util.StatusBarUtils;

public class Widget4x4Configure extends Activity implements View.OnClickListener {

    /**
     * Id of the widget being configured, read from EXTRA_APPWIDGET_ID in onCreate; it stays
     * INVALID_APPWIDGET_ID when the extra is missing, which ends the activity.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Index of the chosen style, 0 to 3, set by the four rows in onClick. It starts as the saved
     * style (0 when none was saved), so that row is marked on open.
     */
    private int selection_style = 0;

    /**
     * Labels of the four style rows; updateStyleSelection colors the chosen one with main_color
     * and the rest #111111.
     */
    private TextView firthStyle;
    private TextView fourStyle;
    private TextView thirdStyle;
    private TextView twoStyle;

    /**
     * Check-box images of the four rows, swapped between picker_box and picker_box_checked.
     */
    private ImageView firthRadd;
    private ImageView fourRadd;
    private ImageView thirdRadd;
    private ImageView twoRadd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, which initViews calls later; the
        // platform throws if a feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Setting RESULT_CANCELED first means backing out or finishing early reports a cancel to
        // the host, which then does not keep the new widget.
        setResult(RESULT_CANCELED);

        // Must be set before initViews, since initViews marks the row for this value. Math.max
        // turns a negative stored value into 0, while a value above 3 passes through and leaves no
        // row marked.
        selection_style = Math.max(0, new WidgetPreferences(this).getWidget4x4Bg());
        initViews();

        StatusBarUtils.setStatusBarColor(this, getResources()
                .getColor(R.color.main_color));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // finish() does not return here; onCreate simply ends because nothing follows.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    private void initViews() {

        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        this.setContentView(R.layout.widget_4x4_configure_layout);

        RelativeLayout firthSelection = (RelativeLayout) this.findViewById(R.id.first_selected);
        RelativeLayout twoSelection = (RelativeLayout) this.findViewById(R.id.two_selected);
        RelativeLayout thirdSelection = (RelativeLayout) this.findViewById(R.id.third_selected);
        RelativeLayout fourSelection = (RelativeLayout) this.findViewById(R.id.four_selected);

        firthStyle = (TextView) this.findViewById(R.id.firth_style);
        twoStyle = (TextView) this.findViewById(R.id.two_style);
        thirdStyle = (TextView) this.findViewById(R.id.third_style);
        fourStyle = (TextView) this.findViewById(R.id.four_style);

        firthRadd = (ImageView) this.findViewById(R.id.first_radd);
        twoRadd = (ImageView) this.findViewById(R.id.two_radd);
        thirdRadd = (ImageView) this.findViewById(R.id.third_radd);
        fourRadd = (ImageView) this.findViewById(R.id.four_radd);

        firthSelection.setOnClickListener(this);
        twoSelection.setOnClickListener(this);
        thirdSelection.setOnClickListener(this);
        fourSelection.setOnClickListener(this);

        initTitleBar();
        // 默认选择第一种
        updateStyleSelection();
    }

    private void initTitleBar() {
        //右按钮
        TextView ok_button = (TextView) this.findViewById(R.id.title_right_button);
        ok_button.setBackgroundColor(Color.TRANSPARENT);
        ok_button.setText("确定");
        ok_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAndFinish();

            }

        });
        //左按钮
        TextView cancel_button = (TextView) this.findViewById(R.id.title_left_button);
        cancel_button.setBackgroundColor(Color.TRANSPARENT);
        cancel_button.setText("取消");
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing here leaves the RESULT_CANCELED set in onCreate as the result.
                finish();

            }

        });
        //中间
        TextView title_text = (TextView) this.findViewById(R.id.title_text_button);
        title_text.setText("主题选择");
    }


    private void updateStyleSelection() {
        // All four rows are reset to unselected first, so only the branch below marks a row; a
        // selection_style outside 0 to 3 leaves all rows unmarked.
        firthStyle.setTextColor(Color.parseColor("#111111"));
        twoStyle.setTextColor(Color.parseColor("#111111"));
        thirdStyle.setTextColor(Color.parseColor("#111111"));
        fourStyle.setTextColor(Color.parseColor("#111111"));

        firthRadd.setBackgroundResource(R.drawable.picker_box);
        twoRadd.setBackgroundResource(R.drawable.picker_box);
        thirdRadd.setBackgroundResource(R.drawable.picker_box);
        fourRadd.setBackgroundResource(R.drawable.picker_box);

        if (selection_style == 0) {
            firthStyle.setTextColor(this.getResources().getColor(R.color.main_color));
            firthRadd.setBackgroundResource(R.drawable.picker_box_checked);
        } else if (selection_style == 1) {
            twoStyle.setTextColor(this.getResources().getColor(R.color.main_color));
            twoRadd.setBackgroundResource(R.drawable.picker_box_checked);
        } else if (selection_style == 2) {
            thirdStyle.setTextColor(this.getResources().getColor(R.color.main_color));
            thirdRadd.setBackgroundResource(R.drawable.picker_box_checked);
        } else if (selection_style == 3) {
            fourStyle.setTextColor(this.getResources().getColor(R.color.main_color));
            fourRadd.setBackgroundResource(R.drawable.picker_box_checked);
        }

    }

    private void saveAndFinish() {

        // Save the chosen background style
        WidgetPreferences wp = new WidgetPreferences(Widget4x4Configure.this);
        // Saved before the redraw below, so the new style is already in WidgetPreferences when
        // Widget4x4.updateWidget runs.
        wp.setWidget4x4Bg(selection_style);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // A fresh provider instance is made only to call its updateWidget for this one id.
        Widget4x4 widget = new Widget4x4();
        widget.updateWidget(Widget4x4Configure.this, appWidgetManager, appWidgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // RESULT_OK with the id replaces the cancel result set in onCreate, so the host keeps the
        // widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each row maps to a fixed style index from 0 to 3; clicks from any other view fall to
        // default and change nothing.
        switch (v.getId()) {
            case R.id.first_selected:
                selection_style = 0;
                updateStyleSelection();
                break;
            case R.id.two_selected:
                selection_style = 1;
                updateStyleSelection();
                break;
            case R.id.third_selected:
                selection_style = 2;
                updateStyleSelection();
                break;
            case R.id.four_selected:
                selection_style = 3;
                updateStyleSelection();
                break;
            default:
                break;
        }
    }

}
