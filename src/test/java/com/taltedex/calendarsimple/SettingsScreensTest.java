/*
 * Checks several settings screens end to end against what they persist. These cover the display
 * toggles in CalendarPreferences and their broadcast, and database backups copied to external
 * storage. They also cover the all-day reminder time and the chosen alarm ring in
 * AlarmPreferences, feedback posted to the StubServer, and the help screens for a phone brand.
 * createDb seeds a one-table database in the app's database directory, and readDb reads a single
 * value from any database file; both are public static.
 */
package com.taltedex.calendarsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.prefs.AlarmPreferences;
import com.taltedex.calendarsimple.prefs.CalendarPreferences;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;
import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.server.UpdateHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import android.app.Activity;
import android.os.Looper;
import java.util.Map;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * The same application object is passed to the preference helpers, the DAO and the shadow
     * checks below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void displaySettingsToggleTheHomeCards() {
        // setupActivity creates, starts and resumes the screen, so its switches reflect the stored
        // preferences.
        CalShowSetting screen = Robolectric.setupActivity(CalShowSetting.class);
        screen.findViewById(R.id.show_weather_switch).performClick();
        CalendarPreferences prefs = new CalendarPreferences(app);
        // Only the weather flag flips; the almanac flag keeps its value of true.
        assertFalse(prefs.isShowWeather());
        assertTrue(prefs.isShowHuangli());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent, not an earlier one, must be the show-list update.
        assertEquals("com.taltedex.calendarsimple.update.show.list", sent.get(sent.size() - 1).getAction());

        // A new screen shows the saved state, and a second tap turns the card back on.
        screen = Robolectric.setupActivity(CalShowSetting.class);
        // A freshly built screen reads the saved false and draws the switch with
        // switch_close_icon. This shows the state is persisted rather than held by the old
        // activity.
        assertEquals(R.drawable.switch_close_icon,
                shadowOf(screen.findViewById(R.id.show_weather_switch).getBackground()).getCreatedFromResId());
        screen.findViewById(R.id.show_weather_switch).performClick();
        assertTrue(prefs.isShowWeather());
    }

    public static void createDb(Application app, String name, String value) {
        // Creates the databases directory first, so that opening the file does not fail on a
        // missing parent directory.
        app.getDatabasePath(name).getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS t (v TEXT)");
        // Deleting before inserting leaves exactly one row, even when an earlier call already
        // created the table.
        db.execSQL("DELETE FROM t");
        db.execSQL("INSERT INTO t (v) VALUES (?)", new Object[]{value});
        db.close();
    }

    public static String readDb(File file, String query) {
        // Opens the file read-only and returns the first column of the first row, or null when the
        // query matches nothing. The cursor and the database are closed even when the query
        // throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(query, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void backupCopiesBothDatabasesOnceStorageIsAllowed() {
        // The backup target is external storage, so the storage state is set to mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Event event = new Event();
        event.setTitle("开会");
        // Seeds one schedule through ScheduleDao and one birthday database, so each copy can be
        // recognised by its content.
        new ScheduleDao(app).insertSchedule(event);
        createDb(app, "birthdaydb", "张三");
        BackupsActivity screen = Robolectric.setupActivity(BackupsActivity.class);
        // The directory and the .db file names used below are where the assertions expect the
        // screen to write.
        File dir = new File(Environment.getExternalStorageDirectory(), "doudouBackups");

        // Without the storage permission the tap asks for it and copies nothing yet.
        screen.findViewById(R.id.backup_bt).performClick();
        assertFalse(new File(dir, "ddnDatabase.db").exists());

        // After the grant, the same tap copies both files before the click returns, since they are
        // read right away without waiting.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.backup_bt).performClick();
        assertEquals("开会", readDb(new File(dir, "ddnDatabase.db"), "SELECT title FROM schedule"));
        assertEquals("张三", readDb(new File(dir, "birthdaydb.db"), "SELECT v FROM t"));
        // After a copy, the status line starts with 上次备份.
        assertTrue(((TextView) screen.findViewById(R.id.backup_state)).getText().toString().startsWith("上次备份"));
    }

    @Test
    public void allDayReminderTimeIsSavedAndReported() {
        ScheduleAlertSetup screen = Robolectric.setupActivity(ScheduleAlertSetup.class);
        TimePicker picker = (TimePicker) screen.findViewById(R.id.alert_time_picker);
        // The picker opens at 9 o'clock when no time has been saved.
        assertEquals(9, (int) picker.getCurrentHour());
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        screen.findViewById(R.id.title_right_button).performClick();
        // The time is stored as seconds since midnight: 7*3600+30*60 = 27000 for 07:30.
        assertEquals(7 * 3600 + 30 * 60, new AlarmPreferences(app).getDefaultTime());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tappingARingSavesItForTheReminders() {
        AlarmPreferences prefs = new AlarmPreferences(app);
        // Saving a named ring first leaves the default row unselected, with its icon invisible.
        prefs.setAlertRingName("Beep");
        prefs.setAlertRingPath("/system/media/audio/alarms/Beep.ogg");
        SetupAlarmRingsActivity screen = Robolectric.setupActivity(SetupAlarmRingsActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // populateItems makes the ListView create its rows, which do not exist before layout.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("默认铃声", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.icon).getVisibility());

        shadowOf(list).performItemClick(0);
        // Choosing the default ring stores an empty path and the name 默认铃声.
        assertEquals("", prefs.getAlertRingPath());
        assertEquals("默认铃声", prefs.getAlertRingName());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.taltedex.calendarsimple.system.ring.setting", sent.get(sent.size() - 1).getAction());
        // Re-populating rebinds the rows, so the icon now shows on the default row.
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyTextIsRefused() throws Exception {
        StubServer server = StubServer.start();
        try {
            FeedBackActivity screen = Robolectric.setupActivity(FeedBackActivity.class);
            // Records how many feedback entries the handler already holds, so the new entry can be
            // found by index whatever was posted before.
            int before = UpdateHandler.feedback().size();
            screen.findViewById(R.id.title_right_button).performClick();
            // Submitting with empty content shows the prompt toast instead of posting.
            assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());

            ((EditText) screen.findViewById(R.id.feedback_content)).setText("月历插件很好用");
            ((EditText) screen.findViewById(R.id.feedback_contact)).setText("qq 12345");
            screen.findViewById(R.id.title_right_button).performClick();
            // Same polling as await: up to 200 rounds of a 25 ms sleep and a main-looper idle,
            // ending once the screen finishes after the post.
            for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(screen.isFinishing());
            // The entry at index before is the one this submission added, with content and contact
            // sent as separate fields.
            Map<String, String> got = UpdateHandler.feedback().get(before);
            assertEquals("月历插件很好用", got.get("content"));
            assertEquals("qq 12345", got.get("contact"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void helpOpensTheChosenBrandsSteps() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        RecyclerView brands = (RecyclerView) help.findViewById(R.id.recycler_view);
        // Measuring with 0, 0 (unspecified) and then laying out at 1000 by 1000 gives the list
        // bounds, so view holders exist for findViewHolderForAdapterPosition.
        brands.measure(0, 0);
        brands.layout(0, 0, 1000, 1000);
        // Position 3 is the brand whose type extra is huawei, as asserted below.
        brands.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("huawei", open.getStringExtra("type"));

        HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, open).setup().get();
        assertEquals("华为", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // The huawei detail lists two steps in its first list and keeps the second list visible.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.recycler_view1).getVisibility());
    }
}
