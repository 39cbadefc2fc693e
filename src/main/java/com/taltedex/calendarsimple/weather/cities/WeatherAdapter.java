/*
 * Builds one city's weather page as four list items whose view type equals their position. The
 * items are the current conditions, a sideways strip of daily forecasts with a detail box, a grid
 * of living indices and an update-time footer. setWeatherCity swaps the WeatherCity2 and rebinds
 * everything; with no city there are no items. Taps start other screens with the city id in the
 * intent, and tapping a day puts a WeatherDetailFragment into that page's detail box. The forecast
 * strip's scroll-state changes go to an optional PageScrollListener.
 */
package com.taltedex.calendarsimple.weather.cities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.AlertActivity;
import com.taltedex.calendarsimple.weather.LivingIndexDialog;
import com.taltedex.calendarsimple.weather.WeatherAqiActivity;
import com.taltedex.calendarsimple.weather.entities.CurrentWeather;
import com.taltedex.calendarsimple.weather.entities.DailyForecast;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.entities.WeatherIcons;
import com.taltedex.calendarsimple.weather.fragment.WeatherDetailFragment;
import com.taltedex.calendarsimple.weather.utils.TemperatureFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One city's weather page (before its weather is loaded, a line saying there is none): item 0 the current conditions (temperature, condition, AQI band and
 * alerts, each opening its own screen), item 1 the daily forecasts (a tapped day's details below them), item 2 the living indices,
 * and a last item with the time of the data.
 */
public class WeatherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the RecyclerView scroll state of the forecast strip each time it changes.
     */
    public interface PageScrollListener {
        void onPageScrollStateChanged(int state);
    }

    /**
     * These double as positions, because getItemViewType returns the position itself. Reordering
     * the items means changing them together with that method and onCreateViewHolder.
     */
    static final int TYPE_NOW = 0;
    static final int TYPE_FORECAST = 1;
    static final int TYPE_INDEX = 2;
    static final int TYPE_FOOTER = 3;

    private final Context context;
    private WeatherCity2 city;
    private PageScrollListener pageScrollListener;

    public WeatherAdapter(Context context, WeatherCity2 city) {
        this.context = context;
        this.city = city;
    }

    public void setWeatherCity(WeatherCity2 city) {
        this.city = city;
        notifyDataSetChanged();
    }

    public void setPageScrollListener(PageScrollListener pageScrollListener) {
        this.pageScrollListener = pageScrollListener;
    }

    @Override
    public int getItemCount() {
        // There are four fixed items once a city is set. With null there are none, since every
        // bind reads from city.
        return city == null ? 0 : 4;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_NOW:
                return new NowHolder(inflater.inflate(R.layout.weather_item_now, parent, false));
            case TYPE_FORECAST:
                return new ForecastHolder(inflater.inflate(R.layout.weather_item_forecast, parent, false));
            case TYPE_INDEX:
                return new IndexHolder(inflater.inflate(R.layout.weather_item_index, parent, false));
            // Any other type, which is only position 3, gets the footer.
            default:
                return new FooterHolder(inflater.inflate(R.layout.weather_item_footer, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class. The forecast branch builds a new DayAdapter on every
        // bind and hands it that holder's own detail box, so day taps fill the right page.
        if (holder instanceof NowHolder) {
            bindNow((NowHolder) holder);
        } else if (holder instanceof ForecastHolder) {
            ((ForecastHolder) holder).list.setAdapter(new DayAdapter(city.getForecasts(), ((ForecastHolder) holder).detail));
        } else if (holder instanceof IndexHolder) {
            bindIndices((IndexHolder) holder);
        } else if (holder instanceof FooterHolder) {
            // An update time of 0 leaves the footer blank. Any other time is formatted as MM-dd
            // HH:mm in the China locale, with an update word after it.
            long time = city.getUpdateTime();
            ((FooterHolder) holder).text.setText(time == 0 ? ""
                    : new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time)) + " 更新");
        }
    }

    /**
     * Every view is set on both the early-return path and the full path, so a rebound holder keeps
     * nothing from an earlier bind.
     */
    private void bindNow(NowHolder holder) {
        final CurrentWeather now = city.getCurrentWeather();
        if (now == null) {
            // no weather yet: the page refreshes itself when it is shown
            holder.temp.setText("");
            holder.condition.setText(R.string.weather_no_data);
            holder.range.setText("");
            holder.aqi.setVisibility(View.GONE);
            holder.alert.setVisibility(View.GONE);
            return;
        }
        holder.temp.setText(now.getTemperature() + "°");
        holder.condition.setText(now.getCondition());
        List<DailyForecast> forecasts = city.getForecasts();
        // The range is read from the forecast at index 1, not index 0. With fewer than two
        // forecasts the range is blank. A low of 12 and a high of 20 read as "12 ~ 20" plus the
        // weather_c_du string.
        if (forecasts != null && forecasts.size() > 1) {
            DailyForecast today = forecasts.get(1);
            holder.range.setText(today.getLowTemp() + " ~ " + today.getHighTemp() + context.getString(R.string.weather_c_du));
        } else {
            holder.range.setText("");
        }
        // The AQI arrives as a string. A missing or non-numeric value becomes -1, and like any
        // negative number it hides the AQI label.
        int aqi = -1;
        try {
            aqi = Integer.parseInt(now.getAqi());
        } catch (NumberFormatException e) {
            aqi = -1;
        }
        if (aqi >= 0) {
            // The number is copied into a final local because the anonymous click listener can
            // only capture final variables, and aqi is reassigned above.
            final int value = aqi;
            holder.aqi.setVisibility(View.VISIBLE);
            // A value of 75 shows as "75 " plus the level text. Both that text and the colour come
            // from TemperatureFormatter for the same number.
            holder.aqi.setText(aqi + " " + TemperatureFormatter.getLevelText(context, aqi));
            holder.aqi.setTextColor(Color.parseColor(TemperatureFormatter.getLevelColor(aqi)));
            holder.aqi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WeatherAqiActivity.class);
                    // The AQI screen gets the id under "cityId" and the number under "aqi". The
                    // alert intent below uses the key "cityid" in lower case, so each receiving
                    // screen reads its own spelling.
                    intent.putExtra("cityId", city.getCityId());
                    intent.putExtra("aqi", value);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.aqi.setVisibility(View.GONE);
        }
        // Only the first alert's title is shown, and tapping it opens AlertActivity for the city.
        if (city.getAlerts() != null && city.getAlerts().size() > 0) {
            holder.alert.setVisibility(View.VISIBLE);
            holder.alert.setText(city.getAlerts().get(0).getTitle());
            holder.alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AlertActivity.class);
                    intent.putExtra("cityid", city.getCityId());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.alert.setVisibility(View.GONE);
        }
    }

    /**
     * Old cells are removed first, so rebinding the same holder does not double the grid.
     */
    private void bindIndices(IndexHolder holder) {
        holder.grid.removeAllViews();
        List<WeatherCity2.LivingIndex> indices = city.getIndices();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < indices.size(); i++) {
            final WeatherCity2.LivingIndex index = indices.get(i);
            // Each cell's listener gets its own copy of the loop index, which goes into the dialog
            // intent as "pos".
            final int pos = i;
            // A cell whose index name equals the limit_text string shows its status through
            // LivingIndexDialog.getLimitName. The dialog intent still carries the raw status.
            View cell = inflater.inflate(R.layout.weather_index_cell, holder.grid, false);
            ((TextView) cell.findViewById(R.id.index_name)).setText(index.getName());
            ((TextView) cell.findViewById(R.id.index_status)).setText(
                    context.getString(R.string.limit_text).equals(index.getName())
                            ? LivingIndexDialog.getLimitName(context, index.getStatus()) : index.getStatus());
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LivingIndexDialog.class);
                    intent.putExtra("pos", pos);
                    intent.putExtra("name", index.getName());
                    intent.putExtra("status", index.getStatus());
                    intent.putExtra("detail", index.getDetail());
                    context.startActivity(intent);
                }
            });
            holder.grid.addView(cell);
        }
    }

    class NowHolder extends RecyclerView.ViewHolder {
        final TextView temp;
        final TextView condition;
        final TextView range;
        final TextView aqi;
        final TextView alert;

        NowHolder(View itemView) {
            super(itemView);
            temp = (TextView) itemView.findViewById(R.id.now_temp);
            condition = (TextView) itemView.findViewById(R.id.now_condition);
            range = (TextView) itemView.findViewById(R.id.now_range);
            aqi = (TextView) itemView.findViewById(R.id.now_aqi);
            alert = (TextView) itemView.findViewById(R.id.now_alert);
        }
    }

    /**
     * This is an inner class because its setup reads the adapter's context and pageScrollListener.
     */
    class ForecastHolder extends RecyclerView.ViewHolder {
        final RecyclerView list;
        final FrameLayout detail;

        ForecastHolder(View itemView) {
            super(itemView);
            list = (RecyclerView) itemView.findViewById(R.id.forecast_list);
            detail = (FrameLayout) itemView.findViewById(R.id.forecast_detail);
            // every page has its own detail box, so each gets an id of its own for its fragment
            detail.setId(ViewCompat.generateViewId());
            // The days run left to right in a horizontal strip inside the vertical page.
            list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // The forecast strip scrolls sideways; the page hears when such a scroll settles.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // The listener field is read at each event, so a listener set after this
                    // holder was built is still reached.
                    if (pageScrollListener != null) {
                        pageScrollListener.onPageScrollStateChanged(newState);
                    }
                }
            });
        }
    }

    /**
     * bindIndices fills this LinearLayout with one inflated cell per living index.
     */
    class IndexHolder extends RecyclerView.ViewHolder {
        final LinearLayout grid;

        IndexHolder(View itemView) {
            super(itemView);
            grid = (LinearLayout) itemView.findViewById(R.id.index_grid);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        final TextView text;

        FooterHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }

    /**
     * The forecast days side by side: date, icon, condition and the day's range. Tapping a day
     * shows its details (WeatherDetailFragment) in the box under the days.
     */
    class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayHolder> {
        /**
         * The city's forecast list as it was when the page was bound; a null list shows no days.
         */
        private final List<DailyForecast> days;
        private final FrameLayout detail;

        DayAdapter(List<DailyForecast> days, FrameLayout detail) {
            this.days = days;
            this.detail = detail;
        }

        @Override
        public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayHolder(LayoutInflater.from(context).inflate(R.layout.weather_forecast_day, parent, false));
        }

        @Override
        public void onBindViewHolder(DayHolder holder, final int position) {
            // The listener is set again on every bind with that bind's position, so a recycled day
            // view opens the day it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment is placed only when the context is a FragmentActivity and the
                    // detail box is attached, because a replace needs its container present in the
                    // activity's views. commitAllowingStateLoss lets the tap go through even after
                    // the activity's state has been saved.
                    if (context instanceof FragmentActivity && ViewCompat.isAttachedToWindow(detail)) {
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .replace(detail.getId(), WeatherDetailFragment.newInstance(city.getCityId(), position))
                                .commitAllowingStateLoss();
                    }
                }
            });
            DailyForecast day = days.get(position);
            String date = day.getDate();
            // A date string longer than five characters loses its first five, so a yyyy-MM-dd
            // value leaves MM-dd. Shorter or null dates are shown unchanged.
            holder.date.setText(date != null && date.length() > 5 ? date.substring(5) : date);
            try {
                // A day icon code that is missing or not a number is passed to WeatherIcons as -1.
                holder.icon.setImageResource(WeatherIcons.getIconResource(Integer.parseInt(day.getDayIcon())));
            } catch (NumberFormatException e) {
                holder.icon.setImageResource(WeatherIcons.getIconResource(-1));
            }
            holder.condition.setText(day.getDayCondition());
            // A low of 12 and a high of 20 read as "12~20°".
            holder.temp.setText(day.getLowTemp() + "~" + day.getHighTemp() + "°");
        }

        @Override
        public int getItemCount() {
            return days == null ? 0 : days.size();
        }

        class DayHolder extends RecyclerView.ViewHolder {
            final TextView date;
            final ImageView icon;
            final TextView condition;
            final TextView temp;

            DayHolder(View itemView) {
                super(itemView);
                date = (TextView) itemView.findViewById(R.id.day_date);
                icon = (ImageView) itemView.findViewById(R.id.day_icon);
                condition = (TextView) itemView.findViewById(R.id.day_condition);
                temp = (TextView) itemView.findViewById(R.id.day_temp);
            }
        }
    }
}
