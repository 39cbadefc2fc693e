/*
 * Lists the birthdays or, when the intent extra "isBirthdayList" is false, the anniversaries held
 * by BirthdayAlarmScheduler, and deletes the rows the user ticks. onCreate reads that extra first,
 * because the title, the hint text, the load filter and the row text all branch on it. Then it
 * builds the views and starts LoadTask. LoadTask builds rows in the background and swaps them into
 * the shared items list on the UI thread. The list listener, the select button, the adapter and
 * deleteSelected all read or flip the selected flags in that one list. After the user confirms,
 * DeleteTask removes the ticked ids, sets result code 3 and finishes.
 */
package com.taltedex.calendarsimple.birthday.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.birthday.alarm.AlarmDayCalculator;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.reminder.util.DateFormatter;
import com.taltedex.calendarsimple.reminder.util.LunarLabelFormatter;
import com.taltedex.calendarsimple.data.util.TextEllipsis;
import com.taltedex.calendarsimple.lunar.LunarConverter;
import com.taltedex.calendarsimple.util.DateUtil;
import com.taltedex.calendarsimple.util.PinyinHelper;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.view.CustomDialog;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.task.LoadingTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

// 删除生日或纪念日
public class DeleteBirthdayActivity extends AppCompatActivity {

    /**
     * Assigned in loadBirthdays before LoadTask starts, so both tasks can rely on it being set.
     */
    private BirthdayAlarmScheduler repository; // 生日管理类
    private TextView selectHint;               // 选择条目提示
    private ListView listView;                 // 显示列表
    /**
     * The only list the adapter, click handlers and deleteSelected read; LoadTask replaces its
     * contents only in onPostExecute, on the UI thread.
     */
    private List<BirthdayItem> items = new ArrayList<BirthdayItem>();
    /**
     * Flipped only by the select-all button, never by single-row taps, so that button's next
     * action depends only on its own previous press.
     */
    boolean allSelected = false;               // 是否全部选中
    boolean isBirthdayList = true;             // 是否是 生日列表
    /**
     * Set from countSelected when delete is pressed, and shown in the confirm message as the
     * number of rows to remove.
     */
    private int selectedCount;

    // 删除选定好友
    private void deleteSelected() {
        // Runs on DeleteTask's background thread and issues one deleteBirthday call per ticked
        // row; nothing is re-read, so rows ticked after the dialog opened are also deleted.
        for (BirthdayItem item : items) {
            if (item.selected) {
                repository.deleteBirthday(item.id);
            }
        }
    }

