/*
 * Covers creating, editing and deleting a schedule, together with its alarm rows and AlarmManager
 * entries. The editor is ScheduleActivity, and each save goes through ScheduleDao and
 * ScheduleAlarmHelper and then leads on to SchedulePreviewActivity. Other tests check the dialogs
 * for an over-long title and for an end before the start. Further tests open the editor with an id
 * that is not stored, with the schedule handed in as JSON, or after recreation. setUp grants
 * storage permissions before the shared reset, and typeAndSave is the common way to create one
 * schedule.
 */
package com.taltedex.calendarsimple.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendarsimple.schedule2.Schedule;
import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleEditTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ScheduleTestSupport.setUp(app);
    }

    /**
     * Keeps the current time of day and adds one day, so an alarm set 10 minutes before the start
     * still lies in the future.
     */
    static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    /** AllEdit's way in: "starttime", type a title, tap save. */
    ScheduleActivity typeAndSave(String title) {
        Intent intent = new Intent(app, ScheduleActivity.class).putExtra("starttime", tomorrow().getTimeInMillis());
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.note_edit_text)).setText(title);
        activity.findViewById(R.id.title_right_button).performClick();
        // Saving posts work to the main looper; idling runs it so the database and alarms are up
        // to date before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void createSavesTheScheduleItsAlarmRowAndArmsTheAlarm() {
        ScheduleActivity activity = typeAndSave("项目例会");

        List<Event> events = new ScheduleDao(app).getAllEvents();
        assertEquals(1, events.size());
        Event event = events.get(0);
        assertEquals("项目例会", event.getTitle());
        assertEquals("日程创建成功", ShadowToast.getTextOfLatestToast());

        List<Schedule> alarms = new ScheduleAlarmHelper().queryAlarmsBySchedule(app, event.getId());
        assertEquals(1, alarms.size());
        // A new schedule gets exactly one alarm row, set 10 minutes before the start.
        assertEquals(10, alarms.get(0).getBeforeMinutes());
        long alarmAt = event.getStartDate().getTime() - 10 * 60 * 1000L;
        assertEquals(alarmAt, alarms.get(0).getNextAlarm().getTime());

        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        boolean armed = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            armed |= alarm.getTriggerAtMs() == alarmAt;
        }
        // The alarm row is only half the job; the same time must also be registered with
        // AlarmManager.
        assertTrue(armed);

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchedulePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(event.getId(), preview.getLongExtra("id", -1));
        // After a save the editor opens the preview with the new id and finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editFromThePreviewThenDeleteAfterConfirming() {
        typeAndSave("看牙医");
        long id = new ScheduleDao(app).getAllEvents().get(0).getId();
        // Drops the preview intent queued by typeAndSave, so the next started-activity lookups see
        // only intents from this test.
        shadowOf(app).clearNextStartedActivities();

        Intent open = new Intent(app, SchedulePreviewActivity.class).putExtra("id", id);
        SchedulePreviewActivity preview = Robolectric.buildActivity(SchedulePreviewActivity.class, open).setup().get();
        assertEquals("看牙医", ((TextView) preview.findViewById(R.id.tv_context)).getText().toString());

        preview.findViewById(R.id.title_right_button2).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), edit.getComponent().getClassName());
        ScheduleActivity editor = Robolectric.buildActivity(ScheduleActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.note_edit_text)).setText("看牙医 下午");
        editor.findViewById(R.id.title_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("看牙医 下午", new ScheduleDao(app).getEventById(id).getTitle());
        boolean broadcast = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            broadcast |= ScheduleDao.ACTION_UPDATE.equals(sent.getAction());
        }
        assertTrue(broadcast);
        // The same preview instance shows the new title, so it must refresh after the update
        // broadcast without being rebuilt.
        assertEquals("看牙医 下午", ((TextView) preview.findViewById(R.id.tv_context)).getText().toString());

        preview.findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(new ScheduleDao(app).getEventById(id));
        // Deleting removes the alarm rows along with the event, so no orphaned reminders remain.
        assertTrue(new ScheduleAlarmHelper().queryAlarmsBySchedule(app, id).isEmpty());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aTitleOverAThousandCharactersGetsTheLimitDialog() {
        Intent intent = new Intent(app, ScheduleActivity.class).putExtra("starttime", tomorrow().getTimeInMillis());
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            text.append('字');
        }
        EditText note = (EditText) activity.findViewById(R.id.note_edit_text);
        note.setText(text);
        note.setSelection(1000);
        // Inserting the 1001st character at the cursor is what triggers the limit check.
        note.getText().insert(1000, "多");
        // the editor trims the text back to 1000 and says why
        assertEquals(1000, note.getText().length());
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        // The editor trims the text and also opens a dialog with the limit message.
        assertEquals("字数上限1000字", title.getText().toString());
    }

    @Test
    public void anEndBeforeTheStartGetsTheEndTimeDialog() {
        Intent intent = new Intent(app, ScheduleActivity.class).putExtra("starttime", tomorrow().getTimeInMillis());
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        activity.findViewById(R.id.end_time_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) picker.findViewById(R.id.picker_year);
        // Setting the end year one year back puts the end before the start.
        year.setValue(year.getValue() - 1);
        picker.findViewById(R.id.picker_ok).performClick();

        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals("结束时间有问题哦", title.getText().toString());
        // The rejected end must leave the fragment's reminder seconds at 0; the fragment is
        // reachable here because it shares this package.
        assertEquals(0, ((ScheduleEditFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.schedule_container)).schedule.getReminderSeconds());
    }

    @Test
    public void anEditorOpenedForAScheduleNoLongerStoredCloses() {
        // No schedule with id 4242 is inserted in this test, so the editor must close during
        // setup.
        Intent edit = new Intent(app, ScheduleActivity.class).putExtra("type", "schedule").putExtra("id", 4242L);
        assertTrue(Robolectric.buildActivity(ScheduleActivity.class, edit).setup().get().isFinishing());
    }

    @Test
    public void savingAScheduleHandedInAsJsonKeepsItsAlarm() throws Exception {
        typeAndSave("交电费");
        Event event = new ScheduleDao(app).getAllEvents().get(0);
        // The schedule goes in as a JSON string nested under "schedule" and carries only id, title
        // and start, with no alarm data.
        String schedule = new JSONObject().put("id", event.getId()).put("title", "交电费")
                .put("start", event.getStartDate().getTime()).toString();
        Intent edit = new Intent(app, ScheduleActivity.class).putExtra("type", "schedule").putExtra("id", event.getId())
                .putExtra("json", new JSONObject().put("schedule", schedule).toString());
        ScheduleActivity editor = Robolectric.buildActivity(ScheduleActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.note_edit_text)).setText("交水电费");
        editor.findViewById(R.id.title_right_button).performClick();

        List<Schedule> alarms = new ScheduleAlarmHelper().queryAlarmsBySchedule(app, event.getId());
        assertEquals(1, alarms.size());
        // Although the JSON has no alarms, the save keeps the existing single 10-minute alarm row
        // instead of clearing it.
        assertEquals(10, alarms.get(0).getBeforeMinutes());
    }

    @Test
    public void savingAfterARotationKeepsTheAlarms() {
        typeAndSave("复诊");
        long id = new ScheduleDao(app).getAllEvents().get(0).getId();
        Intent edit = new Intent(app, ScheduleActivity.class).putExtra("type", "schedule").putExtra("id", id);
        // recreate() destroys and rebuilds the editor before the edit, so the alarms must survive
        // the rebuilt state.
        ScheduleActivity editor = Robolectric.buildActivity(ScheduleActivity.class, edit).setup().recreate().get();
        ((EditText) editor.findViewById(R.id.note_edit_text)).setText("复诊 上午");
        editor.findViewById(R.id.title_right_button).performClick();
        assertEquals(1, new ScheduleAlarmHelper().queryAlarmsBySchedule(app, id).size());
    }

    @Test
    public void deletingOnlyThisTimeAfterACancelledChoiceKeepsTheRepeats() {
        ScheduleDao dao = new ScheduleDao(app);
        // Borrows ScheduleListTest.schedule: starts tomorrow at 10:00 with repeat type 1.
        long id = dao.insertSchedule(ScheduleListTest.schedule("晨跑", 1, 1));
        SchedulePreviewActivity preview = Robolectric.buildActivity(SchedulePreviewActivity.class,
                new Intent(app, SchedulePreviewActivity.class).putExtra("id", id)).setup().get();
        preview.findViewById(R.id.tv_delete).performClick();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(choice.getListView()).performItemClick(1);
        // Picks row 1, then cancels, so this first choice must not be applied.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        preview.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dao.getEventById(id).hasExcludedDates());
    }
}
