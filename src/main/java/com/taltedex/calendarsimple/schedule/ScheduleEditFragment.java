/*
 * Creates a new calendar event or edits an existing one, together with its list of reminder
 * offsets in minutes. onCreate builds, parses or loads the Event from the host intent.
 * onCreateView restores any saved state and calls initEditor, which finds the views and seeds the
 * end time, and then refreshViews, which binds each row. Rows open sub-screens with
 * startActivityForResult; onActivityResult writes each result into the event and calls markEdited
 * to set the unsaved flag, rebind the rows and report to the host. The end time is held as
 * reminderSeconds, a duration from the start, mirrored in endCalendar and noEndTime. onSave checks
 * the input, then updates or inserts the event through ScheduleDao and replaces its alarms through
 * ScheduleAlarmHelper.
 */
package com.taltedex.calendarsimple.schedule;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.alarm.AlarmFormatter;
import com.taltedex.calendarsimple.alarm.AlarmUtils;
import com.taltedex.calendarsimple.schedule2.Schedule;
import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.fragment.BaseFragment;
import com.taltedex.calendarsimple.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendarsimple.prefs.AlarmPreferences;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.view.CustomDialog;
import com.taltedex.calendarsimple.view.picker.DatePickerDialog2;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields schedule, alarms, endCalendar and noEndTime are shared state: the pickers, the
 * all-day switch and the activity results all change them, and the text and row binders read them
 * back.
 */
public class ScheduleEditFragment extends BaseFragment {

	/**
	 * Found in initEditor, so every row binder called by refreshViews needs initEditor to have run
	 * first.
	 */
	LinearLayout scheduleLayout;
	/**
	 * Replaced by createSchedule, loadSchedule, setSchedule or the saved-state copy; an id of 0
	 * marks an event that has not been inserted yet.
	 */
	public Event schedule;
	public ScheduleAlarmHelper alarmHelper;
	public ScheduleDao scheduleDao;
	/**
	 * 64 density-independent pixels in pixels; at density 2.0 this is 128.
	 */
	public int itemHeight;
	/**
	 * 编辑器
	 */
	public EditText noteEdit;
	/**
	 * 开始时间
	 */
	RelativeLayout startTimeLayout;
	/**
	 * 开始时间文本
	 */
	TextView startTimeText;
	/**
	 * 结束时间
	 */
	RelativeLayout endTimeLayout;
	/**
	 * 结束时间文本
	 */
	TextView endTimeText;
	/**
	 * 结束时间是否尚未设置
	 */
	boolean noEndTime = true;

	/**
	 * Set by both pickers and by a repeat result; onSave uses it to ask before clearing the
	 * completion marks of an existing event.
	 */
	public boolean timeChanged = false;

	/**
	 * Both time-text methods call applyPattern before formatting, so the pattern set here is
	 * overwritten before any use in this class.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());

	/**
	 * End instant shown in the end picker: the start plus reminderSeconds, or, when no end is set,
	 * one day after the start (all-day) or one hour after it (timed).
	 */
	Calendar endCalendar;

	/**
	 * 开始时间选择器
	 */

	DatePickerDialog2 startPicker;

	/**
	 * 结束时间选择器
	 */

	DatePickerDialog2 endPicker;

	/**
	 * 开始时间是否被修改
	 */

	public boolean startTimeChanged = false;

	/**
	 * A random id from onCreate, given to new events by createSchedule; replaced by the loaded
	 * event's own uuid when editing.
	 */
	String uuid = "";

	/**
	 * 类别
	 */
	String category = "";
	/**
	 * 提醒列表
	 */
	public ArrayList<Integer> alarms = new ArrayList<Integer>();

	/**
	 * Turns queried alarm records into minute offsets and minute offsets into row labels.
	 */
	AlarmFormatter alarmFormatter;

	View rootView;

	/**
	 * 当前视图状态
	 */
	int state;

	/**
	 * 是否是来自桌面4x3小部件进来的新建日程
	 */
	boolean fromWidget = false;

