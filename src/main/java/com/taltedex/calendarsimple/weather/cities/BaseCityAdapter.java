/*
 * Backs an adapter-based list with two parallel lists: names for display and ids for the cities
 * they stand for. Subclasses fill both and must keep them the same length and order, because
 * position i in one matches position i in the other. Rows use the platform's one-line list layout.
 */
package com.taltedex.calendarsimple.weather.cities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A list of cities, each shown as one line of text: the name, and the id it stands for. */
public class BaseCityAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<String> names = new ArrayList<>();
    /**
     * Parallel to names: getCityId(i) is the id of the row that getName(i) shows.
     */
    protected final List<String> ids = new ArrayList<>();

    public BaseCityAdapter(Context context) {
        this.context = context;
    }

    public String getName(int position) {
        return names.get(position);
    }

    public String getCityId(int position) {
        return ids.get(position);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as item ids, so an id is not stable once the lists are refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one, and inflates a new row only otherwise.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(names.get(position));
        return view;
    }
}
