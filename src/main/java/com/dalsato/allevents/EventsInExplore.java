/*
 * Feeds a list of events into an AdapterView, one row per event. getView reuses recycled rows
 * through the viewHolder kept in each view's tag. It fills each row from the event at that index
 * and adds a click that records the tap and opens EventDetailSinglePage with that event. The
 * adapter keeps the list reference it is given, and setEvents only replaces that reference.
 */
package com.dalsato.allevents;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class EventsInExplore extends BaseAdapter {
    private List<Event> events;
    private LayoutInflater inflater;
    private Context context;

    public EventsInExplore(Context context, List<Event> apps) {
        this.events = apps;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Only swaps the list; the caller still has to call notifyDataSetChanged for the rows to be
     * redrawn.
     */
    public void setEvents(List<Event> events) {
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    /**
     * The row index doubles as the id, so an id names a position, not a particular event.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final viewHolder holder;
        final Event event = events.get(position);

        // With no recycled row, a new one is inflated and its holder stored in the tag; a reused
        // row gets its holder back from that same tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.explore_horizontal, null);
            holder = new viewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        try {
            final String eventName = event.getEventName();
            final String venue = event.getLocation();
            holder.title.setText(NetworkUtils.formatText(eventName));
            holder.venue.setText(venue);

            // day is taken from characters 8-10, month from characters 4-8 of the start time
            String time = event.getStartTimeDisplay();
            // A start time shorter than 10 characters leaves the day and month empty.
            boolean hasDate = time != null && time.length() >= 10;
            // For a 12-character value "abcdefghijkl", date becomes "ij" and month becomes "efgh".
            String date = hasDate ? time.substring(8,10) : "";
            String month = hasDate ? time.substring(4,8) : "";

            holder._date.setText(date);
            holder._month.setText(month);

            // The comparison ignores case, so "Featured" also shows the badge. A null label hides
            // the badge.
            if ("featured".equalsIgnoreCase(event.getLabel())) {
                holder.featured.setVisibility(View.VISIBLE);

            } else {
                holder.featured.setVisibility(View.GONE);
            }

            //for the thumbnail//


            if(event.getThumbUrlLarge()==null || event.getThumbUrlLarge().equals("")){
                com.bumptech.glide.Glide.with(context).clear(holder.thumb);
                holder.thumb.setImageResource(R.drawable.place_holder_thumb);
            }else if (!event.getThumbUrlLarge().equals("")) {
                // The placeholder shows while loading, the image is center-cropped, and
                // DiskCacheStrategy.ALL keeps both the fetched and the transformed image on disk.
                com.bumptech.glide.Glide.with(context).load(event.getThumbUrlLarge()).apply(new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.place_holder_thumb).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()).into(holder.thumb);
            }


            // Set on every call, so a recycled row's listener is replaced and refers to the
            // position the row now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        NetworkUtils.registerEventClick(events.get(position), context);
                        // The detail screen receives a one-element list holding only the clicked
                        // event, along with its adapter position.
                        ArrayList<Event> listclicked = new ArrayList<Event>();
                        listclicked.add(events.get(position));
                        Intent i = new Intent(context, EventDetailSinglePage.class);
                        i.putExtra("position", position);
                        i.putParcelableArrayListExtra("eventListData", listclicked);
                        // Starting an activity from a context that is not an Activity needs this
                        // flag.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    public class viewHolder {

        @BindView(R.id.event_name)
        TextView title;

        @BindView(R.id.date_event)
        TextView _date;

        @BindView(R.id.month_event)
        TextView _month;

        @BindView(R.id.event_venue)
        TextView venue;

        @BindView(R.id.event_banner)
        ImageView thumb;

        @BindView(R.id.explore_lay_featured_expl)
        RelativeLayout featured;


        public viewHolder(View view) {

            // Fills the annotated fields through EventsInExplore$viewHolder_ViewBinding; the
            // fields are package-visible so that class can assign them.
            ButterKnife.bind(this, view);


        }


    }

}
