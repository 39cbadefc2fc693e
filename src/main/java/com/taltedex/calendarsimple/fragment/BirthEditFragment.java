/*
 * Edits a single birthday record, either a new one or a stored one. onStart builds
 * originalBirthday from the launching intent and makes a working clone, then initViews binds the
 * name, sex, date, alarm and delete controls. Every control writes into the clone and calls
 * onContentChanged, which refreshes the title through the host activity's ResultCallback. onSave
 * validates the clone, adds or updates it through BirthdayAlarmScheduler, reschedules the daily
 * alarm and finishes. onBack compares the clone with the original and asks before discarding. The
 * date section uses LunarConverter and LunarDate to convert between solar and lunar, which
 * supplies the alternate date, the zodiac rows and the day countdown.
 */
package com.taltedex.calendarsimple.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.MainTab;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.birthday.activity.BirthdayActivity;
import com.taltedex.calendarsimple.reminder.DailyAlarmScheduler;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.reminder.model.BirthdayAlarm;
import com.taltedex.calendarsimple.birthday.alarm.AlarmDayCalculator;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.birthday.alarm.MemorialChecker;
import com.taltedex.calendarsimple.reminder.util.DateFormatter;
import com.taltedex.calendarsimple.reminder.util.LunarLabelFormatter;
import com.taltedex.calendarsimple.lunar.LunarConverter;
import com.taltedex.calendarsimple.prefs.AlarmPreferences;
import com.taltedex.calendarsimple.view.CustomDialog;
import com.taltedex.calendarsimple.view.picker.DatePickerDialog;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Shares mutable state across lifecycle callbacks and listeners. loadBirthday must run before any
 * view setup, because every init method and listener reads the birthday field.
 */
public class BirthEditFragment extends BaseFragment {

    /**
     * Working copy that every control edits and that saveBirthday persists. It stays null when
     * loading stops early, and initViews then binds nothing.
     */
    private Birthday birthday;
    /**
     * Loaded or freshly built state. onBack compares it with the working copy to decide whether to
     * ask before leaving.
     */
    private Birthday originalBirthday;
    /**
     * True when the intent has neither "id" nor "uuid". It selects the title text, whether a UUID
     * and timestamps are created, add or update on save, and whether the delete button shows.
     */
    private boolean isNew;
    private EditText nameEdit;
    private ImageView sexSwitcher;

    private LinearLayout birthLayout;
    private RelativeLayout headerLayout;
    private TextView headerDate;
    private LinearLayout footerLayout;
    private LinearLayout dateLayout;
    private TextView dateLabel;
    private TextView dateContent;
    private LinearLayout horoscopeLayout;
    private TextView horoscopeText;
    private LinearLayout chineseHoroscopeLayout;
    private TextView chineseHoroscopeText;
    private TextView leftDayText;
    private TextView sendButton;

    private ImageView alarmTodayIcon;
    private ImageView alarmOneDayIcon;
    private ImageView alarmThreeDaysIcon;
    private ImageView alarmOneWeekIcon;

    /**
     * Singleton fetched at the start of loadBirthday. It is used for lookup, add, update and
     * delete.
     */
    private BirthdayAlarmScheduler mBirthdayAlarmScheduler;

    /**
     * These three flags are read from optional boolean intent extras and default to false. They
     * change the title and decide which activity, if any, opens before finishing.
     */
    private boolean fromScheduleDetail = false;
    private boolean fromBirthdayList = false;

    private boolean fromGuideIn = false;

    /**
     * Container of the four reminder checkboxes. initAlarmViews always makes it visible.
     */
    private LinearLayout alarmFooter;
    private RelativeLayout sexLayout;

