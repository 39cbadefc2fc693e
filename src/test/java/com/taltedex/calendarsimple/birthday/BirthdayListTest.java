/*
 * Tests the birthday list screen: its two sort orders, the split into birthdays and memorials,
 * bulk deletion and the import from contacts. Rows are written through BirthdayTestSupport.store
 * and read back from the screen, by having the adapter build each row view, and from
 * BirthdayAlarmScheduler. Deletion follows the Intent that the list starts, builds
 * DeleteBirthdayActivity from it and waits for its background work. FakeContacts stands in for the
 * contacts provider, so the import reads a fixed set of names and events once the permission
 * callback reports a grant.
 */
package com.taltedex.calendarsimple.birthday;

import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.confirmLatestDialog;
import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.daysFromToday;
import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.store;
import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.text;
import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.birthday.activity.BirthdayActivity;
import com.taltedex.calendarsimple.birthday.activity.DeleteBirthdayActivity;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.reminder.model.Birthday;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BirthdayListTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        BirthdayTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Every row gets year 1990, so the default order depends only on how many days ahead each date
     * lies.
     */
    private static void storeInDays(Application app, String name, int days, int isMemorial) {
        Calendar c = daysFromToday(days);
        store(app, name, 1990, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), isMemorial);
    }

    private static List<String> names(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.birthday_list);
        List<String> names = new ArrayList<String>();
        // getView with a null convertView builds a fresh row for each position, so the names
        // follow the adapter's current order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.birthday_item_name));
        }
        return names;
    }

    @Test
    public void listShowsBirthdaysByDaysLeftOrByName() {
        storeInDays(app, "赵", 2, 0);
        storeInDays(app, "钱", 20, 0);
        storeInDays(app, "孙", 9, 0);
        // A memorial one day ahead; it must appear only on the memorial list, not among the
        // birthdays.
        storeInDays(app, "周年", 1, 1);
        Activity activity = Robolectric.buildActivity(BirthdayActivity.class,
                new Intent(app, BirthdayActivity.class).putExtra("isBirthday", true)).setup().get();
        // The default order is by days left: 2, 9, then 20 days. The memorial is absent even
        // though it is the soonest.
        assertEquals(Arrays.asList("赵", "孙", "钱"), names(activity));
        ListView list = (ListView) activity.findViewById(R.id.birthday_list);
        assertEquals("还有2天", text(list.getAdapter().getView(0, null, list), R.id.birthday_item_days));

        // The sort toggle saves sortWay 1 in the "birthday" preferences and re-sorts the same
        // adapter by name.
        activity.findViewById(R.id.birthday_sort).performClick();
        assertEquals(1, app.getSharedPreferences("birthday", 0).getInt("sortWay", 0));
        assertEquals(Arrays.asList("钱", "孙", "赵"), names(activity)); // qian, sun, zhao

        // isBirthday false gives the memorial-only list; the activity started without the extra
        // lists birthdays, as the delete test relies on.
        Activity memorials = Robolectric.buildActivity(BirthdayActivity.class,
                new Intent(app, BirthdayActivity.class).putExtra("isBirthday", false)).setup().get();
        assertEquals(Arrays.asList("周年"), names(memorials));
    }

    @Test
    public void deleteManySelectsAllAndConfirms() throws Exception {
        storeInDays(app, "甲", 3, 0);
        storeInDays(app, "乙", 4, 0);
        storeInDays(app, "丙", 5, 1);
        Activity list = Robolectric.buildActivity(BirthdayActivity.class,
                new Intent(app, BirthdayActivity.class)).setup().get();
        list.findViewById(R.id.birthday_delete).performClick();
        // The delete button only starts DeleteBirthdayActivity; the test builds that activity from
        // the captured Intent so that it gets the same extras.
        Intent started = shadowOf(list).getNextStartedActivity();
        Activity delete = Robolectric.buildActivity(DeleteBirthdayActivity.class, started).setup().get();
        final ListView rows = (ListView) delete.findViewById(R.id.delete_list);
        // The delete list gets its adapter asynchronously, so waitFor polls for it; it holds 2
        // rows because the memorial is not on the birthday list.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());

        delete.findViewById(R.id.select_all).performClick();
        delete.findViewById(R.id.right_button).performClick();
        confirmLatestDialog();
        // Deletion finishes in the background, so the test waits for the activity to finish before
        // it reads the store.
        waitFor(delete::isFinishing);

        assertEquals(3, shadowOf(delete).getResultCode());
        List<Birthday> left = BirthdayAlarmScheduler.getInstance(app).getAllBirthdays();
        // Select-all covered only the two birthdays shown, so the memorial survives.
        assertEquals(1, left.size());
        assertEquals("丙", left.get(0).getName());
    }

    /** The phone's contacts: a birthday event, a lunar one (TYPE_OTHER) and their names. */
    public static class FakeContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // the name, the event's date and DATA1 are all column data1
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Data.RAW_CONTACT_ID,
                    ContactsContract.Data.DATA1});
            // The query is chosen by a substring of its selection: name rows for raw contacts 1
            // and 2, a full-date birthday for 1, and a yearless TYPE_OTHER event for 2. Any other
            // selection gets an empty cursor.
            if (selection.contains(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                c.addRow(new Object[]{1, "刘一"});
                c.addRow(new Object[]{2, "陈二"});
            } else if (selection.contains("'" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + "'")) {
                c.addRow(new Object[]{1, "1985-07-09"});
            } else if (selection.contains("'" + ContactsContract.CommonDataKinds.Event.TYPE_OTHER + "'")) {
                c.addRow(new Object[]{2, "--03-15"});
            }
            // Both columns are named in the projection of the cursor, whatever projection the
            // caller asked for.
            return c;
        }

        /**
         * The import only reads, so the write methods return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String selection, String[] args) { return 0; }
    }

    @Test
    public void importBirthdaysFromContactsOnceAllowed() {
        // Registered under ContactsContract.AUTHORITY, so the activity's contact queries reach
        // FakeContacts.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        Activity activity = Robolectric.buildActivity(BirthdayActivity.class,
                new Intent(app, BirthdayActivity.class)).setup().get();
        activity.findViewById(R.id.birthday_import).performClick();
        // Without READ_CONTACTS the first click imports nothing.
        assertEquals(0, names(activity).size());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Calls the result callback directly with request code 13 and a grant; the import runs
        // from there.
        activity.onRequestPermissionsResult(13, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});

        List<String> rows = new ArrayList<String>();
        for (Birthday b : BirthdayAlarmScheduler.getInstance(app).getAllBirthdays()) {
            // Each key joins the name, the calendar type, the year and the zero-based month and
            // day, so one string checks every field.
            rows.add(b.getName() + b.getCalendarType() + b.getYear() + "-" + b.getMonth() + "-" + b.getDay());
        }
        // "1985-07-09" becomes solar 1985 with month 6 and day 9; the TYPE_OTHER "--03-15" becomes
        // lunar with year 0, month 2 and day 15.
        assertTrue(rows.containsAll(Arrays.asList("刘一S1985-6-9", "陈二L0-2-15")));
        assertTrue(names(activity).containsAll(Arrays.asList("刘一", "陈二")));
        // A second import after permission adds no duplicates, so the total stays at two.
        activity.findViewById(R.id.birthday_import).performClick(); // nothing twice
        assertEquals(2, BirthdayAlarmScheduler.getInstance(app).getAllBirthdays().size());
    }
}
