/*
 * Shows one Viewer per row, with the name as text and the thumbnail loaded through Glide,
 * centre-cropped over a gray placeholder. Rows are inflated with the activity's inflater only when
 * no recycled row is offered. The list is read by reference and never changed here, and positions
 * double as item ids.
 */
package com.dalsato.allevents.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsato.allevents.R;
import com.dalsato.allevents.aestories.Viewer;

import java.util.ArrayList;

/**
 * The people who viewed a story media: picture and name. The caller handles the taps.
 */
public class ViewersAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Viewer> viewers;

    public ViewersAdapter(Activity activity, ArrayList<Viewer> viewers) {
        this.activity = activity;
        this.viewers = viewers;
    }

    @Override
    public int getCount() {
        return viewers.size();
    }

    @Override
    public Object getItem(int position) {
        return viewers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_row_story_viewer, parent, false);
        }
        ImageView thumb = (ImageView) convertView.findViewById(R.id.viewer_img_thumb);
        TextView name = (TextView) convertView.findViewById(R.id.viewer_txt_name);
        Viewer viewer = viewers.get(position);
        name.setText(viewer.getName());
        // Loading into the reused view replaces the previous row's image; the placeholder shows
        // until the new image arrives.
        Glide.with(activity).load(viewer.getUserThumb()).apply(new RequestOptions()
                .placeholder(R.drawable.placeholder_gray).centerCrop()).into(thumb);
        return convertView;
    }
}