    // 计算选中的条目
    private int countSelected() {
        // Recounts every row instead of tracking a running total, so the count stays right
        // whichever handler last changed the flags.
        int count = 0;
        for (BirthdayItem item : items) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    // 加载生日列表
    private void loadBirthdays() {
        // Cancelled is the default result, so leaving by back or the title button reports no
        // change; only DeleteTask replaces it, with 3.
        setResult(RESULT_CANCELED);
        repository = BirthdayAlarmScheduler.getInstance(this);
        LoadTask task = new LoadTask(this);
        task.execute();
    }

    // 设置列表监听
    private void setupListView() {
        listView = (ListView) findViewById(R.id.delete_list);
        listView.setClickable(true);
        // A tap flips that row's flag, recounts all rows for the hint and redraws the list so the
        // tick icon follows the flag.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {

                StatService.onEvent(DeleteBirthdayActivity.this,"DeleteBirthdayActivity","选择删除项");

                BirthdayListAdapter adapter = (BirthdayListAdapter) parent.getAdapter();
                BirthdayItem item = adapter.getItem(position);
                item.selected = !item.selected;
                int count = 0;
                for (BirthdayItem birthdayItem : items) {
                    if (birthdayItem.selected) {
                        count++;
                    }
                }
                updateSelectedHint(count);
                adapter.notifyDataSetChanged();

            }

        });
        listView.setDivider(null); // 去掉分割线
        // Transparent cache hint stops the list background turning black while it scrolls, as the
        // trailing note says.
        listView.setCacheColorHint(Color.TRANSPARENT); // 消除拖动背景变黑
    }

    // 设置选择按钮 选择全部 / 反选
    private void setupSelectButtons() {
        selectHint = (TextView) findViewById(R.id.select_hint);
        // The hint starts at zero because no row is ticked before loading finishes.
        updateSelectedHint(0);

        final Button selectAllButton = (Button) findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // First press ticks every row; the next press inverts each flag rather than
                // clearing them, so rows changed by hand in between end up in the opposite state.
                allSelected = !allSelected;

                if (allSelected) {

                    selectAllButton.setText(R.string.birthday_reverse_select);
                    StatService.onEvent(DeleteBirthdayActivity.this,"DeleteBirthdayActivity","选择全部");

                    int count = 0;
                    // Every row is ticked, so the count equals items.size(); for an empty list the
                    // hint shows 0.
                    for (BirthdayItem item : items) {
                        item.selected = true;
                        count++;
                    }
                    updateSelectedHint(count);
                    // The adapter is set only when LoadTask finishes, so a press before that
                    // changes the flags but has nothing to redraw.
                    BirthdayListAdapter adapter = (BirthdayListAdapter) listView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {

                    StatService.onEvent(DeleteBirthdayActivity.this,"DeleteBirthdayActivity","反选");

                    selectAllButton.setText(R.string.birthday_select_all);

                    int count = 0;
                    // Inversion: after a full select-all this clears every row; if the user
                    // unticked two of five rows in between, those two become the only ticked ones.
                    for (BirthdayItem item : items) {
                        item.selected = !item.selected;
                        if (item.selected) {
                            count++;
                        }
                    }
                    updateSelectedHint(count);
                    BirthdayListAdapter adapter = (BirthdayListAdapter) listView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });

        final Button selectReverseButton = (Button) findViewById(R.id.select_reverse);
        selectReverseButton.setVisibility(View.GONE);
        selectReverseButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                StatService.onEvent(DeleteBirthdayActivity.this,"DeleteBirthdayActivity","反选");

                int count = 0;
                for (BirthdayItem item : items) {
                    item.selected = !item.selected;
                    if (item.selected) {
                        count++;
                    }
                }
                updateSelectedHint(count);
                BirthdayListAdapter adapter = (BirthdayListAdapter) listView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 设置顶部
    private void setupTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.title_text);
        // Title and every later message pick birthday or anniversary wording from isBirthdayList,
        // which onCreate sets before this runs.
        if (isBirthdayList) {
            titleView.setText(R.string.birthday_delete_birthday2);
        } else {
            titleView.setText(R.string.memorial_delete_memorial2);
        }
        ImageView backButton = (ImageView) findViewById(R.id.left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                StatService.onEvent(DeleteBirthdayActivity.this,"DeleteBirthdayActivity","回退");
                finish();
            }
        });
        Button confirmButton = (Button) findViewById(R.id.right_button);
        confirmButton.setText("删除");
        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                StatService.onEvent(DeleteBirthdayActivity.this,"DeleteBirthdayActivity","删除");

                selectedCount = countSelected();
                // With nothing ticked, a toast is shown and no dialog or task starts.
                if (selectedCount > 0) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(DeleteBirthdayActivity.this);
                    if (isBirthdayList) {
                        // The resource string is a format pattern that receives the ticked count.
                        builder.setMessage(String.format(getString(R.string.birthday_delete_confirm), selectedCount));
                    } else {
                        builder.setMessage(String.format(getString(R.string.memorial_delete_confirm), selectedCount));
                    }
                    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            StatService.onEvent(DeleteBirthdayActivity.this,"DeleteBirthdayActivity","确认删除");

                            // Deletion starts only from the dialog's positive button; cancelling
                            // only logs an event and leaves every flag as it was.
                            DeleteTask task = new DeleteTask(DeleteBirthdayActivity.this);
                            task.execute();
                        }
                    });
                    builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            StatService.onEvent(DeleteBirthdayActivity.this,"DeleteBirthdayActivity","取消删除");
                        }
                    });
                    CustomDialog dialog = builder.create();
                    dialog.show();
                } else {
                    if (isBirthdayList) {
                        Toast.makeText(DeleteBirthdayActivity.this, R.string.birthday_delete_no_select, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DeleteBirthdayActivity.this, R.string.memorial_delete_no_select, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    // 加载视图
    private void setupViews() {
        // Order matters: setupSelectButtons assigns selectHint, which the list's tap handler later
        // writes to, and all three read isBirthdayList already set by onCreate.
        setupTitleBar();         // 顶部
        setupSelectButtons();    // 设置选择按钮 选择全部 / 反选
        setupListView();         // 设置列表监听
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_delete);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));

        // Missing extra means true, so the screen defaults to birthdays.
        isBirthdayList = getIntent().getBooleanExtra("isBirthdayList", true);

        setupViews();   // 加载视图
        loadBirthdays();// 加载生日列表
    }

    // 更新所选择条目提示
    private void updateSelectedHint(int count) {
        String hintText;
        if (isBirthdayList) {
            hintText = String.format(getString(R.string.birthday_select_birthday), count);
        } else {
            hintText = String.format(getString(R.string.memorial_select_memorial), count);
        }
        // Locates the first occurrence of the count's digits in the formatted text so only they
        // are coloured.
        int start = hintText.indexOf("" + count);
        // The end is one past the digits, so the character right after them is coloured too; for
        // count 12 found at index 4, the span covers indices 4 to 6.
        int end = start + ("" + count).length() + 1;
        SpannableStringBuilder style = new SpannableStringBuilder(hintText);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#5d9bf8")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
        selectHint.setText(style);
    }


    /**
     * Row snapshot copied from a Birthday during loading; only selected changes afterwards,
     * through the click handlers.
     */
    private class BirthdayItem {

        long id;
        String name;
        String sortKey;
        boolean isLunar;
        int year;
        /**
         * Zero-based, as Calendar.set takes it; the code adds 1 before every converter or label
         * call.
         */
        int month;
        int day;
        /**
         * Day offset from AlarmDayCalculator for the load time, used only as the byDays sort key.
         */
        int daysLeft;
        boolean selected;

    }

    class LoadTask extends LoadingTask<Integer, Integer, Integer> {

        /**
         * Built separately from the activity's list, so the background thread never touches the
         * list the adapter is showing.
         */
        List<BirthdayItem> items = new ArrayList<BirthdayItem>();

        public LoadTask(Context context) {
            super(context);
            setMessage(R.string.birthday_loading);
        }

        // 加载数据
        @Override
        protected Integer doInBackground(Integer... params) {

            items.clear();

            // One shared "now" gives every row's offset the same reference time, so the day-based
            // sort is consistent.
            Calendar now = Calendar.getInstance();
            for (Iterator<Birthday> it = repository.getAllBirthdays().iterator(); it.hasNext(); ) {

                Birthday birthday = it.next();

                if (isBirthdayList) {
                    // Rows with day <= 0 are dropped in both modes; this mode keeps only records
                    // whose memorial flag is 0, the other branch only those whose flag is 1.
                    if (birthday.getDay() <= 0 || birthday.getIsMemorial() != 0) {  // 生日
                        continue;
                    }
                    BirthdayItem item = new BirthdayItem();
                    item.id = birthday.getId();
                    item.name = birthday.getName();
                    item.sortKey = PinyinHelper.getPinyin(birthday.getName());
                    birthday.getNote();
                    // A calendar type of "L", in either case, marks a lunar date; any other value
                    // is treated as solar.
                    item.isLunar = birthday.getCalendarType().equalsIgnoreCase("L");
                    item.year = birthday.getYear();
                    item.month = birthday.getMonth();
                    item.day = birthday.getDay();
                    item.selected = false;

                    AlarmDayCalculator calculator = new AlarmDayCalculator(
                            DeleteBirthdayActivity.this, now, birthday);
                    item.daysLeft = calculator.getDaysOffset();
                    items.add(item);
                } else {
                    if (birthday.getDay() <= 0 || birthday.getIsMemorial() != 1) {  // 纪念日
                        continue;
                    }
                    BirthdayItem item = new BirthdayItem();
                    item.id = birthday.getId();
                    item.name = birthday.getName();
                    item.sortKey = PinyinHelper.getPinyin(birthday.getName());
                    birthday.getNote();
                    item.isLunar = birthday.getCalendarType().equalsIgnoreCase("L");
                    item.year = birthday.getYear();
                    item.month = birthday.getMonth();
                    item.day = birthday.getDay();
                    item.selected = false;

                    AlarmDayCalculator calculator = new AlarmDayCalculator(
                            DeleteBirthdayActivity.this, now, birthday);
                    item.daysLeft = calculator.getDaysOffset();
                    items.add(item);
                }

            }

            final SharedPreferences settings = getSharedPreferences("birthday", Context.MODE_PRIVATE);
            // Stored sort choice: 0 sorts by days left, 1 by the pinyin key, and any other value
            // keeps the repository's order. Anniversaries ignore this and always sort by days.
            int sortWay = settings.getInt("sortWay", 0);

            if (isBirthdayList) {
                if (sortWay == 0) { // 距离还有多少天
                    Collections.sort(items, byDays);
                } else if (sortWay == 1) { // 按照姓名
                    Collections.sort(items, byName);
                }
            } else {
                Collections.sort(items, byDays);
            }

            return null;
        }

        Comparator<BirthdayItem> byDays = new Comparator<BirthdayItem>() {

            public int compare(BirthdayItem lhs, BirthdayItem rhs) {
                // Subtraction gives ascending order: offsets 3 and 10 give -7, so the 3-day row
                // comes first.
                return lhs.daysLeft - rhs.daysLeft;
            }
        };

        Comparator<BirthdayItem> byName = new Comparator<BirthdayItem>() {

            public int compare(BirthdayItem lhs, BirthdayItem rhs) {
                // Compares pinyin strings, so Chinese names sort by their romanised spelling
                // rather than by code point.
                return lhs.sortKey.compareTo(rhs.sortKey);
            }
        };

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // 更新数据到列表
            DeleteBirthdayActivity.this.items.clear();
            // Copies the rows in on the UI thread, then reuses the existing adapter if there is
            // one or attaches a new one.
            DeleteBirthdayActivity.this.items.addAll(items);
            BirthdayListAdapter adapter;

            if (listView.getAdapter() == null) {
                adapter = new BirthdayListAdapter(DeleteBirthdayActivity.this);
                listView.setAdapter(adapter);
            } else {
                adapter = (BirthdayListAdapter) listView.getAdapter();
            }
            adapter.notifyDataSetChanged();
        }


    }

    class DeleteTask extends LoadingTask<Integer, Integer, Integer> {

        public DeleteTask(Context context) {
            super(context);
            setMessage(R.string.birthday_deleting);
        }

        // 删除数据
        @Override
        protected Integer doInBackground(Integer... params) {
            // Deletion runs off the UI thread; the loading dialog from LoadingTask covers it.
            deleteSelected();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Result code 3 tells the caller that records were deleted; finish follows, so the
            // list is never redrawn with deleted rows.
            setResult(3);
            finish();
        }
    }

    // 适配器
    class BirthdayListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        /**
         * Holds the date of the last row bound with a year: solar rows store their own date, and
         * lunar rows store the converted solar date. The anniversary day count reads it.
         */
        Calendar calendar;

        public BirthdayListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.calendar = Calendar.getInstance();
        }


        class ViewHolder {
            ImageView icon;  // 选择框
            TextView nameView;  // 名字
            TextView birthView; // 日期
            TextView otherView; // 其他信息
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // ViewHolder pattern: child views are looked up once per inflated row and then reused
            // through the tag on recycled rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.birthday_delete_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.select);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                ImageView alarm = (ImageView) convertView.findViewById(R.id.alarm);
                holder.birthView = (TextView) convertView.findViewById(R.id.birth);
                holder.otherView = (TextView) convertView.findViewById(R.id.other);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BirthdayItem item = getItem(position);

            if (item != null) {
                // 是否选中
                if (item.selected) {
                    holder.icon.setBackgroundResource(R.drawable.birthday_friend_selected2);
                } else {
                    holder.icon.setBackgroundResource(R.drawable.birthday_friend_unselected);
                }
                // 背景
                if (getCount() == 1) {
                    convertView.setBackgroundResource(R.drawable.birthday_list_item_bg);
                } else {
                    convertView.setBackgroundResource(R.drawable.birthday_list_item_mid_bg);
                }
                // 名字
                holder.nameView.setText(TextEllipsis.ellipsize(item.name.trim(), 10));

                // 生日日期
                String birthString;
                if (item.isLunar) {  // 假如是农历显示阳历
                    String solarString = "";
                    if (item.year > 0) {
                        // The converter takes a one-based month and returns one; subtracting 1
                        // returns it to the zero-based form used by Calendar and DateFormatter.
                        int[] solar = LunarConverter.lunarToSolar(item.year, item.month + 1, item.day);
                        // The last flag chooses which calendar the date is formatted in: false
                        // gives solar here, and true gives lunar in the solar branch below.
                        solarString = DateFormatter.formatDate(context, solar[0], solar[1] - 1, solar[2], !item.isLunar);
                        calendar.set(solar[0], solar[1] - 1, solar[2]);
                    }

                    birthString =
                            DateFormatter.formatDate(context, item.year, item.month, item.day, item.isLunar);

                    // The other calendar's date is appended in parentheses only when a year
                    // exists; yearless rows show their stored date alone.
                    if (solarString != null && !solarString.equals("")) {
                        birthString = birthString + "(" + solarString + ")";
                    }


                } else {
                    String lunarString = "";
                    if (item.year > 0) {
                        // This local Calendar shadows the field. Its time is fixed at 9:00:00.000,
                        // and milliseconds are cleared separately because the six-argument set
                        // leaves them untouched.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(item.year, item.month, item.day, 9, 0, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        LunarDate lunar = new LunarDate(calendar);
                        lunarString = DateFormatter.formatDate(context, lunar.getLunarYear(), lunar.getLunarMonth(), lunar.getLunarDay(), !item.isLunar);
                        this.calendar.set(item.year, item.month, item.day);
                    }

                    birthString =  // 阳历
                            DateFormatter.formatDate(context, item.year, item.month, item.day, item.isLunar);

                    if (lunarString != null && !lunarString.equals("")) {
                        birthString = birthString + "(" + lunarString + ")";
                    }

                }

                holder.birthView.setText(birthString);


                // 其他信息

                if (isBirthdayList) {
                    // Lunar rows take both labels from the converted solar date. Solar rows with a
                    // year get both labels. Solar rows without a year get only the horoscope, and
                    // lunar rows without a year get neither.
                    String zodiacText = "";
                    String horoscopeText = "";
                    if (item.isLunar) {
                        if (item.year > 0) {
                            // Both labels are computed from the solar date converted from the stored
                            // lunar date.
                            int[] solar = LunarConverter.lunarToSolar(item.year, item.month + 1, item.day);
                            int solarYear = solar[0];
                            int solarMonth = solar[1];
                            int solarDay = solar[2];
                            horoscopeText = context.getString(LunarLabelFormatter.getHoroscopeResId(solarMonth, solarDay));
                            zodiacText = context.getString(LunarLabelFormatter.getChineseZodiacResId(context, solarYear, solarMonth, solarDay));
                        }
                    } else {
                        if (item.year > 0) {
                            Calendar calendar = Calendar.getInstance();
                            int year = item.year;
                            calendar.set(item.year, item.month, item.day, 9, 0, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            horoscopeText = context.getString(LunarLabelFormatter.getHoroscopeResId(item.month + 1, item.day));
                            zodiacText = context.getString(LunarLabelFormatter.getChineseZodiacResId(context, year, item.month + 1, item.day));
                        } else {
                            horoscopeText = context.getString(LunarLabelFormatter.getHoroscopeResId(item.month + 1, item.day));
                        }
                    }

                    // Zodiac comes first; a comma is added only when both parts are present, so a
                    // lone horoscope has no leading comma.
                    String label = "";
                    if (zodiacText != null && !zodiacText.equals("")) {
                        label += zodiacText;
                    }

                    if (horoscopeText != null && !horoscopeText.equals("")) {
                        if (label != null && !label.equals("")) {
                            label += ",";
                        }
                        label += horoscopeText;
                    }
                    holder.otherView.setText(label);
                } else {
                    // Days between the stored anniversary date and today. Zero shows the "on the
                    // day" text, and any other value shows the elapsed count; a row without a
                    // year has no count.
                    int days = DateUtil.daysBetween(calendar, Calendar.getInstance());
                    String dayString = "纪念日当天";
                    if (days != 0) {
                        dayString = "已经有" + days + "天";
                    }
                    holder.otherView.setText(item.year > 0 ? dayString : "");
                }
            }

            return convertView;


        }

        @Override
        public BirthdayItem getItem(int position) {
            // Reads the activity's shared list directly, so notifyDataSetChanged after any flag
            // change is enough to redraw.
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position stands in, and record ids stay in
            // BirthdayItem.id.
            return position;
        }

    }


}
