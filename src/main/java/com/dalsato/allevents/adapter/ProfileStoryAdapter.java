/*
 * Shows profile stories in a RecyclerView with three row kinds chosen by getItemViewType. Position
 * 0 is always a text header, a story whose type is 2 gets a loading row, and every other story
 * gets a media thumbnail. onCreateViewHolder inflates the layout for the kind, and
 * onBindViewHolder fills header and media rows; loading rows need no data. The story list is
 * indexed directly, so the header takes index 0 and that story is never shown.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.R;
import com.dalsato.allevents.model.ProfileStory;

import java.util.ArrayList;

public class ProfileStoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. getItemCount and the bind methods read it directly.
     */
    private ArrayList<ProfileStory> stories;
    private Context context;

    public ProfileStoryAdapter(Context context, ArrayList<ProfileStory> stories) {
        this.stories = stories;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case 0://header
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_header_seperater, parent, false);
                return new Header(itemView);
            case 1://item Profile Story
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_profile_story_media, parent, false);
                return new NetworkHolder(itemView);
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_loading_story, parent, false);
                return new LoadingHolder(itemView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NetworkHolder) {
            final NetworkHolder viewHolder = (NetworkHolder) holder;
            if (position != 0) {
                final ProfileStory asset = stories.get(position);

                // Glide loads the media URL with a colour placeholder and no transition, and
                // caches both original and transformed images on disk.
                com.bumptech.glide.Glide.with(context)
                        .load(asset.getMediaUrl())
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .placeholder(R.color.story_loader_thumb)
                                .dontAnimate()
                                .centerCrop()
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                        .into(viewHolder.thumb);
                // The multi-media badge shows when getMediaCount is above 1. It is set both ways
                // because the holder may come from a row with a different count.
                if (asset.getMediaCount() > 1) {
                    viewHolder.img_multi.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.img_multi.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof Header) {
            Header headerHolder = (Header) holder;
            // Every header shows the same string resource.
            headerHolder.tv_header_text.setText(context.getString(R.string.story_default_text_toupper));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 never reads the list, but it is counted only if stories has at least one
        // entry.
        if (position == 0) {
            return 0; //Header viewType
        } else {
            if (stories.get(position).getType() == 2) {//Loading viewType
                return 2;
            } else {
                return 1; //Item viewType
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every story, including the one at index 0 that the header replaces.
        return stories.size();
    }

    class Header extends RecyclerView.ViewHolder {
        @BindView(R.id.seprator)
        TextView tv_header_text;

        Header(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Binds no fields; it only shows the loading layout.
     */
    class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class NetworkHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        ImageView thumb;

        @BindView(R.id.image_multi)
        ImageView img_multi;

        NetworkHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
