/*
 * Flattens a list of DayItem into RecyclerView rows. Each day gives one date header row followed
 * by one row for each of its items, so the row count is the sum of 1 + items over all days.
 * getDay, getItem and getPositionForDate all walk this same layout from the top, so each lookup
 * takes time linear in the number of days. Header rows use the day layout and get no click
 * handling. Item rows show a title and a start time, and send clicks and long clicks to
 * OnItemClickListener with the holder's current adapter position.
 */
package com.taltedex.calendarsimple.schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.entity.DayItem;
import com.taltedex.calendarsimple.model.EventRecord;
import com.taltedex.calendarsimple.model.Record;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 日程列表：每天一行日期，其后是当天的各项
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.Holder> {

	static final int TYPE_DAY = 0;
	static final int TYPE_ITEM = 1;

	Context context;
	List<DayItem> dayItems;
	OnItemClickListener listener;
	final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy年M月d日 EEEE");
	final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public ScheduleAdapter(Context context, List<DayItem> dayItems) {
		this.context = context;
		this.dayItems = dayItems;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 该行的项（EventRecord、ReminderRecord）；日期行为 null
	 */
	public Object getItem(int position) {
		// Take days with 2 and 1 items: the rows are 0 header A, 1–2 A's items, 3 header B, 4 B's
		// item. For position 4, day A takes 4→3, which is not below 2, so it goes on to 1. Day B
		// takes 1→0, and 0 is below 1, so B's item 0 is returned.
		for (DayItem day : dayItems) {
			if (position == 0) {
				return null;
			}
			position--;
			if (position < day.items.size()) {
				return day.items.get(position);
			}
			position -= day.items.size();
		}
		// A position past the last row gives null.
		return null;
	}

	DayItem getDay(int position) {
		for (DayItem day : dayItems) {
			if (position == 0) {
				return day;
			}
			// Removes this day's header and items. A negative result means the position lay inside
			// this day's items, which makes it an item row. With A holding 2 items, position 2
			// gives 2−3 = −1 → null, and position 3 gives 0 → day B.
			position -= 1 + day.items.size();
			if (position < 0) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 该天日期行的位置，没有时为 -1
	 */
	public int getPositionForDate(Calendar date) {
		int position = 0;
		for (DayItem day : dayItems) {
			// Days match on YEAR and DAY_OF_YEAR only, so the time of day of either Calendar does
			// not matter.
			if (day.date.get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& day.date.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
				return position;
			}
			position += 1 + day.items.size();
		}
		return -1;
	}

	@Override
	public int getItemCount() {
		int count = 0;
		for (DayItem day : dayItems) {
			count += 1 + day.items.size();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type follows from getDay: a header position is TYPE_DAY and every other row is
		// TYPE_ITEM.
		return getDay(position) != null ? TYPE_DAY : TYPE_ITEM;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(
				viewType == TYPE_DAY ? R.layout.schedule_list_day_item : R.layout.schedule_list_item, parent, false);
		return new Holder(view);
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		DayItem day = getDay(position);
		if (day != null) {
			holder.title.setText(dayFormat.format(day.date.getTime()));
			holder.itemView.setOnClickListener(null);
			return;
		}
		// Non-header rows are cast to Record, so an item of another type throws ClassCastException
		// here.
		Record record = (Record) getItem(position);
		holder.title.setText(record.getTitle());
		// time is null when the inflated layout has no schedule_item_time view.
		if (holder.time != null) {
			if (record instanceof EventRecord) {
				EventRecord event = (EventRecord) record;
				holder.time.setText(event.isAllDay() ? "全天" : timeFormat.format(event.getStartTime()));
			} else {
				holder.time.setText("");
			}
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The position is read at click time, so it follows any later inserts or
					// removals. It may be RecyclerView.NO_POSITION (−1) while the holder is
					// detached.
					listener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long click is consumed only when a listener exists and that listener returns
				// true.
				return listener != null && listener.onItemLongClick(holder.getAdapterPosition());
			}
		});
	}

	static class Holder extends RecyclerView.ViewHolder {
		TextView title;
		TextView time;

		Holder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.schedule_item_title);
			time = (TextView) itemView.findViewById(R.id.schedule_item_time);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int position);

		boolean onItemLongClick(int position);
	}
}
