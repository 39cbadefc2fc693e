/*
 * Shows each vendor item as an icon and a title in one cell, built from the list given to the
 * constructor. Binding a cell also gives it a click listener. The listener starts
 * HelpDetailActivity with the item's key as "type" and its title as "title", which tells that
 * screen which guide to show.
 */
package com.taltedex.calendarsimple.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendarsimple.HelpActivity;
import com.taltedex.calendarsimple.HelpDetailActivity;
import com.taltedex.calendarsimple.R;

import java.util.List;

/**
 * The help screen's grid of phone brands and security apps; a tap opens that one's guide.
 */
public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {

    private final Context context;
    private final List<HelpActivity.VendorItem> items;

    public BrandAdapter(Context context, List<HelpActivity.VendorItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached to it, because RecyclerView attaches the
        // row itself.
        return new BrandViewHolder(LayoutInflater.from(context).inflate(R.layout.help_brand_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BrandViewHolder holder, int position) {
        final HelpActivity.VendorItem item = items.get(position);
        holder.icon.setImageResource(item.getImageRes());
        holder.name.setText(item.getTitle());
        // The listener is set again on every bind, so a recycled cell always opens the item it now
        // shows and not the one it held before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpDetailActivity.class);
                intent.putExtra("type", item.getKey());
                intent.putExtra("title", item.getTitle());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero cells instead of throwing.
        return items == null ? 0 : items.size();
    }

    static class BrandViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        BrandViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.brand_icon);
            name = (TextView) itemView.findViewById(R.id.brand_name);
        }
    }
}
