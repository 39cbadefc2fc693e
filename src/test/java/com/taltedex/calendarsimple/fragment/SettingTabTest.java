/*
 * Drives SettingFragment inside a plain FragmentActivity and checks what each row does. The
 * reminder time shows the saved value, and the switches write their preferences and broadcast
 * their actions. Restore copies a backup made by BackupsActivity over the live databases and
 * restarts the app, while a backup it can't read leaves the data alone and shows a failure toast.
 * The update row shows a dialog naming the stub server's version, and the rate row opens the
 * market or says there is none. Dialogs are answered through tapDialogButton, which idles the main
 * looper so the button's posted work runs before the next assertion.
 */
package com.taltedex.calendarsimple.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.BackupsActivity;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.SettingsScreensTest;
import com.taltedex.calendarsimple.StartActivity;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.notification.AlarmNotifier;
import com.taltedex.calendarsimple.preferences.sphelper.SpHelper;
import com.taltedex.calendarsimple.prefs.AlarmPreferences;
import com.taltedex.calendarsimple.prefs.NotifyPreferences;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;
import com.taltedex.calendarsimple.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commitNow attaches the fragment at once, so getView is already non-null when it is returned.
     */
    private View openTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingFragment tab = new SettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab.getView();
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast counts; with none sent, get(-1) throws an
        // IndexOutOfBoundsException.
        return sent.get(sent.size() - 1).getAction();
    }

    private void tapDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowTheSavedReminderTimeAndTheWeekSwitchesWork() {
        // The time is stored in seconds from midnight: 7 * 3600 + 30 * 60 = 27000, which the row
        // shows as 07:30.
        new AlarmPreferences(app).setDefaultTime(7 * 3600 + 30 * 60);
        View tab = openTab();
        assertEquals("07:30", ((TextView) tab.findViewById(R.id.more_item_right_first_text)).getText().toString());

        tab.findViewById(R.id.switcher).performClick();
        // One click stores 1 under first_day (0 when unset) and sends the first-day change action.
        assertEquals(1, app.getSharedPreferences("first_day", 0).getInt("first_day", 0));
        assertEquals("com.taltedex.calendarsimple.action.firstday.change", lastBroadcast());

        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // refreshNotification is called directly after each change, so the assertions see the
        // notification state that the stored switch produces.
        AlarmNotifier.refreshNotification(app);
        assertNotNull(shadowOf(nm).getNotification(R.id.notify_week_calendar_id));
        // Off: the tab saves the switch and asks for the notification to be set up again, which
        // removes it; on again brings it back.
        tab.findViewById(R.id.week_switch).performClick();
        assertFalse(SpHelper.getBoolean("notify_week_calendar", true));
        assertEquals("com.taltedex.calendarsimple.action.SETUP_WEEK_NOTIFICATION", lastBroadcast());
        AlarmNotifier.refreshNotification(app);
        assertNull(shadowOf(nm).getNotification(R.id.notify_week_calendar_id));
        tab.findViewById(R.id.week_switch).performClick();
        AlarmNotifier.refreshNotification(app);
        assertNotNull(shadowOf(nm).getNotification(R.id.notify_week_calendar_id));

        // A single click turns the weather notification on, so in a fresh test it starts off.
        tab.findViewById(R.id.weather_switch).performClick();
        assertTrue(new NotifyPreferences(app).isNotifyWeather());
        assertEquals("com.taltedex.calendarsimple.action.notify.show.weather", lastBroadcast());
    }

    @Test
    public void restorePutsTheBackupBackAndRestartsTheApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File live = app.getDatabasePath("ddnDatabase");
        ScheduleDao dao = new ScheduleDao(app);
        Event event = new Event();
        event.setTitle("开会");
        // insertSchedule returns the row id, and it is kept on the event so deleteSchedule can
        // remove that row later.
        event.setId(dao.insertSchedule(event));
        View tab = openTab();

        // Without a backup the live data stays.
        tab.findViewById(R.id.recover_layout).performClick();
        // Tapped twice: once to start the restore and once on the dialog that follows, so neither
        // is left as the latest dialog for the next round.
        tapDialogButton(R.id.dialog_positive);
        assertEquals("开会", SettingsScreensTest.readDb(live, "SELECT title FROM schedule"));
        tapDialogButton(R.id.dialog_positive);

        // The backup holds the 开会 schedule and the first birthday value; the schedule is then
        // deleted and birthdaydb rewritten, so after restore both values can only have come from
        // the backup.
        SettingsScreensTest.createDb(app, "birthdaydb", "备份的生日");
        // Write permission is granted first, so that BackupsActivity's backup button can write to
        // external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupActivity(BackupsActivity.class).findViewById(R.id.backup_bt).performClick();
        dao.deleteSchedule(event.getId());
        SettingsScreensTest.createDb(app, "birthdaydb", "后来的生日");

        tab.findViewById(R.id.recover_layout).performClick();
        tapDialogButton(R.id.dialog_positive);
        assertEquals("开会", SettingsScreensTest.readDb(live, "SELECT title FROM schedule"));
        assertEquals("备份的生日", SettingsScreensTest.readDb(app.getDatabasePath("birthdaydb"), "SELECT v FROM t"));
        tapDialogButton(R.id.dialog_positive);
        // After the final confirm, the app starts StartActivity and kills its own process, which
        // ShadowProcess records instead of ending the test run.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void restoreThatCannotReadTheBackupSaysItFailed() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // mkdirs makes a directory at the path of the backup file, so the restore finds something
        // there that it can't read as a database.
        new File(Environment.getExternalStorageDirectory(), "doudouBackups/ddnDatabase.db").mkdirs();
        Event event = new Event();
        event.setTitle("开会");
        new ScheduleDao(app).insertSchedule(event);
        openTab().findViewById(R.id.recover_layout).performClick();
        tapDialogButton(R.id.dialog_positive);
        assertEquals("恢复失败", ShadowToast.getTextOfLatestToast());
        // the live schedules stay as they were
        assertEquals("开会", SettingsScreensTest.readDb(app.getDatabasePath("ddnDatabase"), "SELECT title FROM schedule"));
    }

    @Test
    public void checkForUpdateRowOffersTheServersNewVersion() throws Exception {
        StubServer server = StubServer.start();
        try {
            openTab().findViewById(R.id.check_update_layout).performClick();
            // The update check answers through the main looper; the loop polls up to 200 times of
            // 25 ms, about five seconds, for a dialog to appear.
            for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The installed version reads 1.0 (see version_text below), so a title with 1.1 shows
            // that the server's newer version was offered.
            assertTrue(((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString().contains("1.1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void rateOpensTheMarketOrSaysThereIsNone() {
        View tab = openTab();
        assertEquals("1.0", ((TextView) tab.findViewById(R.id.version_text)).getText().toString());
        // The recommended-apps row stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.recomm_app_layout).getVisibility());
        tab.findViewById(R.id.comment_layout).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        // With checkActivities on, startActivity fails when no activity resolves the market
        // intent, which turns the second tap into the "没有找到应用市场" toast.
        shadowOf(app).checkActivities(true);
        tab.findViewById(R.id.comment_layout).performClick();
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
    }
}
