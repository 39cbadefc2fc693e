/*
 * Activity that edits one repeat rule for a schedule entry and hands it back to its caller as an
 * encoded string, together with a readable summary, the all-day flag and the alarm flags. onCreate
 * decodes the incoming rule into a working copy and lays out the screen with loadRepeatState. It
 * then opens the repeat-type selection screen at once, and that screen's answer sets the rule's
 * type code and reloads the screen. Pickers, check boxes and text fields write into the rule or
 * into view state such as box tags, weekSelected and beginPicker, and most changes rerun
 * updateSummary. On confirm or back, saveRepeatRule rebuilds the rule from that view state before
 * it is encoded; back returns a cancel result when the rebuilt rule equals the original.
 */
package com.taltedex.calendarsimple;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendarsimple.format.ChineseFormatter;
import com.taltedex.calendarsimple.schedule.RepeatCodec;
import com.taltedex.calendarsimple.schedule.RepeatRule;
import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;
import com.taltedex.calendarsimple.schedule.expand.WeekdayParser;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.view.CustomDialog;
import com.taltedex.calendarsimple.view.picker.DatePickerDialog2;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleRepeatEdit extends android.support.v7.app.AppCompatActivity {

	View frequencyLayout;
	View dateLayout;
	View timeLayout;
	View beginLayout;
	View endLayout;
	View alarmLayout;
	View periodEndTimeLayout;
	
	TextView repeatTypeText;
	TextView frequencyText;
	TextView weekText;
	TextView beginDateText;
	TextView beginLunarText;
	TextView beginTimeText;
	TextView endCountText;
	TextView endDateText;
	TextView alarmText;
	TextView summaryText;

	/**
	 * Each check box keeps its checked state as a Boolean tag, read back with
	 * getTag().equals(true). The month pair acts as a radio group through dayBoxClickListener, and
	 * the end trio through endTypeClickListener.
	 */
	ImageView monthDayBox;
	ImageView weekDayBox;
	ImageView neverEndBox;
	ImageView endCountBox;
	ImageView endDateBox;
	
	/**
	 * beginPicker holds the start date and time that updateSummary and saveRepeatRule read.
	 * updateBeginViews replaces it whenever the start changes.
	 */
	DatePickerDialog2 beginPicker;
	DatePickerDialog2 endPicker;
	DatePickerDialog2 periodEndPicker;
	
	/**
	 * Index 0 is Monday through index 6 for Sunday. loadRepeatState maps Calendar day numbers to
	 * it (Sunday 1 to index 6, others to n − 2), and saveRepeatRule maps index i back to MON…SUN.
	 * loadRepeatState reallocates it with eight slots each time it runs.
	 */
	boolean[] weekSelected;
	/**
	 * One flag per entry of R.array.alarm_times. It arrives in the launch extras, is replaced by
	 * the alarm screen's result, and is returned to the caller as it stands.
	 */
	boolean[] alarms;
	boolean originalAllDay;
	boolean allDay;
	
	/**
	 * originalRule is the decoded launch rule, kept for the equality test in onBackPressed. rule
	 * starts as its clone and is the working copy that saveRepeatRule replaces.
	 */
	RepeatRule originalRule;
	RepeatRule rule = new RepeatRule();
	
	/**
	 * Two numbering schemes meet here. rule.getRepeatType() holds the codes 1, 5, 7, 29, 31, 354
	 * and 365, while this field holds the 0–9 position used by the selection screen and by
	 * R.array.repeat_types_solar. onActivityResult maps positions to codes, and loadRepeatState
	 * maps codes back to positions.
	 */
	int repeatType = 0;

	/**
	 * Runs after onCreate has set the button labels from resources, so these fixed labels are the
	 * ones left on screen.
	 */
	private void initTitleButtons() {
		TextView leftButton = (TextView) findViewById(R.id.title_left_button);
		leftButton.setText("取消");
		TextView rightButton = (TextView) findViewById(R.id.title_right_button);
		rightButton.setText("确定");
	}
	
	View.OnClickListener repeatTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Passes the current position so the selection screen receives it; the answer comes
			// back under request code 1.
			Intent intent = new Intent(ScheduleRepeatEdit.this,
					ScheduleRepeatSelection.class);
			intent.putExtra("type", repeatType);
			startActivityForResult(intent, 1);
		}
	};

	View.OnClickListener alarmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the current flags and allDay; the edited flags come back under request code 0
			// in onActivityResult.
			Intent intent = new Intent(ScheduleRepeatEdit.this,
					ScheduleAlarmEdit.class);
			intent.putExtra("alarms", alarms);			
			intent.putExtra("allday", allDay);			
			startActivityForResult(intent, 0);
		}
	};
	
	/**
	 * Rebuilds beginPicker from rule's start date and restyles the begin row. For lunar codes the
	 * lunar text is styled as the tappable field; for the rest the solar date text is. Both texts
	 * are always filled, and the time text is hidden for all-day entries.
	 */
	private void updateBeginViews() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(rule.getStartDate());
		LunarDate lunarDate = new LunarDate(calendar);
		// Lunar monthly (29) and lunar yearly (354) repeats
		if (rule.getRepeatType() == 29
				|| rule.getRepeatType() == 354) {
			if (allDay) {
				beginPicker = new DatePickerDialog2(this, false,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), -1, -1);
				beginTimeText.setVisibility(View.GONE);
			} else {
				beginPicker = new DatePickerDialog2(this, false,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH),			
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE));
				beginTimeText.setVisibility(View.VISIBLE);				
				beginTimeText.setText(ChineseFormatter.twoDigits(calendar.get(Calendar.HOUR_OF_DAY))
						+ ":"
						+ ChineseFormatter.twoDigits(calendar.get(Calendar.MINUTE)));
				
			}
			SimpleDateFormat sdf = ChineseFormatter.getDateFormat();
			sdf.applyPattern("yyyy-MM-dd");
			beginDateText.setText(sdf.format(rule.getStartDate()));
			
			beginDateText.setTextSize(16);
			beginDateText.setBackgroundColor(Color.TRANSPARENT);	
			beginDateText.setClickable(false);				
			
			beginLunarText.setText(lunarDate.getLunarMonthDay());
			beginLunarText.setTextSize(14);
			beginLunarText.setBackgroundResource(R.drawable.repeat_edit_text_shape);
			beginLunarText.setClickable(false);
			beginLunarText.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {					
					// The listener is attached when the text is tapped, using whatever beginPicker
					// holds at that moment, so a picker rebuilt by a later updateBeginViews is the
					// one shown.
					DatePickerDialog2 picker = beginPicker;		
					picker.setOnDateSelectedListener(new DatePickerDialog2.OnDateSelectedListener() {
												
						@Override
						public void onDateSelected(DatePickerDialog2 p) {
							// In the lunar path the chosen date replaces the start and
							// reminderSeconds is left as it was; both the begin row and the
							// summary are then redrawn.
							allDay = p.isAllDay();
							rule.setStartDate(p.getCalendar().getTime());
							updateBeginViews();
							updateSummary();
						}
					});
					picker.show();		
				}
			});
			
			beginDateText.setPadding(0, 0, 8, 0);
			beginLunarText.setPadding(8, 0, 8, 0);
		} else {
			beginPicker = new DatePickerDialog2(this, true, allDay, calendar, true);
			if (allDay) {
				beginTimeText.setVisibility(View.GONE);
			} else {
				beginTimeText.setVisibility(View.VISIBLE);
				beginTimeText.setText(ChineseFormatter.twoDigits(calendar
						.get(Calendar.HOUR_OF_DAY))
						+ ":"
						+ ChineseFormatter.twoDigits(calendar.get(Calendar.MINUTE)));
			}
			SimpleDateFormat sdf = ChineseFormatter.getDateFormat();
			sdf.applyPattern("yyyy-MM-dd");
			beginDateText.setText(sdf.format(rule.getStartDate()));
			
			beginDateText.setTextSize(14);
			beginDateText.setBackgroundResource(R.drawable.repeat_edit_text_shape);
			beginDateText.setClickable(true);
			beginDateText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatePickerDialog2 picker = beginPicker;
					picker.setOnDateSelectedListener(new DatePickerDialog2.OnDateSelectedListener() {

						@Override
						public void onDateSelected(DatePickerDialog2 p) {
							Calendar c = p.getCalendar();
							allDay = p.isAllDay();
							// With a positive reminderSeconds, the old end (old start plus that
							// many seconds) is held fixed, and the new value is old end minus new
							// start. Example: a start of 10:00 with 7200 gives an end of 12:00.
							// Moving the start to 11:00 stores 3600, while moving it to 13:00 puts
							// the end before the new start and falls back to one day.
							if (rule.getReminderSeconds() > 0) {
								Calendar d = Calendar.getInstance();
								d.setTime(rule.getStartDate());
								d.add(Calendar.SECOND, rule.getReminderSeconds());
								if (d.before(c)) {
									// one day in seconds
									rule.setReminderSeconds(86400);	
								} else {
							        // Both instants are cut to whole seconds before the
							        // subtraction, so any sub-second parts are dropped.
							        int second = (int) ((d.getTimeInMillis() / 1000)
							                - (c.getTimeInMillis() / 1000));
									rule.setReminderSeconds(second);
								}
							}
							// The start is replaced only after the old start has been used above
							// to find the old end.
							rule.setStartDate(c.getTime());
							updateBeginViews();
							updateSummary();
						}
					});
					picker.show();
				}
			});
			
			beginLunarText.setText(lunarDate.getLunarMonthDay());
			beginLunarText.setTextSize(16);
			beginLunarText.setBackgroundColor(Color.TRANSPARENT);
			beginLunarText.setClickable(false);

			beginDateText.setPadding(8, 0, 8, 0);
			beginLunarText.setPadding(8, 0, 0, 0);		
		}
		// Called last because the first alarm's label depends on allDay, which the pickers above
		// may have changed.
		updateAlarmText();
	}

	View.OnClickListener endDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shows endPicker, which must first have been built by endTypeClickListener or
			// loadRepeatState. A date on or after the start is kept and summarized. An earlier
			// date is still written into endDateText, and an alert is shown whose OK button
			// rebuilds endPicker and opens it again.
			DatePickerDialog2 picker = endPicker;
			picker.setOnDateSelectedListener(new DatePickerDialog2.OnDateSelectedListener() {
				@Override
				public void onDateSelected(DatePickerDialog2 p) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// endPicker still refers to the picker shown here, so reading it gives the
					// same calendar as p.
					final Calendar c = endPicker.getCalendar();
					endDateText.setText(sdf.format(c.getTime()));
					if (c.getTime().before(rule.getStartDate())) {
						CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
								ScheduleRepeatEdit.this);
						builder.setMessage(R.string.chongfujieshushijianbunengzaoyukaishishijian);
						builder.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Calendar calendar = Calendar
												.getInstance();
										// A rule with a stored end date reopens the picker on that
										// date. Otherwise the picker moves to the start plus type
										// code × frequency × 5 days; for example, weekly code 7
										// with frequency 2 gives 70 days.
										if (rule.getRepeatEndDate() != null) {
											calendar.setTime(rule.getRepeatEndDate());
										} else {
											calendar.setTime(rule.getStartDate());
											// An empty frequency is reset to 1 so parseInt below
											// gets a number. That setText also fires countWatcher.
											if(frequencyText.getText().toString().equals("")){		
												frequencyText.setText("1");
											}
											calendar.add(
													Calendar.DAY_OF_MONTH,
													rule.getRepeatType()
															* Integer.parseInt(frequencyText
																	.getText()
																	.toString())
															* 5);
										}
										endPicker = new DatePickerDialog2(
												ScheduleRepeatEdit.this, true,
												calendar.get(Calendar.YEAR),
												calendar.get(Calendar.MONTH),
												calendar.get(Calendar.DAY_OF_MONTH), -1, -1);
										// performClick reruns this listener, which shows the
										// rebuilt picker.
										endDateText.performClick();
									}
								});
						builder.create().show();
					} else {
						updateSummary();
					}				
				}
			});
			picker.show();
		}
	};

	View.OnClickListener endTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All three end boxes are cleared first, then only the tapped one is checked. Only the
			// text field that matches it becomes editable, and the other field is emptied.
			neverEndBox.setImageResource(R.drawable.box_uncheck);
			neverEndBox.setTag(false);
			endCountBox.setImageResource(R.drawable.box_uncheck);
			endCountBox.setTag(false);
			endCountText.setCursorVisible(false);
			endCountText.setFocusable(false);
			endDateBox.setImageResource(R.drawable.box_uncheck);
			endDateBox.setTag(false);
			endDateText.setFocusable(false);
			ImageView b = (ImageView) v;
			b.setImageResource(R.drawable.box_check);
            v.setTag(true);
			if (v.equals(endCountBox)) {
				endCountText.setClickable(true);
				endCountText.setFocusable(true);
				endCountText.setFocusableInTouchMode(true);
				endCountText.setCursorVisible(true);
				if(endCountText.getText().toString().equals("")){
					// A count box with no number defaults to 5. This setText, like the clearing
					// below, fires countWatcher and therefore updateSummary.
					endCountText.setText("5");
				}
			} else {
				endCountText.setText(null);
			}
			if (v.equals(endDateBox)) {
				endDateText.setFocusable(true);				
				endDateText.setClickable(true);
				endDateText.setFocusableInTouchMode(true);
				endDateText.requestFocus();
				// The default end date is the start plus type code × frequency × 5 days. A daily
				// rule (code 1) with frequency 1 ends 5 days after the start; a yearly one (365)
				// ends 1825 days after it.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(rule.getStartDate());
				if (frequencyText.getText().toString().equals("")) {
					frequencyText.setText("1");
				}
				calendar.add(Calendar.DAY_OF_MONTH, rule.getRepeatType()
						* Integer.parseInt(frequencyText.getText().toString())
						* 5);
				SimpleDateFormat sdf = ChineseFormatter.getDateFormat();
				sdf.applyPattern("yyyy-MM-dd");
				endDateText.setText(sdf.format(calendar.getTime()));
				// endPicker is created here so endDateClickListener has a picker to show, opened
				// on the default date computed above.
				endPicker = new DatePickerDialog2(ScheduleRepeatEdit.this, true,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), -1, -1);
				endDateText.setOnClickListener(endDateClickListener);
			} else {
				endDateText.setText(null);
			}
			updateSummary();
		}

	};

	View.OnClickListener weekPickerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens a four-column grid of weekday names as a dimmed popup. Each tap toggles one
			// weekSelected slot; the check for at least one chosen day runs only when the popup is
			// cancelled.
			Dialog dialog = new Dialog(ScheduleRepeatEdit.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.note_folder_view);
			dialog.setCanceledOnTouchOutside(true);
	        GridView gridview = (GridView) dialog.findViewById(R.id.foldergrid);
	        gridview.setSelector(android.R.color.transparent); 
	        gridview.setNumColumns(4);
	        float display = getResources().getDisplayMetrics().density;
	        gridview.setPadding((int)(20*display), (int)(15*display), (int)(10*display), (int)(10*display));
	        gridview.setAdapter(new WeekAdapter(ScheduleRepeatEdit.this));
	        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The colour is chosen from the state before the flip: a selected day turns
					// white, and an unselected one takes the selected colour. The flag is inverted
					// afterwards.
					if (weekSelected[position]) {
						((TextView) view).setTextColor(getResources().getColorStateList(R.color.white));
					} else {
						((TextView) view).setTextColor(getResources().getColorStateList(R.color.edit_view_dialog_selected));
					}
					weekSelected[position] = !weekSelected[position];
				}
	        	
	        });
	        DisplayMetrics metrics = ScheduleRepeatEdit.this.getApplicationContext().getResources().getDisplayMetrics();
	        Window win = dialog.getWindow();  
	        win.setBackgroundDrawableResource(R.drawable.repeat_week_time_pop_bg);
	        Drawable backgroundDrawable = ScheduleRepeatEdit.this.getResources().getDrawable(R.drawable.repeat_week_time_pop_bg);
	        WindowManager.LayoutParams lp = win.getAttributes();  
	        // The window takes the intrinsic height and width of its background drawable instead
	        // of wrapping the grid.
	        lp.height = backgroundDrawable.getIntrinsicHeight();
	        lp.width = backgroundDrawable.getIntrinsicWidth();
	        lp.dimAmount = 0.3f;
			// Place the popup just below the tapped view
			Rect frame = new Rect();
			v.getGlobalVisibleRect(frame);
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			// Worked example at density 2: a view spanning x 100 to 300 has its centre at 200, so
			// x = 200 − 48 × 3 × 2 = −88. y is the view's bottom minus 40 pixels, so the popup
			// overlaps the view's lower edge.
			lp.x = (int) ((frame.right + frame.left) / 2.0f - 48.0f * 3 * metrics.density);
			lp.y = (int) (frame.bottom - 20.0f * metrics.density);
	        win.setAttributes(lp);
	        win.setAttributes(lp);  
	        dialog.getWindow().setGravity(Gravity.TOP);
	        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        dialog.show();
	        
	        // Cancelling by an outside touch (enabled above) runs this check. With any day chosen,
	        // the week text and the summary are refreshed. With none chosen, the picker is opened
	        // again and a toast asks for a day, so updateWeekText is never reached with an empty
	        // selection from here.
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					for(boolean b : weekSelected) {
						if (b) {
							updateWeekText();
							updateSummary();
							return;
						}
					}
					weekText.performClick();
					Toast.makeText(ScheduleRepeatEdit.this, "请选择周几重复", Toast.LENGTH_LONG).show();
				}
			});
		}
	};
	
	/**
	 * Joins the labels of the set alarm flags with ", ", using R.string.dangtian in place of the
	 * first label for all-day entries. Every added label ends with ", ", so the length test strips
	 * that final separator whenever at least one label was added; with none, the text is empty.
	 * Example: flags 0 and 2 on a timed entry give label 0, ", ", label 2.
	 */
	private void updateAlarmText() {
		String[] alarmTexts = getResources().getStringArray(R.array.alarm_times);
		String labels = "";
		for (int i = 0; i < alarms.length; ++i) {
			if (alarms[i]) {
				if (i == 0 && allDay) {
					labels = labels + getString(R.string.dangtian) + ", ";
				} else {
					labels = labels + alarmTexts[i] + ", ";
				}
			}
		}
		if (labels.length() > 1) {
			labels = labels.substring(0, labels.length() - 2);
		}
		alarmText.setText(labels);
	}
	
	View.OnClickListener dayBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Radio pair for monthly rules. updateSummary and saveRepeatRule choose the
			// day-of-month form or the Nth-weekday form from monthDayBox's tag.
			monthDayBox.setImageResource(R.drawable.box_uncheck);
			monthDayBox.setTag(false);
			weekDayBox.setImageResource(R.drawable.box_uncheck);
			weekDayBox.setTag(false);
			ImageView b = (ImageView) v;
			b.setImageResource(R.drawable.box_check);
			b.setTag(true);
			updateSummary();
		}

	};

	/**
	 * Grid adapter over R.array.week_times. The cell at position i is coloured from
	 * weekSelected[i], so the order of that array has to follow weekSelected's Monday-first
	 * indexing for taps and saved days to agree.
	 */
	public class WeekAdapter extends BaseAdapter {

		private String[] weekNames;

		public WeekAdapter(Context context) {
			weekNames = context.getApplicationContext().getResources().getStringArray(R.array.week_times);
		}
		
		@Override
		public int getCount() {
			return weekNames.length;
		}

		@Override
		public String getItem(int position) {
			return weekNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v;
			// New cells get their text size, a 30dp row height and centring once. Recycled cells
			// keep those settings and only have their colour and text reset.
			if (convertView == null) {
				v = new TextView(ScheduleRepeatEdit.this);
				v.setTextSize(14);
				v.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) (30 * getResources()
								.getDisplayMetrics().density)));
				v.setGravity(Gravity.CENTER);
			} else {
				v = (TextView) convertView;
			}
			if(weekSelected[position]) {
				v.setTextColor(getResources().getColorStateList(R.color.edit_view_dialog_selected));
			}else{
				v.setTextColor(getResources().getColorStateList(R.color.white));	
			}
			v.setText(getItem(position));
			return v;
		}
	}

	/**
	 * Writes the chosen days into weekText, separated by commas. Index 6 uses R.string.ri and the
	 * others use LunarDate.toChineseNumber(i + 1), so Monday is 1. At least one day must be
	 * chosen; otherwise lastIndexOf returns -1 and deleteCharAt(-1) throws.
	 */
	private void updateWeekText() {
		String weekDay = "";
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 7; ++i) {
			if (weekSelected[i]) {
				if (i == 6) {
					weekDay = getString(R.string.ri);
					builder.append(weekDay);
					builder.append(",");
				} else {
					weekDay = LunarDate.toChineseNumber(i + 1);
					builder.append(weekDay);
					builder.append(",");
				}
			}
			
		}
		builder.deleteCharAt(builder.lastIndexOf(","));
		weekText.setText(builder.toString());
	}

	/**
	 * Rebuilds the summary from the view state rather than from rule: the repeat label, the
	 * frequency, the day part for the type, the time, the start date and the end. An empty
	 * frequency or one below 1 stops early with a toast, leaving the previous summary in place.
	 */
	private void updateSummary() {
		String repeatString = "";
		switch (repeatType) {
		case 0:
			repeatString = getString(R.string.meitian);
			break;
		case 1:
			repeatString = getString(R.string.meizhou);
			break;
		case 2:
			repeatString = getString(R.string.meiyue);
			break;
		case 3:
			repeatString = getString(R.string.meinian);
			break;
		default:
			// Positions 4 and up take the label already shown in repeatTypeText, which
			// loadRepeatState set from R.array.repeat_types_solar.
			repeatString = repeatTypeText.getText().toString();
			break;
		}
		if(frequencyText.getText().toString().equals("")){
			Toast.makeText(this, R.string.chongfupinlvbunengweikong, Toast.LENGTH_SHORT).show();
			frequencyText.performClick();
			return;
		}
		if(Integer.parseInt(frequencyText.getText().toString()) < 1){
			Toast.makeText(this, R.string.chongfupinlvdayu0, Toast.LENGTH_SHORT).show();
            frequencyText.performClick();            
			return;			
		}
		// A frequency above 1 is spliced in just after the first R.string.mei. Codes 31 and 29 put
		// the number before R.string.ge; the rest put R.string.ge_name before the number. Example:
		// frequency 3 with code 31 gives mei, "3", ge, then the remainder. If mei is absent,
		// indexOf gives -1 and the splice lands at position 0.
		if (Integer.parseInt(frequencyText.getText().toString()) > 1) {
			int indexMei = repeatString.indexOf(getString(R.string.mei)) + 1;
			if (rule.getRepeatType() == 31 || rule.getRepeatType() == 29) {
				repeatString = repeatString.substring(0, indexMei)
						+ frequencyText.getText().toString()
						+ getString(R.string.ge)
						+ repeatString.substring(indexMei);
			} else {
				repeatString = repeatString.substring(0, indexMei)
						+ getString(R.string.ge_name)
						+ frequencyText.getText().toString()
						+ repeatString.substring(indexMei);
			}
		}
		// Lunar yearly appends the lunar month-day text that updateBeginViews put into
		// beginLunarText.
		if (rule.getRepeatType() == 354) {
			repeatString = repeatString + " " + beginLunarText.getText().toString();
		}
		if (rule.getRepeatType() == 365) {
			// beginPicker's month has 1 added here for display; saveRepeatRule stores it without
			// that addition.
			repeatString = repeatString + " " + (beginPicker.getMonth() + 1)
					+ getString(R.string.yue) + beginPicker.getDay()
					+ getString(R.string.ri);
		}
		if (repeatType == 4) {
			repeatString = repeatString + " "
					+ LunarDate.getLunarDayName(new LunarDate(beginPicker.getCalendar()).getLunarDay());
		}
		// Weekly (position 1) lists each day from weekText with R.string.zhou before it, puts ", "
		// after every day except the last two, and puts R.string.he before the last. Example: days
		// a, b, c give " zhou a, zhou b he zhou c". Positions 7 to 9 keep their fixed label alone.
		if (repeatType == 1) {
			String[] weekDay = weekText.getText().toString().split(",");
			// This local hides the weekText field until the end of the block.
			String weekText = " ";
			for (int i = 0; i < weekDay.length; ++i) {
				weekText = weekText + getString(R.string.zhou) + weekDay[i];
			    if(weekDay.length - i > 2){
	                	 weekText = weekText + ", ";
			     }
			    if(weekDay.length - i == 2){
	                	 weekText = weekText + getString(R.string.he);
			     }			    
			}			
			repeatString = repeatString + weekText;
		}
		if (repeatType == 2) {
			if (monthDayBox.getTag().equals(true)) {
				repeatString = repeatString + " " + getString(R.string.zaidi)
						+ beginPicker.getDay() + getString(R.string.tian);
			} else {
				// Nth weekday of the month
				Calendar temp = Calendar.getInstance();
				temp.set(beginPicker.getYear(), beginPicker.getMonth(),
						beginPicker.getDay());
				// DAY_OF_WEEK_IN_MONTH counts how many times that weekday has occurred so far in
				// the month; for example, the 10th gives 2, since days 8 to 14 are the second
				// occurrence.
				int weekNum = temp.get(Calendar.DAY_OF_WEEK_IN_MONTH);
				repeatString = repeatString
						+ " "
						+ getString(R.string.zaidi)
						+ LunarDate.toChineseNumber(weekNum)
						+ getString(R.string.ge)
						+ ChineseFormatter.getWeekdayName(temp.get(Calendar.DAY_OF_WEEK))
								.replaceAll("周", getString(R.string.zhou));
			}
		}
		if (!allDay) {
			repeatString = repeatString + " " + beginTimeText.getText().toString();
		}
		repeatString = repeatString + ", " + getString(R.string.cong)
				+ beginDateText.getText().toString() + getString(R.string.kaishi);
		// An empty count shows a toast but does not stop the summary, which then ends with an
		// empty number.
		if (endCountBox.getTag().equals(true)) {
			if(endCountText.getText().toString().equals("")){
				Toast.makeText(this, R.string.chongfucishubunengweikong, Toast.LENGTH_SHORT).show();
				endCountText.performClick();
			}
			repeatString = repeatString + " "
					+ getString(R.string.fasheng) + endCountText.getText().toString()
					+ getString(R.string.cihoujieshu);
		}
		if (endDateBox.getTag().equals(true)) {
			repeatString = repeatString + " "
					+ getString(R.string.dao) + endDateText.getText().toString()
					+ getString(R.string.jieshu);				
		}
		summaryText.setText(repeatString);
	}

	/**
	 * Lays out the screen for rule's type code. It sets the frequency (the interval, or 1 when
	 * that is not positive), shows or hides the date, time and frequency rows, picks the unit
	 * label and sets the repeatType position. It then checks the end box and month box that match
	 * the rule. It runs after onCreate's view lookups and again after every type choice.
	 */
	private void loadRepeatState() {

		weekSelected = new boolean[8];

		frequencyLayout.setVisibility(View.VISIBLE);
		if (rule.getInterval() > 0) {
			frequencyText.setText("" + rule.getInterval());
		} else {
			frequencyText.setText("1");
		}
		dateLayout.setVisibility(View.VISIBLE);
		timeLayout.setVisibility(View.VISIBLE);
		endLayout.setVisibility(View.VISIBLE);
		periodEndTimeLayout.setVisibility(View.GONE);

		// A code with no case here keeps every row visible and leaves repeatType at its previous
		// value.
		switch (rule.getRepeatType()) {
		case 1:
			dateLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
			((TextView) frequencyLayout
					.findViewById(R.id.repeat_frequency_unit_text))
					.setText(R.string.tian);
			repeatType = 0;
			break;
		case 7:			
			dateLayout.setVisibility(View.GONE);
			List<Integer> days = WeekdayParser.parseWeekdays(rule.getRepeatWeekday());
			if (days.size() > 0) {
				// Preset weekly patterns are recognized only at frequency 1, using Calendar day
				// numbers. Five days without 1 and 7 is position 7, days 2, 4 and 6 are position
				// 8, and days 3 and 5 are position 9. These hide the frequency and time rows and
				// fill weekSelected at n − 2.
				if ((days.size() == 5) && (!days.contains(1)) && (!days.contains(7))
						&& frequencyText.getText().toString().equals("1")) {
					frequencyLayout.setVisibility(View.GONE);
					timeLayout.setVisibility(View.GONE);
					weekSelected[0] = true;
					weekSelected[1] = true;
					weekSelected[2] = true;
					weekSelected[3] = true;
					weekSelected[4] = true;
					repeatType = 7;
				} else if ((days.size() == 3) && (days.contains(2)) && (days.contains(4))
						&& (days.contains(6)) && (frequencyText.getText().toString().equals("1"))){
					frequencyLayout.setVisibility(View.GONE);
					timeLayout.setVisibility(View.GONE);
					weekSelected[0] = true;
					weekSelected[2] = true;
					weekSelected[4] = true;
					repeatType = 8;					
				} else if ((days.size() == 2) && (days.contains(3)) && (days.contains(5))
						&& (frequencyText.getText().toString().equals("1"))){
					frequencyLayout.setVisibility(View.GONE);
					timeLayout.setVisibility(View.GONE);
					weekSelected[1] = true;
					weekSelected[3] = true;
					repeatType = 9;										
				}else {
					weekText.setOnClickListener(weekPickerClickListener);
					((TextView) frequencyLayout
							.findViewById(R.id.repeat_frequency_unit_text))
							.setText(R.string.zhou);
					// Custom weekly days use the same mapping as the presets: Sunday (1) goes to
					// index 6 and the other days go to n − 2.
					for (Integer integer : days) {
						if (integer == 1) {
							weekSelected[6] = true;
						} else {
							weekSelected[integer - 2] = true;
						}
					}
					repeatType = 1;
				}				
			} else {
				weekText.setOnClickListener(weekPickerClickListener);
				((TextView) frequencyLayout
						.findViewById(R.id.repeat_frequency_unit_text))
						.setText(R.string.zhou);	
				Calendar date = Calendar.getInstance();
				date.setTime(rule.getStartDate());
				// With no stored days, the start date's weekday is selected; a Wednesday (4) sets
				// index 2.
				int weekDay = date.get(Calendar.DAY_OF_WEEK) == 1 ? 6 : date
						.get(Calendar.DAY_OF_WEEK) - 2;
				weekSelected[weekDay] = true;
				repeatType = 1;
			}
			updateWeekText();
			break;
		case 29:
			dateLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
			((TextView) frequencyLayout
					.findViewById(R.id.repeat_frequency_unit_text))
					.setText(R.string.geyue);
			repeatType = 4;
			break;
		case 365:
			dateLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
			((TextView) frequencyLayout
					.findViewById(R.id.repeat_frequency_unit_text))
					.setText(R.string.nian);			
			repeatType = 3;
			break;
		// Monthly keeps the date row visible so the day-of-month or Nth-weekday choice stays on
		// screen.
		case 31:
			timeLayout.setVisibility(View.GONE);
			((TextView) frequencyLayout
					.findViewById(R.id.repeat_frequency_unit_text))
					.setText(R.string.geyue);
			TextView dayInMonth = (TextView) findViewById(R.id.day_in_month);
			TextView dayInWeek = (TextView) findViewById(R.id.day_in_week);
			repeatType = 2;
			dayInMonth.setText(R.string.yigeyuedemoutian);
			dayInWeek.setText(R.string.yizhoudemoutian);
			break;
		case 5: 
			dateLayout.setVisibility(View.GONE);
			this.frequencyLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
			repeatType = 6;
			break;
		case 354:
			dateLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
			((TextView) frequencyLayout
					.findViewById(R.id.repeat_frequency_unit_text))
					.setText(R.string.nian);
			repeatType = 5;
			break;
		}
		// repeatType indexes R.array.repeat_types_solar directly, so that array needs an entry for
		// every position the switch can set, up to 9.
		repeatTypeText.setText(getResources().getStringArray(
				R.array.repeat_types_solar)[repeatType]);

		neverEndBox.setImageResource(R.drawable.box_uncheck);
		neverEndBox.setTag(false);
		endCountBox.setImageResource(R.drawable.box_uncheck);
		endCountBox.setTag(false);
		endCountText.setCursorVisible(false);
		endCountText.setFocusable(false);
		endCountText.setText(null);
		endDateBox.setImageResource(R.drawable.box_uncheck);
		endDateBox.setTag(false);
		endDateText.setFocusable(false);
		// A positive count takes priority over an end date; with neither, the never-end box is
		// checked.
		if (rule.getCount() > 0) {
			endCountBox.setImageResource(R.drawable.box_check);
			endCountBox.setTag(true);
			endCountText.setClickable(true);
			endCountText.setFocusable(true);
			endCountText.setFocusableInTouchMode(true);
			endCountText.setCursorVisible(true);
			endCountText.setText("" + rule.getCount());
		} else if (rule.getRepeatEndDate() != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(rule.getRepeatEndDate());
			// endPicker is built on the stored end date so endDateClickListener opens there.
			endPicker = new DatePickerDialog2(this, true,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), -1, -1);
			endDateText.setOnClickListener(endDateClickListener);
			endDateBox.setImageResource(R.drawable.box_check);
			endDateBox.setTag(true);
			endDateText.setFocusable(true);
			endDateText.setFocusableInTouchMode(true);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			endDateText.setText(sdf.format(rule.getRepeatEndDate()));
		} else {
			neverEndBox.setImageResource(R.drawable.box_check);
			neverEndBox.setTag(true);
		}

		monthDayBox.setImageResource(R.drawable.box_uncheck);
		monthDayBox.setTag(false);
		weekDayBox.setImageResource(R.drawable.box_uncheck);
		weekDayBox.setTag(false);
		// A null or blank weekday string selects the day-of-month form. Any text there, such as
		// "2MON" from saveRepeatRule or a weekly day list, checks the weekday box instead.
		if (rule.getRepeatWeekday() == null || rule.getRepeatWeekday().trim().equals("")) {
			monthDayBox.setImageResource(R.drawable.box_check);
			monthDayBox.setTag(true);
		} else {
			weekDayBox.setImageResource(R.drawable.box_check);
			weekDayBox.setTag(true);
		}

		// The watchers are attached after the texts above are set, so those setText calls do not
		// run updateSummary on the first load. A reload attaches them once again, not twice.
		frequencyText.removeTextChangedListener(countWatcher);
		frequencyText.addTextChangedListener(countWatcher);
		frequencyText.setSelectAllOnFocus(true);
		endCountText.removeTextChangedListener(countWatcher);
		endCountText.addTextChangedListener(countWatcher);
		endCountText.setSelectAllOnFocus(true);

		// updateBeginViews must come before updateSummary, which reads beginPicker and the begin
		// texts that it fills.
		updateBeginViews();
		updateSummary();
	}

	/**
	 * Shared by the frequency and count fields, so typing in either one redraws the summary.
	 */
	TextWatcher countWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
			updateSummary();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.schedule_edit_repeat_view);
		
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));
		
		TextView title = (TextView) findViewById(R.id.title_text_button);
		title.setText(R.string.chongfushezhi);
		TextView leftButton = (TextView) findViewById(R.id.title_left_button);
		leftButton.setText(R.string.cancel);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		TextView rightButton = (TextView) findViewById(R.id.title_right_button);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveRepeatRule();
				Intent intent = new Intent();
				intent.putExtra("repeat", RepeatCodec.encode(rule));
				intent.putExtra("summary", summaryText.getText());
				intent.putExtra("allday", allDay);
				intent.putExtra("alarms", alarms);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		frequencyLayout = findViewById(R.id.repeat_frequency_layout);
		dateLayout = findViewById(R.id.repeat_date_layout);
		timeLayout = findViewById(R.id.repeat_time_layout);
		beginLayout = findViewById(R.id.repeat_begin_layout);
		// The begin and alarm rows are hidden, but their text views are still filled, and
		// updateSummary reads the begin texts.
		beginLayout.setVisibility(View.GONE);
		endLayout = findViewById(R.id.repeat_end_layout);
		periodEndTimeLayout = findViewById(R.id.period_end_time_layout);		
		alarmLayout = findViewById(R.id.repeat_alarm_layout);
		alarmLayout.setVisibility(View.GONE);
		alarmLayout.setOnClickListener(alarmClickListener);

		repeatTypeText = (TextView) findViewById(R.id.repeat_type_text);
		repeatTypeText.setOnClickListener(repeatTypeClickListener);
		frequencyText = (TextView) findViewById(R.id.repeat_frequency_text);
		weekText = (TextView) findViewById(R.id.repeat_time_text);
		beginDateText = (TextView) findViewById(R.id.repeat_begin_text);
		beginLunarText = (TextView) findViewById(R.id.repeat_begin_lunar_text);
		beginTimeText = (TextView) findViewById(R.id.repeat_begin_time_text);
		endCountText = (TextView) findViewById(R.id.repeat_end_count_text);
		endDateText = (TextView) findViewById(R.id.repeat_end_time_text);
		alarmText = (TextView) findViewById(R.id.repeat_alarm_text);
		summaryText = (TextView) findViewById(R.id.repeat_summary_text);
		TextView periodEndText = ((TextView) findViewById(R.id.period_end_text));
		TextView periodEndLunarText = ((TextView) findViewById(R.id.period_end_lunar_text));
		TextView periodEndTimeText = ((TextView) findViewById(R.id.period_end_time_text));

		monthDayBox = (ImageView) findViewById(R.id.month_day_box);
		// The month pair gets its tags here so getTag() is not null before loadRepeatState sets
		// the tags of all the boxes.
		monthDayBox.setTag(true);
		monthDayBox.setOnClickListener(dayBoxClickListener);
		weekDayBox = (ImageView) findViewById(R.id.week_day_box);
		weekDayBox.setTag(false);
		weekDayBox.setOnClickListener(dayBoxClickListener);
		neverEndBox = (ImageView) findViewById(R.id.repeat_end_never_box);
		neverEndBox.setOnClickListener(endTypeClickListener);
		endCountBox = (ImageView) findViewById(R.id.repeat_end_count_box);
		endCountBox.setOnClickListener(endTypeClickListener);
		endDateBox = (ImageView) findViewById(R.id.repeat_end_time_box);
		endDateBox.setOnClickListener(endTypeClickListener);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String repeatString = bundle.getString("repeat");
			originalRule = RepeatCodec.decode(repeatString);
			// The working copy is a clone so originalRule stays as decoded for the comparison in
			// onBackPressed.
			rule = (RepeatRule) originalRule.clone();
			originalAllDay = bundle.getBoolean("allday");
			allDay = originalAllDay;
			// alarms is set only from these extras here, and updateBeginViews reads it through
			// updateAlarmText during loadRepeatState.
			alarms = bundle.getBooleanArray("alarms");
			updateAlarmText();
		}

		loadRepeatState();

		// The selection screen opens as soon as this screen is created. Leaving it without an OK
		// result finishes this activity through onActivityResult.
		Intent intent = new Intent(ScheduleRepeatEdit.this,
				ScheduleRepeatSelection.class);
		intent.putExtra("type", repeatType);
		startActivityForResult(intent, 1);
		
		initTitleButtons();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result from either screen closes this activity without setting a result here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				this.alarms = data.getBooleanArrayExtra("alarms");
				updateAlarmText();
				break;
			case 1:
				// Maps the selection position to a rule code. Position 1 takes the start date's
				// weekday through ScheduleAlarmHelper.weekdayCode, and positions 7 to 9 store the
				// fixed day lists that loadRepeatState recognizes again as those positions. A
				// missing extra counts as 0, which maps to code 1.
				switch (data.getIntExtra("selected", 0)) {
				case 0:
					rule.setRepeatType(1);
					break;
				case 1:
					rule.setRepeatType(7);
					Calendar week = Calendar.getInstance();
					week.setTime(rule.getStartDate());
					rule.setRepeatWeekday(ScheduleAlarmHelper.weekdayCode(week.get(Calendar.DAY_OF_WEEK)));
					break;
				case 2:
					rule.setRepeatType(31);
					break;
				case 3:
					rule.setRepeatType(365);
					break;
				case 4:
					rule.setRepeatType(29);
					break;
				case 5:
					rule.setRepeatType(354);
					break;
				case 6:
					rule.setRepeatType(5);
					break;
				case 7:
					rule.setRepeatType(7);
					rule.setRepeatWeekday("MON:TUE:WED:THU:FRI");
					break;
				case 8:
					rule.setRepeatType(7);
					rule.setRepeatWeekday("MON:WED:FRI");
					break;
				case 9:
					rule.setRepeatType(7);
					rule.setRepeatWeekday("TUE:THU");
					break;
				}
				// loadRepeatState reads the new code back into the views and redraws the summary.
				loadRepeatState();
				break;
			}
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// saveRepeatRule runs first, so the comparison uses the rebuilt rule. A rule equal to
		// originalRule by RepeatRule.equals returns a cancel; anything else returns the same
		// extras as the confirm button.
		saveRepeatRule();
		if (rule.equals(originalRule)) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("repeat", RepeatCodec.encode(rule));
			intent.putExtra("summary", summaryText.getText());
			intent.putExtra("allday", allDay);
			intent.putExtra("alarms", alarms);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void saveRepeatRule() {
		// This local holds the rule's type code, not the position kept in the field of the same
		// name.
		int repeatType = rule.getRepeatType();
		Date beginTime = rule.getStartDate();
		String tempTime = rule.getTempTime();
		int reminderSeconds = rule.getReminderSeconds();
		
		// The rule is rebuilt from scratch, so week days, month day, count and end date from an
		// earlier repeat type do not carry over. Only the type, the begin time, the duration and
		// tempTime are kept from the edited rule.
		rule = new RepeatRule();
		
		rule.setRepeatType(repeatType);
		rule.setStartDate(beginTime);
		rule.setReminderSeconds(reminderSeconds);
		rule.setTempTime(tempTime);
		
		// An empty frequency or one below 1 is written back as 1, so the stored interval is at
		// least 1.
		if (frequencyText.getText().toString().equals("")
				|| (Integer.parseInt(frequencyText.getText().toString()) < 1)) {
			frequencyText.setText("1");
		}
		rule.setInterval(Integer.parseInt(frequencyText.getText().toString()));
		// The count box wins over the end-date box. An empty count becomes 5, and "0" stores no
		// count. An end date that fails to parse leaves the rule with no end date.
		if (endCountBox.getTag().equals(true)) {
			if(endCountText.getText().toString().equals("")){
				endCountText.setText("5");
			}
			if (!endCountText.getText().toString().equals("0")) {
				rule.setCount(Integer.parseInt(endCountText.getText().toString()));
			}
		} else if (endDateBox.getTag().equals(true)) {
			SimpleDateFormat sDateFormat = ChineseFormatter.getDateFormat();
			sDateFormat.applyPattern("yyyy-MM-dd");
			try {
				rule.setRepeatEndDate(sDateFormat.parse(endDateText.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// ld is the lunar date of the chosen start, used by the lunar codes 29 and 354 below.
		final LunarDate ld = new LunarDate(beginPicker.getCalendar());
		switch (rule.getRepeatType()) {
		case 0:
			Calendar c = beginPicker.getCalendar();
			Calendar d = periodEndPicker.getCalendar();
			rule.setReminderSeconds((int) ((d.getTimeInMillis() - c.getTimeInMillis()) / 1000L));
			break;
		case 7:
			String weekdays = "";
			StringBuilder weekdayBuilder = new StringBuilder();
			// Indices 0 to 6 become MON to SUN, each followed by a colon, and the trailing colon
			// is cut. For example, indices 0, 2 and 4 give "MON:WED:FRI". At least one day must be
			// set, or substring gets a negative end.
			for (int i = 0; i < 7; i++) {
				if (weekSelected[i]) {
					switch (i + 1) {
					case 1:
						weekdays = "MON:";
						weekdayBuilder.append(weekdays);
						break;
					case 2:
						weekdays = "TUE:";
						weekdayBuilder.append(weekdays);
						break;
					case 3:
						weekdays = "WED:";
						weekdayBuilder.append(weekdays);
						break;
					case 4:
						weekdays = "THU:";
						weekdayBuilder.append(weekdays);
						break;
					case 5:
						weekdays = "FRI:";
						weekdayBuilder.append(weekdays);
						break;
					case 6:
						weekdays = "SAT:";
						weekdayBuilder.append(weekdays);
						break;
					case 7:
						weekdays = "SUN:";
						weekdayBuilder.append(weekdays);
						break;
					}
				}
			}
			weekdays = weekdayBuilder.substring(0, weekdayBuilder.length() - 1);
			rule.setRepeatWeekday(weekdays);
			break;
		case 31:
			if (monthDayBox.getTag().equals(true)) {
				rule.setMonthDayText("" + beginPicker.getDay());
			} else {
				// Nth weekday of the month, e.g. "2MON"
				String monthWeekday = "";
				Calendar e = beginPicker.getCalendar();
				monthWeekday += e.get(Calendar.DAY_OF_WEEK_IN_MONTH);
				// Shifts DAY_OF_WEEK from Sunday 1 … Saturday 7 to Monday 1 … Sunday 7. Example:
				// Wednesday the 10th gives occurrence 2 and, once the colon is removed, "2WED".
				int weekDay = e.get(Calendar.DAY_OF_WEEK) == 1 ? 7 : e
						.get(Calendar.DAY_OF_WEEK) - 1;
				switch (weekDay) {
				case 1:
					monthWeekday += "MON:";
					break;
				case 2:
					monthWeekday += "TUE:";
					break;
				case 3:
					monthWeekday += "WED:";
					break;
				case 4:
					monthWeekday += "THU:";
					break;
				case 5:
					monthWeekday += "FRI:";
					break;
				case 6:
					monthWeekday += "SAT:";
					break;
				case 7:
					monthWeekday += "SUN:";
					break;
				}
				monthWeekday = monthWeekday.substring(0, monthWeekday.length() - 1);
				rule.setRepeatWeekday(monthWeekday);
			}
			break;
		case 29:
			rule.setMonthDayText("" + ld.getLunarDay());
			break;
		case 354:
			rule.setByMonth("" + ld.getLunarMonth());
			rule.setMonthDayText("" + ld.getLunarDay());
			break;
		case 365:
			// byMonth gets beginPicker.getMonth() as it is, without the +1 that updateSummary adds
			// for display.
			rule.setByMonth("" + beginPicker.getMonth());
			rule.setMonthDayText("" + beginPicker.getDay());
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes every key on unchanged; the back key reaches onBackPressed through the
		// superclass.
		return super.onKeyDown(keyCode, event);
	}
	

}
