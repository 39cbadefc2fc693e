/*
 * Keeps the list it is given and binds each NewsItem's title, source and time to the three texts
 * of a row, one row per item in list order. The inflater is made once from the context and reused
 * for every row.
 */
package com.taltedex.calendarsimple.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.data.NewsItem;

import java.util.List;

/** The horoscope screen's news list: each row shows an item's title, source and day. */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

    private final LayoutInflater inflater;

    private final List<NewsItem> items;

    public NewsAdapter(Context context, List<NewsItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsHolder(inflater.inflate(R.layout.xing_zuo_news_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        // All three texts are set on every bind, so a recycled row shows only the item at its
        // current position.
        NewsItem item = items.get(position);
        holder.titleText.setText(item.getTitle());
        holder.sourceText.setText(item.getSource());
        holder.timeText.setText(item.getTime());
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing instead of throwing.
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding does no view searches.
     */
    static class NewsHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView sourceText;
        TextView timeText;

        NewsHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.news_title);
            sourceText = (TextView) itemView.findViewById(R.id.news_source);
            timeText = (TextView) itemView.findViewById(R.id.news_time);
        }
    }
}