	/**
	 * Reads the intent only on a fresh start; when a saved bundle exists the state is restored in
	 * onCreateView instead.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setHasOptionsMenu(true);

		// Kept so that onSave can forward the same flag to the preview screen.
		if (getActivity().getIntent().hasExtra("widget4x3_add_schedule")) {
			fromWidget = getActivity().getIntent().getBooleanExtra("widget4x3_add_schedule", false);
		}

		String path = Environment.getExternalStorageDirectory().getPath() + "/doudou/schedule/";
		scheduleDao = new ScheduleDao(getActivity());
		alarmHelper = new ScheduleAlarmHelper();
		// A default all-day event at the current time; every intent branch below replaces it, so
		// it survives only when there are no extras.
		schedule = new Event();
		schedule.setStartDate(new Date());
		schedule.setTimeZone(TimeZone.getDefault().getID());
		schedule.setCalendarType("S");
		schedule.setAllDayEvent(true);

		// Converts 64 dp to pixels, truncating; density 1.5 gives 96.
		itemHeight = (int) (getResources().getDisplayMetrics().density * 64.0F);
		StatusBarUtils.init(getActivity());
		alarmFormatter = new AlarmFormatter();
		// Generated before the intent branches so that createSchedule can stamp it on a new event.
		uuid = UUID.randomUUID().toString();

		if (bundle == null) {
			Intent intent = getActivity().getIntent();

			if (intent != null && intent.getExtras() != null) {
				// A "type" extra that is empty or anything but "schedule" always starts a new
				// event at the current time, ahead of any starttime or id extra.
				if (intent.hasExtra("type")
						&& (StringUtils.isEmpty(intent.getStringExtra("type")) || !"schedule".equals(intent.getStringExtra("type")))) {
					createSchedule(System.currentTimeMillis(), 0);
				} else if (intent.hasExtra("starttime")) {
					long time = intent.getLongExtra("starttime", System.currentTimeMillis());
					createSchedule(time, 0);
				} else if (intent.hasExtra("id")) {
					// An id with a json extra uses the json; an id alone reads the database.
					long id = intent.getLongExtra("id", -1);
					String json = intent.getStringExtra("json");
					if (StringUtils.isEmpty(json)) {
						// Without json, an id of -1 returns early, so onContentChanged below is
						// skipped.
						if (id == -1) {
							return;
						}
						// Without a json extra the schedule is read from the database by id. An id
						// of -1 leaves before reaching onDestroyData.
						loadSchedule(id);
					} else {
						try {
							// The json must hold a "schedule" string; parseSchedule returning null
							// closes the activity, and a JSONException leaves the default event in
							// place.
							JSONObject jsonObject = new JSONObject(json);
							String scheduleString = jsonObject.getString("schedule");
							Event schedule = ScheduleAlarmHelper.parseSchedule(scheduleString);
							if (schedule == null) {
								getActivity().finish();
								return;
							}
							setSchedule(schedule);
							if (this.schedule != null) {
								this.uuid = this.schedule.getUuid();
							}
							// Reminders are read by the parsed event's id and appended to alarms
							// as minute offsets.
							alarms.addAll(alarmFormatter.getAlarmMinutes(alarmHelper.queryAlarmsBySchedule(getActivity(), schedule.getId())));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Extras exist but none of type, starttime or id; getLongExtra falls back to
					// the current time here too.
					long time = intent.getLongExtra("starttime", System.currentTimeMillis());
					createSchedule(time, 0);
				}
				// Tells the host whether there are unsaved edits so it can update its controls.
				onContentChanged();
			}
		}
	}

	@Override
	public int getPendingRequestCode() {
		// Always reports request code 0.
		return 0;
	}

	/**
	 * Has no body, so visibility hints have no effect on this fragment.
	 */
	@Override
	public void setUserVisibleHint(boolean visible) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreateView.
		outState.putParcelable("schedule", schedule);
		// state, edited and alarms are written alongside the schedule so that a recreated view
		// keeps unsaved edits.
		outState.putInt("state", state);
		outState.putBoolean("edit", edited);
		outState.putIntegerArrayList("alarms", alarms);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in rootView because initEditor and initCategory look up their views from it.
		rootView = inflater.inflate(R.layout.schedule_fragment_layout, null);
		if (savedInstanceState != null) {
			// The restored schedule replaces the one built in onCreate before initEditor runs.
			schedule = (Event) savedInstanceState.getParcelable("schedule");
			state = savedInstanceState.getInt("state");
			edited = savedInstanceState.getBoolean("edit");
			// The restored list replaces the field outright, discarding anything onCreate added.
			alarms = savedInstanceState.getIntegerArrayList("alarms");
			initEditor();
			// Only the restore path re-reports the edited flag here; a fresh start already did so
			// in onCreate.
			onContentChanged();
			refreshViews();
		} else {
			initEditor();
			refreshViews();
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onBack() {
		// Closes the keyboard before either a dialog is shown or the activity finishes.
		hideKeyboard(noteEdit);
		// edited means there are unsaved edits, so leaving asks first.
		if (edited) {
			CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
			builder.setTitle("确认退出此次编辑？");
			builder.setMessage("本次编辑的内容将不保存");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
					// Existing events close with no transition animation; new ones keep the
					// default.
					if (!isNewSchedule()) {
						getActivity().overridePendingTransition(0, 0);
					}
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();

		} else {
			getActivity().finish();
			if (!isNewSchedule()) {
				getActivity().overridePendingTransition(0, 0);
			}
			// super.onBack runs only on the branch with no unsaved edits.
			super.onBack();
		}

	}

	/**
	 * Empty hook, called last by closeEditor.
	 */
	private void onEditorClosed() {
	}

	@Override
	public void onDelete() {
		hideKeyboard(noteEdit);
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
		builder.setMessage(getActivity().getString(R.string.are_you_sure_to_delete_note));
		builder.setPositiveButton(getActivity().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// A new ScheduleDao is made for the delete; any exception keeps the editor
					// open and shows a failure toast instead of finishing.
					new ScheduleDao(getActivity()).deleteSchedule(schedule.getId());
					// Refreshes all alarms after the row is gone.
					AlarmUtils.refreshAlarms(getActivity());
					getActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), getActivity().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.create().show();
		super.onDelete();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPauseData() {
		super.onPauseData();
	}

	@Override
	public void onSave() {
		hideKeyboard(noteEdit);
		// A title of only spaces counts as empty because of trim.
		if (noteEdit.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), getString(R.string.content_not_none), Toast.LENGTH_SHORT).show();
			return;
		}

		// The text watcher in initEditor already trims input past 1000 characters, so this mainly
		// covers text set some other way.
		if (noteEdit.getText().toString().length() > 1000) {
			CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
			builder.setTitle(R.string.wenzi_alert);
			builder.setMessage(getActivity().getString(R.string.richengneirongbunengchaoguo));
			builder.setPositiveButton(R.string.i_know, null);
			builder.create().show();
			return;
		}

		// Without write access the save stops here after asking for both storage permissions with
		// request code 12.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getActivity(), "请手动打开存储权限，避免该功能无法正常使用", Toast.LENGTH_LONG).show();

			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
			return;
		}

