/*
 * Drives a RecyclerView list of stories that has one header row at adapter position 0 and one row
 * per StoryObj after it, so a story's index is always its position minus one. getItemViewType
 * picks a header (0), a story row (1, story not done) or a loading row (2, story done), and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills each story row with
 * text, a relative time from formatTimeAgo, an avatar loaded by Picasso and a
 * StoryMediaPagerAdapter. It also wires clicks that open MediaPhotosActivity or
 * StoriesFeedByActivity or call back listeners. updateHeader and setStoryData change shared state
 * and then rebind every row.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.R;
import com.dalsato.allevents.aestories.MediaPhotosActivity;
import com.dalsato.allevents.aestories.StoriesFeedByActivity;
import com.dalsato.allevents.aestories.StoryCache;
import com.dalsato.allevents.helper.DialogResultListener;
import com.dalsato.allevents.helper.StoryActionListener;
import com.dalsato.allevents.model.StoryActivity;
import com.dalsato.allevents.model.StoryObj;
import com.dalsato.allevents.utill.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class StoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference. Adapter position p shows stories.get(p - 1), because the header takes
     * position 0.
     */
    private List<StoryObj> stories;
    private Context context;
    /**
     * Shows or hides the header's reset text; it changes only through updateHeader.
     */
    private boolean resetHeaderVisible;
    /**
     * Read when a title is tapped, so changing it also affects rows that are already bound.
     */
    private boolean feedClickDisabled;
    /**
     * When true, each launched intent gets FLAG_ACTIVITY_NEW_TASK; it is also passed to every
     * newly created StoryMediaPagerAdapter.
     */
    private boolean newTaskFlag;
    /**
     * Passed to the media pager adapters and sent as the storyData extra to MediaPhotosActivity.
     */
    private StoryCache storyData;
    /**
     * The constructor always overwrites this initial value with its headerText argument.
     */
    private String headerText = "Recent Stories";
    private DialogResultListener thumbClickListener;
    private StoryActionListener resetListener;

    public StoriesAdapter(Context context, List<StoryObj> storyObjs, boolean newTaskFlag, StoryCache storyCache, String headerText, DialogResultListener dialogResultListener) {
        this.context = context;
        stories = storyObjs;
        this.newTaskFlag = newTaskFlag;
        storyData = storyCache;
        this.headerText = headerText;
        thumbClickListener = dialogResultListener;
        // Ids are the raw positions (see getItemId), so a stable id follows a row's place in the
        // list, not its story.
        setHasStableIds(true);
    }

    public void setFeedClickDisabled(boolean feedClickDisabled) {
        this.feedClickDisabled = feedClickDisabled;
    }

    public void setResetListener(StoryActionListener resetListener) {
        this.resetListener = resetListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_seperater, parent, false);
                return new Header(viewHeader);

            case 1:
                View viewStoryRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_userstory, parent, false);
                return new MyViewHolder(viewStoryRow);

            case 2:
                View viewLoader = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_story, parent, false);
                return new LoadingViewHolder(viewLoader);
        }
        // getItemViewType only yields 0, 1 or 2, so this null is reached only for some other view
        // type.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, for example an index out of range, is printed and
        // swallowed. The row may then keep parts of its previous contents.
        try {
            // The header test uses getAdapterPosition, not the position argument; every story
            // index below is also derived from it.
            if (holder.getAdapterPosition() != 0) {
                if (holder instanceof MyViewHolder) {
                    final MyViewHolder myViewHolder = (MyViewHolder) holder;
                    // row 0 is the header, so story rows are shifted by one
                    final StoryObj story = stories.get(holder.getAdapterPosition() - 1);
                    myViewHolder.story_title.setText(story.getActivityName());

                    myViewHolder.story_user_name.setText(story.getUserName());

                    // The shown time is the first media item's update time. An empty media list
                    // shows no time.
                    String dateString = story.getMediaList().isEmpty() ? "" : formatTimeAgo(story.getMediaList().get(0).getUpdatedOn());

                    myViewHolder.story_time.setText(dateString);

                    myViewHolder.story_location.setText(story.getLocationName());

                    // Page views and messages are numeric strings. A non-numeric value counts as
                    // 0. Counts of 0 and 1 both get the singular
                    // "View".
                    if (parseCount(story.getPageViews()) <= 1) {
                        myViewHolder.story_views.setText(story.getPageViews() + " View");
                    } else {
                        myViewHolder.story_views.setText(story.getPageViews() + " Views");
                    }

                    // Counts above 1 use the str_msgs format, exactly 1 uses str_msg, and 0 or a
                    // non-numeric value hides the view. Visibility is set in each branch, so a
                    // recycled row never keeps an earlier state.
                    if (parseCount(story.getMessages()) > 1) {
                        String str_msg = String.format(this.context.getString(R.string.str_msgs), story.getMessages());
                        myViewHolder.story_messages.setText(str_msg);
                        myViewHolder.story_messages.setVisibility(View.VISIBLE);
                    } else if (parseCount(story.getMessages()) == 1) {
                        String str_msg = String.format(this.context.getString(R.string.str_msg), story.getMessages());
                        myViewHolder.story_messages.setText(str_msg);
                        myViewHolder.story_messages.setVisibility(View.VISIBLE);
                    } else {
                        myViewHolder.story_messages.setVisibility(View.GONE);
                    }


                    // Cancels a load still pending from an earlier bind of this recycled
                    // ImageView, so a late image of another story cannot replace this one.
                    Picasso.with(context).cancelRequest(myViewHolder.img_thumg);
                    // A null or empty avatar URL shows the gray placeholder without a network
                    // request.
                    if (story.getAvatar() != null) {
                        if (!story.getAvatar().isEmpty()) {
                            Picasso.with(context)
                                    .load(story.getAvatar())
                                    .placeholder(R.drawable.placeholder_gray)
                                    .into(myViewHolder.img_thumg);
                        } else {
                            myViewHolder.img_thumg.setImageResource(R.drawable.placeholder_gray);
                        }

                    } else {
                        myViewHolder.img_thumg.setImageResource(R.drawable.placeholder_gray);
                    }

                    // A recycled row keeps its pager adapter and refreshes it with this story's
                    // media and index; only a new row creates one. Jumping to page 0 stops a
                    // reused pager from staying on the old story's page.
                    final StoryMediaPagerAdapter pagerAdapter = (StoryMediaPagerAdapter) myViewHolder.viewPager.getAdapter();
                    if (pagerAdapter != null) {
                        pagerAdapter.updateData(story.getMediaList(), holder.getAdapterPosition() - 1, storyData);
                        if (story.getMediaList().size() > 0) {
                            myViewHolder.viewPager.setCurrentItem(0, false);
                        }
                    } else {
                        StoryMediaPagerAdapter mStoryPagerAdapter = new StoryMediaPagerAdapter(context, story.getMediaList(), holder.getAdapterPosition() - 1, storyData, newTaskFlag);
                        myViewHolder.viewPager.setAdapter(mStoryPagerAdapter);

                    }

                    myViewHolder.viewPager.setClipToPadding(false);
                    // Exactly one media item hides the tab indicator. Zero or two or more items
                    // link the tabs to the pager and show them.
                    if (story.getMediaList().size() == 1) {
                        myViewHolder.tabLayout.setVisibility(View.GONE);
                    } else {
                        myViewHolder.tabLayout.setupWithViewPager(myViewHolder.viewPager, true);
                        myViewHolder.tabLayout.setVisibility(View.VISIBLE);
                    }

                    // Listeners are set again on every bind, replacing those of a recycled row.
                    // They capture this bind's story, but the index they pass is computed from
                    // holder.getAdapterPosition() - 1 at click time.
                    myViewHolder.linear_msg_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // This uses Integer.parseInt directly, not parseCount, so a
                                // non-numeric view count throws, is caught below, and nothing
                                // opens. It opens only when views are above 0 and the network is
                                // available; otherwise the tap has no visible effect.
                                if (Integer.parseInt(story.getPageViews()) > 0 && NetworkUtils.isNetworkAvailable(context)) {
                                    Intent intentActivity3 = new Intent(context, MediaPhotosActivity.class);
                                    intentActivity3.putExtra("position", 0);
                                    intentActivity3.putExtra("storyData", storyData);
                                    // story_position is the story's index in stories, computed at
                                    // click time from the holder's current adapter position.
                                    intentActivity3.putExtra("story_position", holder.getAdapterPosition() - 1);
                                    if (newTaskFlag) {
                                        intentActivity3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    context.startActivity(intentActivity3);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    myViewHolder.img_thumg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (thumbClickListener != null) {
                                // Hands the listener the story index, position minus one, for the
                                // row as it stands when tapped.
                                thumbClickListener.onResult(holder.getAdapterPosition() - 1);
                            }
                        }
                    });

                    myViewHolder.story_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Builds a StoryActivity from the story's name, coordinates and
                                // activity id. With no network it shows a toast instead; with feed
                                // clicks disabled it does nothing.
                                if (!feedClickDisabled) {
                                    if (NetworkUtils.isNetworkAvailable(context)) {
                                        Intent intentActivity4 = new Intent(context, StoriesFeedByActivity.class);
                                        StoryActivity activityData = new StoryActivity();
                                        activityData.setName(story.getActivityName());
                                        activityData.setLatitude(story.getLatitude());
                                        activityData.setLongitude(story.getLongitude());
                                        activityData.setId(story.getActivityId());
                                        intentActivity4.putExtra("activity", activityData);
                                        if (newTaskFlag) {
                                            intentActivity4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        }
                                        context.startActivity(intentActivity4);
                                    } else {
                                        Toast.makeText(context, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            } else {
                if (holder instanceof Header) {
                    Header header = (Header) holder;
                    header.tv_header_text.setText(headerText);
                    if (resetHeaderVisible) {
                        header.tv_reset_header.setVisibility(View.VISIBLE);
                        // A fresh listener is attached on each header bind, and it reads
                        // resetListener only when tapped, so setResetListener may be called before
                        // or after binding.
                        header.tv_reset_header.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (resetListener != null) {
                                    resetListener.onResetClick();
                                }
                            }
                        });
                    } else {
                        header.tv_reset_header.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, not only the header, so the new text and reset
     * visibility show at once.
     */
    public void updateHeader(String headerText, boolean showReset) {
        this.headerText = headerText;
        this.resetHeaderVisible = showReset;
        notifyDataSetChanged();
    }

    /**
     * Bound pager adapters receive the new cache on the next bind through updateData, which the
     * full notify triggers.
     */
    public void setStoryData(StoryCache storyData) {
        this.storyData = storyData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three stories, position 2 reads stories.get(1), giving type 1 if that
        // story is not done and type 2 if it is.
        if (isHeaderPosition(position)) {
            return 0;
        }
        StoryObj obj = stories.get(position - 1);
        if (!obj.isDone()) {
            return 1;
        } else {
            return 2;
        }
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Turns a count string into an int, with a fallback for unreadable values. Example: "42" gives
     * 42, "-3" gives -3, and "abc" or null gives 0, because Integer.parseInt raises
     * NumberFormatException for both.
     */
    private int parseCount(String count) {
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Intentionally empty: a recycled row is reset by its next onBindViewHolder, which cancels
     * Picasso loads and replaces listeners.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return stories.size() + 1;
    }

    /**
     * ButterKnife.bind fills the annotated fields through StoriesAdapter$MyViewHolder_ViewBinding,
     * which assigns them directly and so needs them to be non-private.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ustory_name)
        TextView story_title;
        @BindView(R.id.ustory_user_name)
        TextView story_user_name;
        @BindView(R.id.ustory_time)
        TextView story_time;
        @BindView(R.id.txt_story_feed_views)
        TextView story_views;
        @BindView(R.id.txt_story_feed_msgs)
        TextView story_messages;
        @BindView(R.id.ustory_location)
        TextView story_location;
        @BindView(R.id.story_iv_thumb)
        ImageView img_thumg;
        @BindView(R.id.story_feed_media_pager)
        ViewPager viewPager;
        @BindView(R.id.tab_layout_story_media)
        TabLayout tabLayout;
        @BindView(R.id.linear_story_view_msgs)
        LinearLayout linear_msg_view;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    class Header extends RecyclerView.ViewHolder {
        @BindView(R.id.seprator)
        TextView tv_header_text;
        @BindView(R.id.tv_story_header_reset)
        TextView tv_reset_header;
        public Header(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Has no bound fields, and onBindViewHolder has no branch for it, so a loading row shows its
     * layout exactly as inflated.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        private LoadingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into relative text. The string is parsed in the device
     * zone and then shifted by the device's current offset, so in effect it is read as UTC, using
     * the offset in force now rather than at that date. A null or unparsable string returns an
     * empty string.
     */
    private String formatTimeAgo(String str) {
        Date date2 = null;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String dateStart = "";

        try {

            Date currentLocalTime = new Date(System.currentTimeMillis());
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str.trim());
            date2 = new Date(date.getTime() + TimeZone.getDefault().getOffset(currentLocalTime.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Elapsed time from that moment to now; each unit below is truncated. Example: 5,400,000
        // ms gives 5400 s, 90 min, 1 hour and 0 days, which reads "1 hour ago".
        long milis = calendar.getTime().getTime() - date2.getTime();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milis);
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        // Compares calendar years in the device zone, so an entry from the previous year always
        // falls through to the short date form, even if it is only hours old.
        if (calendar.getTime().getYear() == date2.getYear()) {
            if (days == 0) {
                if (hours == 0) {
                    // Under one minute: a time up to a minute in the future gives " just now",
                    // with its leading space, and elapsed seconds give for example "45 sec ago".
                    if (minutes <= 0) {
                        if (milis < 0) {
                            return " just now";
                        }
                        return seconds + " sec ago";
                    }
                    return minutes + " min ago";
                } else if (hours == 1) {
                    return hours + " hour ago";
                } else {
                    return hours + " hours ago";
                }
            } else if (days == 1) {
                return days + " day ago";
            } else {
                // Two to six whole days give "N days ago", and exactly seven gives "1 week ago".
                if (days > 1 && days < 7) {
                    return days + " days ago";
                } else if (days == 7) {
                    return "1 week ago";
                } else {
                    // Date.toString starts with "EEE MMM dd", so characters 4 to 9 are the month
                    // abbreviation and the day of month.
                    dateStart = date2.toString();
                    return dateStart.substring(4, 10);
                }
            }
        } else {
            dateStart = date2.toString();
            return dateStart.substring(4, 10);
        }

    }

}
