/*
 * Adapter for a horizontal strip of organizers, each with a name and a thumbnail loaded by Glide.
 * getView also attaches a click listener that opens OrganizerProfile with the organizer's id and
 * name. It sets padding according to the row's position, so the first and last entries get outer
 * margins.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalsato.allevents.R;
import com.dalsato.allevents.model.OrganizerObjParcl;
import com.dalsato.allevents.organizer.OrganizerProfile;

import java.util.ArrayList;

/**
 * The strip of top organizers on the explore screen. Tapping one opens its profile.
 */
public class ExploreOrganizerAdapter extends BaseAdapter {

    private ArrayList<OrganizerObjParcl> organizers;
    private LayoutInflater inflater;
    private Context context;

    public ExploreOrganizerAdapter(Context context, ArrayList<OrganizerObjParcl> organizers) {
        this.organizers = organizers;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return organizers.size();
    }

    @Override
    public Object getItem(int position) {
        return organizers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.explore_organizer, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.org_name);
        ImageView thumb = (ImageView) convertView.findViewById(R.id.org_profile);

        final OrganizerObjParcl organizer = organizers.get(position);
        title.setText(organizer.getName());
        // Thumbnails are decoded at 150x150, and DiskCacheStrategy.ALL caches both the source and
        // the resized image for reuse.
        Glide.with(context).load(organizer.getThumbUrl()).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray)
                .override(150, 150).diskCacheStrategy(DiskCacheStrategy.ALL)).into(thumb);
        // Set on every bind so a recycled row opens the organizer it now shows, captured through
        // the final local.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, OrganizerProfile.class);
                i.putExtra("organizer_id", organizer.getOrganizerId());
                i.putExtra("organizer_name", organizer.getName());
                // The context may be the application's.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
        // The first and last organizers get extra outer padding, as in the people strip.
        if (position == organizers.size() - 1) {
            // Padding is in pixels: a single organizer gets 20 left and 15 right, the first of
            // several gets 20 left and 0 right, middle ones get 15 and 0, and the last gets 15 and
            // 15.
            convertView.setPadding(position == 0 ? 20 : 15, 0, 15, 0);
        } else {
            convertView.setPadding(position == 0 ? 20 : 15, 0, 0, 0);
        }
        return convertView;
    }
}
