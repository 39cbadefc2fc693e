/*
 * Lists the stored birthday or memorial records of one kind, each with its formatted date and the
 * days left. It also opens the editor to add or change a record, and opens the multi-delete
 * screen. The list lives in items: loadBirthdays rebuilds it on every resume and after an import,
 * and ListAdapter renders it by position. For birthdays only, a sort toggle is kept in shared
 * preferences. Also for birthdays only, an import reads contact birthdays after the contacts
 * permission is granted, skips those already stored, and gives each new record an alarm on the day
 * itself.
 */
package com.taltedex.calendarsimple.birthday.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.birthday.alarm.AlarmDayCalculator;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.birthday.alarm.ContactBirthdayReader;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.reminder.model.BirthdayAlarm;
import com.taltedex.calendarsimple.reminder.util.DateFormatter;
import com.taltedex.calendarsimple.util.PinyinHelper;
import com.taltedex.calendarsimple.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The list of birthdays (extra isBirthday true, the default) or of memorial days (false): each
 * with its date and the days left, sorted as DeleteBirthdayActivity sorts (prefs "birthday"
 * sortWay: 0 days left, 1 name; memorials always by days). Adds, opens, deletes many, and imports
 * the birthdays of the phone's contacts.
 */
public class BirthdayActivity extends AppCompatActivity {

    /**
     * Request codes for the editor, the delete screen and the contacts permission prompt. The list
     * is reloaded in onResume when either screen returns.
     */
    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_DELETE = 2;
    private static final int REQUEST_CONTACTS = 13;

    /** A contact's date: yyyy-MM-dd, --MM-dd or yyyyMMdd. */
    private static final Pattern DATE = Pattern.compile("^(\\d{4}|-)-?(\\d{1,2})-?(\\d{1,2})");

    /**
     * Set once in onCreate from the intent. It selects which records are loaded, which editor
     * opens, and whether the sort and import buttons are shown.
     */
    private boolean isBirthday = true;
    /**
     * Rebuilt by loadBirthdays and read by ListAdapter, so a list position is also an index here.
     */
    private final List<Item> items = new ArrayList<Item>();
    private ListView listView;
    private TextView emptyText;
    private Button sortButton;
    private BirthdayAlarmScheduler scheduler;

