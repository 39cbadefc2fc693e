/*
 * Tests the schedule list screen: which repeat occurrences it shows, how pulling loads more, and
 * which screen each tap opens. Events are stored through ScheduleDao, then ScheduleList is built
 * and its ScheduleAdapter is read through countTitle. RefreshDirection.BOTTOM loads later days and
 * TOP loads past ones. Later checks cover the add button, opening a row, the update broadcast and
 * ScheduleOpener called from outside an activity.
 */
package com.taltedex.calendarsimple.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.taltedex.calendarsimple.AllEdit;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.model.EventRecord;
import com.taltedex.calendarsimple.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;
import com.taltedex.calendarsimple.view.swipe2refresh.RefreshDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {

    /**
     * Starts the event dayOffset days from now at 10:00 local time; seconds and milliseconds keep
     * the current clock values.
     */
    static Event schedule(String title, int dayOffset, int repeatType) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        Event event = new Event();
        event.setTitle(title);
        event.setStartDate(c.getTime());
        event.setReminderSeconds(3600);
        event.setRepeatType(repeatType);
        return event;
    }

    /**
     * Counts only EventRecord rows, because the adapter also holds rows of other kinds.
     */
    static int countTitle(ScheduleAdapter adapter, String title) {
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof EventRecord && title.equals(((EventRecord) item).getTitle())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void listsTheComingDaysLoadsMoreOnPullAndOpensAnItem() {
        Application app = RuntimeEnvironment.getApplication();
        ScheduleTestSupport.setUp(app);
        ScheduleDao dao = new ScheduleDao(app);
        long weekly = dao.insertSchedule(schedule("周会", 1, 7));
        dao.insertSchedule(schedule("旧事", -10, 0));

        ScheduleList list = Robolectric.buildActivity(ScheduleList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler_view);
        ScheduleAdapter adapter = (ScheduleAdapter) recycler.getAdapter();
        // 90 days from today: the weekly meeting 13 times, nothing from the past
        assertEquals(13, countTitle(adapter, "周会"));
        assertEquals(0, countTitle(adapter, "旧事"));

        list.onRefresh(RefreshDirection.BOTTOM);
        // Loading runs on the main looper with a delay, so 3 seconds of looper time is allowed for
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(countTitle(adapter, "周会") >= 25);
        list.onRefresh(RefreshDirection.TOP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The top pull brings in the past event at day -10 exactly once.
        assertEquals(1, countTitle(adapter, "旧事"));

        list.findViewById(R.id.add_schedule).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AllEdit.class.getName(), add.getComponent().getClassName());
        assertTrue(add.hasExtra("starttime"));

        int position = 0;
        // Finds the adapter position of the first weekly row to click.
        while (!(adapter.getItem(position) instanceof EventRecord)
                || !"周会".equals(((EventRecord) adapter.getItem(position)).getTitle())) {
            position++;
        }
        // Scrolling first makes sure the row has a view holder to click.
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(SchedulePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(weekly, preview.getLongExtra("id", -1));
        // The preview receives the clicked occurrence's start time as well as the event id, so it
        // can show that particular repeat.
        assertEquals(((EventRecord) adapter.getItem(position)).getStartTime(), preview.getLongExtra("REPEAT_START_TIME", 0));
    }

    @Test
    public void aPlainListStaysPlainAfterAnUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        ScheduleTestSupport.setUp(app);
        ScheduleList list = Robolectric.buildActivity(ScheduleList.class).setup().get();
        app.sendBroadcast(new Intent("com.taltedex.calendarsimple.action.schedule.update"));
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.add_schedule).performClick();
        // The default is true, so the test fails unless the update left the extra present and
        // false.
        assertFalse(shadowOf(list).getNextStartedActivity().getBooleanExtra("hasBirthList", true));
    }

    @Test
    public void opensAScheduleFromOutsideAnActivity() {
        Application app = RuntimeEnvironment.getApplication();
        ScheduleTestSupport.setUp(app);
        long id = new ScheduleDao(app).insertSchedule(schedule("周会", 1, 0));
        // Passes the Application rather than an Activity, so the preview intent is read from the
        // application's started-activity queue.
        ScheduleOpener.openSchedule(app, id, "", Long.MIN_VALUE, Long.MIN_VALUE);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(SchedulePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(id, preview.getLongExtra("id", -1));
    }
}
