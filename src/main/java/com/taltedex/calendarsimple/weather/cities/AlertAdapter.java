/*
 * Binds a list of Alert objects to cards inflated from weather_alert_item, one card per alert. The
 * publish time arrives as a string of epoch milliseconds and is turned into an MM-dd HH:mm label
 * in the China locale, followed by a fixed suffix. A null list shows no cards.
 */
package com.taltedex.calendarsimple.weather.cities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.entities.Alert;
import com.taltedex.calendarsimple.weather.entities.ChineseNumbers;

import java.util.List;

/** The alerts of a city, one card each: title, publish time and text. */
public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.AlertHolder> {

    private final Context context;
    private final List<Alert> alerts;

    public AlertAdapter(Context context, List<Alert> alerts) {
        this.context = context;
        this.alerts = alerts;
    }

    @Override
    public AlertHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlertHolder(LayoutInflater.from(context).inflate(R.layout.weather_alert_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AlertHolder holder, int position) {
        Alert alert = alerts.get(position);
        holder.title.setText(alert.getTitle());
        String time = "";
        // A publish time that is missing or not a number makes Long.parseLong throw
        // NumberFormatException. The label is then left empty instead of failing the bind.
        try {
            time = ChineseNumbers.formatTime(Long.parseLong(alert.getPublishTime()), "MM-dd HH:mm") + "发布";
        } catch (NumberFormatException e) {
            time = "";
        }
        holder.time.setText(time);
        holder.content.setText(alert.getContent());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is ever asked for.
        return alerts == null ? 0 : alerts.size();
    }

    /**
     * Finds the three text views once per card, so later binds do not search the layout again.
     */
    static class AlertHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final TextView content;

        AlertHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.alert_title);
            time = (TextView) itemView.findViewById(R.id.alert_time);
            content = (TextView) itemView.findViewById(R.id.alert_content);
        }
    }
}
