/*
 * Backs the city management list of a RecyclerView. loadCities turns each city stored in
 * CityListStore into a WeatherCity tile with name, icon, today's temperature range, current
 * temperature, condition, air quality and a location flag, and outside edit mode appends an add
 * tile while below MAX_CITIES. setEditing takes that tile out or puts it back, drag callbacks
 * reorder the in-memory list, and saveCityOrder writes the result to CityOrderStore. Row clicks
 * store the default city in WeatherPrefs and broadcast, while DeleteClickListener and
 * ConfirmDeleteListener read and change cities, savedCount and context directly.
 */
package com.taltedex.calendarsimple.weather.cities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.CityOrderStore;
import com.taltedex.calendarsimple.weather.entities.CurrentWeather;
import com.taltedex.calendarsimple.weather.entities.DailyForecast;
import com.taltedex.calendarsimple.weather.entities.ItemDragStarter;
import com.taltedex.calendarsimple.weather.entities.LocationCallback;
import com.taltedex.calendarsimple.weather.entities.WeatherCity;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.entities.WeatherIcons;
import com.taltedex.calendarsimple.weather.prefs.LocationPrefs;
import com.taltedex.calendarsimple.weather.prefs.WeatherPrefs;
import com.taltedex.calendarsimple.weather.util.DateUtils;
import com.taltedex.calendarsimple.weather.utils.DensityUtils;
import com.taltedex.calendarsimple.weather.util.DayTimeUtils;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.taltedex.calendarsimple.weather.utils.TemperatureFormatter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeatherManagerAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    /**
     * Display order. Outside edit mode the last entry may be the add tile, which has a label but
     * no city id or weather.
     */
    List<WeatherCity> cities = new ArrayList<>();
    /**
     * Count of stored cities at the last load, excluding the add tile; ConfirmDeleteListener
     * decrements it and onBindViewHolder compares it with MAX_CITIES.
     */
    int savedCount = 0;
    /**
     * Set by any drag move. Cleared when a drag ends in the idle state or when an item is dismissed.
     */
    boolean moved = false;

    Context context;

    WeatherPrefs cityPrefs;

    /**
     * Shows drag handles and delete buttons and decides whether the add tile is kept; change it
     * through setEditing so the list stays in step.
     */
    boolean editing = false;
    /**
     * Reread from WeatherPrefs on every bind; an empty value hands the highlight to the located
     * city.
     */
    String defaultCityId = "";
    /**
     * Read from LocationPrefs in loadCities; empty or "0" means no located city.
     */
    String locationCityId = "";

    LocationPrefs locationPrefs;

    /**
     * Receives the holder when its drag handle is pressed down, which starts the drag.
     */
    private ItemDragStarter dragStarter;

    OnCityActionListener cityActionListener;

    public WeatherManagerAdapter(Context context, ItemDragStarter dragStarter) {

        this.context = context;
        this.dragStarter = dragStarter;
        // editing is still false here, so the first load appends the add tile when there is room.
        loadCities(context,editing);

    }

    /**
     * Remove then insert at the target index, the same convention as notifyItemMoved: [A,B,C]
     * moving 0 to 2 gives [B,C,A].
     */
    private void moveItem(int fromPosition, int toPosition) {

        if (fromPosition == toPosition) return;

        WeatherCity city = cities.remove(fromPosition);
        cities.add(toPosition, city);
    }

    public void setOnCityActionListener(OnCityActionListener cityActionListener) {
        this.cityActionListener = cityActionListener;
    }

    /**
     * Removes the row only from memory, not from CityListStore, and clears moved so the following
     * onItemClear does no full refresh.
     */
    @Override
    public void onItemDismiss(int position) {
        moved = false;
        cities.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemClear(int actionState) {
        // Acts only when a drag moved something and the state is back to idle. It then passes the
        // full range 0..size on and ignores any exception from that call.
        if (moved && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            moved = false;
            try {
                // Moves do not rebind rows, so each row's position tag and the position held by
                // its DeleteClickListener would still name the old index; rebinding the whole
                // range refreshes both.
                notifyItemRangeChanged(0, cities.size());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Set even when the positions match. True is always returned, so the helper treats every
        // move as accepted.
        moved = true;

        if (fromPosition != toPosition) {
            moveItem(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }

        return true;
    }

    // 标识城市可编辑
    public void setEditing(boolean editing) {
        // Calls must alternate: entering edit mode drops the last entry, and a second true in a
        // row would drop a stored city instead of the add tile.
        this.editing = editing;
        if (editing) {
            // When the list is exactly MAX_CITIES long the last entry may be a stored city, since
            // loadCities adds no tile once full, so its label decides. At any other size the last
            // entry is removed without a check.
            if (cities.size() == CityListStore.MAX_CITIES) {
                WeatherCity city = cities.get(CityListStore.MAX_CITIES - 1);
                String cityName = city.getLabel();
                if (!StringUtils.isEmpty(cityName) && cityName.contains("添加城市")) {
                    cities.remove(cities.size() - 1);
                }
            } else {
                cities.remove(cities.size() - 1);
            }
        } else if (!editing && cities.size() != CityListStore.MAX_CITIES) {
            // Leaving edit mode puts the add tile back unless the list already holds MAX_CITIES
            // entries.
            WeatherCity tile = new WeatherCity();
            tile.setLabel("添加城市");
            cities.add(tile);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the store first so cities no longer listed keep no order, then writes 1-based orders:
     * [A,B] becomes A=1, B=2. Every entry in cities is written, including the add tile if it is
     * present at the time of the call.
     */
    public void saveCityOrder() {
        CityOrderStore.clear(context);
        for (int i = 0, len = getItemCount(); i < len; i++) {
            WeatherCity city = cities.get(i);
            city.setOrder(i + 1);
            CityOrderStore.saveOrder(context, city.getCityId(), i + 1);
        }
    }

    public void setFooterClickListener(View.OnClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row; the add tile reuses it by hiding weatherInfo and showing
        // addCityLayout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_manager_city_item, parent, false);
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CityViewHolder cityViewHolder = (CityViewHolder) holder;
        final WeatherCity city = cities.get(position);
        // The tag keeps the bind-time position that CityViewHolder.onClick and onStart read back.
        holder.itemView.setTag(position);
        // 显示或隐藏定位图标
        if (city.isLocation()) {
            cityViewHolder.locationIcon.setVisibility(View.VISIBLE);
            cityViewHolder.locationIcon.setBackgroundResource(R.drawable.weather_location_white_icon);
        } else {
            cityViewHolder.locationIcon.setVisibility(View.GONE);
        }
        cityViewHolder.dragHandle.setVisibility(editing ? View.VISIBLE : View.GONE);

        cityViewHolder.settingLayout.setVisibility(View.GONE);
        // Rereading the default on every bind lets notifyDataSetChanged after a city click move
        // the highlight.
        if (cityPrefs == null) {
            cityPrefs = new WeatherPrefs(context);
        }
        if (cityPrefs != null) {
            defaultCityId = cityPrefs.getDefaultWeather();
        }

        // Highlight rules: with a default city, that city is highlighted; without one, the located
        // city; with neither, position 0. A highlighted row gets white text and the rounded
        // background, and the located-city and default-city cases also clear the delete button's
        // background. Every other row is reset to black text and a transparent layout, since
        // holders are recycled.
        if (StringUtils.isEmpty(defaultCityId)) {

            if (StringUtils.isEmpty(locationCityId) || locationCityId.equals("0")) {
                if (position == 0) {
                    cityViewHolder.cityName.setTextColor(Color.WHITE);
                    cityViewHolder.cityLayout.setBackgroundResource(R.drawable.weather_shape_corner_down);
                } else {
                    cityViewHolder.deleteButton.setBackgroundResource(R.drawable.weather_deleted_bt);
                    cityViewHolder.cityName.setTextColor(Color.BLACK);
                    cityViewHolder.cityLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {

            if (locationCityId.equals(city.getCityId())) {
                cityViewHolder.deleteButton.setBackgroundColor(Color.TRANSPARENT);
                cityViewHolder.cityName.setTextColor(Color.WHITE);
                cityViewHolder.locationIcon.setBackgroundResource(R.drawable.weather_location_white_icon);
                cityViewHolder.cityLayout.setBackgroundResource(R.drawable.weather_shape_corner_down);
            } else {
                cityViewHolder.deleteButton.setBackgroundResource(R.drawable.weather_deleted_bt);
                cityViewHolder.cityName.setTextColor(Color.BLACK);
                cityViewHolder.cityLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            }

        } else {

            if (defaultCityId.equals(city.getCityId())) {
                cityViewHolder.cityName.setTextColor(Color.WHITE);
                cityViewHolder.cityLayout.setBackgroundResource(R.drawable.weather_shape_corner_down);
                if (city.isLocation()) {
                    cityViewHolder.locationIcon.setBackgroundResource(R.drawable.weather_location_white_icon);
                }
                cityViewHolder.deleteButton.setBackgroundColor(Color.TRANSPARENT);
            } else {
                cityViewHolder.deleteButton.setBackgroundResource(R.drawable.weather_deleted_bt);
                cityViewHolder.cityName.setTextColor(Color.BLACK);
                cityViewHolder.cityLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if (editing) {
            cityViewHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            cityViewHolder.deleteButton.setVisibility(View.GONE);
        }

        // A new listener per bind captures the current position, which ConfirmDeleteListener later
        // removes by index.
        cityViewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, city, position));
        cityViewHolder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStarter.onStartDrag(cityViewHolder);
                }
                // Returning false leaves the touch event unconsumed, so the view's other handlers
                // still see it.
                return false;
            }
        });

        // Tapping a row's city area makes it the default city and rebinds every row to move the
        // highlight. It then broadcasts the sequence action twice: once as an implicit broadcast
        // and once addressed to the widget receiver class, so that component gets it directly.
        cityViewHolder.cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cityPrefs == null) {
                    cityPrefs = new WeatherPrefs(context);
                }
                if (cityPrefs != null) {
                    cityPrefs.setDefaultWeather("" + city.getCityId());
                }
                WeatherManagerAdapter.this.notifyDataSetChanged();

                Intent intent = new Intent("com.taltedex.calendarsimple.weather.action.delete.sequence");
                context.sendBroadcast(intent);

                intent.setComponent(new ComponentName(context, "com.taltedex.calendarsimple.receiver.WidgetReceiver"));
                context.sendBroadcast(intent);

            }
        });

        // 更新天气详情
        if (!editing && cities.size() == 1) {
            // The add layout shows on a row in two cases: outside edit mode when cities holds only
            // the add tile, or when fewer than MAX_CITIES cities are stored and the row is the
            // last. E.g. with three stored cities and not editing there are four entries, so row 3
            // shows the add layout and rows 0-2 show weather.
            cityViewHolder.weatherInfo.setVisibility(View.GONE);
            cityViewHolder.addCityLayout.setVisibility(View.VISIBLE);
            cityViewHolder.addCityLayout.setOnClickListener(footerClickListener);

        } else if (savedCount < CityListStore.MAX_CITIES) {

            if (!editing && position == cities.size() - 1) {
                cityViewHolder.weatherInfo.setVisibility(View.GONE);
                cityViewHolder.addCityLayout.setVisibility(View.VISIBLE);
                cityViewHolder.addCityLayout.setOnClickListener(footerClickListener);

            } else if (cities.size() > 0) {
                cityViewHolder.weatherInfo.setVisibility(View.VISIBLE);
                cityViewHolder.addCityLayout.setVisibility(View.GONE);
                cityViewHolder.cityName.setText(city.getCityName());
                if (StringUtils.isEmpty(city.getCondition())) {
                    cityViewHolder.condition.setText(context.getApplicationContext().getString(R.string.weather_no_data));
                } else {
                    cityViewHolder.condition.setText(city.getCondition());
                }
                cityViewHolder.tempRange.setText(city.getTempRange());
                cityViewHolder.currentTemp.setText(city.getCurrentTemp());
                // Air quality below zero leaves the badge empty and transparent. Otherwise the
                // text is the value and its level name, over a rounded fill of the level color
                // with 5dp corners and a 1dp stroke in the same color.
                if (city.getAirQuality() >= 0) {
                    cityViewHolder.qualityText.setText(city.getAirQuality() + " " + TemperatureFormatter.getLevelText(context, city.getAirQuality()));
                    int color = Color.parseColor(TemperatureFormatter.getLevelColor(city.getAirQuality()));
                    GradientDrawable gradient = new GradientDrawable();
                    gradient.setColor(color);
                    gradient.setCornerRadius(DensityUtils.dip2px(context, 5));
                    gradient.setStroke(DensityUtils.dip2px(context, 1), color);
                    // View.setBackground exists from API 16; older releases take
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        cityViewHolder.qualityText.setBackground(gradient);
                    } else {
                        cityViewHolder.qualityText.setBackgroundDrawable(gradient);
                    }
                } else {
                    cityViewHolder.qualityText.setText("");
                    cityViewHolder.qualityText.setBackgroundColor(Color.TRANSPARENT);
                }
                // A negative icon id, such as the -1 set in loadCities, clears the image a
                // recycled holder may still show.
                if (city.getWeatherIcon() >= 0) {
                    // The resource is decoded on every bind; once set on the ImageView the bitmap
                    // is held by the view, not only by the soft reference.
                    SoftReference<Bitmap> icon = new SoftReference<>(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), city.getWeatherIcon()));
                    cityViewHolder.weatherIcon.setImageBitmap(icon.get());
                } else {
                    cityViewHolder.weatherIcon.setImageDrawable(null);
                }
            }
        } else {

            // Reached when savedCount is at or above MAX_CITIES. loadCities then adds no add tile,
            // so every row shows weather under the same rules as above.
            cityViewHolder.weatherInfo.setVisibility(View.VISIBLE);
            cityViewHolder.addCityLayout.setVisibility(View.GONE);
            cityViewHolder.cityName.setText(city.getCityName());

            if (StringUtils.isEmpty(city.getCondition())) {
                cityViewHolder.condition.setText(context.getApplicationContext().getString(R.string.weather_no_data));
            } else {
                cityViewHolder.condition.setText(city.getCondition());
            }
            cityViewHolder.tempRange.setText(city.getTempRange());
            cityViewHolder.currentTemp.setText(city.getCurrentTemp());
            if (city.getAirQuality() >= 0) {
                cityViewHolder.qualityText.setText(city.getAirQuality() + " " + TemperatureFormatter.getLevelText(context, city.getAirQuality()));
                int color = Color.parseColor(TemperatureFormatter.getLevelColor(city.getAirQuality()));
                GradientDrawable gradient = new GradientDrawable();
                gradient.setColor(color);
                gradient.setCornerRadius(DensityUtils.dip2px(context, 5));
                gradient.setStroke(DensityUtils.dip2px(context,1), color);
                if (Build.VERSION.SDK_INT >= 16) {
                    cityViewHolder.qualityText.setBackground(gradient);
                } else {
                    cityViewHolder.qualityText.setBackgroundDrawable(gradient);
                }
            } else {
                cityViewHolder.qualityText.setText("");
                cityViewHolder.qualityText.setBackgroundColor(Color.TRANSPARENT);
            }
            if (city.getWeatherIcon() >= 0) {
                SoftReference<Bitmap> icon = new SoftReference<>(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), city.getWeatherIcon()));
                cityViewHolder.weatherIcon.setImageBitmap(icon.get());
            } else {
                cityViewHolder.weatherIcon.setImageDrawable(null);
            }
        }
    }

    /**
     * Loads as if not editing, so the add tile returns when below MAX_CITIES whatever the editing
     * field holds; all rows are then rebound.
     */
    public void reloadCities(Context context) {
        loadCities(context,false);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cities == null ? 0 : cities.size();
    }

    /**
     * Set through setFooterClickListener and attached to the add layout on bind; until then that
     * layout gets a null listener.
     */
    private View.OnClickListener footerClickListener;

    /**
     * Holds one row's views; onStart and onFinish fade the row during a drag and report its tagged
     * position to cityActionListener.
     */
    class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener, LocationCallback {

        public TextView cityName;
        public TextView condition;
        public TextView currentTemp;
        public TextView tempRange;

        public ImageView weatherIcon;
        public ImageView locationIcon;
        public ImageView deleteButton;
        public ImageView dragHandle;
        public RelativeLayout cityLayout;
        public RelativeLayout settingLayout;
        public TextView qualityText;
        public RelativeLayout addCityLayout;
        public RelativeLayout weatherInfo;

        public CityViewHolder(View itemView) {
            super(itemView);
            weatherInfo = (RelativeLayout) itemView.findViewById(R.id.weather_info);
            cityLayout = (RelativeLayout) itemView.findViewById(R.id.city_layout);
            cityName = (TextView) itemView.findViewById(R.id.city);
            condition = (TextView) itemView.findViewById(R.id.condition);
            currentTemp = (TextView) itemView.findViewById(R.id.current_temp);
            tempRange = (TextView) itemView.findViewById(R.id.temp);
            weatherIcon = (ImageView) itemView.findViewById(R.id.weather_img);
            locationIcon = (ImageView) itemView.findViewById(R.id.location_img);
            deleteButton = (ImageView) itemView.findViewById(R.id.deleted_img);
            dragHandle = (ImageView) itemView.findViewById(R.id.drag);
            settingLayout = (RelativeLayout) itemView.findViewById(R.id.setting_layout);
            TextView settingName = (TextView) itemView.findViewById(R.id.setting_name);
            qualityText = (TextView) itemView.findViewById(R.id.quality_text);
            addCityLayout = (RelativeLayout) itemView.findViewById(R.id.add_weather_layout);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onStart() {
            // setAlpha exists from API 11, so older releases drag without the fade.
            if (Build.VERSION.SDK_INT >= 11) {
                itemView.setAlpha(0.6f);
            }
            if (cityActionListener != null) {
                // The Integer tag from the last bind; onDragStart's result is ignored.
                cityActionListener.onDragStart((Integer) itemView.getTag());
            }
        }

        @Override
        public void onFinish() {
            if (Build.VERSION.SDK_INT >= 11) {
                itemView.setAlpha(1.0f);
            }
        }

        @Override
        public void onClick(View v) {

            // Position from the last bind; the size check keeps a stale tag from indexing past the
            // list after removals.
            final int position = (int) v.getTag();
            if (cityActionListener != null && cities.size() > position) {
                final WeatherCity weatherCity = cities.get(position);
                cityActionListener.onCityClick(weatherCity.getCityId(), position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long presses unconsumed.
            return false;
        }
    }

    /**
     * Rebuilds cities from CityListStore, refreshing savedCount, the located city id and the
     * default city id on the way. For a city with forecasts, today's forecast sets the temperature
     * range, and current weather sets the icon, temperature, condition and air quality.
     */
    private void loadCities(Context context, boolean editing) {

        locationPrefs = new LocationPrefs(context);

        cityPrefs = new WeatherPrefs(context);

        if (locationPrefs != null) {
            locationCityId = locationPrefs.getCityId();
        }

        List<WeatherCity2> savedCities = CityListStore.getCities(context);

        if (savedCities == null) {
            savedCities = new ArrayList<>();
        }

        // Counted before tiles are built, so it never includes the add tile.
        savedCount = savedCities.size();

        cities.clear();

        if (savedCities != null && savedCities.size() > 0) {

            // An empty preference leaves defaultCityId at its previous value; onBindViewHolder
            // rereads it anyway.
            if (cityPrefs != null && !StringUtils.isEmpty(cityPrefs.getDefaultWeather())) {
                defaultCityId = cityPrefs.getDefaultWeather();
            }

            int index = 0;

            for (WeatherCity2 savedCity : savedCities) {

                WeatherCity tile = new WeatherCity();

                tile.setCityName(savedCity.getCityName());
                // Orders start at 0 here, while saveCityOrder writes orders from 1.
                tile.setOrder(index++);
                // getForecasts() is dereferenced here before any null test, so it must return a
                // list.
                if (savedCity.getForecasts().size() == 0) {
                    tile.setCondition(context.getResources().getString(R.string.weather_no_data));
                } else if (savedCity != null) {
                    CurrentWeather currentWeather = savedCity.getCurrentWeather();
                    if (currentWeather != null && !StringUtils.isEmpty(currentWeather.getWeatherCode())) {
                        // The weather code must be numeric; Integer.parseInt throws
                        // NumberFormatException otherwise.
                        tile.setWeatherIcon(WeatherIcons.getIconResource(Integer.parseInt(currentWeather.getWeatherCode())));
                    }
                    // Only the first forecast dated today counts; the loop breaks on it.
                    List<DailyForecast> dailyForecastsList = savedCity.getForecasts();
                    boolean foundToday = false;
                    for (int i = 0; i < dailyForecastsList.size(); i++) {
                        DailyForecast dailyForecast = dailyForecastsList.get(i);
                        String date = dailyForecast.getDate();
                        // Dates must split on '-' into at least three numeric parts in
                        // year-month-day order. Dates without a dash or with fewer parts are
                        // skipped, and non-numeric parts make parseInt throw.
                        if (StringUtils.isEmpty(date) || !date.contains("-")) {
                            continue;
                        }
                        String[] parts = date.split("-");
                        if (parts.length <= 2) {
                            continue;
                        }

                        // Only year, month and day are replaced, so the time of day stays the
                        // current one.
                        Calendar weatherCalendar = Calendar.getInstance();
                        weatherCalendar.set(Calendar.YEAR, Integer.parseInt(parts[0]));
                        // Calendar months start at 0, so a month part of 1 sets January.
                        weatherCalendar.set(Calendar.MONTH, Integer.parseInt(parts[1]) - 1);
                        weatherCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[2]));

                        if (DateUtils.daysBetween(weatherCalendar, Calendar.getInstance()) == 0) {
                            boolean isDaytime = DayTimeUtils.isDaytime(dailyForecast.getSunrise(), dailyForecast.getSunset());
                            int code = 0;
                            if (!isDaytime) {
                                code = Integer.parseInt(dailyForecast.getNightCode());
                            } else {
                                code = Integer.parseInt(dailyForecast.getDayCode());
                            }
                            // The range reads low ~ high followed by the degree string, e.g. 18
                            // and 26 give "18 ~ 26" plus that suffix.
                            tile.setTempRange(dailyForecast.getLowTemp() + " ~ " + dailyForecast.getHighTemp() + context.getResources().getString(R.string.weather_c_du));
                            foundToday = true;
                            break;
                        }
                    }
                    // No forecast for today marks the tile as having no data and sets icon -1,
                    // which onBindViewHolder turns into an empty image.
                    if (!foundToday) {
                        tile.setCondition(context.getResources().getString(R.string.weather_no_data));
                        tile.setWeatherIcon(-1);
                    }
                    // When current weather exists, its condition overwrites any no-data text set
                    // above, even if no forecast matched today.
                    if (currentWeather != null) {
                        tile.setCurrentTemp(currentWeather.getTemperature() + context.getResources().getString(R.string.weather_c_du));
                        tile.setCondition(currentWeather.getCondition());
                        if (!StringUtils.isEmpty(currentWeather.getAqi())) {
                            // AQI must be numeric for parseInt; an empty string leaves the tile's
                            // air quality as it was.
                            tile.setAirQuality(Integer.parseInt(currentWeather.getAqi()));
                        }
                    }
                }

                tile.setCityId(savedCity.getCityId());
                // The located city is found by matching its id against LocationPrefs, so an empty
                // located id marks no tile.
                if (!StringUtils.isEmpty(locationCityId) && locationCityId.equals(tile.getCityId())) {
                    tile.setLocation(true);
                } else {
                    tile.setLocation(false);
                }
                cities.add(tile);
            }

        }
        // The add tile is appended only outside edit mode and while fewer than MAX_CITIES tiles
        // exist.
        if (!editing) {
            WeatherCity tile = new WeatherCity();
            if (cities.size() < CityListStore.MAX_CITIES) {
                tile.setLabel("添加城市");
                cities.add(tile);
            }
        }
    }

    /**
     * onCityClick receives the id and tagged position of a clicked row. onDragStart receives the
     * position of a row whose drag began, and its return value goes unused here.
     */
    public interface OnCityActionListener {
        void onCityClick(String cityId, int position);

        boolean onDragStart(int position);
    }

}
