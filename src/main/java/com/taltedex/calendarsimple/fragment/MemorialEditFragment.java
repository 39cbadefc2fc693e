/*
 * Runs an editing screen for one memorial record, which is stored as a Birthday flagged as a
 * memorial. onStart calls loadMemorial, which reads the launching intent to decide between a new
 * record and an existing one fetched by id or uuid. It keeps an untouched original and builds an
 * editable clone, then initViews wires the name field, date header, alarm checkboxes and delete
 * button to that clone. Date picks and alarm taps change the clone and call onContentChanged,
 * which updates the host title through ResultCallback. onBack compares the clone with the original
 * to decide whether to ask before leaving, and onSave stores the clone through saveMemorial.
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
import com.taltedex.calendarsimple.reminder.DailyAlarmScheduler;
import com.taltedex.calendarsimple.birthday.alarm.AlarmDayCalculator;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.birthday.alarm.MemorialChecker;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.reminder.model.BirthdayAlarm;
import com.taltedex.calendarsimple.reminder.util.DateFormatter;
import com.taltedex.calendarsimple.anniversary.util.MemorialTextFormatter;
import com.taltedex.calendarsimple.birthday.activity.BirthdayActivity;
import com.taltedex.calendarsimple.lunar.LunarConverter;
import com.taltedex.calendarsimple.prefs.AlarmPreferences;
import com.taltedex.calendarsimple.util.DateUtil;
import com.taltedex.calendarsimple.view.CustomDialog;
import com.taltedex.calendarsimple.view.picker.DatePickerDialog;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class MemorialEditFragment extends BaseFragment {

    /**
     * Working copy that every UI edit and save writes to; it stays null when loadMemorial returns
     * early, and initViews then builds nothing.
     */
    private Birthday memorial;
    /**
     * Singleton store fetched in loadMemorial and used for lookup, add, update and delete.
     */
    private BirthdayAlarmScheduler memorialDao;
    private boolean isNew; // true if creating a new one
    private boolean isFromScheduleDetail = false; // true if opened from the schedule detail
    /**
     * Read only by updateTitle, where it selects the fixed create or edit title whatever the
     * edited flag says.
     */
    private boolean isFromBirthdayList = false;
    private boolean isFromGuideIn = false; // true if opened from the guide
    /**
     * Name input; its text is copied into memorial only in saveMemorial and onBack, not on each
     * keystroke.
     */
    private EditText nameEdit;
    private LinearLayout memorialLayout;

    /**
     * Baseline as loaded or as first built; never edited after cloning, so onBack can compare the
     * clone against it.
     */
    private Birthday originalMemorial;


    /**
     * Caps the name field's total length and shows a long toast with the limit whenever input has
     * to be cut; it calls getContext, so it only works while the fragment is attached.
     */
    public class TextLengthFilter implements InputFilter {
        private int maxLength;

        public TextLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Length the field keeps once the replaced range is removed. Example with maxLength
            // 100: 98 chars present, nothing replaced, 5 pasted gives destLength 98, sourceLength
            // 5 and sum 2, so the toast shows and only the first 2 pasted chars are kept.
            int destLength = dest.length() - (dend - dstart);
            int sourceLength = end - start;
            int sum = maxLength - destLength;

            if (sum < sourceLength) {
                Toast.makeText(getContext(), "不能超过" + maxLength + "个字", Toast.LENGTH_LONG).show();
            }
            // Per the InputFilter contract, "" rejects all new text, null accepts the source as
            // is, and a subsequence replaces it with the part that still fits.
            if (sum <= 0) {
                return "";
            } else if (sum >= sourceLength) {
                return null;
            } else {
                return source.subSequence(start, start + sum);
            }
        }
    }

    /**
     * Marks the result as canceled up front, so leaving without saving reports cancel; delete
     * later replaces it with 3. A "type" extra other than "birthday" returns before memorial is
     * set.
     */
    private void loadMemorial() {
        memorialDao = BirthdayAlarmScheduler.getInstance(getActivity());
        getActivity().setResult(Activity.RESULT_CANCELED);
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("type")) {
            String type = intent.getStringExtra("type");
            if (!type.equals("birthday")) {
                return;
            }
        }

        // Either key marks an existing record; with neither, a new one is built.
        if (intent.hasExtra("id") || intent.hasExtra("uuid")) {
            isNew = false;
        } else {
            isNew = true;
        }
        if (intent.hasExtra("isFromScheduleDetail")) {
            isFromScheduleDetail = intent.getBooleanExtra("isFromScheduleDetail", false);
        }

        if (intent.hasExtra("isFromBirthdayList")) {
            isFromBirthdayList = intent.getBooleanExtra("isFromBirthdayList", false);
        }

        if (intent.hasExtra("form_guide_in")) {
            isFromGuideIn = intent.getBooleanExtra("form_guide_in", false);
        }
        if (isNew) {
            originalMemorial = new Birthday();
            // Long.MIN_VALUE serves as the "absent" value: "time" wins over "starttime", and if
            // both are missing the date fields keep their Birthday defaults (day 0 hides the date
            // footer).
            long date = intent.getLongExtra("time", Long.MIN_VALUE);
            if (date == Long.MIN_VALUE) {
                date = intent.getLongExtra("starttime", Long.MIN_VALUE);
            }
            if (date != Long.MIN_VALUE) {
                // Initialize memorial with a date
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(date);
                originalMemorial.setIsIgnoreYear(0);
                originalMemorial.setYear(cal.get(Calendar.YEAR));
                originalMemorial.setMonth(cal.get(Calendar.MONTH));
                originalMemorial.setDay(cal.get(Calendar.DAY_OF_MONTH));
            }

            // Set again outside the date branch so the flag is 0 whether or not a start time came
            // in.
            originalMemorial.setIsIgnoreYear(0);
            // The default same-day alarm (0 minutes before) is added to the original before it is
            // cloned. Both copies then hold it, so an untouched new memorial still compares equal
            // in onBack and leaves without a discard prompt.
            toggleAlarm(originalMemorial, 0);
        } else {
            // Get an existing memorial
            if (intent.hasExtra("id")) {
                // hasExtra already confirmed the key, so the default 0 is not used here.
                long id = intent.getLongExtra("id", 0);
                originalMemorial = memorialDao.getBirthday(id);
            } else if (intent.hasExtra("uuid")) {
                String uuid = intent.getStringExtra("uuid");
                if (!StringUtils.isEmpty(uuid)) {
                    originalMemorial = memorialDao.getBirthdayByKey(uuid);
                }
            }
            // Covers an id or uuid that matches no record and an empty uuid that skips the lookup;
            // the activity finishes and memorial stays null.
            if (originalMemorial == null) {
                Toast.makeText(getActivity(), R.string.memorial_not_found, Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
        }
        if (originalMemorial != null) {
            // Edits go to this clone. originalMemorial stays as loaded so onBack can tell
            // whether anything changed.
            memorial = (Birthday) originalMemorial.clone();
        }
    }

    /**
     * Wires four alarm rows, each toggling a lead time in minutes: 0 for the same day, 1440
     * (24×60) for one day, 4320 for three days and 10080 for seven days. Each tap toggles the
     * alarm on the clone, redraws the checks and marks the content edited. The icon fields set
     * here must exist before updateAlarmChecks runs.
     */
    private void initAlarmOptions() {
        // Initialize alarm section
        LinearLayout alarmLayout = (LinearLayout) getView().findViewById(R.id.alarm_layout);
        RelativeLayout header = (RelativeLayout) alarmLayout.findViewById(R.id.birthday_alarm_header);
        alarmFooterLayout = (LinearLayout) alarmLayout.findViewById(R.id.birthday_alarm_footer);

        alarmFooterLayout.setVisibility(View.VISIBLE);

        LinearLayout beforeToday = (LinearLayout) alarmLayout.findViewById(R.id.birthday_before_today);
        beforeTodayIcon = (ImageView) beforeToday.findViewById(R.id.birthday_before_today_icon);
        beforeToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event; the text label only names the action.
                StatService.onEvent( getActivity(), "BirthEditFragment", "选择生日当天提醒");
                // Adds the same-day alarm if absent, removes it if present.
                toggleAlarm(0L);
                updateAlarmChecks();
                onContentChanged();
            }
        });

        LinearLayout beforeOneDay = (LinearLayout) alarmLayout.findViewById(R.id.birthday_before_one_day);
        beforeOneDayIcon = (ImageView) beforeOneDay.findViewById(R.id.birthday_before_one_day_icon);
        beforeOneDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent( getActivity(), "BirthEditFragment", "选择提前一天提醒");
                toggleAlarm(1440L);
                updateAlarmChecks();
                onContentChanged();
            }
        });

        LinearLayout beforeThreeDays = (LinearLayout) alarmLayout.findViewById(R.id.birthday_before_three_days);
        beforeThreeDaysIcon = (ImageView) beforeThreeDays.findViewById(R.id.birthday_before_three_days_icon);
        beforeThreeDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent( getActivity(), "BirthEditFragment", "选择提前三天提醒");
                toggleAlarm(4320L);
                updateAlarmChecks();
                onContentChanged();
            }
        });

        LinearLayout beforeOneWeek = (LinearLayout) alarmLayout.findViewById(R.id.birthday_before_one_week);
        beforeOneWeekIcon = (ImageView) beforeOneWeek.findViewById(R.id.birthday_before_one_week_icon);
        beforeOneWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent( getActivity(), "BirthEditFragment", "选择提前一周提醒");
                toggleAlarm(10080L);
                updateAlarmChecks();
                onContentChanged();
            }
        });

        // First draw, reflecting the alarms the record was loaded or built with.
        updateAlarmChecks();
    }

    /**
     * View references filled by the init methods; they are null until initViews has run.
     */
    private LinearLayout footerLayout;
    private LinearLayout alarmFooterLayout;
    private TextView dateHeaderText;
    private ImageView beforeTodayIcon;
    private ImageView beforeOneDayIcon;
    private ImageView beforeThreeDaysIcon;
    private ImageView beforeOneWeekIcon;

    private TextView birthdayDateText;
    private TextView anniversaryText;
    private TextView totalDaysText;
    private LinearLayout birthdayDateLayout;

    /**
     * Asks for confirmation before deleting the stored record by id, then sets result code 3 and
     * finishes. The button is hidden for a new record because nothing has been stored yet.
     */
    private void initDeleteButton() {
        Button deleteButton = (Button) getView().findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.memorial_delete);
                builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatService.onEvent( getActivity(), "BirthEditFragment", "删除纪念日-确认");
                        hideKeyboard(nameEdit);
                        // The clone keeps the loaded record's id, so this deletes the stored row.
                        long memorialId = memorial.getId();
                        memorialDao.deleteBirthday(memorialId);
                        // Result 3 replaces the RESULT_CANCELED set in loadMemorial, so the caller
                        // can tell a delete apart.
                        getActivity().setResult(3);
                        getActivity().finish();
                    }
                });
                builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatService.onEvent( getActivity(), "BirthEditFragment", "删除纪念日-取消");
                    }
                });
                builder.create().show();
            }
        });
        if (isNew) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the date header, whose right side opens the picker, and the footer views, then fills
     * them; refreshDateDisplay needs every field assigned above.
     */
    private void initDateHeader() {
        memorialLayout = (LinearLayout) getView().findViewById(R.id.memor_layout);
        dateHeaderText = (TextView) memorialLayout.findViewById(R.id.birthday_header_date);
        LinearLayout rightLayout = (LinearLayout) memorialLayout.findViewById(R.id.birthday_header_right);
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent( getActivity(), "BirthEditFragment", "打开日期picker");
                showDatePicker();
            }
        });

        footerLayout = (LinearLayout) memorialLayout.findViewById(R.id.birthday_footer);
        birthdayDateLayout = (LinearLayout) memorialLayout.findViewById(R.id.birthday_date_layout);
        birthdayDateText = (TextView) birthdayDateLayout.findViewById(R.id.birthday_date_content);
        anniversaryText = (TextView) memorialLayout.findViewById(R.id.anniversary_content);
        totalDaysText = (TextView) memorialLayout.findViewById(R.id.total_days);
        refreshDateDisplay();
    }

    /**
     * Day 0 means no date has been chosen; the footer then keeps its layout default and the texts
     * are not filled.
     */
    private void refreshDateDisplay() {
        if (memorial.getDay() != 0) {
            footerLayout.setVisibility(View.VISIBLE);
            updateDateTexts();
        }
    }

    /**
     * Fills the name field, attaches the change watcher and the 100-char filter, then requests
     * focus after a short timer.
     */
    private void initNameInput() {
        RelativeLayout nameLayout = (RelativeLayout) getView().findViewById(R.id.mem_name_layout);
        nameEdit = (EditText) nameLayout.findViewById(R.id.mem_name);

        // Runs before the watcher is added, so putting in the stored name does not count as an
        // edit.
        fillNameField();

        nameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Only non-empty text marks an edit; clearing the field does not change the title,
                // though onBack still compares names.
                if (s != null && s.length() > 0) {
                    onContentChanged();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        nameEdit.setFilters(new InputFilter[]{new TextLengthFilter(100)});

        // Request focus on the name field after a short delay
        rx.Observable.timer(200L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        nameEdit.requestFocus();
                    }
                });

    }


    /**
     * Order matters: name first so nameEdit exists, then the date header, alarms and delete
     * button. Nothing is built when memorial is null.
     */
    private void initViews() {
        if (memorial != null) {
            initNameInput();
            initDateHeader();
            initAlarmOptions();
            initDeleteButton();
        }
    }

    /**
     * Returns true if it was a success
     */
    private boolean saveMemorial() {
        // A new record gets a fresh uuid, sync state "n" and both timestamps. An existing one
        // moves to "u" unless it is still "n", so a record never synced keeps its new state.
        if (isNew) {
            memorial.setUuid(UUID.randomUUID().toString());
            memorial.setSyncState("n");// n: new, u: updated
            memorial.setCreated(new Date());
            memorial.setModified(new Date());
        } else {
            if (!memorial.getSyncState().equals("n")) {
                memorial.setSyncState("u");// n: new, u: updated
            }
        }

        // The name is copied before validation, so a failed save still leaves it on the clone for
        // the onBack comparison.
        String name = nameEdit.getText().toString();
        memorial.setName(name);
        // Validation runs before the permission check. A false return keeps the page open, because
        // onSave finishes only on success.
        if (!MemorialChecker.validateDate(getActivity(), memorial.getYear(), memorial.getMonth(), memorial.getDay())) {
            return false;
        }

        // Without write access, shows a toast and requests both storage permissions with request
        // code 12; the save stops, so the user must press save again once access is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "请手动打开存储权限，避免该功能无法正常使用", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    12);
            return false;
        }

        // The note is replaced by the default string on every save, and isMemorial 1 flags the row
        // as a memorial.
        memorial.setNote(getString(R.string.birthday_default_note));
        memorial.setIsMemorial(1);

        // Calendar type "S" is read as solar and anything else as lunar; the stored day is turned
        // into a millisecond time for birthdayTime.
        if (memorial.getCalendarType().equalsIgnoreCase("S")) {
            memorial.setBirthdayTime(new Date(DateFormatter.getSolarTimeInMillis(getContext(), memorial.getYear(), memorial.getMonth(), memorial.getDay())));
        } else {
            memorial.setBirthdayTime(new Date(DateFormatter.getLunarTimeInMillis(getContext(), memorial.getYear(), memorial.getMonth(), memorial.getDay())));
        }

        // Add to memorial list
        if (isNew) {
            // This extra check runs only for new records, after all fields are set, and a failure
            // aborts before anything is stored.
            if (!MemorialChecker.validateBirthday(getActivity(), memorial)) {
                return false;
            }
            memorialDao.addBirthday(memorial);
        } else {
            memorialDao.updateBirthday(memorial);
        }

        // Rescheduling comes after the store call so the daily alarm sees the saved record.
        new DailyAlarmScheduler().scheduleDailyAlarm(getActivity());

        Toast.makeText(getActivity(), R.string.memorial_saved, Toast.LENGTH_SHORT).show();


        return true;
    }

    /**
     * Resets all four rows to grey (0xFF909090) and unchecked, then checks and blackens each row
     * whose minute value appears in the alarms. Alarms with any other value are ignored, and all
     * rows stay unchecked when isAlarmAvailable is false.
     */
    private void updateAlarmChecks() {
        TextView beforeTodayText = (TextView) getView().findViewById(R.id.birthday_before_today_text);
        beforeTodayText.setTextColor(0xFF909090);

        TextView beforeOneDayText = (TextView) getView().findViewById(R.id.birthday_before_one_day_text);
        beforeOneDayText.setTextColor(0xFF909090);

        TextView beforeThreeDaysText = (TextView) getView().findViewById(R.id.birthday_before_three_days_text);
        beforeThreeDaysText.setTextColor(0xFF909090);

        TextView beforeOneWeekText = (TextView) getView().findViewById(R.id.birthday_before_one_week_text);
        beforeOneWeekText.setTextColor(0xFF909090);

        beforeTodayIcon.setBackgroundResource(R.drawable.box_uncheck);
        beforeOneDayIcon.setBackgroundResource(R.drawable.box_uncheck);
        beforeThreeDaysIcon.setBackgroundResource(R.drawable.box_uncheck);
        beforeOneWeekIcon.setBackgroundResource(R.drawable.box_uncheck);
        if (DateFormatter.isAlarmAvailable(memorial)) {
            for (BirthdayAlarm birthdayAlarm : memorial.getAlarms()) {
                long minsBefore = birthdayAlarm.getBeforeMinutes();
                if (minsBefore == 1440L) {
                    beforeOneDayIcon.setBackgroundResource(R.drawable.box_check);
                    beforeOneDayText.setTextColor(Color.BLACK);
                } else if (minsBefore == 4320L) {
                    beforeThreeDaysIcon.setBackgroundResource(R.drawable.box_check);
                    beforeThreeDaysText.setTextColor(Color.BLACK);
                } else if (minsBefore == 10080L) {
                    beforeOneWeekIcon.setBackgroundResource(R.drawable.box_check);
                    beforeOneWeekText.setTextColor(Color.BLACK);
                } else if (minsBefore == 0L) {
                    beforeTodayIcon.setBackgroundResource(R.drawable.box_check);
                    beforeTodayText.setTextColor(Color.BLACK);
                }
            }
        }
    }

    /**
     * Fills the footer with the date in the other calendar, a today-or-countdown line and the
     * total day count, and sets the header to the stored date in its own calendar.
     */
    private void updateDateTexts() {
        boolean isLunar = memorial.getCalendarType().equalsIgnoreCase("L");
        int year = memorial.getYear();
        int month = memorial.getMonth();
        int day = memorial.getDay();

        AlarmPreferences alarmPreferences = new AlarmPreferences(getContext());
        int time = alarmPreferences.getDefaultTime();
        // The preference holds seconds since midnight; for example, 32400 gives hour 9 and minute
        // 0. Only the solar branch uses this time.
        int hour = time / 3600;
        int minute = (time % 3600) / 60;

        if (day > 0) {
            Calendar today = Calendar.getInstance();
            AlarmDayCalculator alarmDayCalculator = new AlarmDayCalculator(getContext(), today, memorial);
            // diff is the calculator's day offset; 0 takes the "today" branch with an age, and any
            // other value takes the countdown branch.
            int diff = alarmDayCalculator.getDaysOffset();
            // An ignored year (0) falls back to the current year, as in the picker.
            int dateYear = year != 0 ? year : today.get(Calendar.YEAR);

            if (isLunar) {
                // lunarToSolar takes and returns 1-based months while Calendar months are 0-based,
                // hence the +1 here and the -1 below. Example: stored month 0 is passed as 1.
                int[] result = LunarConverter.lunarToSolar(dateYear, month + 1, day);
                int nYear = result[0];
                int nMonth = result[1] - 1;
                int nDay = result[2];

                String solarBirthday = MemorialTextFormatter.formatDate(getActivity(), nYear, nMonth, nDay, !isLunar);
                birthdayDateText.setText(getActivity().getResources().getString(R.string.birthday_solar_birth) + solarBirthday);

                SpannableStringBuilder anniversarys = null;
                if (diff == 0) {
                    int age = MemorialTextFormatter.getAge(getActivity(), year, month, day, isLunar);
                    anniversarys = MemorialTextFormatter.buildTodayText(getActivity(), age);
                } else {
                    int anniversary = MemorialTextFormatter.getAnniversary(getActivity(), year, month, day, isLunar);
                    anniversarys = MemorialTextFormatter.buildCountdownText(getActivity(), anniversary, diff);
                }
                anniversaryText.setText(anniversarys);

                // getInstance keeps the current time of day, so only the date fields come from the
                // converted solar date.
                Calendar calendar = Calendar.getInstance();
                calendar.set(nYear, nMonth, nDay);
                Calendar now = Calendar.getInstance();
                // A result of 0 shows the same-day label; otherwise the day count goes into the
                // text.
                int total = DateUtil.daysBetween(calendar, now);
                if (total == 0) {
                    totalDaysText.setText("纪念日当天");
                } else {
                    totalDaysText.setText("已经有" + total + "天");
                }
            } else {
                // Builds the stored solar date at the preferred alarm time so LunarDate can supply
                // the lunar parts for the secondary line.
                Calendar calendar = Calendar.getInstance();
                calendar.set(dateYear, month, day, hour, minute, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                LunarDate lunarDate = new LunarDate(calendar);
                int nYear = lunarDate.getLunarYear();
                int nMonth = lunarDate.getLunarMonth();
                int nDay = lunarDate.getLunarDay();

                // !isLunar is true in this branch, so the lunar parts are formatted under the same
                // flag the lunar branch passes for its solar parts.
                String solarBirthday = MemorialTextFormatter.formatDate(getActivity(), nYear, nMonth, nDay, !isLunar);
                birthdayDateText.setText(getActivity().getResources().getString(R.string.birthday_lunar_birth) + solarBirthday);

                SpannableStringBuilder anniversarys = null;
                if (diff == 0) {
                    int age = MemorialTextFormatter.getAge(getActivity(), year, month, day, isLunar);
                    anniversarys = MemorialTextFormatter.buildTodayText(getActivity(), age);
                } else {
                    int anniversary = MemorialTextFormatter.getAnniversary(getActivity(), year, month, day, isLunar);
                    anniversarys = MemorialTextFormatter.buildCountdownText(getActivity(), anniversary, diff);
                }
                anniversaryText.setText(anniversarys);

                Calendar now = Calendar.getInstance();
                int total = DateUtil.daysBetween(calendar, now);
                if (total == 0) {
                    totalDaysText.setText("纪念日当天");
                } else {
                    totalDaysText.setText("已经有" + total + "天");
                }
            }
            // The raw stored values go to the header, so an ignored year reaches the formatter as
            // 0.
            String headerBirthday = MemorialTextFormatter.formatDate(getActivity(), year, month, day, isLunar);
            dateHeaderText.setText(headerBirthday);
        }
    }

    /**
     * Puts the cursor after the last character so typing continues the name.
     */
    private void fillNameField() {
        nameEdit.setText(memorial.getName());
        nameEdit.setSelection(nameEdit.getText().length());
    }


    /**
     * Reads the picker result. In lunar mode the picked solar date, taken at 09:00, is converted
     * to lunar parts with LunarDate. If validation fails, nothing on the clone changes. An ignored
     * year is stored as 0 with the ignore flag 1, and the calendar type becomes "S" or "L" to
     * match the picker mode.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog datePickerDialog) {
            int nYear = datePickerDialog.getYear();
            int nMonth = datePickerDialog.getMonth();
            int nDay = datePickerDialog.getDay();

            if (!datePickerDialog.isSolar()) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(nYear, nMonth, nDay, 9, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                LunarDate lunarDate = new LunarDate(calendar);
                nYear = lunarDate.getLunarYear();
                nMonth = lunarDate.getLunarMonth();
                nDay = lunarDate.getLunarDay();
            }

            if (!MemorialChecker.validatePickedDate(getActivity(), nYear, nMonth, nDay, !datePickerDialog.isSolar(), datePickerDialog.isYearIgnored())) {
                return;
            }

            memorial.setYear(datePickerDialog.isYearIgnored() ? 0 : nYear);
            memorial.setMonth(nMonth);
            memorial.setDay(nDay);
            memorial.setIsIgnoreYear(datePickerDialog.isYearIgnored() ? 1 : 0);
            memorial.setCalendarType(datePickerDialog.isSolar() ? "S" : "L");
            refreshDateDisplay();
            onContentChanged();
        }
    };

    /**
     * Opens the picker on today's date by default. A stored date overrides it: a lunar one is
     * converted to solar with lunarToSolar, using the current year when the stored year is 0, and
     * a solar one is used directly. The second argument enables the year when it is not ignored,
     * and the third selects solar mode.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();

        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);

        boolean isLunar = memorial.getCalendarType().equalsIgnoreCase("L");
        if (isLunar) {
            if (memorial.getDay() > 0) {
                if (memorial.getYear() != 0) {
                    y = memorial.getYear();
                }

                // Month is shifted to 1-based for the converter and back to 0-based below, as in
                // updateDateTexts.
                int[] result = LunarConverter.lunarToSolar(y, memorial.getMonth() + 1, memorial.getDay());

                y = result[0];
                m = result[1] - 1;
                d = result[2];
            }
        } else {
            if (memorial.getDay() > 0) {
                if (memorial.getYear() != 0) {
                    y = memorial.getYear();
                }
                m = memorial.getMonth();
                d = memorial.getDay();
            }
        }

        DatePickerDialog picker = new DatePickerDialog(getActivity(), memorial.getIsIgnoreYear() == 0,
                !isLunar, y, m, d, true, false);
        picker.setOnDateSetListener(dateSetListener);

        picker.show();
    }

    /**
     * Loading must come before initViews, because every init method reads memorial and initViews
     * checks it for null.
     */
    @Override
    public void onStart() {
        loadMemorial();
        initViews();
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns the fixed code 2, which is also the first argument of every onResult call in
     * updateTitle.
     */
    @Override
    public int getPendingRequestCode() {
        return 2;
    }

    /**
     * Copies the current name into the clone first, since typing does not update it, then compares
     * with the original. If nothing changed it finishes at once, opening MainTab first when
     * launched from schedule detail; otherwise it asks before discarding, and cancel keeps the
     * page open.
     */
    @Override
    public void onBack() {
        memorial.setName(nameEdit.getText().toString());
        if (memorial.equals(originalMemorial)) {
            if (isFromScheduleDetail) {
                Intent intent = new Intent(getActivity(), MainTab.class);
                startActivity(intent);
            }
            hideKeyboard(nameEdit);
            getActivity().finish();
        } else {

            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
            builder.setTitle(R.string.memorial_discard_confirm);
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatService.onEvent( getActivity(), "BirthEditFragment", "纪念日修改放弃");
                    if (isFromScheduleDetail) {
                        Intent intent = new Intent(getActivity(), MainTab.class);
                        startActivity(intent);
                    }
                    hideKeyboard(nameEdit);
                    getActivity().finish();
                }
            });
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatService.onEvent( getActivity(), "BirthEditFragment", "纪念日修改不放弃");
                }
            });
            builder.create().show();

        }
    }

    @Override
    public void onDelete() {
    }

    /**
     * Acts only when saveMemorial returns true; a failed validation or permission check keeps the
     * page open. Launches from schedule detail open MainTab, launches from the guide open
     * BirthdayActivity with "rate" set, and both may fire before the finish.
     */
    @Override
    public void onSave() {
        if (saveMemorial()) {
            hideKeyboard(nameEdit);
            if (isFromScheduleDetail) {
                Intent intent = new Intent(getActivity(), MainTab.class);
                startActivity(intent);
            }

            if (isFromGuideIn) {
                Intent intent = new Intent(getActivity(), BirthdayActivity.class);
                intent.putExtra("rate", true);
                startActivity(intent);
            }
            getActivity().finish();
        }
    }

    /**
     * Sets the inherited edited flag before updateTitle, which reads it.
     */
    @Override
    public void onContentChanged() {
        edited = true;
        updateTitle();
    }

    /**
     * Launches from schedule detail or the list always report code 2, with a create or edit title
     * chosen by isNew. Other launches report 3 with the create title once edited, and 2 with the
     * edit title before that.
     */
    @SuppressLint("StringFormatMatches")
    public void updateTitle() {
        if (isFromScheduleDetail || isFromBirthdayList) {
            if (isNew) {
                ((BaseFragment.ResultCallback) getActivity()).onResult(2, 2, getString(R.string.create_memorial));
            } else {
                ((BaseFragment.ResultCallback) getActivity()).onResult(2, 2, getString(R.string.edit_memroiral_title));
            }
        } else {
            if (edited) {
                ((BaseFragment.ResultCallback) getActivity()).onResult(2, 3, getString(R.string.create_memorial));
            } else {
                ((BaseFragment.ResultCallback) getActivity()).onResult(2, 2, getString(R.string.edit_memroiral_title));
            }
        }
    }

    /**
     * Inflates without attaching to the container; the view is removed from any parent it already
     * has before it is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.memorial_edit_fragment, container, false);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Toggles one lead time on memorial. It removes the first alarm whose minutes match, or adds a
     * new one with the record's id and alarm id 2. Example: alarms [1440] with a toggle of 1440
     * leaves []; a toggle of 0 on [1440] gives [1440, 0].
     */
    private void toggleAlarm(long beforeDay) {
        List<BirthdayAlarm> alarms = this.memorial.getAlarms();
        BirthdayAlarm removedAlarm = null;
        for (BirthdayAlarm item : alarms) {
            if (item.getBeforeMinutes() == beforeDay) {
                removedAlarm = item;
                break;
            }
        }
        if (removedAlarm != null) {
            alarms.remove(removedAlarm);
        } else {
            BirthdayAlarm alarm = new BirthdayAlarm();
            alarm.setBirthdayId(this.memorial.getId());
            alarm.setAlarmId(2L);
            alarm.setBeforeMinutes(beforeDay);
            alarms.add(alarm);
        }
    }

    /**
     * Same toggle applied to a given record; loadMemorial uses it on originalMemorial before the
     * clone exists, so the default alarm reaches both copies.
     */
    private void toggleAlarm(Birthday memorial, long beforeDay) {
        List<BirthdayAlarm> alarms = memorial.getAlarms();
        BirthdayAlarm removedAlarm = null;
        for (BirthdayAlarm item : alarms) {
            if (item.getBeforeMinutes() == beforeDay) {
                removedAlarm = item;
                break;
            }
        }
        if (removedAlarm != null) {
            alarms.remove(removedAlarm);
        } else {
            BirthdayAlarm alarm = new BirthdayAlarm();
            alarm.setBirthdayId(memorial.getId());
            alarm.setAlarmId(2L);
            alarm.setBeforeMinutes(beforeDay);
            alarms.add(alarm);
        }
    }
}
