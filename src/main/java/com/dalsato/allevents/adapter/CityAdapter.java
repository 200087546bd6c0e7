/*
 * Grid adapter over the caller's list of City objects, showing each name in a recycled cell. It
 * holds the list by reference, so the caller changes it and calls notifyDataSetChanged.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsato.allevents.R;
import com.dalsato.allevents.model.City;

import java.util.ArrayList;

/**
 * The grid of nearby cities on the search screen; the caller handles taps.
 */
public class CityAdapter extends BaseAdapter {

    private ArrayList<City> cities;
    private LayoutInflater inflater;

    public CityAdapter(Context context, ArrayList<City> cities) {
        this.cities = cities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false, since the grid adds the cell itself; later calls
            // reuse recycled cells.
            convertView = inflater.inflate(R.layout.item_grid_city, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.cty_tv_name);
        name.setText(cities.get(position).getName());
        return convertView;
    }
}
