/*
 * Binds each HelpStep's text and image resource to a row, one row per step in list order, from the
 * list given to the constructor.
 */
package com.taltedex.calendarsimple.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendarsimple.HelpDetailActivity;
import com.taltedex.calendarsimple.R;

import java.util.List;

/**
 * One row per step of a help guide: its text above its screenshot.
 */
public class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepViewHolder> {

    private final Context context;
    private final List<HelpDetailActivity.HelpStep> steps;

    public StepAdapter(Context context, List<HelpDetailActivity.HelpStep> steps) {
        this.context = context;
        this.steps = steps;
    }

    @Override
    public StepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StepViewHolder(LayoutInflater.from(context).inflate(R.layout.help_step_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StepViewHolder holder, int position) {
        // Both views are set on every bind, so a recycled row shows only its current step.
        HelpDetailActivity.HelpStep step = steps.get(position);
        holder.text.setText(step.getText());
        // getImageRes has to return a drawable resource id, because setImageResource loads it
        // directly.
        holder.image.setImageResource(step.getImageRes());
    }

    @Override
    public int getItemCount() {
        // A null list counts as no steps, so the guide shows an empty list instead of throwing.
        return steps == null ? 0 : steps.size();
    }

    static class StepViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView image;

        StepViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.step_text);
            image = (ImageView) itemView.findViewById(R.id.step_image);
        }
    }
}
