/*
 * Binds each DailyIndex in the list to a row of two texts: a shortened date and the restricted
 * numbers from getNumber.
 */
package com.taltedex.calendarsimple.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;

import java.util.List;

/** The coming days of the driving restriction: the date and the restricted plate numbers. */
public class IndexAdapter extends RecyclerView.Adapter<IndexAdapter.IndexHolder> {

    private final Context context;
    private final List<WeatherCity2.DailyIndex> days;

    public IndexAdapter(Context context, List<WeatherCity2.DailyIndex> days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public IndexHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndexHolder(LayoutInflater.from(context).inflate(R.layout.weather_limit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(IndexHolder holder, int position) {
        // Positions map one to one onto the list, so the rows keep the list's order.
        WeatherCity2.DailyIndex day = days.get(position);
        String date = day.getDate();
        // Drops the first five characters of the date and shows the rest. A null date, or one of
        // five characters or fewer, is shown unchanged, which keeps substring from throwing.
        holder.date.setText(date != null && date.length() > 5 ? date.substring(5) : date);
        holder.number.setText(day.getNumber());
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class IndexHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView number;

        IndexHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.limit_date);
            number = (TextView) itemView.findViewById(R.id.limit_number);
        }
    }
}
