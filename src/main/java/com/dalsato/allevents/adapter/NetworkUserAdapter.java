/*
 * RecyclerView adapter over a list of NetworkUser, with one card layout per item whose single
 * image view the ViewHolder keeps. Binding picks the picture url and loads it with Glide, which
 * caches it on disk.
 */
package com.dalsato.allevents.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalsato.allevents.R;
import com.dalsato.allevents.model.NetworkUser;

import java.util.ArrayList;

/**
 * The picture cards of the networking slider: one card per user, showing the large avatar (the
 * small one when there is no large one). The slider screen shows the name and handles the taps.
 */
public class NetworkUserAdapter extends RecyclerView.Adapter<NetworkUserAdapter.ViewHolder> {

    private ArrayList<NetworkUser> users;

    /**
     * Holds the caller's list, not a copy, so changes to that list show once the adapter is
     * notified.
     */
    public NetworkUserAdapter(ArrayList<NetworkUser> users) {
        this.users = users;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_network_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NetworkUser user = users.get(position);
        // Only a null large avatar falls back to getAvatar; an empty string is still used as the
        // large one.
        String picture = user.getBigAvatar() != null ? user.getBigAvatar() : user.getAvatar();
        Glide.with(holder.itemView.getContext()).load(picture).apply(new RequestOptions()
                .placeholder(R.drawable.placeholder_gray).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.picture);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per card in the constructor, so binding does no findViewById.
         */
        ImageView picture;

        public ViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.network_card_img);
        }
    }
}
