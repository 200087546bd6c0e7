/*
 * Grid adapter over the caller's list of prompt strings, inflating one text cell per entry and
 * reusing recycled cells. It holds the list by reference, so changes the caller makes show after
 * notifyDataSetChanged.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsato.allevents.R;

import java.util.ArrayList;

/**
 * The grid of activity prompts ("Bike Trip to ", ...) on the publish screen; the caller handles
 * taps.
 */
public class ActivityGridAdapter extends BaseAdapter {

    private ArrayList<String> activities;
    private LayoutInflater inflater;

    public ActivityGridAdapter(Context context, ArrayList<String> activities) {
        this.activities = activities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_activity, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.agr_tv_title);
        // Only the displayed text is trimmed: "Bike Trip to " shows as "Bike Trip to", while
        // getItem still returns the untrimmed string with its trailing space.
        title.setText(activities.get(position).trim());
        return convertView;
    }
}