		// From here on the event object is changed in memory even if a later dialog is cancelled.
		schedule.setTitle(noteEdit.getText().toString());
		applyScheduleTime();

		if (!this.isNewSchedule()) {
			// An existing event whose time or repeat changed, and which has included or excluded
			// dates or is completed, needs confirmation because saving clears those marks.
			if (timeChanged && (schedule.hasIncludedDates() || schedule.hasExcludedDates() || schedule.isCompleted())) {
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
				builder.setTitle("确定保存对日程的修改吗？");
				builder.setMessage("保存后，之前已标记完成的日程将变更为未标记。");
				builder.setPositiveButton(getActivity().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Marks are cleared only when the user presses OK; cancelling leaves them
						// and saves nothing.
						schedule.clearIncludedDates();
						schedule.clearExcludedDates();
						schedule.setCompleted(false);
						// Existing alarms for the id are deleted before the current list is
						// scheduled, so the saved alarms replace the old ones.
						alarmHelper.deleteAlarmsBySchedule(getActivity(), schedule.getId());
						alarmHelper.scheduleAlarms(getActivity(), alarms, schedule);
						scheduleDao.updateSchedule(schedule);
						// The caller sees OK only when the start moved.
						getActivity().setResult(startTimeChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
						closeEditor();
					}
				});
				builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.create().show();
			} else {
				// Same replacement and update as the confirmed path, without clearing any marks.
				alarmHelper.deleteAlarmsBySchedule(getActivity(), schedule.getId());
				alarmHelper.scheduleAlarms(getActivity(), alarms, schedule);
				scheduleDao.updateSchedule(schedule);
				getActivity().setResult(startTimeChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
				closeEditor();
			}
		} else {
			// A return value of 0 skips the success toast, but the id is stored either way.
			long id = scheduleDao.insertSchedule(schedule);
			if (id != 0) {
				Toast.makeText(getActivity(), R.string.schedule_create_success, Toast.LENGTH_SHORT).show();
			}
			// The id must be set before scheduleAlarms so the alarms refer to the inserted row.
			schedule.setId(id);
			alarmHelper.scheduleAlarms(getActivity(), alarms, schedule);

			Intent intent = new Intent(getActivity(), SchedulePreviewActivity.class);
			// FORWARD_RESULT passes this activity's result target on to the preview screen, which
			// receives the id, the start-changed flag and the widget flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.putExtra("id", schedule.getId());
			intent.putExtra("starttime_changed", startTimeChanged);

			intent.putExtra("widget4x3_add_schedule", fromWidget);
			intent.putExtra("rate", true);
			getActivity().startActivity(intent);
			closeEditor();
		}
		// Reached on every save path that passes the guards, including when a confirmation dialog
		// is still showing.
		super.onSave();
	}

	/**
	 * Finishes with no transition animation, then calls the empty hook.
	 */
	private void closeEditor() {
		getActivity().finish();
		getActivity().overridePendingTransition(0, 0);
		onEditorClosed();
	}

	@Override
	public void onContentChanged() {
		if (edited) {
			if (getActivity() instanceof BaseFragment.ResultCallback) {
				BaseFragment.ResultCallback callback = (BaseFragment.ResultCallback) getActivity();
				callback.onResult(0, 3, null);
			}
		} else {
			if (getActivity() instanceof BaseFragment.ResultCallback) {
				BaseFragment.ResultCallback callback = (BaseFragment.ResultCallback) getActivity();
				callback.onResult(0, 2, null);
			}
		}
		super.onContentChanged();
	}

	/**
	 * The row opens the description screen with request code 3; the detail line is hidden when the
	 * description is empty.
	 */
	private void initDescription() {
		View descLayout = scheduleLayout.findViewById(R.id.desc_layout);
		descLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ScheduleDescriptionActivity.class);
				intent.putExtra("des", schedule.getDescription());
				startActivityForResult(intent, 3);
			}
		});
		TextView descText = (TextView) scheduleLayout.findViewById(R.id.desc_text);
		TextView descDetailText = (TextView) descLayout.findViewById(R.id.desc_detail_text);

		if (StringUtils.isEmpty(schedule.getDescription())) {
			descText.setText("备注");
			descDetailText.setVisibility(View.GONE);
		} else {
			descText.setText("备注");
			descDetailText.setVisibility(View.VISIBLE);
			descDetailText.setText(schedule.getDescription());
		}
	}

	/**
	 * The row opens the repeat screen with request code 2, passing the encoded rule and the
	 * all-day flag.
	 */
	private void initRepeat() {
		View repeatLayout = scheduleLayout.findViewById(R.id.repeat_layout);
		repeatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ScheduleRepeatActivity.class);
				intent.putExtra("repeat", RepeatCodec.encode(schedule));
				intent.putExtra("allday", schedule.isAllDayEvent());
				startActivityForResult(intent, 2);
			}
		});
		TextView repeatText = (TextView) scheduleLayout.findViewById(R.id.repeat_text);
		TextView repeatDescText = (TextView) repeatLayout.findViewById(R.id.repeat_desc_text);

		// Repeat type 0 shows only the label; any other type shows describeRepeat's text in the
		// label view and blanks the detail view.
		if (schedule.getRepeatType() == 0) {
			repeatText.setText("重复");
		} else {
			repeatDescText.setText("");
			repeatText.setText(ScheduleAlarmHelper.describeRepeat(getActivity(), schedule, schedule.isAllDayEvent()));
		}
	}

	/**
	 * 按结束时间计算日程时长（秒），全天日程按整天取整
	 */
	public void updateAlarmOffset() {
		int offset = 0;
		// With no end set the duration stays 0.
		if (!noEndTime) {
			// Duration in whole seconds from the start to endCalendar; it is negative if the end
			// is before the start.
			offset = (int) ((endCalendar.getTimeInMillis() - schedule.getStartDate().getTime()) / 1000);
		}
		if (!schedule.isAllDayEvent()) {
			schedule.setReminderSeconds(offset);
		} else if (schedule.isAllDayEvent()) {
			if (offset <= 0) {
				offset = 0;
			}
			// All-day durations are clamped at 0 and rounded down to whole days: 100000 seconds
			// becomes 86400, and 5400 becomes 0.
			schedule.setReminderSeconds((offset / (24 * 60 * 60)) * (24 * 60 * 60));
		}
	}

	/**
	 * 在这里相当于binding
	 */
	public void refreshViews() {
		// initAllDaySwitch also redraws the start and end texts, so it must run after initEditor
		// has found those views.
		initDescription();
		initAllDaySwitch();
		initAlarm();
		initRepeat();
		initCategory();
	}

	/**
	 * Relies on an id of 0 meaning not yet inserted; onSave sets the id after insertSchedule.
	 */
	public boolean isNewSchedule() {
		return schedule.getId() == 0;
	}

	/**
	 * Shows the switch state and installs its toggle, then redraws both time texts.
	 */
	public void initAllDaySwitch() {
		ImageView switcher = (ImageView) scheduleLayout.findViewById(R.id.allday_switcher);

		if (schedule.isAllDayEvent()) {
			switcher.setImageResource(R.drawable.group_create_switch_on);
		} else {
			switcher.setImageResource(R.drawable.group_create_switch_off);
		}

		switcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(noteEdit);
				schedule.setAllDayEvent(!schedule.isAllDayEvent());
				// 重置结束时间
				endCalendar = Calendar.getInstance();
				// The end is rebuilt from the start and the existing reminderSeconds, using the
				// new all-day flag to choose the default: one day or one hour.
				endCalendar.setTimeInMillis(schedule.getStartDate().getTime());
				if (schedule.isAllDayEvent()) {
					if (schedule.getReminderSeconds() == 0) {
						endCalendar.add(Calendar.DATE, 1);
					} else {
						endCalendar.add(Calendar.SECOND, schedule.getReminderSeconds());
					}
				} else {
					if (schedule.getReminderSeconds() == 0) {
						endCalendar.add(Calendar.HOUR_OF_DAY, 1);
					} else {
						endCalendar.add(Calendar.SECOND, schedule.getReminderSeconds());
					}
				}

				// 更换提醒
				if (schedule.isAllDayEvent()) {
					// Turning all-day on keeps only offsets of 1440 minutes or more and adds 0;
					// for example [10, 1440] becomes [1440, 0].
					Iterator<Integer> iterator = alarms.iterator();
					while (iterator.hasNext()) {
						if (iterator.next() < 1440) {// 1440分钟
							iterator.remove();
						}
					}
					alarms.add(0);
				} else {
					// Turning all-day off removes one 0 offset and adds a 10-minute one.
					alarms.remove(Integer.valueOf(0));
					alarms.add(10);

				}
				// Recomputes reminderSeconds from the rebuilt end; going to all-day with a
				// 5400-second duration gives 0, which clears the end.
				updateAlarmOffset();
				// markEdited calls refreshViews, which reruns this method and swaps the switch
				// image.
				markEdited();
			}
		});
		updateStartTimeText();
		updateEndTimeText();
	}

	/**
	 * The row opens the alarm screen with request code 1, passing the event, the current offsets
	 * and the all-day flag.
	 */
	public void initAlarm() {
		View root = scheduleLayout.findViewById(R.id.alarm_layout);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ScheduleAlarmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("schedule", schedule);
				bundle.putIntegerArrayList("alarms", alarms);
				bundle.putBoolean("allday", schedule.isAllDayEvent());
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});

		// The description panel starts hidden; showAlarmDescriptions shows it again only when
		// there is more than one alarm.
		scheduleLayout.findViewById(R.id.alarm_desc_line).setVisibility(View.GONE);
		LinearLayout linearLayout = (LinearLayout) scheduleLayout.findViewById(R.id.alarm_desc_layout);
		linearLayout.setVisibility(View.GONE);
		TextView alarmText = (TextView) scheduleLayout.findViewById(R.id.alarm_text);
		TextView alarmDescText = (TextView) root.findViewById(R.id.alarm_desc_text);

		if (alarms.size() == 0) {
			alarmText.setText("提醒");
			alarmDescText.setText("不提醒");
		} else if (alarms.size() > 1) {
			alarmText.setText("提醒次数");
			alarmDescText.setText(alarms.size() + "次");
			showAlarmDescriptions();
		} else {
			// Exactly one alarm: its label goes in the title view and its absolute time, from
			// AlarmUtils.getAlarmTime, in the detail view.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (int i = 0; i < alarms.size(); i++) {
				int alarm = alarms.get(i);
				alarmText.setText(alarmFormatter.getAlarmLabel(alarm));
				alarmDescText.setText(sdf.format(AlarmUtils.getAlarmTime(getActivity(), schedule, alarm)));
			}
		}
	}

	/**
	 * 应用开始时间，全天日程使用默认提醒时刻
	 */
	public void applyScheduleTime() {
		// Milliseconds are always zeroed; hour, minute and second change only for all-day events.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(schedule.getStartDate());
		calendar.set(Calendar.MILLISECOND, 0);

		if (schedule.isAllDayEvent()) {
			// 读取全天日程的默认提醒时刻
			AlarmPreferences alarmPreferences = new AlarmPreferences(getContext());
			// The preference is seconds since midnight: 30600 gives hour 8 and minute 30, so the
			// start becomes 08:30:00 on the same date.
			int time = alarmPreferences.getDefaultTime(); // 计算秒数
			int hour = time / 3600;
			int minutes = (time % 3600) / 60;
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minutes);
			calendar.set(Calendar.SECOND, 0);
		}
		// The time zone is reset to the device default on every save.
		schedule.setStartDate(calendar.getTime());
		schedule.setTimeZone(TimeZone.getDefault().getID());
	}

	/**
	 * Clears the panel and adds one row per alarm, pairing each label with its absolute time,
	 * after sortAlarms is applied to the alarms list itself.
	 */
	public void showAlarmDescriptions() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		scheduleLayout.findViewById(R.id.alarm_desc_line).setVisibility(View.VISIBLE);
		LinearLayout descPanel = (LinearLayout) scheduleLayout.findViewById(R.id.alarm_desc_layout);
		descPanel.setVisibility(View.VISIBLE);
		descPanel.removeAllViews();

		AlarmFormatter formatter = new AlarmFormatter();
		formatter.sortAlarms(alarms);
		for (int i = 0; i < alarms.size(); i++) {

			int alarm = alarms.get(i);
			String name = formatter.getAlarmLabel(alarm);

			View itemView = inflater.inflate(R.layout.schedule_alarm_desc_item_layout, null);
			((TextView) itemView.findViewById(R.id.left_text)).setText(name + ":");
			((TextView) itemView.findViewById(R.id.right_text)).setText(sdf.format(AlarmUtils.getAlarmTime(getActivity(), schedule, alarm)));
			descPanel.addView(itemView);

		}
	}

	/**
	 * Caches the label in the category field, which the click listener reads; the row opens the
	 * category screen with request code 8.
	 */
	private void initCategory() {
		RelativeLayout categoryLayout = (RelativeLayout) rootView.findViewById(R.id.category_layout);

		TextView categoryLabel = (TextView) categoryLayout.findViewById(R.id.category);
		TextView categoryText = (TextView) categoryLayout.findViewById(R.id.category_text);

		category = this.schedule.getExtraLabel();
		if (StringUtils.isEmpty(category)) {
			categoryText.setText("未分类");
			categoryLabel.setText("类别");
		} else {
			categoryLabel.setText("类别");
			categoryText.setText(category);
		}

		categoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ScheduleCategoryActivity.class);
				if (!StringUtils.isEmpty(category)) {
					intent.putExtra("tag_cat", category);
				}

				startActivityForResult(intent, 8);
			}
		});

	}

	/**
	 * Requires rootView to be inflated; derives noEndTime and endCalendar from reminderSeconds
	 * before any view is bound.
	 */
	public void initEditor() {
		if (schedule != null) {
			uuid = schedule.getUuid();
		}

		// A duration of 0 always means no end has been set.
		if (schedule.getReminderSeconds() == 0) {
			noEndTime = true;
		} else {
			noEndTime = false;
		}
		// With no duration a timed event starting 14:00 gets an end of 15:00, and an all-day event
		// gets an end one day later.
		endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(schedule.getStartDate().getTime());
		if (schedule.isAllDayEvent()) {
			if (schedule.getReminderSeconds() == 0) {
				endCalendar.add(Calendar.DATE, 1);
			} else {
				endCalendar.add(Calendar.SECOND, schedule.getReminderSeconds());
			}
		} else {
			if (schedule.getReminderSeconds() == 0) {
				endCalendar.add(Calendar.HOUR_OF_DAY, 1);
			} else {
				endCalendar.add(Calendar.SECOND, schedule.getReminderSeconds());
			}
		}

		scheduleLayout = (LinearLayout) rootView.findViewById(R.id.schedule_linear_layout);

		noteEdit = (EditText) rootView.findViewById(R.id.note_edit_text);

		String title = schedule.getTitle();
		noteEdit.setText(title);
		noteEdit.setSelection(noteEdit.getText().length());
		// Keeps the title at 1000 characters and reports each change through onNoteChanged.
		noteEdit.addTextChangedListener(new TextWatcher() {
			int selectionStart, selectionEnd;

			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Saved so that afterTextChanged can compare its length with the 1000-character
				// limit.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = noteEdit.getSelectionStart();
				selectionEnd = noteEdit.getSelectionEnd();
				if (temp.length() > 1000) {
					// Cuts the overflow just before the cursor: with temp of length 1005 and the
					// cursor at 1005, characters 1000 to 1005 are removed.
					s.delete(selectionStart - (temp.length() - 1000), selectionEnd);
					int tempSelection = selectionStart;
					// Setting the text runs this watcher again, but the text is now within the
					// limit, so it does not trim twice.
					noteEdit.setText(s);
					noteEdit.setSelection(tempSelection);
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
					builder.setTitle("字数上限1000字");
					builder.setMessage("点击“更多-备注”在备注信息内添加更多内容");
					builder.setPositiveButton("我知道了", null);
					builder.create().show();
				}
				// Runs on every change, whether or not text was trimmed.
				onNoteChanged(s.toString());
			}
		});

		// The start row opens a bottom-anchored picker seeded with the current start.
		startTimeLayout = (RelativeLayout) rootView.findViewById(R.id.start_time_layout);
		startTimeText = (TextView) rootView.findViewById(R.id.start_time_allday_text);
		startTimeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				hideKeyboard(noteEdit);

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(schedule.getStartDate().getTime());
				startPicker = new DatePickerDialog2(getActivity(), schedule.getCalendarType().equals("S"), schedule.isAllDayEvent(), calendar, true);
				Window window = startPicker.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.dialogstyle);
				startPicker.show();
				startPicker.setOnDateSelectedListener(new DatePickerDialog2.OnDateSelectedListener() {

					@Override
					public void onDateSelected(DatePickerDialog2 picker) {
						// startTimeChanged later decides the result code and the preview extra;
						// timeChanged decides the confirmation in onSave.
						startTimeChanged = true;
						timeChanged = true;
						schedule.setStartDate(picker.getCalendar().getTime());
						schedule.setTimeZone(TimeZone.getDefault().getID());

						// With an end set, a new start after it clears the end and resets it to
						// the default; otherwise the end stays fixed and the duration is
						// recomputed, so with an end at 16:00 a start of 15:00 gives 3600 seconds.
						if (!noEndTime) {
							if (schedule.getStartDate().after(endCalendar.getTime())) {
								schedule.setReminderSeconds(0);
								noEndTime = true;
								endCalendar.setTimeInMillis(schedule.getStartDate().getTime());
								if (schedule.isAllDayEvent()) {
									endCalendar.add(Calendar.DATE, 1);
								} else {
									endCalendar.add(Calendar.HOUR_OF_DAY, 1);
								}
							} else {
								schedule.setReminderSeconds((int) ((endCalendar.getTimeInMillis() - schedule.getStartDate().getTime()) / 1000));
							}
						} else {
							// With no end set the default end follows the new start.
							endCalendar.setTimeInMillis(schedule.getStartDate().getTime());
							if (schedule.isAllDayEvent()) {
								endCalendar.add(Calendar.DATE, 1);
							} else {
								endCalendar.add(Calendar.HOUR_OF_DAY, 1);
							}
						}


						// 开始时间晚于重复结束日期时，清除重复结束日期
						if (schedule.getRepeatEndDate() != null && schedule.getStartDate().after(schedule.getRepeatEndDate())) {
							// A repeat end date earlier than the new start is dropped.
							schedule.setRepeatEndDate(null);
						}

						// Re-derives the weekday or day fields of the repeat rule from the new
						// start date.
						updateDateText();
						markEdited();
					}
				});
				startPicker.show();
			}
		});

		// The end row opens a picker seeded with endCalendar itself.
		endTimeLayout = (RelativeLayout) rootView.findViewById(R.id.end_time_layout);
		endTimeText = (TextView) rootView.findViewById(R.id.end_time_allday_text);
		endTimeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(noteEdit);
				endPicker = new DatePickerDialog2(getActivity(), schedule.getCalendarType().equals("S"), schedule.isAllDayEvent(), endCalendar,
						false);
				Window window = endPicker.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.dialogstyle);
				endPicker.show();
				endPicker.setOnDateSelectedListener(new DatePickerDialog2.OnDateSelectedListener() {

					@Override
					public void onDateSelected(DatePickerDialog2 picker) {
						timeChanged = true;

						// The picker can report the end as unset, which stores a duration of 0.
						noEndTime = picker.isTimeUnset();
						if (picker.isTimeUnset()) {
							endCalendar.setTimeInMillis(picker.getCalendar().getTimeInMillis());
							schedule.setReminderSeconds(0);
							markEdited();
							updateEndTimeText();
						} else {
							// Times are compared in whole seconds, so an end in the same second as
							// the start is rejected.
							long time = picker.getCalendar().getTimeInMillis();
							// 开始时间早于结束时间
							if (schedule.getStartDate().getTime() / 1000 < time / 1000) {
								// Duration in seconds from start to the chosen end; endCalendar
								// takes the chosen instant only on this branch.
								int seconds = (int) ((time - schedule.getStartDate().getTime()) / 1000);
								schedule.setReminderSeconds(seconds);
								endCalendar.setTimeInMillis(picker.getCalendar().getTimeInMillis());
								markEdited();
							} else {
								CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
								builder.setTitle("结束时间有问题哦");
								builder.setMessage("结束时间不能早于或等于开始时间");
								builder.setPositiveButton("我知道了", null);
								builder.create().show();
								// After a rejected end the text is redrawn from the stored
								// duration, so it shows the previous end.
								updateEndTimeText();
							}
						}
					}
				});
				endPicker.show();
			}
		});

		// Toggles the extra rows and flips the arrow image to match.
		scheduleLayout.findViewById(R.id.more_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View moreLayout = scheduleLayout.findViewById(R.id.more_layout);
				ImageView moreImage = (ImageView) scheduleLayout.findViewById(R.id.more_image);
				if (moreLayout.getVisibility() == View.VISIBLE) {
					moreLayout.setVisibility(View.GONE);
					moreImage.setImageResource(R.drawable.schedule_edit_item_arrow_down);
				} else {
					moreLayout.setVisibility(View.VISIBLE);
					moreImage.setImageResource(R.drawable.schedule_edit_item_arrow_up);
				}
			}
		});
	}

	/**
	 * Only swaps the event; uuid and alarms are left for the caller to set.
	 */
	public void setSchedule(Event event) {
		schedule = event;
	}

	/**
	 * Replaces the event with a timed one and appends a 10-minute alarm; each call appends
	 * another.
	 */
	public void createSchedule(long time, long endtime) {

		// 新建日程默认添加一个提醒
		alarms.add(10);

		schedule = new Event();
		schedule.setAllDayEvent(false);
		schedule.setReminderSeconds(0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.MILLISECOND, 0);
		Calendar nowCal = Calendar.getInstance();
		// Keeps the date of time but takes the current hour, with minutes and seconds zeroed.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				nowCal.get(Calendar.HOUR_OF_DAY), 0, 0);
		// The start is the next whole hour: a day picked while it is 14:35 now starts at 15:00; at
		// 23:xx the add moves it to 00:00 the next day.
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		schedule.setStartDate(calendar.getTime());
		schedule.setTimeZone(TimeZone.getDefault().getID());
		schedule.setCalendarType("S");

		schedule.setUuid(uuid);
		// Marks a new event as having a changed start, which onSave passes on to the preview
		// screen.
		startTimeChanged = true;
	}

	/**
	 * 按 id 加载日程及其提醒
	 *
	 * @param id
	 */
	public void loadSchedule(long id) {

		// Reads the event from the database by id.
		Event event = scheduleDao.getEventById(id);
		// A schedule deleted meanwhile closes the editor, as a json extra that parses to nothing does.
		if (event == null) {
			// Finishing still lets onCreate continue to onContentChanged with the default event in
			// place.
			getActivity().finish();
			return;
		}
		// The loaded event's uuid replaces the random one so the event keeps its identity.
		this.schedule = event;
		uuid = schedule.getUuid();

		// Stored reminder records for this event, converted to minute offsets and appended to
		// alarms.
		List<Schedule> schedules = alarmHelper.queryAlarmsBySchedule(getActivity(), schedule.getId());
		alarms.addAll(alarmFormatter.getAlarmMinutes(schedules));
	}

	/**
	 * 按开始日期更新重复规则中的日期
	 */
	private void updateDateText() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(schedule.getStartDate().getTime());
		// Types 7, 29, 31, 354 and 365 are handled; any other type leaves the rule's fields
		// unchanged.
		switch (schedule.getRepeatType()) {
			case 7:
				// Weekday code from Calendar's 1-based DAY_OF_WEEK, where Sunday is 1.
				schedule.setRepeatWeekday(ScheduleAlarmHelper.weekdayCode(calendar.get(Calendar.DAY_OF_WEEK)));
				break;
			case 29:
				// Lunar day of the start date.
				LunarDate lunarDate = new LunarDate(calendar);
				schedule.setMonthDayText("" + lunarDate.getLunarDay());
				break;
			case 31:
				// Gregorian day of month.
				schedule.setMonthDayText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
				break;
			case 354:
				// Lunar day and lunar month of the start date.
				LunarDate lunarDate2 = new LunarDate(calendar);
				schedule.setMonthDayText("" + lunarDate2.getLunarDay());
				schedule.setByMonth("" + lunarDate2.getLunarMonth());
				break;
			case 365:
				schedule.setMonthDayText("" + calendar.get(Calendar.DAY_OF_MONTH));
				// Calendar.MONTH is zero-based, so a start in January stores "0".
				schedule.setByMonth("" + calendar.get(Calendar.MONTH));
				break;
		}
	}

	/**
	 * Builds a two-line label: the kind of end on top, then the date or date-time, or a grey "not
	 * set" line.
	 */
	public void updateEndTimeText() {
		String label;
		if (schedule.isAllDayEvent()) {
			label = "结束日期";
		} else {
			label = "结束时间";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(label);
		// A duration of 0 also forces noEndTime to true, keeping the two in step.
		if (schedule.getReminderSeconds() == 0 || noEndTime) {
			noEndTime = true;
			builder.append("\n");
			builder.append("尚未设置");
			builder.setSpan(new ForegroundColorSpan(Color.parseColor("#888e92")), 0, builder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// Multiplying by 1000L keeps the sum in long; an int product would overflow for
			// durations beyond 2147483 seconds, about 24.8 days.
			endCalendar.setTimeInMillis(schedule.getStartDate().getTime() + schedule.getReminderSeconds() * 1000L);
			Date end = new Date(schedule.getStartDate().getTime() + schedule.getReminderSeconds() * 1000L);
			if (schedule.isAllDayEvent()) {
				// The label is drawn at 14 dp in grey, and the value in a darker colour from
				// label.length() + 1, skipping the newline.
				builder.setSpan(new AbsoluteSizeSpan(14, true), 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				dateFormat.applyPattern("yyyy-MM-dd");
				String endDate = dateFormat.format(end);
				builder.append("\n");
				builder.append(endDate);
				builder.setSpan(new ForegroundColorSpan(Color.parseColor("#888e92")), 0, label.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1b1d1f")), label.length() + 1,
						label.length() + endDate.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				builder.setSpan(new AbsoluteSizeSpan(14, true), 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				dateFormat.applyPattern("yyyy-MM-dd HH:mm");
				String endTime = dateFormat.format(end);
				builder.append("\n");
				builder.append(endTime);
				builder.setSpan(new ForegroundColorSpan(Color.parseColor("#888e92")), 0, label.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1b1d1f")), label.length() + 1,
						label.length() + endTime.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		endTimeText.setText(builder);
	}

	/**
	 * Any change made through a row or picker goes through here so the rows and the host's
	 * controls reflect it.
	 */
	public void markEdited() {
		edited = true;
		refreshViews();
		onContentChanged();
	}

	/**
	 * Same two-line layout as the end text, with a date for all-day events and a date-time
	 * otherwise.
	 */
	public void updateStartTimeText() {
		String label;
		if (schedule.isAllDayEvent()) {
			label = "开始日期";
		} else {
			label = "开始时间";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(label);
		if (schedule.isAllDayEvent()) {
			builder.setSpan(new AbsoluteSizeSpan(14, true), 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			dateFormat.applyPattern("yyyy-MM-dd");
			String startDate = dateFormat.format(schedule.getStartDate());
			builder.append("\n");
			builder.append(startDate);
			builder.setSpan(new ForegroundColorSpan(Color.parseColor("#a4aaaf")), 0, label.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Color.parseColor("#414242")), label.length() + 1,
					label.length() + startDate.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			builder.setSpan(new AbsoluteSizeSpan(14, true), 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			dateFormat.applyPattern("yyyy-MM-dd HH:mm");
			String startTime = dateFormat.format(schedule.getStartDate());
			builder.append("\n");
			builder.append(startTime);
			builder.setSpan(new ForegroundColorSpan(Color.parseColor("#a4aaaf")), 0, label.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Color.parseColor("#414242")), label.length() + 1,
					label.length() + startTime.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		startTimeText.setText(builder);
	}

	private void onNoteChanged(String note) {
		// Compared with the title stored on the event, which changes only on save, so typing back
		// the original text does not clear the edited flag.
		if (!note.equals(schedule.getTitle())) {
			if (!edited) {
				edited = true;
				refreshViews();
			}
		}
		onContentChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 8:
				if (resultCode == Activity.RESULT_OK) {
					// A null category leaves the event and the edited flag as they were.
					String category = data.getStringExtra("category");
					if (category != null) {
						schedule.setExtraLabel(category);
						markEdited();
					}
				}
				break;
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// The returned list replaces the current offsets entirely.
					alarms.clear();
					alarms.addAll(data.getIntegerArrayListExtra("alarms"));
					markEdited();
				} else {
					// 初始化界面
					initAlarm();
				}
				break;
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					timeChanged = true;
					RepeatRule rule = RepeatCodec.decode(data.getStringExtra("repeat"));
					RepeatCodec.applyTo(schedule, rule);
					// Repeat types 29 and 354, the ones that updateDateText fills from lunar
					// dates, switch the calendar type to "L"; all others use "S".
					if (schedule.getRepeatType() == 29 || schedule.getRepeatType() == 354) {
						schedule.setCalendarType("L");
					} else {
						schedule.setCalendarType("S");
					}
					markEdited();
				}
				break;
			case 3:
				if (resultCode == Activity.RESULT_OK) {
					schedule.setDescription(data.getStringExtra("des"));
					markEdited();
				}
				break;
			case 5:
				if (resultCode == Activity.RESULT_OK) {
					schedule.setLocation(data.getStringExtra("location"));
					markEdited();
				}
				break;
			case 7:
				if (resultCode == Activity.RESULT_OK) {
					schedule.setUrl(data.getStringExtra("url"));
					markEdited();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
