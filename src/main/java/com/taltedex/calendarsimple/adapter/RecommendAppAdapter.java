/*
 * Each cell binds an AppInfo's name, plus an icon that Glide loads from its URL. When the holder
 * is made, a ProgressView is laid over the icon. A tap either starts the installed package's
 * launch intent or sends the ACTION_DOWNLOAD broadcast. That broadcast carries the download URL
 * and the cell's position. The holder and its ring are public, which lets the settings tab reach a
 * cell's ring and call setProgress on it.
 */
package com.taltedex.calendarsimple.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.model.AppInfo;

import java.util.List;

/**
 * The settings tab's grid of recommended apps. Tapping an installed one opens it; any other is
 * queued for download by DownLoadManagerService, whose progress the settings tab draws on the
 * cell's ring.
 */
public class RecommendAppAdapter extends RecyclerView.Adapter<RecommendAppAdapter.AppViewHolder> {

    /**
     * Receivers must register for this exact action string to be told about taps on apps that are
     * not installed.
     */
    public static final String ACTION_DOWNLOAD = "com.taltedex.calendarsimple.download";

    private final Context context;
    private final List<AppInfo> apps;

    public RecommendAppAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.recommend_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, final int position) {
        final AppInfo app = apps.get(position);
        holder.nameText.setText(app.name);
        Glide.with(context).load(app.iconUrl).into(holder.iconView);
        // Hidden on every bind, because a recycled holder may still be showing the ring of the app
        // it held before.
        holder.progressView.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.installed) {
                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // entry; the tap then does nothing.
                    if (launch != null) {
                        context.startActivity(launch);
                    }
                    return;
                }
                Intent intent = new Intent(ACTION_DOWNLOAD);
                intent.putExtra("downloadUrl", app.downloadUrl);
                // The position fixed at bind time tells the receiver which cell's ring to update.
                intent.putExtra("position", position);
                context.sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameText;
        public final ProgressView progressView;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            nameText = (TextView) itemView.findViewById(R.id.app_name);
            // The ring is built in code and added to the icon's FrameLayout at full size, so it
            // sits on top of the icon with the same bounds.
            progressView = new ProgressView(itemView.getContext());
            ((FrameLayout) itemView.findViewById(R.id.app_icon_layout)).addView(progressView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** A ring over the app's icon showing how much of it has been downloaded (0 to 1). */
    public static class ProgressView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private float progress;

        public ProgressView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.parseColor("#D9483B"));
        }

        public void setProgress(float progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Inset by 2 px, half of the 4 px stroke, so the stroke's outer edge stays inside the
            // view.
            oval.set(2, 2, getWidth() - 2, getHeight() - 2);
            // Starts at -90 degrees, which is the top, and sweeps clockwise by 360 × progress:
            // 0.25 draws a quarter ring and 1 draws the full circle.
            canvas.drawArc(oval, -90, 360 * progress, false, paint);
        }
    }
}
