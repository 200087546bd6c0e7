/*
 * Feeds a grid or strip from a list of strings, inflating one photo-row layout and showing, for
 * each position, either the upload tile or a photo that Glide loads with the string as its url.
 * Rows are recycled, so each bind sets the visibility of both child views.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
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

import java.util.ArrayList;

/**
 * The event-photo strip of the event page. The entry "button" is the upload tile; every other
 * entry is the url of a photo. The caller refills the same list and handles the clicks.
 */
public class GalleryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> items;
    private LayoutInflater inflater;

    /**
     * The caller's list is held as given, not copied, so a refill of that list shows on the next
     * notifyDataSetChanged; the inflater is built once from the context.
     */
    public GalleryAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_row_gallery_photo, parent, false);
        }
        ImageView photo = (ImageView) convertView.findViewById(R.id.gallery_img_photo);
        TextView uploadTile = (TextView) convertView.findViewById(R.id.gallery_txt_upload);
        String item = items.get(position);
        // A recycled row may still have a photo request running, so the tile branch clears it;
        // without the clear, a late load could fill the hidden image.
        if (item.equals("button")) {
            Glide.with(context).clear(photo);
            photo.setVisibility(View.GONE);
            uploadTile.setVisibility(View.VISIBLE);
        } else {
            uploadTile.setVisibility(View.GONE);
            photo.setVisibility(View.VISIBLE);
            Glide.with(context).load(item).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray)
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(photo);
        }
        return convertView;
    }
}
