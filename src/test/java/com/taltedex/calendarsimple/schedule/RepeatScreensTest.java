/*
 * Drives the repeat screens through Robolectric and checks the repeat rule that each one returns.
 * Rules travel as strings: RepeatCodec.encode builds the "repeat" extra, and decode reads the
 * result intent back into a RepeatRule. ScheduleRepeatEdit starts ScheduleRepeatSelection as soon
 * as it is set up, so every test on that editor answers that request before it touches any view.
 * dailyEditor is shared setup for the editor tests that begin from a one-day rule.
 */
package com.taltedex.calendarsimple.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.ScheduleRepeatEdit;
import com.taltedex.calendarsimple.ScheduleRepeatSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListView;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RepeatScreensTest {

    @org.junit.Before
    public void setUp() {
        ScheduleTestSupport.setUp(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets only a 09:00 start and 3600 reminder seconds, leaving every other rule field at its
     * default before encoding.
     */
    static String startingOn(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, 9, 0);
        RepeatRule rule = new RepeatRule();
        rule.setStartDate(c.getTime());
        rule.setReminderSeconds(3600);
        return RepeatCodec.encode(rule);
    }

    @Test
    public void monthlyOnTheLastDayOfTheMonth() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleRepeatActivity.class)
                .putExtra("repeat", startingOn(2026, 1, 31)).putExtra("allday", false);
        ScheduleRepeatActivity activity = Robolectric.buildActivity(ScheduleRepeatActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // The grid must offer 9 repeat choices; the click on position 3 below depends on that
        // order.
        assertEquals(9, grid.getAdapter().getCount());

        // Position 3 opens a choice dialog; list row 1 and the positive button pick the option
        // this test expects to give type 31 with "-1".
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(choice.getListView()).performItemClick(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the summary text is updated before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("每月最后一天重复", ((TextView) activity.findViewById(R.id.summary_text)).getText().toString());

        // The right title text confirms the choice; the activity then sets RESULT_OK with the
        // encoded rule in "repeat".
        activity.findViewById(R.id.right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        RepeatRule rule = RepeatCodec.decode(shadowOf(activity).getResultIntent().getStringExtra("repeat"));
        assertEquals(31, rule.getRepeatType());
        assertEquals("-1", rule.getMonthDayText());
    }

    @Test
    public void customMondayWednesdayFridayEndingAfterFiveTimes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleRepeatEdit.class)
                .putExtra("repeat", startingOn(2026, 1, 5)).putExtra("allday", true).putExtra("alarms", new boolean[7]);
        ScheduleRepeatEdit activity = Robolectric.buildActivity(ScheduleRepeatEdit.class, intent).setup().get();
        Intent selection = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleRepeatSelection.class.getName(), selection.getComponent().getClassName());
        // Answers the selection screen that setup launched; a "selected" value of 8 must lead to a
        // rule with type 7 and "MON:WED:FRI".
        shadowOf(activity).receiveResult(selection, Activity.RESULT_OK, new Intent().putExtra("selected", 8));

        // Picks the end-after-count option before typing the count, so the count field is the one
        // the save reads.
        activity.findViewById(R.id.repeat_end_count_box).performClick();
        ((EditText) activity.findViewById(R.id.repeat_end_count_text)).setText("5");
        activity.findViewById(R.id.title_right_button).performClick();

        RepeatRule rule = RepeatCodec.decode(shadowOf(activity).getResultIntent().getStringExtra("repeat"));
        assertEquals(7, rule.getRepeatType());
        assertEquals("MON:WED:FRI", rule.getRepeatWeekday());
        assertEquals(5, rule.getCount());
        // Ending by count leaves the end date unset, so only one kind of end is stored.
        assertNull(rule.getRepeatEndDate());
        assertEquals("每周一、三、五, 从2026-01-05开始 发生5次后结束",
                shadowOf(activity).getResultIntent().getCharSequenceExtra("summary").toString());
    }

    /**
     * Re-encodes the start rule with type 1 and interval 1, then answers the selection request
     * with 0, so the returned editor is ready for input.
     */
    static ScheduleRepeatEdit dailyEditor() {
        RepeatRule daily = RepeatCodec.decode(startingOn(2026, 1, 5));
        daily.setRepeatType(1);
        daily.setInterval(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleRepeatEdit.class)
                .putExtra("repeat", RepeatCodec.encode(daily)).putExtra("allday", false).putExtra("alarms", new boolean[7]);
        ScheduleRepeatEdit activity = Robolectric.buildActivity(ScheduleRepeatEdit.class, intent).setup().get();
        Intent selection = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(selection, Activity.RESULT_OK, new Intent().putExtra("selected", 0));
        return activity;
    }

    @Test
    public void customEditorLeftWithBackWhenNothingChanged() {
        ScheduleRepeatEdit activity = dailyEditor();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Going back with no edits must finish the editor without a result rule.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void customEditorMovingTheBeginKeepsTheEnd() {
        ScheduleRepeatEdit activity = dailyEditor();
        activity.findViewById(R.id.repeat_begin_text).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_minute)).setValue(30);
        picker.findViewById(R.id.picker_ok).performClick();
        activity.findViewById(R.id.title_right_button).performClick();

        RepeatRule rule = RepeatCodec.decode(shadowOf(activity).getResultIntent().getStringExtra("repeat"));
        assertEquals(1, rule.getRepeatType());
        // 09:00-10:00 moved to begin at 09:30 still ends at 10:00
        assertEquals(1800, rule.getReminderSeconds());
    }
}
