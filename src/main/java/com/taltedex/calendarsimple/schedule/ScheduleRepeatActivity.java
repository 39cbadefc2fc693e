/*
 * Lets the user pick how a schedule repeats from a grid of preset types and returns the choice as
 * an encoded rule. onCreate decodes the incoming "repeat" extra into startRule, copies it into
 * currentRule and savedRule, and maps it to a grid position. Tapping a cell rebuilds currentRule
 * from that position and the start date. The custom cell instead opens ScheduleRepeatEdit and
 * takes its rule back in onActivityResult. A monthly repeat that starts on a month's last day
 * first asks whether to repeat on that day number or on the last day. Done returns the encoded
 * currentRule, while cancel and Back return RESULT_CANCELED, asking first once any cell was
 * tapped.
 */
package com.taltedex.calendarsimple.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.ScheduleRepeatEdit;
import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;
import com.taltedex.calendarsimple.schedule.expand.WeekdayParser;
import com.taltedex.calendarsimple.utils.ScreenUtil;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.view.CustomDialog;
import com.taltedex.calendarsimple.view.DialogHelper;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class ScheduleRepeatActivity extends AppCompatActivity {

    /**
     * Indexed by grid position, each entry is a period in seconds that onCreate compares with the
     * start rule's reminder seconds. Positions 0 and 8 hold Long.MAX_VALUE, so they never trigger
     * that check.
     */
    static public long[] REPEAT_INTERVALS = {

            Long.MAX_VALUE,
            86400L, // day
            604800L, // week
            2592000L, // month
            31536000L, // year
            86400L,
            2505600L, // lunarmonth
            30585600L, // lunaryear
            Long.MAX_VALUE,
    };

    TextView summaryText;
    GridView repeatGrid;
    TextView cancelButton;
    TextView doneButton;

    /**
     * currentRule is the rule being built and returned. startRule is the decoded input and the
     * source of the start date and reminder seconds. savedRule holds the last rule accepted from
     * the custom editor and is what that editor is opened with.
     */
    RepeatRule currentRule = new RepeatRule();
    RepeatRule startRule = new RepeatRule();
    RepeatRule savedRule = new RepeatRule();
    boolean allDay;

    /**
     * -1 means no extras arrived or the rule's type matched no case, and the adapter then
     * highlights position 0. previousIndex is restored when the custom editor is cancelled.
     */
    private int selectedIndex = -1;
    private int previousIndex = -1;

    // 是否已修改选项
    boolean changed = false;

    /**
     * Day text for a monthly rule: the start day, or -1 when the last-day option is chosen.
     * updateRuleFromSelection resets it to 0 for every other type.
     */
    private int monthDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.schedule_select_grid_layout);
        // 设置状态栏颜色
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String rule = extras.getString("repeat");
            startRule = RepeatCodec.decode(rule);
            currentRule = (RepeatRule) startRule.clone();
            savedRule = (RepeatRule) startRule.clone();
            allDay = extras.getBoolean("allday");
            // 有可能是自定义的
            initSelectionFromRule();
        }

        // Must run after initSelectionFromRule, because the summary text and the highlighted cell
        // both read selectedIndex.
        initViews();

        // 规则周期超出所选类型的范围时提示不可修改
        if (selectedIndex != -1 && REPEAT_INTERVALS[selectedIndex] < startRule.getReminderSeconds()) {
            // Example: selection 2 (week, 604800) with reminder seconds of 700000 shows this
            // dialog. Confirming finishes with no result set, so the caller gets the default
            // cancelled result.
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setTitle("此重复设置不可修改");
            builder.setMessage("此重复设置在新版中不可用，您可以尝试重新创建一个新的重复日程。");
            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().show();
        }
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        summaryText = (TextView) findViewById(R.id.summary_text);

        // A type with no match is shown as no repeat, in line with the adapter highlighting
        // position 0.
        if (selectedIndex == -1) {
            summaryText.setText("不重复");
        } else {
            summaryText.setText(ScheduleAlarmHelper.describeRepeat(this, currentRule, allDay));
        }

        repeatGrid = (GridView) findViewById(R.id.gridview);
        repeatGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected cell again resets it to position 0, but the custom cell
                // reopens the editor on every tap. currentRule is not rebuilt here; the done
                // handler does that, because index 0 is not 3.
                if (selectedIndex == position && selectedIndex != 8) {
                    selectedIndex = 0;
                    summaryText.setText("不重复");
                } else {
                    // Kept so that a cancelled custom edit can return to this selection.
                    previousIndex = selectedIndex;
                    selectedIndex = position;
                    if (selectedIndex == 8) { // 启动自定义重复页面
                        Intent intent = new Intent(ScheduleRepeatActivity.this, ScheduleRepeatEdit.class);
                        // The editor starts from savedRule, so each custom edit continues from the
                        // last accepted custom rule rather than the preset in currentRule.
                        intent.putExtra("repeat", RepeatCodec.encode(savedRule));
                        intent.putExtra("allday", allDay);
                        boolean[] alarms = new boolean[7];
                        intent.putExtra("alarms", alarms);
                        startActivityForResult(intent, 1);
                    }
                    // A month tap on a last-day start defers to the dialog. Otherwise monthDay
                    // takes the start's day, e.g. a start on 15 March gives 15. For the custom
                    // cell, updateRuleFromSelection returns at once, so only the summary is
                    // refreshed.
                    if (isLastDayOfMonth() && (position == 3)) {
                        // 展示对话框
                        showMonthlyLastDayDialog();
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(startRule.getStartDate());
                        monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                        updateRuleFromSelection();
                        summaryText.setText(ScheduleAlarmHelper.describeRepeat(ScheduleRepeatActivity.this, currentRule, allDay));
                    }
                }
                ((RepeatTypeAdapter) repeatGrid.getAdapter()).notifyDataSetChanged();
                // The first tap enables Done, which then stays enabled even if the selection
                // returns to the original one.
                if (!changed) {
                    changed = true;
                    doneButton.setEnabled(true);
                    doneButton.setTextColor(getResources().getColorStateList(R.color.title_text_color_selector));
                }
            }
        });
        repeatGrid.setAdapter(new RepeatTypeAdapter(this));


        TextView centerText = (TextView) findViewById(R.id.center_text);
        centerText.setText(R.string.schedule_activity_repeat);

        cancelButton = (TextView) findViewById(R.id.left_text);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unsaved taps need confirmation before RESULT_CANCELED is returned. The negative
                // button only closes the dialog.
                if (changed) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(ScheduleRepeatActivity.this);
                    builder.setTitle(R.string.edit_des_cancellation);
                    builder.setMessage("本次编辑的内容将不保存");
                    builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        doneButton = (TextView) findViewById(R.id.right_text);
        doneButton.setEnabled(false);
        doneButton.setTextColor(getResources().getColor(R.color.white_4));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIndex != 3) {//按月重复的索引值为3，其规则已在选择时计算，避免重复计算current值。
                    updateRuleFromSelection();
                }
                // The result uses the same "repeat" key that onCreate reads its input from.
                Intent intent = new Intent();
                intent.putExtra("repeat", RepeatCodec.encode(currentRule));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    // 最后一天判断
    private boolean isLastDayOfMonth() {
        Calendar calendarDate = Calendar.getInstance();
        Date date = new Date();
        date.setTime(startRule.getStartDate().getTime());
        calendarDate.setTime(date);
        // True when the start date falls on the month's actual last day, e.g. 30 April or 28
        // February in a non-leap year.
        return calendarDate.get(Calendar.DAY_OF_MONTH) == calendarDate.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 0 repeats on the start day and 1 on the last day. Each dialog resets it to 0, matching the
     * item checked by default.
     */
    int lastDayOption;

    // 每月最后一天提示对话框
    private void showMonthlyLastDayDialog() {
        lastDayOption = 0;
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startRule.getStartDate());
        // The first entry names the real start day, e.g. 31 for a start on 31 May.
        final String[] entries = {"每月" + startCalendar.get(Calendar.DAY_OF_MONTH) + "重复", "每月最后一天重复"};
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        builder.setTitle("您的开始时间是当月最后一天，请选择");
        builder.setSingleChoiceItems(entries, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lastDayOption = which;
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK turns the option into monthDay, then rebuilds currentRule as a monthly rule
                // and refreshes the summary.
                switch (lastDayOption) {
                    case 0:
                        monthDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                        break;
                    case 1:
                        monthDay = -1;
                        break;
                    case -1:// 未选择
                        selectedIndex = 0;
                        summaryText.setText("不重复");
                        ((RepeatTypeAdapter) repeatGrid.getAdapter()).notifyDataSetChanged();
                        break;
                }
                updateRuleFromSelection();
                summaryText.setText(ScheduleAlarmHelper.describeRepeat(ScheduleRepeatActivity.this, currentRule, allDay));
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back drops the selection to position 0 without rebuilding currentRule, which the
                // done handler then rebuilds as no repeat. It returns false so the dialog's own
                // Back handling still runs.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    selectedIndex = 0;
                    summaryText.setText("不重复");
                    ((RepeatTypeAdapter) repeatGrid.getAdapter()).notifyDataSetChanged();
                }
                return false;
            }
        });
        Dialog dialog = builder.create();
        // Keeps the dialog open until OK or Back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Draws one square cell for each entry of R.array.repeat_types. Its positions are the same
     * indexes used by selectedIndex and REPEAT_INTERVALS.
     */
    public class RepeatTypeAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private String[] repeatTypes;

        public RepeatTypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            repeatTypes = context.getResources().getStringArray(R.array.repeat_types);
        }

        @Override
        public int getCount() {
            return repeatTypes.length;
        }

        @Override
        public String getItem(int i) {
            return repeatTypes[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Sizing and styling run only when a cell is inflated, while recycled cells reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.schedule_select_grid_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
                holder.nameText.setTextColor(Color.parseColor("#1b1d1f"));
                holder.nameText.setTextSize(15);
                holder.selectionImage = (ImageView) convertView.findViewById(R.id.selection_image);
                ScreenUtil.init(ScheduleRepeatActivity.this);
                float screenWidth = ScreenUtil.getScreenWidth();
                ScreenUtil.init(ScheduleRepeatActivity.this);
                float density = ScreenUtil.getDensity();
                // Each cell's side is a quarter of the screen width minus 46 dp. Example: a 1080
                // px screen at density 3 gives (1080 - 138) / 4 = 235 px.
                float contentWidth = screenWidth - 46 * density;
                int itemWidth = (int) contentWidth / 4;
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(getItem(position));
            // Both states are set on every bind because recycled views keep the colors of their
            // previous position.
            if (selectedIndex == position || (selectedIndex == -1 && position == 0)) {
                holder.selectionImage.setImageResource(R.drawable.ic_arrow);
                holder.nameText.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(getResources().getColor(R.color.main_color));
            } else {
                holder.selectionImage.setImageDrawable(null);
                holder.nameText.setTextColor(Color.parseColor("#1b1d1f"));
                convertView.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            ImageView selectionImage;
        }

    }

    /**
     * An interval above 1, a non-zero count, an end date, or a monthly rule without month-day text
     * all go to custom (8). Otherwise the repeat type picks the preset, and an unknown type leaves
     * selectedIndex at -1.
     */
    private void initSelectionFromRule() {
        if (startRule.getInterval() > 1) {
            selectedIndex = 8; // Custom
            return;
        }
        if (startRule.getCount() != 0) {
            selectedIndex = 8; // Custom
            return;
        }
        if (startRule.getRepeatEndDate() != null) {
            selectedIndex = 8; // Custom
            return;
        }
        if(startRule.getRepeatType() == 31 && StringUtils.isEmpty(startRule.getMonthDayText())){
            selectedIndex = 8; // Custom
            return;
        }
        switch (startRule.getRepeatType()) {
            case 0: // 不重复
                selectedIndex = 0;
                break;
            case 1:
                selectedIndex = 1;
                break;
            case 5:
                selectedIndex = 5;
                break;
            case 7: // week
                // More than one parsed weekday, including the Monday to Friday set, goes to
                // custom. Only a rule with one or zero weekdays maps to the weekly cell.
                if (WeekdayParser.parseWeekdays(startRule.getRepeatWeekday()).size() == 5 && startRule.getRepeatWeekday().contains("MON") && startRule.getRepeatWeekday().contains("TUE") && startRule.getRepeatWeekday().contains("WED")
                        && startRule.getRepeatWeekday().contains("THU") && startRule.getRepeatWeekday().contains("FRI")) {
                    selectedIndex = 8;  // Custom
                } else if (WeekdayParser.parseWeekdays(startRule.getRepeatWeekday()).size() > 1) {
                    selectedIndex = 8; // Custom
                } else {
                    selectedIndex = 2;
                }
                break;
            case 29: // lunar month
                selectedIndex = 6;
                break;
            case 31: // month
                selectedIndex = 3;
                break;
            case 354: // lunar year
                selectedIndex = 7;
                break;
            case 365: // year
                selectedIndex = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh currentRule for the preset at selectedIndex. Only the start date and reminder
     * seconds are taken from startRule, the interval is 1, and every field not set below keeps
     * RepeatRule's defaults.
     */
    private void updateRuleFromSelection() {
        if (selectedIndex == 8) {
            // currentRule then keeps whatever the custom editor returned.
            return; // Custom handles it's own result
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startRule.getStartDate());

        currentRule = new RepeatRule();
        currentRule.setStartDate(startRule.getStartDate());
        currentRule.setReminderSeconds(startRule.getReminderSeconds());
        currentRule.setInterval(1);

        // 默认值为0
        if (selectedIndex != 3) { // 每月月份为特殊值
            // Only the monthly case reads monthDay, so for it the value chosen by the tap handler
            // or dialog is kept.
            monthDay = 0;
        }

        switch (selectedIndex) {
            case 0: // 不重复
                currentRule.setRepeatType(0);
                break;
            case 1:
                currentRule.setRepeatType(1);
                break;
            case 2: // Week
                // Weekly repeats on the weekday of the start date.
                currentRule.setRepeatWeekday(ScheduleAlarmHelper.weekdayCode(calendar.get(Calendar.DAY_OF_WEEK)));
                currentRule.setRepeatType(7);
                break;
            case 3: // Month
                // Example: monthDay 15 stores "15", and the last-day choice stores "-1".
                currentRule.setMonthDayText("" + monthDay);
                currentRule.setRepeatType(31);
                break;
            case 4: // Year
                currentRule.setMonthDayText("" + calendar.get(Calendar.DAY_OF_MONTH));
                // Calendar.MONTH is zero-based, so a June start stores "5".
                currentRule.setByMonth("" + calendar.get(Calendar.MONTH));
                currentRule.setRepeatType(365);
                break;
            case 5:
                currentRule.setRepeatType(5);
                break;
            case 6: // lunar month
                // Lunar types take the day, and for lunar year also the month, from the start date
                // converted by LunarDate.
                LunarDate date = new LunarDate(calendar);
                currentRule.setMonthDayText("" + date.getLunarDay());
                currentRule.setRepeatType(29);
                break;
            case 7: // lunar year
                LunarDate ldate = new LunarDate(calendar);
                currentRule.setMonthDayText("" + ldate.getLunarDay());
                currentRule.setByMonth("" + ldate.getLunarMonth());
                currentRule.setRepeatType(354);
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through the cancel button, so unsaved changes get the same confirmation.
            cancelButton.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the custom editor started from the grid.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The accepted rule becomes the returned candidate and also the starting point for
                // the next custom edit.
                currentRule = RepeatCodec.decode(data.getStringExtra("repeat"));
                savedRule = (RepeatRule) currentRule.clone();
                summaryText.setText(ScheduleAlarmHelper.describeRepeat(this, currentRule, allDay));
            } else {
                // On cancel the previous preset is restored and currentRule is rebuilt from it. If
                // the previous selection was also custom, the rebuild returns early and the
                // earlier rule stays.
                selectedIndex = previousIndex;
                updateRuleFromSelection();
                summaryText.setText(ScheduleAlarmHelper.describeRepeat(this, currentRule, allDay));
                ((RepeatTypeAdapter) repeatGrid.getAdapter()).notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
