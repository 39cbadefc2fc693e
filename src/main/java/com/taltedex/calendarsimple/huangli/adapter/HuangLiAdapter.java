/*
 * Binds a list of maps to 时辰 items with two text views each. The item at highlightIndex is drawn
 * white on red, and every other item gets dark and red text on a clear background. The list given
 * is kept as it is, not copied.
 */
package com.taltedex.calendarsimple.huangli.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;

import java.util.HashMap;
import java.util.List;

/**
 * 十二时辰的吉凶，横向列表。每项的 "shichen" 为时辰名，"jishi" 为吉或凶；highlightIndex 为当前时辰（-1 为无）。
 */
public class HuangLiAdapter extends RecyclerView.Adapter<HuangLiAdapter.ShichenHolder> {

    private final LayoutInflater inflater;
    private final int highlightIndex;
    private final List<HashMap<String, Object>> items;

    public HuangLiAdapter(Context context, int highlightIndex, List<HashMap<String, Object>> items) {
        this.inflater = LayoutInflater.from(context);
        this.highlightIndex = highlightIndex;
        this.items = items;
    }

    @Override
    public ShichenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShichenHolder(inflater.inflate(R.layout.huangli_shichen_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ShichenHolder holder, int position) {
        HashMap<String, Object> item = items.get(position);
        // String.valueOf turns a missing key into the text "null" rather than failing.
        holder.shichenText.setText(String.valueOf(item.get("shichen")));
        holder.jishiText.setText(String.valueOf(item.get("jishi")));
        // A highlightIndex of -1, or any index outside the list, matches no position, so nothing
        // is highlighted.
        boolean current = position == highlightIndex;
        holder.itemView.setSelected(current);
        // Both branches set every colour, so a recycled holder never keeps the highlight of the
        // position it showed before.
        holder.shichenText.setTextColor(current ? Color.WHITE : Color.parseColor("#333333"));
        holder.jishiText.setTextColor(current ? Color.WHITE : Color.parseColor("#ff5f5f"));
        holder.itemView.setBackgroundColor(current ? Color.parseColor("#ff5f5f") : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return items == null ? 0 : items.size();
    }

    static class ShichenHolder extends RecyclerView.ViewHolder {
        TextView shichenText;
        TextView jishiText;

        ShichenHolder(View view) {
            super(view);
            shichenText = (TextView) view.findViewById(R.id.shichen);
            jishiText = (TextView) view.findViewById(R.id.jishi);
        }
    }
}
