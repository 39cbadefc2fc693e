/*
 * Drives the birthday and memorial editors under Robolectric, and also the birthday page of
 * AllEdit. Each test builds an activity from an Intent whose extras ("time", "starttime", "id",
 * "isFromBirthdayList", "hasBirthList") set its mode, then works the views with text and clicks.
 * It then checks three things: the rows read back through BirthdayAlarmScheduler, whether an
 * update broadcast went out, and the alarm armed under the next-alarm action. setUp resets the
 * singletons and grants storage permissions before each test, so every test starts with no rows
 * and no alarms.
 */
package com.taltedex.calendarsimple.birthday;

import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.confirmLatestDialog;
import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.daysFromToday;
import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.store;
import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.taltedex.calendarsimple.AllEdit;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendarsimple.birthday.activity.EditMemorialActivity;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BirthdayEditTest {

    /**
     * Action of the next-reminder alarm; BirthdayTestSupport.armed finds the scheduled alarm by
     * it, so the expected trigger time can be compared.
     */
    private static final String NEXT_ALARM = "com.taltedex.calendarsimple.action.birthday.nextalarm";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resetting before anything else keeps rows from an earlier test out of counts such as the
        // single stored row expected after a save.
        BirthdayTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application, so the editors find both storage permissions already
        // held and no request dialog gets in the way.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private List<Birthday> stored() {
        // Reads birthdays and memorials alike from the scheduler singleton, so the tests check
        // what was saved rather than what the screen shows.
        return BirthdayAlarmScheduler.getInstance(app).getAllBirthdays();
    }

    private boolean updateBroadcastSent() {
        // Walks every broadcast sent in this test, not only the latest, and returns true as soon
        // as one carries the update action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.taltedex.calendarsimple.action.birthday.update".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addBirthdayByTypingPickingADateAndSaving() {
        // Three days ahead; the "time" extra opens the editor on this month and day, and the
        // "还有3天" label and the later alarm date both depend on it.
        Calendar target = daysFromToday(3);
        Intent intent = new Intent(app, EditBirthdayActivity.class)
                .putExtra("isFromBirthdayList", true)
                .putExtra("time", target.getTimeInMillis());
        Activity activity = Robolectric.buildActivity(EditBirthdayActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText("张三");

        // the date picker: a year for the date, then OK
        activity.findViewById(R.id.birthday_header_right).performClick();
        // The header click opens the date picker as the newest dialog; unchecking ignore-year
        // makes the year wheel count, so the saved year is the one picked.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((CheckBox) picker.findViewById(R.id.picker_ignore_year)).setChecked(false);
        // Twenty-eight years back from the current year, so the year is in range for the picker
        // and not 0, which would mean no year.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 28;
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(year);
        picker.findViewById(R.id.picker_ok).performClick();
        // The left-day text is checked by containment because the label may hold more than the
        // count; the zodiac label starts with 属 only once a year is set.
        assertTrue(text(activity.findViewById(android.R.id.content), R.id.birthday_left_day_content).contains("还有3天"));
        assertEquals("属" , text(activity.findViewById(android.R.id.content), R.id.birthday_chinese_horoscope_content).substring(0, 1));

        // Adds the one-day-before reminder, which is why the saved row carries two alarms below.
        activity.findViewById(R.id.birthday_before_one_day).performClick();
        activity.findViewById(R.id.right_button).performClick();

        List<Birthday> rows = stored();
        assertEquals(1, rows.size());
        Birthday saved = rows.get(0);
        assertEquals("张三", saved.getName());
        assertEquals(year, saved.getYear());
        // Month is compared as Calendar's zero-based value, so the model stores months 0 to 11 in
        // the same form.
        assertEquals(target.get(Calendar.MONTH), saved.getMonth());
        assertEquals(target.get(Calendar.DAY_OF_MONTH), saved.getDay());
        assertEquals(0, saved.getIsMemorial());
        assertEquals(2, saved.getAlarms().size());
        assertTrue(updateBroadcastSent());
        // the earliest reminder, one day before at the default 09:00, is armed
        ShadowAlarmManager.ScheduledAlarm alarm = BirthdayTestSupport.armed(app, NEXT_ALARM);
        // Target minus one day, at 09:00:00.000; every smaller field is zeroed because the armed
        // trigger is compared to the exact millisecond.
        Calendar expected = daysFromToday(2);
        expected.set(Calendar.HOUR_OF_DAY, 9);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
        // A successful save finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nameLongerThanTenCharactersIsCutWithAToast() {
        // No extras at all: the name limit applies however the editor is opened.
        Activity activity = Robolectric.buildActivity(EditBirthdayActivity.class,
                new Intent(app, EditBirthdayActivity.class)).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.name);
        // Eleven characters, since 十一 counts as two; the editor keeps the first ten and raises the
        // toast.
        name.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", name.getText().toString());
        assertEquals("不能超过10个字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addMemorialFromItsEditor() {
        // Ten days in the past, passed as "starttime", so the total-days label counts the days
        // already gone.
        Calendar day = daysFromToday(-10);
        Intent intent = new Intent(app, EditMemorialActivity.class)
                .putExtra("isFromBirthdayList", true)
                .putExtra("starttime", day.getTimeInMillis());
        Activity activity = Robolectric.buildActivity(EditMemorialActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.mem_name)).setText("结婚纪念日");
        assertEquals("已经有10天", text(activity.findViewById(android.R.id.content), R.id.total_days));
        activity.findViewById(R.id.right_button).performClick();

        List<Birthday> rows = stored();
        assertEquals(1, rows.size());
        assertEquals("结婚纪念日", rows.get(0).getName());
        assertEquals(1, rows.get(0).getIsMemorial());
        // The memorial keeps the year of the start day, unlike a birthday saved with its year
        // ignored.
        assertEquals(day.get(Calendar.YEAR), rows.get(0).getYear());
        assertTrue(updateBroadcastSent());
        // Saving a memorial also arms a next-reminder alarm.
        assertNotNull(BirthdayTestSupport.armed(app, NEXT_ALARM));
    }

    @Test
    public void memorialWithoutAYearIsShownInTheCurrentYear() {
        Calendar today = daysFromToday(0);
        // store takes name, year, zero-based month, day and isMemorial; year 0 means no year. This
        // solar memorial falls on today.
        Birthday solar = store(app, "相识", 0, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 1);
        // Lunar month 0, day 1, that is the first day of the lunar year; it is stored as solar,
        // switched to "L" and written back with updateBirthday.
        Birthday lunar = store(app, "春节", 0, 0, 1, 1);
        lunar.setCalendarType("L");
        BirthdayAlarmScheduler.getInstance(app).updateBirthday(lunar);

        Activity activity = Robolectric.buildActivity(EditMemorialActivity.class,
                new Intent(app, EditMemorialActivity.class).putExtra("id", solar.getId())).setup().get();
        // With no year and today's date, the label reads "纪念日当天" rather than a count.
        assertEquals("纪念日当天", text(activity.findViewById(android.R.id.content), R.id.total_days));
        activity = Robolectric.buildActivity(EditMemorialActivity.class,
                new Intent(app, EditMemorialActivity.class).putExtra("id", lunar.getId())).setup().get();
        // Lunar.fromYmd takes a one-based month, so (year, 1, 1) is this year's lunar new year;
        // the editor shows its solar date under "公历生日".
        Solar newYear = Lunar.fromYmd(today.get(Calendar.YEAR), 1, 1).getSolar();
        assertEquals("公历生日" + newYear.getYear() + "年" + newYear.getMonth() + "月" + newYear.getDay() + "日",
                text(activity.findViewById(android.R.id.content), R.id.birthday_date_content));
    }

    @Test
    public void editingANameWithAPercentSignTitlesThePage() {
        // Stored with a '%' in the name; it must pass into the title unchanged.
        Birthday b = store(app, "百分%", 1990, 4, 3, 0);
        Intent intent = new Intent(app, EditBirthdayActivity.class).putExtra("id", b.getId())
                .putExtra("isFromBirthdayList", true);
        Activity activity = Robolectric.buildActivity(EditBirthdayActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText("百分%之百");
        // The title is built from the stored name, so typing new text does not change it, and the
        // '%' appears literally.
        assertEquals("百分%的生日", text(activity.findViewById(R.id.top_layout), R.id.title_text));
    }

    @Test
    public void deleteABirthdayAfterConfirming() {
        Birthday b = store(app, "李四", 1990, 4, 3, 0);
        // Opened by id only; the name field is filled from the stored row, as the next line
        // checks.
        Intent intent = new Intent(app, EditBirthdayActivity.class).putExtra("id", b.getId());
        Activity activity = Robolectric.buildActivity(EditBirthdayActivity.class, intent).setup().get();
        assertEquals("李四", ((EditText) activity.findViewById(R.id.name)).getText().toString());
        activity.findViewById(R.id.delete).performClick();
        confirmLatestDialog();
        // Runs the work the confirm button posts, so the result code, the finish and the deletion
        // are all done before the checks.
        ShadowLooper.idleMainLooper();

        // Result code 3 is the same code DeleteBirthdayActivity returns after deleting in the list
        // tests.
        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertNull(BirthdayAlarmScheduler.getInstance(app).getBirthday(b.getId()));
        assertTrue(updateBroadcastSent());
    }

    @Test
    public void allEditSavesABirthdayOnItsBirthdayPage() {
        Calendar day = daysFromToday(5);
        // "hasBirthList" makes AllEdit show its birthday page; "starttime" gives the page its day
        // five days ahead.
        Intent intent = new Intent(app, AllEdit.class)
                .putExtra("starttime", day.getTimeInMillis())
                .putExtra("hasBirthList", true);
        AllEdit activity = Robolectric.buildActivity(AllEdit.class, intent).setup().get();
        // The page is found by the fragment tag "all_edit_birthday"; isShown proves it is the
        // visible page and not just created.
        View page = activity.getSupportFragmentManager().findFragmentByTag("all_edit_birthday").getView();
        assertTrue(page.isShown());
        ((EditText) page.findViewById(R.id.name)).setText("王五");
        // The save button belongs to the activity, not to the fragment's view.
        activity.findViewById(R.id.right_button).performClick();

        List<Birthday> rows = stored();
        assertEquals(1, rows.size());
        assertEquals("王五", rows.get(0).getName());
        // No year was picked, so the row is saved with year 0 and ignore-year 1; month and day
        // come from "starttime".
        assertEquals(0, rows.get(0).getYear());
        assertEquals(1, rows.get(0).getIsIgnoreYear());
        assertEquals(day.get(Calendar.MONTH), rows.get(0).getMonth());
        assertEquals(day.get(Calendar.DAY_OF_MONTH), rows.get(0).getDay());
        assertTrue(activity.isFinishing());
    }
}
