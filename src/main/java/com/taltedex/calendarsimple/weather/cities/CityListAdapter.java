/*
 * Feeds a grid of city names, where position 0 is the location slot and later positions are marked
 * when their id is already in CityListStore. The marks live in a static boolean array that
 * updateSelection rebuilds from a comma-joined string of stored ids, and the constructor runs it
 * only for lists of more than one name. getView reuses each row's views through a ViewHolder kept
 * as the view tag. It restyles both sides of every branch because recycled rows keep their old
 * colors and backgrounds.
 */
package com.taltedex.calendarsimple.weather.cities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.prefs.LocationPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CityListAdapter extends BaseAdapter {

    List<String> cityNames = new ArrayList<String>();
    List<String> cityIds = new ArrayList<String>();

    boolean skipSaved = false;
    /**
     * Shared by every instance and replaced whole on each updateSelection call; index i matches
     * cityIds.get(i) from that call, not necessarily from this adapter's list.
     */
    protected static boolean[] selected;
    LayoutInflater inflater;
    Context context;

    public CityListAdapter(Context context, List<String> cityNames, List<String> cityIds, boolean skipSaved) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cityNames = cityNames;
        this.cityIds = cityIds;
        this.skipSaved = skipSaved;
        // With zero or one name the array is left as an earlier call built it, which isSelected
        // tolerates through its null and length checks.
        if (cityNames.size() > 1) {
            updateSelection(context, cityIds, this.skipSaved);
        }
    }

    public String getCityName(int i) {
        return cityNames.get(i);
    }

    public String getCityId(int i) {
        return cityIds.get(i);
    }

    /**
     * False when no array exists or the position is past its end, e.g. an array of 3 asked for
     * position 5.
     */
    public boolean isSelected(int position) {
        if (selected != null && position < selected.length) {
            return selected[position];
        }

        return false;
    }

    @Override
    public int getCount() {
        return cityNames.size();
    }

    /**
     * Returns the position itself, not a city; use getCityName or getCityId for the data.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView cityName;
        ImageView locationIcon;
        RelativeLayout itemLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.weather_hot_city_item, null);
            holder = new ViewHolder();
            holder.cityName = (TextView) view.findViewById(R.id.city);
            holder.locationIcon = (ImageView) view.findViewById(R.id.location_img);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.gridview_item_layout);
            ImageView itemBg = (ImageView) view.findViewById(R.id.item_bg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (position == 0) {
            holder.locationIcon.setVisibility(View.VISIBLE);
            // A null id or the id "0" counts as no located city, so the slot gets the plain
            // styling.
            String cityId = new LocationPrefs(context).getCityId();
            if (cityId != null && !cityId.equals("0")) {
                holder.cityName.setTextColor(context.getResources().getColor(R.color.main_color));
                holder.locationIcon.setBackgroundResource(R.drawable.location_icon);
                holder.itemLayout.setBackgroundResource(R.drawable.select_bg);
            } else {
                holder.cityName.setTextColor(Color.parseColor("#383838"));
                holder.locationIcon.setBackgroundResource(R.drawable.weather_location_white_icon);
                holder.itemLayout.setBackgroundResource(R.drawable.selected_bg);
            }
        } else {
            holder.locationIcon.setVisibility(View.GONE);
            if (isSelected(position)) {
                holder.cityName.setTextColor(context.getResources().getColor(R.color.main_color));
                holder.itemLayout.setBackgroundResource(R.drawable.select_bg);
            } else {
                holder.cityName.setTextColor(Color.parseColor("#383838"));
                holder.itemLayout.setBackgroundResource(R.drawable.selected_bg);
            }
        }
        if (position < cityNames.size()) {
            holder.cityName.setText(cityNames.get(position));
        }
        return view;
    }

    /**
     * Marks each entry of cityIds that appears among the stored cities; with skipSaved every mark
     * stays false because the id string stays empty.
     */
    public static void updateSelection(Context context, List<String> cityIds, boolean skipSaved) {

        selected = new boolean[cityIds.size()];
        TreeSet<String> savedLocations = new TreeSet<String>();

        // Each id is wrapped in commas so the contains test matches whole ids only: stored 101 and
        // 102 give ",101,,102,", where ",102," matches but ",10," does not.
        String ids = "";
        if (!skipSaved) {
            List<WeatherCity2> cities = CityListStore.getCities(context);
            if (cities != null) {
                for (WeatherCity2 city : cities) {
                    if (city != null) {
                        ids = ids + "," + city.getCityId() + ",";
                    }
                }
            }
        }

        for (int i = 0; i < cityIds.size(); ++i) {
            if (selected.length > i) {
                if (ids.contains("," + cityIds.get(i) + ",")) {
                    selected[i] = true;
                } else {
                    selected[i] = false;
                }
            }
        }
    }

}
