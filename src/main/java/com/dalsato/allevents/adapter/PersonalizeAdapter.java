/*
 * Shows personalized feed groups as one list with sticky headers. The constructor flattens every
 * group's events into items, keeps a parallel list offerInfo with each event's group sources, and
 * records where each group starts. getView binds an event row and, on tap, passes the event to the
 * calendar helper and opens its detail page. getHeaderId and getHeaderView use the group index
 * stamped on each event to draw one header per group. The section methods map between group
 * indexes and row positions through sectionStarts.
 */
package com.dalsato.allevents.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.R;
import com.dalsato.allevents.detailview.BorderTransformation;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.personalized.FeedEvent;
import com.dalsato.allevents.personalized.FeedGroup;
import com.dalsato.allevents.personalized.FeedSource;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.ExpandAnimation;
import com.dalsato.allevents.utill.NetworkUtils;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter for personalized items
 */

public class PersonalizeAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * These are the groups as given. The constructor writes each event's group id back into them.
     */
    private final ArrayList<FeedGroup> mPersonalizedItems;
    /**
     * Holds one entry per row in items, at the same index. Each entry is the owning group's source
     * list, or a one-element list with a new FeedSource when the group has none. getHeaderView
     * reads element 0 as the header source and the rest as extra lines.
     */
    private final ArrayList<ArrayList<FeedSource>> offerInfo;
    /**
     * Holds every group's events in group order. Row positions index this list.
     */
    private final ArrayList<FeedEvent> items;
    private final Character[] sectionLetters;
    /**
     * Holds the row index of each group's first event, one value per group, in ascending order.
     */
    private int[] sectionStarts;
    /**
     * Loaded once from assets in the constructor, before any header can be inflated, and applied
     * by each HeaderViewHolder.
     */
    private Typeface typeface;

    public PersonalizeAdapter(Activity activity, ArrayList<FeedGroup> mPersonalizedItems) {
        this.activity = activity;
        this.mPersonalizedItems = mPersonalizedItems;
        this.inflater = LayoutInflater.from(activity);
        this.items = new ArrayList<>();
        this.offerInfo = new ArrayList<>();

        // buildSections must run first, because buildSectionLetters reads both sectionStarts and
        // items.
        buildSections();
        this.sectionLetters = buildSectionLetters();

        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ProximaNova-Regular.otf");

    }

    // flattens the groups into one list and records where each group starts
    private void buildSections() {
        // Example: groups of 2 and 3 events give sectionStarts [0, 2], five items, and group ids
        // "0","0","1","1","1".
        int currentPosition = 0;
        ArrayList<Integer> arrSectionStarts = new ArrayList<Integer>();
        for (int i = 0; i < mPersonalizedItems.size(); i++) {
            // An empty group still adds a start. That start equals the next group's start, or
            // items.size() when the empty group is last.
            arrSectionStarts.add(currentPosition);
            for (int j = 0; j < mPersonalizedItems.get(i).getEvents().size(); j++) {
                // getHeaderId parses this group index back into a header id, and getView compares
                // it between neighbours to place dividers.
                mPersonalizedItems.get(i).getEvents().get(j).setGroupId("" + i);

                items.add(mPersonalizedItems.get(i).getEvents().get(j));


                if (mPersonalizedItems.get(i).getSources().size() > 0) {
                    offerInfo.add(mPersonalizedItems.get(i).getSources());
                } else {
                    FeedSource column = new FeedSource();
                    ArrayList<FeedSource> columns = new ArrayList();
                    columns.add(column);
                    offerInfo.add(columns);
                }
            // This counts rows, so it advances once per event inside the inner loop.
            currentPosition += 1;
            }
        }


        sectionStarts = new int[arrSectionStarts.size()];
        for (int j = 0; j < arrSectionStarts.size(); j++) {
            sectionStarts[j] = arrSectionStarts.get(j);
        }


    }

    private Character[] buildSectionLetters() {
        // Takes the first character of each group's first event name. An empty name throws
        // StringIndexOutOfBoundsException and gets 'X'. Any other failure, such as a start equal
        // to items.size() from an empty last group, leaves that entry null.
        Character[] arrLetters = new Character[sectionStarts.length];
        for (int i = 0; i < sectionStarts.length; i++) {
            try {
                char letter = items.get(sectionStarts[i]).getEventName().charAt(0);
                arrLetters[i] = letter;
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                arrLetters[i] = 'X';
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return arrLetters;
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
        // The row index doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // view holder pattern
        final ViewHolder viewHolder;
        if (convertView == null) {
            // A layout is inflated only when there is no recycled view. The holder is kept as the
            // view's tag so later reuse skips the view lookups.
            convertView = inflater.inflate(R.layout.personlized_list_item, parent, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {

            viewHolder.eventname.setText(items.get(position).getEventName());

            // Long.parseLong throws on a non-numeric start or end time. The time is then left
            // blank and the rest of this row is still bound.
            try {
                viewHolder.eventtime.setText(NetworkUtils.formatEventTime(Long.parseLong(items.get(position).getStartTime()),
                        Long.parseLong(items.get(position).getEndTime()), items.get(position).getTimezone()));
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.eventtime.setText("");
            }

                        if (items.get(position).getLocation() != null) {
                            if (!items.get(position).getLocation().isEmpty()) {
                                viewHolder.txt_location.setText(items.get(position).getLocation());
                            } else {
                                viewHolder.txt_location.setText("");
                            }

                        } else {
                            viewHolder.txt_location.setText("");
                        }

            // The literal text "null" is treated like a missing URL. In that case any pending load
            // into this recycled ImageView is cancelled first, so a late image from an earlier row
            // cannot replace the placeholder.
            if (items.get(position).getThumbUrl() != null && !items.get(position).getThumbUrl().equals("null")) {
                com.squareup.picasso.Picasso.with(activity).load(items.get(position).getThumbUrl()).placeholder(R.drawable.place_holder_thumb).resize(100, 100).centerCrop().into(viewHolder.eventthumb);
            } else {
                com.squareup.picasso.Picasso.with(activity).cancelRequest(viewHolder.eventthumb);
                viewHolder.eventthumb.setImageResource(R.drawable.place_holder_thumb);
            }


            // The divider margin shows below the last row and below any row whose next row has a
            // different group id, and is hidden otherwise. For example, with group ids 0,0,1, rows
            // 1 and 2 show it and row 0 hides it. Both cases are set because rows are recycled.
            if (position + 1 > items.size() - 1) {
                if (viewHolder.margin.getVisibility() == View.GONE) {
                    viewHolder.margin.setVisibility(View.VISIBLE);
                }
            } else if (!items.get(position).getGroupId().equals(items.get(position + 1).getGroupId())) {
                if (viewHolder.margin.getVisibility() == View.GONE) {
                    viewHolder.margin.setVisibility(View.VISIBLE);
                }
            } else {
                if (viewHolder.margin.getVisibility() == View.VISIBLE) {
                    viewHolder.margin.setVisibility(View.GONE);
                }
            }

            // A new listener replaces the one from the row's previous use. It captures position
            // and reads that row's item when clicked.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tapped event is converted again on each click. toEvents skips an entry
                    // whose conversion throws, so items_all can be empty. The catch covers that.
                    ArrayList<FeedEvent> clicked = new ArrayList<>();
                    clicked.add(items.get(position));
                    ArrayList<Event> items_all = toEvents(clicked);
                    try {
                        Event item = items_all.get(0);
                        // The event is handed to the calendar helper before the detail page
                        // starts. Only the tapped event is sent, under "eventListData", with its
                        // list position under "position".
                        addToCalendar(item);
                        ArrayList<Event> items_second = new ArrayList<>();
                        items_second.add(items_all.get(0));
                        Intent intent = new Intent(activity, EventDetailSinglePage.class);

                        intent.putParcelableArrayListExtra("eventListData", items_second);
                        intent.putExtra("position", position);

                        activity.startActivity(intent);

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while binding is printed, and the view is still returned, so it may keep
            // content from its previous use.
            e.printStackTrace();
        }
        return convertView;    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the group index from buildSections, so consecutive rows of one group
        // share a header.
        return Long.parseLong(items.get(position).getGroupId());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.personlized_list_header, parent, false);
            viewHolder = new HeaderViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }
        try {
            // offerInfo is indexed by row, so the header for any row of a group shows that group's
            // first source.
            viewHolder.name.setText(offerInfo.get(position).get(0).getName());

            if (offerInfo.get(position).get(0).getThumbUrl() != null) {
                com.squareup.picasso.Picasso.with(activity).load(offerInfo.get(position).get(0).getThumbUrl()).resize(100, 100).centerCrop().into(viewHolder.thumb);
            } else {
                // Without a source thumbnail, the reco_star drawable is loaded and wrapped by a
                // BorderTransformation.
                com.squareup.picasso.Picasso.with(activity).load(R.drawable.reco_star).resize(100, 100).centerCrop()
                        .transform(new BorderTransformation(100, 2, Color.parseColor("#e8ebef"))).into(viewHolder.thumb);

            }
            // reset the view on every redraw
            if (viewHolder.expandView.getVisibility() == View.VISIBLE) {
                viewHolder.expandView.setVisibility(View.GONE);
            }

            // With more than one source, the arrow is shown and the sources after the first are
            // joined by newlines into the expand text. For example, sources A, B and C give B and
            // C on separate lines.
            if (offerInfo.get(position).size() > 1) {
                if (viewHolder.mArrow.getVisibility() == View.GONE) {
                    viewHolder.mArrow.setVisibility(View.VISIBLE);
                }
                String valOffer = null;
                for (int j = 1; j < offerInfo.get(position).size(); j++) {
                    if (valOffer == null) {
                        valOffer = offerInfo.get(position).get(j).getName();
                    } else {
                        valOffer = valOffer + "\n" + offerInfo.get(position).get(j).getName();

                    }

                }
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.expandView.getLayoutParams();
                // Sets the expand area's bottom margin to -50 dp, converted to pixels with
                // NetworkUtils.dpToPx.
                lp.bottomMargin = (int) NetworkUtils.dpToPx(-50, activity);
                viewHolder.exapandTextview.setText(valOffer);
                viewHolder.mainlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing first stops an animation still running from an earlier tap
                        // before a new ExpandAnimation starts on the same view.
                        viewHolder.expandView.clearAnimation();

                        ExpandAnimation expandAni = new ExpandAnimation(viewHolder.expandView, 200);

                        expandAni.setInterpolator(new AccelerateInterpolator(1.5f));

                        //Start Animation
                        viewHolder.expandView.startAnimation(expandAni);

                    }
                });
            } else {
                if (viewHolder.mArrow.getVisibility() == View.VISIBLE) {
                    viewHolder.mArrow.setVisibility(View.GONE);
                }
                // A no-op listener replaces any expand listener left on a recycled header from a
                // group with several sources.
                viewHolder.mainlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped. With starts [0, 2, 5], section 7 returns 5 and
        // section -1 returns 0. At least one group is needed; with none, the index becomes -1.
        if (section >= sectionStarts.length) {
            section = sectionStarts.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionStarts[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section just before the first start that is greater than position. With
        // starts [0, 2, 5], position 3 gives 1, and position 6 falls through to 2.
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }
        return sectionStarts.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionLetters;
    }

    // passes the event to the calendar helper; without an end time it ends one day after the start
    private void addToCalendar(Event singleEvent) {

        CalendarHelper mCalHelper = new CalendarHelper(activity);
        // An end time of "0" or blank is replaced by start + 86400; for example, start 1000 gives
        // end 87400. A start that does not parse throws and is printed, so no event is added.
        String mEndTime = String.valueOf(singleEvent.getEndTime());
        final String mStartTime = String.valueOf(singleEvent.getStartTime());
        String mUpdatedEndTime;

        if (mStartTime != null) {
            try {
                if (!"".equals(mEndTime) && !" ".equals(mEndTime) && !"0".equals(mEndTime) && mEndTime != null) {
                    mUpdatedEndTime = mEndTime;
                } else {
                    mUpdatedEndTime = String.valueOf("" + (Long.parseLong(mStartTime) + 86400));
                }
                mCalHelper.addEvent(
                        singleEvent.getEventId(),
                        singleEvent.getEventName(),
                        singleEvent.getDescription(),
                        singleEvent.getLocation(),
                        singleEvent.getVenue(),
                        singleEvent.getCategory(),
                        singleEvent.getTimezone(),
                        singleEvent.getEventUrl(),
                        mUpdatedEndTime);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    }

    /**
     * Cached as the row view's tag. Its fields are filled by ButterKnife.bind through
     * PersonalizeAdapter$ViewHolder_ViewBinding.
     */
    public class ViewHolder {
        @BindView(R.id.pli_tv_eventname)
        TextView eventname;
        @BindView(R.id.pli_tv_time)
        TextView eventtime;
        @BindView(R.id.pli_iv_eventthumb)
        ImageView eventthumb;
        @BindView(R.id.pli_lay_divider_margin)
        View margin;
        @BindView(R.id.pli_tv_location)
        TextView txt_location;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);

            // Adds 10 px of extra spacing between lines of the event name.
            eventname.setLineSpacing(10, 1);

        }
    }

    public class HeaderViewHolder {
        @BindView(R.id.plh_tv_name)
        TextView name;
        @BindView(R.id.plh_iv_thumb)
        ImageView thumb;
        @BindView(R.id.plh_iv_arrow)
        ImageView mArrow;
        @BindView(R.id.plh_lay_expand)
        LinearLayout expandView;
        @BindView(R.id.plh_tv_expand_text)
        TextView exapandTextview;
        @BindView(R.id.plh_lay_main)
        RelativeLayout mainlay;

        /**
         * As an inner class, it can apply the adapter's typeface to the name and the expand text.
         */
        public HeaderViewHolder(View view) {
            ButterKnife.bind(this, view);
            name.setTypeface(typeface);
            exapandTextview.setTypeface(typeface);
            exapandTextview.setLineSpacing(5, 1);
        }
    }

    /**
     * Copies each feed event into an Event with favorite set to "false", parsing the start and end
     * strings to longs. An entry whose copy throws, for example on a non-numeric time, is skipped,
     * so the result can be shorter than the input.
     */
    private ArrayList<Event> toEvents(ArrayList<FeedEvent> all_items) {
        ArrayList<Event> items_new = new ArrayList<Event>();
        for (int i = 0; i < all_items.size(); i++) {
            Event newItem = new Event();
            try {
                newItem.setEventId(all_items.get(i).getEventId());
                newItem.setEventName(all_items.get(i).getEventName());
                newItem.setThumbUrl(all_items.get(i).getThumbUrl());
                newItem.setVenue(all_items.get(i).getVenue());
                newItem.setBannerUrl(all_items.get(i).getBannerUrl());
                newItem.setEventUrl(all_items.get(i).getEventUrl());
                newItem.setTimezone(all_items.get(i).getTimezone());
                newItem.setCategory(all_items.get(i).getCategory());
                newItem.setStartTime(Long.parseLong(all_items.get(i).getStartTime()));
                newItem.setEndTime(Long.parseLong(all_items.get(i).getEndTime()));
                newItem.setLocation(all_items.get(i).getLocation());
                newItem.setLatitude(all_items.get(i).getLatitude());
                newItem.setLongitude(all_items.get(i).getLongitude());
                newItem.setFavorite("false");
                items_new.add(newItem);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        return items_new;
    }


}
