/*
 * Binds each SolarTermItem's name and date to a cell. The item whose isCurrent is true is marked
 * by selecting its cell and switching both of its texts to the highlight color. Taps are passed to
 * the listener set through setTermClickListener, with the term's name and its Calendar.
 */
package com.taltedex.calendarsimple.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.model.SolarTermItem;

import java.util.Calendar;
import java.util.List;

/** The solar-term grid: each cell shows a term's name and day ("M月D日"); the next term is marked. */
public class SolarTermAdapter extends RecyclerView.Adapter<SolarTermAdapter.TermHolder> {

    public interface SolarTermClickListener {
        void onTermClick(String name, Calendar date);
    }

    private final LayoutInflater inflater;

    private final List<SolarTermItem> items;

    /**
     * May stay null, in which case taps are ignored.
     */
    private SolarTermClickListener termClickListener;

    public SolarTermAdapter(Context context, List<SolarTermItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Replaces any earlier listener; passing null turns taps off.
     */
    public void setTermClickListener(SolarTermClickListener termClickListener) {
        this.termClickListener = termClickListener;
    }

    @Override
    public TermHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TermHolder(inflater.inflate(R.layout.solar_term_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(TermHolder holder, int position) {
        final SolarTermItem item = items.get(position);
        Calendar date = item.getDate();
        holder.nameText.setText(item.getName());
        // Calendar.MONTH counts from 0, hence the + 1: MONTH 2 with DAY_OF_MONTH 5 gives "3月5日".
        holder.dateText.setText((date.get(Calendar.MONTH) + 1) + "月" + date.get(Calendar.DAY_OF_MONTH) + "日");
        // The selected state and both colors are set for either case on every bind, so a recycled
        // cell never keeps the mark of a term it showed before.
        holder.itemView.setSelected(item.isCurrent());
        holder.nameText.setTextColor(item.isCurrent() ? Color.parseColor("#D9483B") : Color.parseColor("#383838"));
        holder.dateText.setTextColor(item.isCurrent() ? Color.parseColor("#D9483B") : Color.parseColor("#909090"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after binding still receives
                // clicks.
                if (termClickListener != null) {
                    termClickListener.onTermClick(item.getName(), item.getDate());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class TermHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView dateText;

        TermHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.term_name);
            dateText = (TextView) itemView.findViewById(R.id.term_date);
        }
    }
}