    @Override
    public void onStart() {
        // Runs on every start, so the record is rebuilt from the intent and the views are rebound
        // each time. loadBirthday must come first because initViews skips setup when birthday is
        // null.
        loadBirthday();
        initViews();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBack() {

        if (nameEdit != null) {
            // The text watcher only marks the page edited and never stores the text, so the name
            // is copied into the clone here before the comparison.
            birthday.setName(nameEdit.getText()
                    .toString());
        }

        // Nothing differs according to Birthday.equals, so the page closes at once without a
        // dialog.
        if (birthday.equals(originalBirthday)) {
            // When opened from a schedule detail, the main tab activity starts first so the user
            // lands there after this activity finishes.
            if (fromScheduleDetail) {
                Intent intent = new Intent(getActivity(), MainTab.class);
                startActivity(intent);
            }
            hideKeyboard(nameEdit);
            getActivity().finish();
            return;
        }

        // Something changed, so a confirm dialog decides. OK leaves without saving, and Cancel
        // only logs an event and keeps the page open.
        CustomDialog.AlertDialogBuilder builder =
                new CustomDialog.AlertDialogBuilder(
                        getActivity());
        builder.setMessage(R.string.birthday_discard_confirm);
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Records a named analytics event. The same call appears in each listener and does
                // not change the record.
                StatService.onEvent(getActivity(), "BirthEditFragment", "生日修改放弃");
                if (fromScheduleDetail) {
                    Intent intent = new Intent(getActivity(), MainTab.class);
                    startActivity(intent);
                }
                hideKeyboard(nameEdit);
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        StatService.onEvent(getActivity(), "BirthEditFragment", "生日修改不放弃");
                    }
                });
        builder.create().show();
    }

    /**
     * Intentionally empty here. Deletion goes through the button wired in initDeleteButton.
     */
    @Override
    public void onDelete() {
    }

    @Override
    public void onSave() {

        // saveBirthday returns false on a failed validation or a missing storage permission, and
        // in that case the page stays open for correction.
        if (saveBirthday()) {
            hideKeyboard(nameEdit);
            if (fromScheduleDetail) {
                Intent intent = new Intent(getActivity(), MainTab.class);
                startActivity(intent);
            }
            // Arriving from the guide opens BirthdayActivity with the boolean extra "rate" set to
            // true, then finishes like the other paths.
            if (fromGuideIn) {
                Intent intent = new Intent(getActivity(), BirthdayActivity.class);
                intent.putExtra("rate", true);
                startActivity(intent);
            }
            getActivity().finish();
        }
    }

    /**
     * Marks the page as edited and refreshes the title, so later title updates take the edited
     * branch when not opened from a detail or list.
     */
    @Override
    public void onContentChanged() {
        edited = true;
        updateActionBar();
    }


    @SuppressLint("StringFormatMatches")
    public void updateActionBar() {

        // The second argument to onResult is 2 when opened from a schedule detail or list, or when
        // not yet edited. Otherwise it is 3. The activity must implement ResultCallback or the
        // cast fails.
        if (fromScheduleDetail || fromBirthdayList) {
            if (isNew) {
                ((ResultCallback) getActivity()).onResult(1, 2,
                        getString(R.string.birthday_create_birthday));
            } else {
                ((ResultCallback) getActivity()).onResult(1,
                        2,
                        getString(R.string.birthday_some_boday_birthday,
                                birthday.getName()));
            }
        } else {
            if (edited) {
                ((ResultCallback) getActivity()).onResult(1,
                        3, getString(R.string.birthday_create_birthday));
            } else {
                ((ResultCallback) getActivity()).onResult(1,
                        2,
                        getString(R.string.birthday_some_boday_birthday,
                                birthday.getName()));
            }
        }
    }

    /**
     * Fixed value 1, the same number updateActionBar passes as the first onResult argument.
     */
    @Override
    public int getPendingRequestCode() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false, so the fragment manager attaches the view itself.
        View view = inflater.inflate(R.layout.birth_edit_fragment, container, false);

        // Android throws if a view that already has a parent is added again, so a leftover parent
        // is detached before the view is returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    /**
     * Builds originalBirthday from the launching intent and works on a clone, so onBack can
     * tell whether anything was edited. If the "type" extra is not "birthday", or the record
     * cannot be found, birthday stays null and initViews sets up nothing.
     */
    private void loadBirthday() {

        // Fetched before any early return so the later id or uuid lookups and save and delete can
        // use it.
        mBirthdayAlarmScheduler = BirthdayAlarmScheduler.getInstance(getActivity());

        // The default result is canceled. Only the delete confirmation replaces it, with 3. A
        // successful save finishes without changing it.
        getActivity().setResult(Activity.RESULT_CANCELED);

        Intent intent = getActivity().getIntent();
        // A missing "type" extra is treated as a birthday. Only an explicit different value stops
        // loading.
        if (intent.hasExtra("type")) {
            String type = intent.getStringExtra("type");
            if (!type.equals("birthday")) {
                return;
            }
        }

        // Either key marks an existing record. A new record has no key yet, because saveBirthday
        // creates its UUID.
        if (intent.hasExtra("id") || intent.hasExtra("uuid")) {
            isNew = false;
        } else {
            isNew = true;
        }

        if (intent.hasExtra("isFromScheduleDetail")) {
            fromScheduleDetail = intent.getBooleanExtra("isFromScheduleDetail", false);
        }
        if (intent.hasExtra("isFromBirthdayList")) {
            fromBirthdayList = intent.getBooleanExtra("isFromBirthdayList", false);
        }

        if (intent.hasExtra("form_guide_in")) {
            fromGuideIn = intent.getBooleanExtra("form_guide_in", false);
        }

        if (isNew) {
            originalBirthday = new Birthday();
            // Long.MIN_VALUE marks an absent extra. "time" takes precedence over "starttime".
            long defaultTime = intent.getLongExtra("time", Long.MIN_VALUE);
            if (defaultTime == Long.MIN_VALUE) {
                defaultTime = intent.getLongExtra("starttime", Long.MIN_VALUE);
            }
            if (defaultTime != Long.MIN_VALUE) {
                // Example: a time on 5 March gives month 2 and day 5, because Calendar months
                // count from 0.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(defaultTime);
                // Only month and day come from the given time. The year is stored as 0 and the
                // ignore-year flag as 1.
                originalBirthday.setIsIgnoreYear(1);
                originalBirthday.setYear(0);
                originalBirthday.setMonth(c.get(Calendar.MONTH));
                originalBirthday.setDay(c.get(Calendar.DAY_OF_MONTH));
            }
            originalBirthday.setSex(0); // 默认为男
            // The 0-minute entry is the same-day reminder. On a fresh Birthday whose alarm list
            // has none, this adds it, so new records start with the today box checked.
            toggleAlarm(originalBirthday, 0);
        } else {
            if (intent.hasExtra("id")) {
                // "id" wins when both keys are present. The default of 0 is used only if the extra
                // holds no long.
                long id = intent.getLongExtra("id", 0);
                originalBirthday = mBirthdayAlarmScheduler.getBirthday(id);
            } else if (intent.hasExtra("uuid")) {
                String uuid = intent.getStringExtra("uuid");
                // An empty uuid skips the lookup, so originalBirthday stays null and the not-found
                // branch below runs.
                if (!StringUtils.isEmpty(uuid)) {
                    originalBirthday = mBirthdayAlarmScheduler.getBirthdayByKey(uuid);
                }
            }
            // A failed lookup shows a toast and finishes. The return keeps birthday null, so the
            // later initViews call does nothing.
            if (originalBirthday == null) {
                Toast.makeText(getActivity(), R.string.birthday_birthday_not_found,
                        Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
        }

        if (originalBirthday != null) {
            // Edits are made on this clone, and originalBirthday is kept as loaded for the
            // comparison in onBack.
            birthday = (Birthday) originalBirthday.clone();
        }
    }

    private void initViews() {

        // birthday is null when the intent type was not "birthday" or the record was not found. No
        // listener is then attached.
        if (birthday != null) {
            initNameInput();
            initSexSwitcher();
            initHeaderViews();
            initAlarmViews();
            initDeleteButton();
        }
    }

    private void initNameInput() {

        RelativeLayout nameLayout = (RelativeLayout) getView().findViewById(R.id.name_layout);
        nameEdit = (EditText) nameLayout.findViewById(R.id.name);

        // The text is filled before the watcher is added, so loading the stored name does not
        // count as an edit.
        fillNameField();

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text marks the page edited. Clearing the field does not change
                // the title state on its own.
                if (s != null && s.length() > 0) {
                    onContentChanged();
                }
            }
        });

        // Caps names at 10 characters with a toast, using the inner filter below.
        nameEdit.setFilters(new InputFilter[]{new LengthFilter(10)});

    }

    public class LengthFilter implements InputFilter {
        /**
         * Largest total length the field may reach after an edit.
         */
        private int maxLength;

        public LengthFilter(int max) {
            maxLength = max;
        }

        /**
         * Caps the text at maxLength characters. keep is the room left after removing the replaced
         * range. For example, with maxLength 10, 8 characters present and nothing replaced, keep
         * is 2. Pasting 5 characters shows the toast and keeps only the first 2.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            int keep = maxLength - (dest.length() - (dend - dstart));
            int nowLength = end - start;
            if (keep < nowLength) {
                // The toast fires whenever some input is cut, including when keep is 0 or less and
                // everything is rejected.
                String hintText = "不能超过" + this.maxLength + "个字";
                Toast.makeText(getContext(), hintText, Toast.LENGTH_LONG)
                        .show();
            }

            // Following the InputFilter contract, "" drops the whole insertion, null accepts the
            // source unchanged, and a subsequence keeps only the part that fits.
            if (keep <= 0) {
                return "";
            } else if (keep >= nowLength) {
                return null;
            } else {
                return source.subSequence(start, start + keep);
            }
        }
    }

    private void initSexSwitcher() {

        sexLayout = (RelativeLayout) getView().findViewById(R.id.sex_layout);
        sexSwitcher = (ImageView) sexLayout.findViewById(R.id.sex_switcher);
        updateSexIcon();
        sexSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择性别");
                // Cycles male and female: 0 becomes 1, and 1 becomes 0. Any other stored value,
                // such as 2, also becomes 0, so the unknown icon can only come from loaded data.
                int sex = birthday.getSex();
                int newSex = 0;
                if (sex == 2) {
                    newSex = 0;
                } else {
                    if (sex == 0) {
                        newSex = 1;
                    } else {
                        newSex = 0;
                    }
                }
                birthday.setSex(newSex);
                updateSexIcon();
                onContentChanged();
            }
        });
    }

    /**
     * Maps 0 to the male drawable, 1 to the female drawable, and any other value to the unknown
     * drawable.
     */
    private void updateSexIcon() {

        int sex = birthday.getSex();

        if (sex == 0) {
            sexSwitcher.setBackgroundResource(R.drawable.birthday_sex_switcher_male);
        } else if (sex == 1) {
            sexSwitcher.setBackgroundResource(R.drawable.birthday_sex_switcher_female);
        } else {
            sexSwitcher.setBackgroundResource(R.drawable.birthday_sex_switcher_unknown);
        }
    }

    private void initHeaderViews() {

        birthLayout = (LinearLayout) getView().findViewById(R.id.birth_layout);

        // Details
        headerLayout = (RelativeLayout) birthLayout.findViewById(R.id.birthday_header);
        // Tapping the header re-shows the details. This has an effect only once a date is set.
        headerLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "展开生日");
                showDetailsFooter();
            }
        });

        headerDate = (TextView) headerLayout.findViewById(R.id.birthday_header_date);

        // The right part of the header opens the date picker and does not toggle the details.
        LinearLayout dateButton = (LinearLayout) headerLayout.findViewById(R.id.birthday_header_right);
        dateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "打开日期picker");
                showDatePicker();
            }
        });

        footerLayout = (LinearLayout) birthLayout.findViewById(R.id.birthday_footer);

        dateLayout = (LinearLayout) birthLayout.findViewById(R.id.birthday_date_layout);
        dateLabel = (TextView) dateLayout.findViewById(R.id.birthday_date_text);
        dateContent = (TextView) dateLayout.findViewById(R.id.birthday_date_content);

        horoscopeLayout = (LinearLayout) birthLayout.findViewById(R.id.birthday_horoscope_layout);
        horoscopeText = (TextView) horoscopeLayout.findViewById(R.id.birthday_horoscope_content);

        chineseHoroscopeLayout = (LinearLayout) birthLayout.findViewById(R.id.birthday_chinese_horoscope_layout);
        chineseHoroscopeText = (TextView) chineseHoroscopeLayout
                .findViewById(R.id.birthday_chinese_horoscope_content);

        leftDayText = (TextView) birthLayout.findViewById(R.id.birthday_left_day_content);

        sendButton = (TextView) birthLayout.findViewById(R.id.birthday_send);
        // Starts hidden, and every branch of refreshBirthdayInfo sets it to GONE again. Its click
        // only logs an event.
        sendButton.setVisibility(View.GONE);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "发送生日祝福");
            }
        });

        // Hidden first so that showDetailsFooter can decide. A new record without a date keeps the
        // details collapsed.
        footerLayout.setVisibility(View.GONE);
        showDetailsFooter();
    }

    private void showDetailsFooter() {
        // A day of 0 means no date has been picked yet. The footer then stays hidden and
        // refreshBirthdayInfo does not run.
        if (birthday.getDay() != 0) {
            footerLayout.setVisibility(View.VISIBLE);
            refreshBirthdayInfo();
        }
    }

    // DatePicker
    private void showDatePicker() {

        // Today is the picker's starting date when the record has no date yet.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        boolean isLunar = birthday.getCalendarType().equalsIgnoreCase("L");

        // The picker is given solar values, so a stored lunar date is converted first. Months are
        // 0-based here but 1-based for LunarConverter, hence +1 in and -1 out. A stored year of 0
        // converts within the current year.
        if (isLunar) {
            if (birthday.getDay() > 0) {
                if (birthday.getYear() != 0) {
                    year = birthday.getYear();
                }
                int[] arr = LunarConverter.lunarToSolar(year, birthday.getMonth() + 1, birthday.getDay());
                year = arr[0];
                month = arr[1] - 1;
                day = arr[2];
            }
        } else {
            // A solar date is used as stored. A year of 0 keeps the current year so the picker
            // still has a valid year.
            if (birthday.getDay() > 0) {
                if (birthday.getYear() != 0) {
                    year = birthday.getYear();
                }
                month = birthday.getMonth();
                day = birthday.getDay();
            }
        }

        // The first flag is true when the year is not ignored. The second opens the picker in
        // solar mode unless the birthday is lunar; the last two offer the calendar switch and the
        // ignore-year box.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), birthday.getIsIgnoreYear() == 0, !isLunar, year, month, day, true, true);
        dialog.setOnDateSetListener(dateSetListener);
        // Note the month in year, month and day of month is 0-based.
        dialog.show();
    }

    /**
     * Receives the picked date, converts it to lunar if needed, validates it and stores it into
     * the working copy.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePickerDialog datePickerDialog) {
            // Note the month in year, month and day of month is 0-based.
            int year = datePickerDialog.getYear();
            int month = datePickerDialog.getMonth();
            int day = datePickerDialog.getDay();

            // The dialog returns solar fields even in lunar mode. They are converted to lunar here
            // so that the stored fields match the "L" calendar type.
            if (!datePickerDialog.isSolar()) {
                // 如果不是阳历
                // 先把选择的日期转换成农历，再进行校验
                AlarmPreferences alarmPreferences = new AlarmPreferences(getContext());
                int defaultTime = alarmPreferences.getDefaultTime();
                // defaultTime counts seconds from midnight. Example: 30600 gives hour 30600/3600 =
                // 8 and minute (30600 % 3600)/60 = 30.
                int hour = defaultTime / 3600;
                int minute = (defaultTime % 3600) / 60;
                Calendar startCal = Calendar.getInstance();
                startCal.set(year, month, day, hour, minute, 0);
                startCal.set(Calendar.MILLISECOND, 0);
                LunarDate lunarDate = new LunarDate(startCal);
                year = lunarDate.getLunarYear();
                month = lunarDate.getLunarMonth();
                day = lunarDate.getLunarDay();
            }

            // When validation fails, the record is left untouched and neither the footer nor the
            // title is refreshed.
            if (!MemorialChecker.validatePickedDate(getActivity(), year, month, day, !datePickerDialog.isSolar(), datePickerDialog.isYearIgnored())) {
                return;
            }

            int savedYear = year;
            // A date whose year is ignored is stored with year 0. The display then treats it as a
            // date without a year, so no concrete solar date, zodiac sign or year-based countdown
            // is shown for it.
            if (datePickerDialog.isYearIgnored()) {
                savedYear = 0;
            }
            birthday.setYear(savedYear);
            birthday.setMonth(month);
            birthday.setDay(day);
            birthday.setIsIgnoreYear(datePickerDialog.isYearIgnored() ? 1 : 0);
            // "S" or "L" is the tag that showDatePicker, refreshBirthdayInfo and saveBirthday test
            // to choose solar or lunar handling.
            birthday.setCalendarType(datePickerDialog.isSolar() ? "S" : "L");

            // The footer is redrawn before the edited flag changes the title, and it is shown now
            // that day is nonzero.
            showDetailsFooter();
            onContentChanged();
        }
    };

    /**
     * Fills the detail rows along one of four paths: lunar with a year, lunar without one, solar
     * with a year, and solar without one. Each path sets the countdown line, and all of them end
     * by writing the header date.
     */
    private void refreshBirthdayInfo() {

        boolean isLunar = birthday.getCalendarType().equalsIgnoreCase("L");

        int year = birthday.getYear();
        int month = birthday.getMonth();
        int day = birthday.getDay();

        AlarmPreferences alarmPreferences = new AlarmPreferences(getContext());
        int defaultTime = alarmPreferences.getDefaultTime();
        int hour = defaultTime / 3600;
        // The hour and minute come from the default alarm time and are used only when a solar date
        // is converted to lunar below.
        int minute = (defaultTime % 3600) / 60;

        if (day > 0) {

            Calendar cal = Calendar.getInstance();

            // times is the offset from AlarmDayCalculator. A value of 0 selects the today text
            // with the current age, and any other value selects the countdown.
            int times = new AlarmDayCalculator(getContext(), cal, birthday).getDaysOffset();

            if (isLunar) {
                // 公历日期
                if (year > 0) {
                    // A known lunar year allows a real solar date. That date gives the alternate
                    // date row, the sign from solar month and day, and the Chinese zodiac from the
                    // full solar date.
                    int[] solar = LunarConverter.lunarToSolar(year, month + 1, day);
                    int solarYear = solar[0];
                    int solarMonth = solar[1] - 1;
                    int solarDay = solar[2];
                    dateLayout.setVisibility(View.VISIBLE);
                    dateLabel.setText(R.string.birthday_solar_birth);
                    String solarDate = DateFormatter.formatDate(getActivity(), solarYear, solarMonth, solarDay, !isLunar);
                    dateContent.setText(solarDate);

                    horoscopeLayout.setVisibility(View.VISIBLE);
                    int horoscopeResId = LunarLabelFormatter.getHoroscopeResId(solarMonth + 1, solarDay);
                    horoscopeText.setText(horoscopeResId);

                    chineseHoroscopeLayout.setVisibility(View.VISIBLE);
                    int chineseHoroscopeResId = LunarLabelFormatter.getChineseZodiacResId(getActivity(), solarYear, solarMonth + 1, solarDay);
                    chineseHoroscopeText.setText(chineseHoroscopeResId);

                    SpannableStringBuilder leftDayBuilder;
                    if (times == 0) {
                        sendButton.setVisibility(View.GONE);
                        // On the day itself the current age is shown. Otherwise the age at the
                        // next birthday goes into the countdown.
                        int age = DateFormatter.getAge(getActivity(), year, month, day, isLunar);
                        leftDayBuilder = DateFormatter.buildTodayText(getActivity(), age);
                    } else {
                        sendButton.setVisibility(View.GONE);
                        int age = DateFormatter.getUpcomingAge(getActivity(), year, month, day, isLunar);
                        leftDayBuilder = DateFormatter.buildCountdownText(getActivity(), age, times);
                    }
                    leftDayText.setText(leftDayBuilder);

                } else {
                    // 不显示具体时间
                    dateLayout.setVisibility(View.GONE);
                    horoscopeLayout.setVisibility(View.GONE);
                    chineseHoroscopeLayout.setVisibility(View.GONE);

                    SpannableStringBuilder leftDayBuilder;
                    if (times == 0) {
                        sendButton.setVisibility(View.GONE);
                        int age = DateFormatter.getAge(getActivity(), year, month, day, isLunar);
                        leftDayBuilder = DateFormatter.buildTodayText(getActivity(), age);
                    } else {
                        sendButton.setVisibility(View.GONE);
                        leftDayBuilder = DateFormatter.buildCountdownText(getActivity(), 0, times);
                    }
                    leftDayText.setText(leftDayBuilder);
                }
            } else if (year > 0) {
                // 阳历转阴历
                Calendar startCal = Calendar.getInstance();
                startCal.set(year, month, day, hour, minute, 0);
                startCal.set(Calendar.MILLISECOND, 0);
                LunarDate lunarDate = new LunarDate(startCal);
                int lunarYear = lunarDate.getLunarYear();
                int lunarMonth = lunarDate.getLunarMonth();
                int lunarDay = lunarDate.getLunarDay();

                dateLayout.setVisibility(View.VISIBLE);
                dateLabel.setText(R.string.birthday_lunar_birth);
                String lunarDateStr = DateFormatter.formatDate(getActivity(), lunarYear, lunarMonth, lunarDay, !isLunar);
                dateContent.setText(lunarDateStr);

                horoscopeLayout.setVisibility(View.VISIBLE);
                // The sign needs only the solar month and day. Chinese zodiac uses the full solar
                // date.
                int horoscopeResId = LunarLabelFormatter.getHoroscopeResId(month + 1, day);
                horoscopeText.setText(horoscopeResId);

                chineseHoroscopeLayout.setVisibility(View.VISIBLE);
                int chineseHoroscopeResId = LunarLabelFormatter.getChineseZodiacResId(getActivity(), year, month + 1, day);
                chineseHoroscopeText.setText(chineseHoroscopeResId);

                SpannableStringBuilder leftDayBuilder;
                if (times == 0) {
                    sendButton.setVisibility(View.GONE);
                    int age = DateFormatter.getAge(getActivity(), year, month, day, isLunar);
                    leftDayBuilder = DateFormatter.buildTodayText(getActivity(), age);
                } else {
                    sendButton.setVisibility(View.GONE);
                    int age = DateFormatter.getUpcomingAge(getActivity(), year, month, day, isLunar);
                    leftDayBuilder = DateFormatter.buildCountdownText(getActivity(), age, times);
                }
                leftDayText.setText(leftDayBuilder);
            } else {
                // 不显示具体时间
                dateLayout.setVisibility(View.GONE);

                horoscopeLayout.setVisibility(View.VISIBLE);
                int horoscopeResId = LunarLabelFormatter.getHoroscopeResId(month + 1, day);
                horoscopeText.setText(horoscopeResId);

                chineseHoroscopeLayout.setVisibility(View.GONE);

                SpannableStringBuilder leftDayBuilder;
                if (times == 0) {
                    sendButton.setVisibility(View.GONE);
                    int age = DateFormatter.getAge(getActivity(), year, month, day, isLunar);
                    leftDayBuilder = DateFormatter.buildTodayText(getActivity(), age);
                } else {
                    sendButton.setVisibility(View.GONE);
                    leftDayBuilder = DateFormatter.buildCountdownText(getActivity(), 0, times);
                }
                leftDayText.setText(leftDayBuilder);
            }

            // The header shows the stored date in its own calendar, whichever branch ran above.
            String result = DateFormatter.formatDate(getActivity(), year, month, day, isLunar);
            headerDate.setText(result);
        }
    }

    private void initAlarmViews() {

        LinearLayout alarmLayout = (LinearLayout) getView().findViewById(R.id.alarm_layout);

        RelativeLayout alarmHeader = (RelativeLayout) alarmLayout.findViewById(R.id.birthday_alarm_header);

        alarmFooter = (LinearLayout) alarmLayout.findViewById(R.id.birthday_alarm_footer);
        alarmFooter.setVisibility(View.VISIBLE);

        LinearLayout todayLayout = (LinearLayout) alarmLayout.findViewById(R.id.birthday_before_today);
        alarmTodayIcon = (ImageView) todayLayout.findViewById(R.id.birthday_before_today_icon);
        todayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择生日当天提醒");
                // Each row toggles one reminder offset, redraws every checkbox from the list and
                // marks the page edited. The offset here is 0 minutes, meaning the day itself.
                toggleAlarm(0);
                refreshAlarmSelection();
                onContentChanged();
            }
        });

        LinearLayout oneDayLayout = (LinearLayout) alarmLayout.findViewById(R.id.birthday_before_one_day);
        alarmOneDayIcon = (ImageView) oneDayLayout.findViewById(R.id.birthday_before_one_day_icon);
        oneDayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择提前一天提醒");
                // 1 * 24 * 60 = 1440 minutes, one day before.
                toggleAlarm(1 * 24 * 60);
                refreshAlarmSelection();
                onContentChanged();
            }
        });

        LinearLayout threeDaysLayout = (LinearLayout) alarmLayout.findViewById(R.id.birthday_before_three_days);
        alarmThreeDaysIcon = (ImageView) threeDaysLayout.findViewById(R.id.birthday_before_three_days_icon);
        threeDaysLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择提前三天提醒");
                // 3 * 24 * 60 = 4320 minutes.
                toggleAlarm(3 * 24 * 60);
                refreshAlarmSelection();
                onContentChanged();
            }
        });

        LinearLayout oneWeekLayout = (LinearLayout) alarmLayout.findViewById(R.id.birthday_before_one_week);
        alarmOneWeekIcon = (ImageView) oneWeekLayout.findViewById(R.id.birthday_before_one_week_icon);
        oneWeekLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择提前一周提醒");
                // 7 * 24 * 60 = 10080 minutes.
                toggleAlarm(7 * 24 * 60);
                refreshAlarmSelection();
                onContentChanged();
            }
        });

        // Draws the initial state from the loaded alarms.
        refreshAlarmSelection();
    }


    /**
     * Resets all four rows to unchecked grey, then checks each row whose offset appears in the
     * alarm list. When isAlarmAvailable returns false, every box stays unchecked even if alarms
     * exist.
     */
    private void refreshAlarmSelection() {

        TextView todayTextView = (TextView) getView().findViewById(R.id.birthday_before_today_text);
        // 0xff909090 is an opaque grey in ARGB.
        todayTextView.setTextColor(0xff909090);

        TextView oneDayTextView = (TextView) getView().findViewById(R.id.birthday_before_one_day_text);
        oneDayTextView.setTextColor(0xff909090);

        TextView threeDayTextView = (TextView) getView().findViewById(R.id.birthday_before_three_days_text);
        threeDayTextView.setTextColor(0xff909090);

        TextView oneWeekTextView = (TextView) getView().findViewById(R.id.birthday_before_one_week_text);
        oneWeekTextView.setTextColor(0xff909090);

        alarmTodayIcon.setBackgroundResource(R.drawable.box_uncheck);
        alarmOneDayIcon.setBackgroundResource(R.drawable.box_uncheck);
        alarmThreeDaysIcon.setBackgroundResource(R.drawable.box_uncheck);
        alarmOneWeekIcon.setBackgroundResource(R.drawable.box_uncheck);

        boolean futureBirthday = DateFormatter.isAlarmAvailable(birthday);

        if (futureBirthday) {
            // Check all alarms the birthday currently has.
            List<BirthdayAlarm> alarms = birthday.getAlarms();
            for (BirthdayAlarm alarm : alarms) {

                long minutesBefore = alarm.getBeforeMinutes();

                // Only 0, 1440, 4320 and 10080 minutes match a row. Alarms with other offsets stay
                // in the list but are not shown.
                if (minutesBefore == (1 * 24 * 60)) {
                    alarmOneDayIcon.setBackgroundResource(R.drawable.box_check);
                    oneDayTextView.setTextColor(Color.BLACK);
                } else if (minutesBefore == (3 * 24 * 60)) {
                    alarmThreeDaysIcon.setBackgroundResource(R.drawable.box_check);
                    threeDayTextView.setTextColor(Color.BLACK);
                } else if (minutesBefore == (7 * 24 * 60)) {
                    alarmOneWeekIcon.setBackgroundResource(R.drawable.box_check);
                    oneWeekTextView.setTextColor(Color.BLACK);
                } else if (minutesBefore == 0) {
                    alarmTodayIcon.setBackgroundResource(R.drawable.box_check);
                    todayTextView.setTextColor(Color.BLACK);
                }
            }
        }
    }

    /**
     * Deletes the stored record after a confirmation. The button is hidden for new records, which
     * have nothing to delete yet.
     */
    private void initDeleteButton() {

        Button deleteButton = (Button) getView().findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
                        getActivity());
                builder.setMessage(R.string.birthday_delete_confirm2);
                builder.setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                StatService.onEvent(getActivity(), "BirthEditFragment", "删除生日-确认");

                                hideKeyboard(nameEdit);

                                // Deletes by the working copy's id, then finishes with result code
                                // 3 so the caller can tell a deletion from the default canceled
                                // result.
                                long id = birthday.getId();

                                mBirthdayAlarmScheduler.deleteBirthday(id);

                                getActivity().setResult(3);
                                getActivity().finish();
                            }
                        });
                builder.setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                StatService.onEvent(getActivity(), "BirthEditFragment", "删除生日-取消");
                            }
                        });
                builder.create().show();
            }
        });

        if (isNew) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    private void fillNameField() {
        nameEdit.setText(birthday.getName());
        // Focuses the field and puts the cursor after the existing text so typing appends.
        nameEdit.requestFocus();
        nameEdit.setSelection(nameEdit.getText().length());
    }

    private boolean saveBirthday() {

        // A new record gets a random UUID, sync state "n" and created and modified times. An
        // existing record keeps "n" if it has it and otherwise becomes "u".
        if (isNew) {
            birthday.setUuid(UUID.randomUUID().toString());
            birthday.setSyncState("n");
            birthday.setCreated(new Date());
            birthday.setModified(new Date());
        } else {
            if (!birthday.getSyncState().equals("n")) {
                birthday.setSyncState("u");
            }
        }

        // Text Fileds
        String nameText = nameEdit.getText()
                .toString();
        // Each validator returns false to stop the save, and the page then stays open.
        if (!MemorialChecker.validateName(getActivity(), nameText)) {
            return false;
        }

        birthday.setName(nameText);

        // Validate date
        if (!MemorialChecker.validateDate(getActivity(), birthday.getYear(), birthday.getMonth(),
                birthday.getDay())) {
            return false;
        }

        // Without write storage permission, the save stops after a toast and a request for both
        // storage permissions with request code 12. The user must save again once it is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "请手动打开存储权限，避免该功能无法正常使用", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
            return false;
        }

        // The note is replaced with the default string on every save, and the memorial flag is set
        // to 0.
        birthday.setNote(getString(R.string.birthday_default_note));
        birthday.setIsMemorial(0);


        // birthdayTime comes from the solar or lunar helper, chosen by the calendar type tag.
        if (birthday.getCalendarType().equalsIgnoreCase("S")) {
            birthday.setBirthdayTime(new Date(DateFormatter.getSolarTimeInMillis(getContext(), birthday.getYear(), birthday.getMonth(), birthday.getDay())));
        } else {
            birthday.setBirthdayTime(new Date(DateFormatter.getLunarTimeInMillis(getContext(), birthday.getYear(), birthday.getMonth(), birthday.getDay())));
        }

        // Only new records go through validateBirthday before being added. Existing records are
        // updated directly.
        if (isNew) {
            if (!MemorialChecker.validateBirthday(getActivity(), birthday)) {
                return false;
            }
            mBirthdayAlarmScheduler.addBirthday(birthday);
        } else {
            mBirthdayAlarmScheduler.updateBirthday(birthday);
        }

        // Reschedules the daily alarm after every successful add or update, then confirms with a
        // toast.
        DailyAlarmScheduler daScheduler = new DailyAlarmScheduler();
        daScheduler.scheduleDailyAlarm(getActivity());

        Toast.makeText(getActivity(), R.string.birthday_saved, Toast.LENGTH_SHORT)
                .show();

        return true;
    }

    // Multiple selection

    private void toggleAlarm(long minutesBefore) {
        // 获取当前选中闹钟
        List<BirthdayAlarm> alarms = birthday.getAlarms();
        BirthdayAlarm alarm = null;
        for (BirthdayAlarm item : alarms) {
            if (item.getBeforeMinutes() == minutesBefore) {
                alarm = item;
                break;
            }
        }
        // 勾选时，再点击则不勾选
        if (alarm != null) {
            alarms.remove(alarm);
        }
        // 创建一个闹钟
        else {
            alarm = new BirthdayAlarm();
            // For a new record, this is the id the unsaved Birthday currently holds.
            alarm.setBirthdayId(birthday.getId());
            alarm.setAlarmId(2);
            alarm.setBeforeMinutes(minutesBefore);
            alarms.add(alarm);
        }
    }

    /**
     * Same toggle, applied to the Birthday given as a parameter. loadBirthday uses it on
     * originalBirthday before the working clone exists.
     */
    private void toggleAlarm(Birthday birthday, long minutesBefore) {
        // 获取当前选中闹钟
        List<BirthdayAlarm> alarms = birthday.getAlarms();
        BirthdayAlarm alarm = null;
        for (BirthdayAlarm item : alarms) {
            if (item.getBeforeMinutes() == minutesBefore) {
                alarm = item;
                break;
            }
        }
        // 勾选时，再点击则不勾选
        if (alarm != null) {
            alarms.remove(alarm);
        }
        // 创建一个闹钟
        else {
            alarm = new BirthdayAlarm();
            alarm.setBirthdayId(birthday.getId());
            alarm.setAlarmId(2);
            alarm.setBeforeMinutes(minutesBefore);
            alarms.add(alarm);
        }
    }
}
