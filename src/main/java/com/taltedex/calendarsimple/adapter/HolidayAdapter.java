/*
 * Lays out the list with one extra row at the top. Position 0 is always the year header, and
 * position n shows items.get(n - 1). The year comes from setYear and is read only when the header
 * is bound. An empty or null list gives no rows at all, not even the header.
 */
package com.taltedex.calendarsimple.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.category.Category;

import java.util.List;

/**
 * The public-holiday list of a year: a header with the year, then one row a holiday with its name,
 * its days off, how many, and its make-up workdays.
 */
public class HolidayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_HOLIDAY = 1;

    private final LayoutInflater inflater;

    private final List<Category> items;

    /**
     * Empty until setYear is called, so until then the header shows only the text that follows the
     * year.
     */
    private String year = "";

    public HolidayAdapter(Context context, List<Category> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Only stores the value; the header shows it the next time row 0 is bound.
     */
    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_HOLIDAY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.holiday_header_layout, parent, false));
        }
        return new HolidayHolder(inflater.inflate(R.layout.holiday_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).yearText.setText(year + "年放假安排");
            return;
        }
        HolidayHolder h = (HolidayHolder) holder;
        // Shifted by one to skip the header: with three holidays there are four rows, and row 2
        // binds items.get(1).
        Category category = items.get(position - 1);
        h.nameText.setText(category.getName());
        h.rangeText.setText(category.getRange());
        h.daysText.setText("共" + category.getDays() + "天");
        String exchange = category.getExchange();
        h.exchangeText.setText(exchange);
        // A holiday with no make-up workdays (null or empty text) hides the view so it takes no
        // space. The visibility is set on every bind, so a recycled row never keeps its old state.
        h.exchangeText.setVisibility(exchange == null || exchange.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // One header plus one row per holiday, so 3 holidays give 4 rows; an empty list gives 0 so
        // the header never shows on its own.
        return items == null || items.isEmpty() ? 0 : items.size() + 1;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView yearText;

        HeaderHolder(View itemView) {
            super(itemView);
            yearText = (TextView) itemView.findViewById(R.id.holiday_year);
        }
    }

    static class HolidayHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView rangeText;
        TextView daysText;
        TextView exchangeText;

        HolidayHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.holiday_name);
            rangeText = (TextView) itemView.findViewById(R.id.holiday_range);
            daysText = (TextView) itemView.findViewById(R.id.holiday_days);
            exchangeText = (TextView) itemView.findViewById(R.id.holiday_exchange);
        }
    }
}
