/*
 * Binds each Record by its runtime type. An EventRecord shows "全天" or its start time as HH:mm, a
 * ReminderRecord shows "纪念日" or "生日", and any other record shows only its title. The click handler
 * is chosen the same way. Schedules go through ScheduleOpener along with the shown day's time in
 * millis, and other types get no handler.
 */
package com.taltedex.calendarsimple.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendarsimple.birthday.activity.EditMemorialActivity;
import com.taltedex.calendarsimple.model.EventRecord;
import com.taltedex.calendarsimple.model.Record;
import com.taltedex.calendarsimple.model.ReminderRecord;
import com.taltedex.calendarsimple.schedule.ScheduleOpener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The day's schedules, birthdays and memorials inside the schedule card of the home tab. A
 * schedule opens its preview, a birthday or memorial its edit screen.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.RowHolder> {

    private final Context context;
    private final Calendar calendar;
    private final List<Record> items;

    public ScheduleAdapter(Context context, Calendar calendar, List<Record> items) {
        this.context = context;
        // Cloned so that later changes the caller makes to its own Calendar do not change the day
        // a tap passes on.
        this.calendar = (Calendar) calendar.clone();
        this.items = items;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_schedule_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // The same position may hold different record types over time, so every branch sets both
        // texts and the listener.
        final Record record = items.get(position);
        if (record instanceof EventRecord) {
            final EventRecord event = (EventRecord) record;
            holder.timeText.setText(event.isAllDay() ? "全天"
                    : new SimpleDateFormat("HH:mm", Locale.CHINA).format(event.getStartTime()));
            holder.titleText.setText(event.getSubject());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the event's own start and, separately, the adapter's day, so the
                    // opener receives both the occurrence and the day it was tapped on.
                    ScheduleOpener.openSchedule(context, event.getId(), event.getSubject(),
                            event.getStartTime(), calendar.getTimeInMillis());
                }
            });
        } else if (record instanceof ReminderRecord) {
            final ReminderRecord reminder = (ReminderRecord) record;
            holder.timeText.setText(reminder.isMemorial() ? "纪念日" : "生日");
            holder.titleText.setText(reminder.getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The memorial flag picks which edit screen opens; both screens receive the
                    // reminder's id as "id".
                    Intent intent = new Intent(context, reminder.isMemorial()
                            ? EditMemorialActivity.class : EditBirthdayActivity.class);
                    intent.putExtra("id", reminder.getId());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.timeText.setText("");
            holder.titleText.setText(record.getTitle());
            // Clears any listener left on a recycled row, so tapping a record of another type does
            // nothing.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView titleText;

        RowHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.time_text);
            titleText = (TextView) view.findViewById(R.id.title_text);
        }
    }
}
