/*
 * Routes a widget tap by the intent's action to the right editor or preview and always finishes
 * itself. The add action copies all widget extras to AllEdit with the current time as start. The
 * row action opens the birthday or memorial editor by id, choosing between them by the collection
 * extra, and hands any other row to ScheduleOpener with its original start time.
 */
package com.taltedex.calendarsimple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltedex.calendarsimple.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendarsimple.birthday.activity.EditMemorialActivity;
import com.taltedex.calendarsimple.schedule.ScheduleOpener;
import com.taltedex.calendarsimple.widget.WidgetScheduleData;

/**
 * The 4x3 widget's taps: "widget.add.schedule" opens the schedule editor (which reads
 * widget4x3_add_schedule), "widget.schedule_id" opens the tapped row: a birthday or memorial
 * (itemType 4) in its editor, a schedule in its preview.
 */
public class WidgetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        if ("widget.add.schedule".equals(action)) {
            Intent edit = new Intent(this, AllEdit.class);
            // Copies all the widget's extras, so the editor can read its own flags from them.
            edit.putExtras(intent);
            edit.putExtra("starttime", System.currentTimeMillis());
            startActivity(edit);
        } else if ("widget.schedule_id".equals(action)) {
            // -1 when the extra is missing.
            long id = intent.getLongExtra("scheduleId", -1);
            if (intent.getIntExtra("itemType", 0) == 4) {
                String calendarId = intent.getStringExtra("com.taltedex.calendarsimple.widget.COLLECTION_VIEW_EXTRA");
                Intent edit;
                // Only a collection id equal to CALENDAR_MEMORIAL opens the memorial editor; any
                // other value, null included, opens the birthday editor.
                if (String.valueOf(WidgetScheduleData.CALENDAR_MEMORIAL).equals(calendarId)) {
                    edit = new Intent(this, EditMemorialActivity.class);
                } else {
                    edit = new Intent(this, EditBirthdayActivity.class);
                    edit.putExtra("type", "birthday");
                }
                edit.putExtra("id", id);
                startActivity(edit);
            } else {
                // A missing oStartTime is passed as Long.MIN_VALUE, with an empty string and the
                // current time as the other arguments.
                ScheduleOpener.openSchedule(this, id, "", intent.getLongExtra("oStartTime", Long.MIN_VALUE),
                        System.currentTimeMillis());
            }
        }
        // Finishes on every path, unknown actions included, so this screen never stays open.
        finish();
    }
}
