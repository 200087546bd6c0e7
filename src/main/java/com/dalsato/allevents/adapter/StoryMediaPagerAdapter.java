/*
 * Builds one pager page per media item and loads each image through Picasso. Each page is added to
 * the container and is itself the key object the pager tracks, so isViewFromObject compares by
 * identity and destroyItem removes that same view. updateData swaps the story fields, and
 * getItemPosition then makes the pager drop and rebuild every page. Clicks read storyPosition and
 * storyData from the fields at tap time, so they open the current story.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsato.allevents.R;
import com.dalsato.allevents.aestories.MediaPhotosActivity;
import com.dalsato.allevents.aestories.StoryCache;
import com.dalsato.allevents.model.StoryMediaClass;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The media pages inside one row of the stories feed. A tap on a page opens the full-screen
 * stories at this story and this page. A recycled row keeps this adapter and swaps its data
 * through updateData.
 */
public class StoryMediaPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<StoryMediaClass> mediaList;
    private int storyPosition;
    private StoryCache storyData;
    /**
     * Set only at construction; when true, the full-screen activity is started with
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity.
     */
    private boolean newTaskFlag;

    public StoryMediaPagerAdapter(Context context, ArrayList<StoryMediaClass> mediaList, int storyPosition,
                                  StoryCache storyData, boolean newTaskFlag) {
        this.context = context;
        this.mediaList = mediaList;
        this.storyPosition = storyPosition;
        this.storyData = storyData;
        this.newTaskFlag = newTaskFlag;
    }

    /**
     * Swaps the media, the story index and the cached data together; newTaskFlag keeps its
     * constructor value.
     */
    public void updateData(ArrayList<StoryMediaClass> mediaList, int storyPosition, StoryCache storyData) {
        this.mediaList = mediaList;
        this.storyPosition = storyPosition;
        this.storyData = storyData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt after updateData, since the same positions now hold another story's media.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_page_feed_media, container, false);
        ImageView image = (ImageView) page.findViewById(R.id.feed_media_img);
        StoryMediaClass media = mediaList.get(position);
        // The 300-width url is preferred; a media whose 300-width url is null loads its full media
        // url instead.
        String url = media.getW300Url() != null ? media.getW300Url() : media.getMediaUrl();
        Picasso.with(context).load(url).placeholder(R.drawable.placeholder_gray).fit().centerCrop().into(image);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MediaPhotosActivity.class);
                // position is this page's index, captured as final when the page is built.
                intent.putExtra("position", position);
                intent.putExtra("storyData", storyData);
                intent.putExtra("story_position", storyPosition);
                if (newTaskFlag) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        // The adapter must add the page to the container before returning it; the pager does not
        // add it itself.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
