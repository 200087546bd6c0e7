/*
 * Turns one StoryObj into pager pages, each showing one media's picture through Glide at
 * fitCenter, together with its caption. Taps on the picture call the navigation listener's
 * goNextStory. Taps on the action icon call the action listener's onResetClick. setPrimaryItem
 * feeds the viewed listener, which is attached only through setStoryViewedListener. All listeners
 * are null-checked at the moment of use, so any of them may be left out. The page count and page
 * content come from the story's media list as it stands at call time.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.PageNavigationListener;
import com.dalsato.allevents.helper.StoryActionListener;
import com.dalsato.allevents.helper.StoryViewedListener;
import com.dalsato.allevents.model.StoryMediaClass;
import com.dalsato.allevents.model.StoryObj;

/**
 * One page per media of a story: the picture and its caption. A tap on the picture moves on, the
 * action icon (shown when the story has a booking link) is reported as the story's action, and
 * the page shown is reported once as viewed.
 */
public class StoryPagerAdapter extends PagerAdapter {

    private Context context;
    private StoryObj story;
    private boolean showActionIcon;
    private PageNavigationListener navigationListener;
    private StoryActionListener actionListener;
    /**
     * Not set by the constructor; it stays null, and no media is reported, until
     * setStoryViewedListener is called.
     */
    private StoryViewedListener viewedListener;

    public StoryPagerAdapter(Context context, StoryObj story, boolean showActionIcon,
                             PageNavigationListener navigationListener, StoryActionListener actionListener) {
        this.context = context;
        this.story = story;
        this.showActionIcon = showActionIcon;
        this.navigationListener = navigationListener;
        this.actionListener = actionListener;
    }

    public void setStoryViewedListener(StoryViewedListener viewedListener) {
        this.viewedListener = viewedListener;
    }

    @Override
    public int getCount() {
        return story.getMediaList().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_page_story_media, container, false);
        ImageView image = (ImageView) page.findViewById(R.id.story_page_img);
        TextView caption = (TextView) page.findViewById(R.id.story_page_txt_caption);
        ImageView actionIcon = (ImageView) page.findViewById(R.id.story_page_img_action);

        StoryMediaClass media = story.getMediaList().get(position);
        Glide.with(context).load(media.getMediaUrl()).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray)
                .fitCenter()).into(image);
        // Null and empty captions both hide the caption view, so no blank text view is shown.
        if (media.getCaption() != null && !media.getCaption().isEmpty()) {
            caption.setText(media.getCaption());
            caption.setVisibility(View.VISIBLE);
        } else {
            caption.setVisibility(View.GONE);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.goNextStory();
                }
            }
        });
        // Decided once for the whole adapter, so either every page shows the icon or none does.
        if (showActionIcon) {
            actionIcon.setVisibility(View.VISIBLE);
            actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onResetClick();
                    }
                }
            });
        } else {
            actionIcon.setVisibility(View.GONE);
        }
        container.addView(page);
        return page;
    }

    /**
     * The page the pager shows. Its media is reported once, after the pager's layout pass, since
     * the listener refreshes this adapter.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        // The pager may call this more than once for the same page; the check posts only for media
        // whose isEnabled is still false.
        super.setPrimaryItem(container, position, object);
        if (viewedListener != null && !story.getMediaList().get(position).isEnabled()) {
            container.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, because the media list may have shrunk
                    // or the media may have become enabled since the post, and an index past the
                    // end would throw.
                    if (position < story.getMediaList().size() && !story.getMediaList().get(position).isEnabled()) {
                        viewedListener.markViewed(position);
                    }
                }
            });
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are the views returned by instantiateItem, so the object can be removed directly.
        container.removeView((View) object);
    }
}