    /**
     * One row. The pinyin sort key and the days left are computed once per load, so sorting and
     * drawing do not recompute them.
     */
    private static class Item {
        Birthday birthday;
        String sortKey;
        int daysLeft;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_list);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));
        isBirthday = getIntent().getBooleanExtra("isBirthday", true);
        scheduler = BirthdayAlarmScheduler.getInstance(this);

        ((TextView) findViewById(R.id.title_text)).setText(isBirthday ? "生日" : "纪念日");
        findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button addButton = (Button) findViewById(R.id.right_button);
        addButton.setText("添加");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BirthdayActivity.this,
                        isBirthday ? EditBirthdayActivity.class : EditMemorialActivity.class);
                intent.putExtra("isFromBirthdayList", true);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });

        emptyText = (TextView) findViewById(R.id.birthday_empty);
        emptyText.setText(isBirthday ? "还没有生日，点右上角添加" : "还没有纪念日，点右上角添加");
        listView = (ListView) findViewById(R.id.birthday_list);
        listView.setAdapter(new ListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BirthdayActivity.this,
                        isBirthday ? EditBirthdayActivity.class : EditMemorialActivity.class);
                intent.putExtra("id", items.get(position).birthday.getId());
                intent.putExtra("isFromBirthdayList", true);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });

        findViewById(R.id.birthday_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BirthdayActivity.this, DeleteBirthdayActivity.class);
                intent.putExtra("isBirthdayList", isBirthday);
                startActivityForResult(intent, REQUEST_DELETE);
            }
        });

        sortButton = (Button) findViewById(R.id.birthday_sort);
        Button importButton = (Button) findViewById(R.id.birthday_import);
        // Sorting and importing apply only to birthdays; the memorial list hides both buttons.
        if (isBirthday) {
            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = getSharedPreferences("birthday", Context.MODE_PRIVATE);
                    // Toggles sortWay between 0 and 1 and writes it before loadBirthdays reads it
                    // back to re-sort.
                    prefs.edit().putInt("sortWay", prefs.getInt("sortWay", 0) == 0 ? 1 : 0).commit();
                    loadBirthdays();
                }
            });
            importButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Imports at once when the permission is held. Otherwise it asks, and the
                    // answer arrives in onRequestPermissionsResult under REQUEST_CONTACTS.
                    if (ContextCompat.checkSelfPermission(BirthdayActivity.this, Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED) {
                        importContacts();
                    } else {
                        ActivityCompat.requestPermissions(BirthdayActivity.this,
                                new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
                    }
                }
            });
        } else {
            sortButton.setVisibility(View.GONE);
            importButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume covers the first show after onCreate as well as returning from
        // the editor or the delete screen.
        loadBirthdays();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACTS) {
            // An empty result, as when the prompt is dismissed, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                importContacts();
            } else {
                Toast.makeText(this, "没有读取通讯录的权限，无法导入", Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Reads the list again: the records of this list's type that have a date. */
    private void loadBirthdays() {
        items.clear();
        // A single now is shared by every record, so all the day counts of one load are measured
        // from the same instant.
        Calendar now = Calendar.getInstance();
        for (Birthday birthday : scheduler.getAllBirthdays()) {
            // Records with no date (day 0 or less) are skipped. So are records of the other kind:
            // isMemorial must be 0 on the birthday list and 1 on the memorial list.
            if (birthday.getDay() <= 0 || birthday.getIsMemorial() != (isBirthday ? 0 : 1)) {
                continue;
            }
            Item item = new Item();
            item.birthday = birthday;
            item.sortKey = PinyinHelper.getPinyin(birthday.getName());
            item.daysLeft = new AlarmDayCalculator(this, now, birthday).getDaysOffset();
            items.add(item);
        }
        int sortWay = getSharedPreferences("birthday", Context.MODE_PRIVATE).getInt("sortWay", 0);
        // Birthdays with sortWay 1 sort by pinyin key. Memorials, or birthdays with sortWay 0,
        // sort by days left. A birthday list with any other stored value stays in the scheduler's
        // order.
        if (isBirthday && sortWay == 1) {
            Collections.sort(items, new Comparator<Item>() {
                @Override
                public int compare(Item lhs, Item rhs) {
                    return lhs.sortKey.compareTo(rhs.sortKey);
                }
            });
        } else if (!isBirthday || sortWay == 0) {
            Collections.sort(items, new Comparator<Item>() {
                @Override
                public int compare(Item lhs, Item rhs) {
                    // Ascending days left, so a record due today (0) comes before one due in 12
                    // days.
                    return lhs.daysLeft - rhs.daysLeft;
                }
            });
        }
        // The label names the current order; on the memorial list the button is hidden.
        sortButton.setText(sortWay == 1 ? "按姓名排序" : "按天数排序");
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /** Adds the contacts' birthdays that are not in the list yet, each with a reminder on the day. */
    private void importContacts() {
        int added = 0;
        // Each contact is read as {name, date text, calendar type}; the type "L" marks a lunar
        // date.
        for (String[] contact : ContactBirthdayReader.getInstance(this).readContactBirthdays()) {
            Matcher matcher = DATE.matcher(contact[1].trim());
            // The pattern is anchored only at the start, so trailing text after the date is
            // ignored. Contacts without a name or with an unreadable date are skipped.
            if (contact[0] == null || !matcher.find()) {
                continue;
            }
            // Group 1 is either four digits or "-". "--03-15" gives year 0, month index 2, day 15;
            // "19900305" gives 1990, month index 2, day 5. Months are stored 0-based.
            int year = matcher.group(1).equals("-") ? 0 : Integer.parseInt(matcher.group(1));
            int month = Integer.parseInt(matcher.group(2)) - 1;
            int day = Integer.parseInt(matcher.group(3));
            // This is only a coarse range check; whether the day exists in that month is not
            // tested here.
            if (month < 0 || month > 11 || day < 1 || day > 31) {
                continue;
            }
            Birthday birthday = new Birthday();
            birthday.setName(contact[0]);
            birthday.setCalendarType(contact[2]);
            birthday.setYear(year);
            birthday.setMonth(month);
            birthday.setDay(day);
            // A date without a year (year 0) is flagged so that the year is ignored.
            birthday.setIsIgnoreYear(year == 0 ? 1 : 0);
            birthday.setSex(2);
            birthday.setIsMemorial(0);
            // The duplicate test runs before the record gets its uuid and stamps, so a contact
            // imported twice is added only once.
            if (scheduler.birthdayExists(birthday)) {
                continue;
            }
            birthday.setUuid(UUID.randomUUID().toString());
            birthday.setSyncState("n");
            birthday.setCreated(new Date());
            birthday.setModified(new Date());
            birthday.setNote(getString(R.string.birthday_default_note));
            // The birthday time is converted through the lunar or the solar calendar, according to
            // the contact's type.
            birthday.setBirthdayTime(new Date(contact[2].equals("L")
                    ? DateFormatter.getLunarTimeInMillis(this, year, month, day)
                    : DateFormatter.getSolarTimeInMillis(this, year, month, day)));
            // A single alarm with 0 minutes before gives a reminder on the day itself.
            BirthdayAlarm alarm = new BirthdayAlarm();
            alarm.setBeforeMinutes(0);
            birthday.getAlarms().add(alarm);
            // Only records the scheduler reports as added are counted in the toast.
            if (scheduler.addBirthday(birthday)) {
                added++;
            }
        }
        Toast.makeText(this, added > 0 ? "已导入" + added + "个生日" : "通讯录里没有新的生日",
                Toast.LENGTH_LONG).show();
        // Reloading shows the new records in the current sort order.
        loadBirthdays();
    }

    /**
     * Reads straight from items, so notifyDataSetChanged after each rebuild is enough to refresh
     * the rows.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the record id, which is the value the click handler passes to the
            // editor.
            return items.get(position).birthday.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, and inflates a new row only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(BirthdayActivity.this)
                        .inflate(R.layout.birthday_list_item, parent, false);
            }
            Item item = getItem(position);
            Birthday birthday = item.birthday;
            ((TextView) convertView.findViewById(R.id.birthday_item_name)).setText(birthday.getName());
            ((TextView) convertView.findViewById(R.id.birthday_item_date)).setText(DateFormatter.formatDate(
                    BirthdayActivity.this, birthday.getYear(), birthday.getMonth(), birthday.getDay(),
                    birthday.getCalendarType().equalsIgnoreCase("L")));
            ((TextView) convertView.findViewById(R.id.birthday_item_days))
                    .setText(item.daysLeft == 0 ? "今天" : "还有" + item.daysLeft + "天");
            // The days column shows 今天 for 0 and 还有N天 otherwise; the date is formatted as lunar
            // when the type is "L" in either case.
            return convertView;
        }
    }
}
