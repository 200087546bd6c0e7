/*
 * Binds MediaItem entries to one story-image row layout, choosing for each entry between the add
 * tile and a picture that Glide loads from the local file at the entry's path. Rows are reused, so
 * every bind sets the visibility of all four child views. A tap on the remove icon passes only the
 * position to the shared DialogResultListener, which decides what to do with it.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The strip of photos picked for a story. An entry whose path is "button" is the add-photo tile;
 * every other entry shows its picture, a spinner until the picture is processed, and a remove
 * icon whose tap reports the entry's position to the listener.
 */
public class HorizontalImageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MediaItem> images;
    private DialogResultListener listener;

    public HorizontalImageAdapter(Context context, ArrayList<MediaItem> images, DialogResultListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_row_story_image, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.story_image_img);
        ImageView remove = (ImageView) convertView.findViewById(R.id.story_image_img_remove);
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.story_image_progress);
        TextView addTile = (TextView) convertView.findViewById(R.id.story_image_txt_add);

        MediaItem item = images.get(position);
        // getPath must not return null here, since equals is called on its result.
        if (item.getPath().equals("button")) {
            Glide.with(context).clear(image);
            image.setVisibility(View.GONE);
            remove.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            addTile.setVisibility(View.VISIBLE);
        } else {
            addTile.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            remove.setVisibility(View.VISIBLE);
            // The spinner is hidden only when isUploaded is true; an entry just picked, with
            // isUploaded false, shows the picture with the spinner over it.
            progress.setVisibility(item.isUploaded() ? View.GONE : View.VISIBLE);
            Glide.with(context).load(new File(item.getPath())).apply(new RequestOptions()
                    .placeholder(R.drawable.placeholder_gray).centerCrop()).into(image);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the remove icon does nothing.
                    if (listener != null) {
                        listener.onResult(position);
                    }
                }
            });
        }
        return convertView;
    }
}
