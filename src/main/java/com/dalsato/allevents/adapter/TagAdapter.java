/*
 * Shows each Tag's name in a grid cell, recycling cells when the grid offers them. The inflater is
 * built once from the constructor's context. The list is read by reference, so the caller's
 * in-place changes show once the caller calls notifyDataSetChanged.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsato.allevents.R;
import com.dalsato.allevents.model.Tag;

import java.util.ArrayList;

/**
 * The grid of trending tags on the search screen, one name per cell. The caller refills the same
 * list and handles the taps.
 */
public class TagAdapter extends BaseAdapter {

    private ArrayList<Tag> tags;
    private LayoutInflater inflater;

    public TagAdapter(Context context, ArrayList<Tag> tags) {
        this.tags = tags;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when the grid has none to recycle; otherwise the old cell gets
        // the new name.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_trending_tag, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.trending_tag_txt_name);
        name.setText(tags.get(position).getName());
        return convertView;
    }
}
