/*
 * Supplies event rows to an Android list as two kinds of card, chosen per event by its featured
 * flag: a card headed by an upper-cased section label, and a card whose footer can show a
 * load-more button or a progress spinner. getView inflates a layout only when no recycled view is
 * given, keeps the matching ButterKnife-bound holder in the view tag, and rebinds text, thumbnail
 * and location on every call. Pressing load-more swaps the button for the spinner, passes the
 * event's label to the registered OnLoadMoreListener and marks the event promoted, so later
 * rebinds keep showing the spinner.
 */
package com.dalsato.allevents.user;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.R;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventAdapterPage extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list are what getCount
     * and getView read.
     */
    private List<Event> events;

    private LayoutInflater inflater;

    private Context context;

    private OnLoadMoreListener listener;

    /**
     * Loaded once from the app assets and applied to every load-more button.
     */
    private Typeface typeface;

    public EventAdapterPage(Context c, List<Event> data)
    {
        this.events=data;
        this.inflater= LayoutInflater.from(c);
        this.context=c;
        typeface=Typeface.createFromAsset(this.context.getAssets(), "fonts/ProximaNova-Semibold.otf");
    }

    /**
     * May be left unset or set to null; notifyLoadMore then does nothing.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int i) {
        return events.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Event ids are strings parsed as decimal longs, so an id that is not a number throws
        // NumberFormatException here.
        return Long.parseLong(events.get(i).getEventId());
    }

    @Override
    public int getItemViewType(int position) {
        // 0: card with a section label, 1: card that may end a section with a load-more button
        if(events.get(position).isFeatured().equals("true"))
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of values getItemViewType returns, so the list hands back only a
        // recycled view of the same type and the tag casts in getView hold.
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Event event=events.get(i);
        switch (getItemViewType(i)) {
            case 0:
                try {
                    viewHolderseperate vh1;
                    // A layout is built only when nothing is recycled; storing the holder in the
                    // tag lets later calls skip the id lookups.
                    if (view == null) {
                        view = inflater.inflate(R.layout.item_row_event_card_more, null);
                        vh1 = new viewHolderseperate(view);
                        view.setTag(vh1);
                    } else {
                        vh1 = (viewHolderseperate) view.getTag();
                    }
                    vh1.title.setText(NetworkUtils.formatText(event.getEventName()));
                    vh1.time.setText(NetworkUtils.formatEventTime(event.getStartTime(), event.getEndTime(),event.getStartTimeDisplay()));
                    // A null label throws here and lands in the catch, leaving the thumbnail and
                    // location of this row unbound.
                    vh1.seprator.setText(event.getLabel().toUpperCase());

                    // Cancels any load still aimed at this recycled ImageView, so an image for the
                    // event it showed before cannot arrive after this one.
                    Picasso.with(context).cancelRequest(vh1.thumb);
                    // The large URL wins whenever it is non-null, even if empty: with a large URL
                    // of "" and a small URL set, the placeholder is shown and the small URL is
                    // never tried.
                    if (event.getThumbUrlLarge() != null) {
                        if (!event.getThumbUrlLarge().equals("")) {
                            Picasso.with(context).load(event.getThumbUrlLarge()).placeholder(R.drawable.placeholder_gray).fit().centerCrop().into(vh1.thumb);
                        } else {
                            vh1.thumb.setImageResource(R.drawable.placeholder_gray);
                        }
                    } else if (event.getThumbUrl() != null) {
                        if (!event.getThumbUrl().isEmpty()) {
                            Picasso.with(context).load(event.getThumbUrl()).placeholder(R.drawable.placeholder_gray).fit().centerCrop().into(vh1.thumb);
                        } else {
                            vh1.thumb.setImageResource(R.drawable.placeholder_gray);
                        }
                    } else {
                        vh1.thumb.setImageResource(R.drawable.placeholder_gray);
                    }
                    if (event.getLocation() != null && !event.getLocation().isEmpty()) {
                        vh1.location.setText(NetworkUtils.formatText(event.getLocation()));
                    } else {
                        // Cleared explicitly because a recycled view still holds the previous
                        // event's location.
                        vh1.location.setText("");
                    }
                    return view;
                } catch (Exception e) {
                    // Any exception while binding this row is only logged, and the row view is
                    // returned as far as it was bound.
                    e.printStackTrace();
                    return view;
                }
            case 1:
                try {
                    viewHolder vh;
                    if (view == null) {
                        view = inflater.inflate(R.layout.item_row_card_load_btn, null);
                        vh = new viewHolder(view);
                        view.setTag(vh);
                    } else {
                        vh = (viewHolder) view.getTag();
                    }
                    // Only an isFree value of "true" shows the footer; an isPromoted value of
                    // "true" means a load was already requested, so the spinner stays and the
                    // button is hidden.
                    if (event.isFree().equals("true")) {
                        vh.end_lay.setVisibility(View.VISIBLE);
                        if (event.isPromoted().equals("true")) {
                            vh.mProgress.setVisibility(View.VISIBLE);
                            vh.load_more_ev_btn.setVisibility(View.GONE);
                            vh.divider.setVisibility(View.GONE);
                        } else {
                            vh.mProgress.setVisibility(View.GONE);
                            // The tag points back to the holder so the click handler can reach the
                            // sibling views.
                            vh.load_more_ev_btn.setTag(vh);
                            vh.load_more_ev_btn.setVisibility(View.VISIBLE);
                            vh.divider.setVisibility(View.VISIBLE);
                            vh.load_more_ev_btn.setTypeface(typeface);
                            // Removing the transformation method stops the button from showing its
                            // text in all caps.
                            vh.load_more_ev_btn.setTransformationMethod(null);
                            // A new listener is set on each bind, so the captured event is the one
                            // this row shows now.
                            vh.load_more_ev_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    viewHolder holder = (viewHolder) view.getTag();
                                    holder.divider.setVisibility(View.GONE);
                                    holder.load_more_ev_btn.setVisibility(View.GONE);
                                    holder.mProgress.setVisibility(View.VISIBLE);
                                    notifyLoadMore(event.getLabel());
                                    // Marking the event promoted makes the next bind of this row
                                    // take the spinner branch instead of showing the button again.
                                    event.setPromoted("true");
                                }
                            });
                        }
                    } else {
                        // Hides footer and divider for every other event, including on a recycled
                        // view that showed them before.
                        vh.divider.setVisibility(View.GONE);
                        vh.end_lay.setVisibility(View.GONE);
                    }
                    vh.title.setText(NetworkUtils.formatText(event.getEventName()));
                    vh.time.setText(NetworkUtils.formatEventTime(event.getStartTime(), event.getEndTime(),event.getStartTimeDisplay()));
                    Picasso.with(context).cancelRequest(vh.thumb);
                    if (event.getThumbUrlLarge() != null) {
                        if (!event.getThumbUrlLarge().equals("")) {
                            Picasso.with(context).load(event.getThumbUrlLarge()).placeholder(R.drawable.placeholder_gray).fit().centerCrop().into(vh.thumb);
                        } else {
                            vh.thumb.setImageResource(R.drawable.placeholder_gray);
                        }
                    } else if (event.getThumbUrl() != null) {
                        if (!event.getThumbUrl().isEmpty()) {
                            Picasso.with(context).load(event.getThumbUrl()).placeholder(R.drawable.placeholder_gray).fit().centerCrop().into(vh.thumb);
                        } else {
                            vh.thumb.setImageResource(R.drawable.placeholder_gray);
                        }
                    } else {
                        vh.thumb.setImageResource(R.drawable.placeholder_gray);
                    }
                    if (event.getLocation() != null && !event.getLocation().isEmpty()) {
                        vh.location.setText(NetworkUtils.formatText(event.getLocation()));
                    } else {
                        vh.location.setText("");
                    }

                    return view;
                } catch (Exception e) {
                    e.printStackTrace();
                    return view;
                }
        }

        // Not reached, since getItemViewType returns only 0 or 1.
        return null;
    }

    private void notifyLoadMore(String label){
        if(listener != null){
            listener.onLoadMore(label);
        }
    }

    class viewHolderseperate
    {
        @BindView(R.id.seprator)
        TextView seprator;

        @BindView(R.id.event_title)
        TextView title;

        @BindView(R.id.event_time)
        TextView time;

        @BindView(R.id.event_thumb)
        ImageView thumb;

        @BindView(R.id.event_location)
        TextView location;

        viewHolderseperate(final View view)
        {
            // Fills the annotated fields through the generated binding class, so every listed id
            // must exist in the inflated layout.
            ButterKnife.bind(this,view);
            // Adds 10 pixels of extra spacing between title lines and keeps the multiplier at 1.
            title.setLineSpacing(10,1);
        }
    }

    class viewHolder
    {
        @BindView(R.id.event_title)
        TextView title;

        @BindView(R.id.event_time)
        TextView time;

        @BindView(R.id.event_thumb)
        ImageView thumb;

        @BindView(R.id.event_location)
        TextView location;

        @BindView(R.id.eri_lay_divider)
        View divider;

        @BindView(R.id.load_more_ev_btn)
        Button load_more_ev_btn;

        @BindView(R.id.uspv_progress)
        AEProgressbar mProgress;

        @BindView(R.id.end_lay)
        RelativeLayout end_lay;

        viewHolder(View view)
        {
            ButterKnife.bind(this,view);
            title.setLineSpacing(10,1);
        }
    }
    public interface OnLoadMoreListener{
        /**
         * Called with the label of the section whose load-more button was pressed.
         */
        public void onLoadMore(String encodedString);
    }
}
