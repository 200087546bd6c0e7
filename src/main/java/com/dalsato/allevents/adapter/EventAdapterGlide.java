/*
 * Supplies list rows for a List of Event objects in two layouts, chosen by whether the event's
 * featured flag is the string "true". getView picks the layout through getItemViewType and reuses
 * a recycled row through the holder stored in its tag. It then fills the title, time, label and
 * thumbnail, loading the thumbnail with Glide. Non-featured rows also carry an end area with a
 * button and a progress view. A click on that button hides the button, shows the progress view and
 * sets the event's promoted flag, which is shared with later binds of the same event. Both holder
 * types apply the two typefaces that the constructor loads once.
 */
package com.dalsato.allevents.adapter;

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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsato.allevents.R;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.AEProgressbar;
import com.dalsato.allevents.utill.NetworkUtils;

import java.util.List;

public class EventAdapterGlide extends BaseAdapter {

    /**
     * Loaded once per adapter and applied by each holder when its row view is first inflated, not
     * on every bind.
     */
    private Typeface titleTypeface, timeTypeface;
    private List<Event> events;
    private LayoutInflater inflater;
    private Context context;

    public EventAdapterGlide(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
        inflater = LayoutInflater.from(context);
        titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Semibold.otf");
        timeTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Regular.otf");
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Parses the event id as a decimal long with no catch, so a non-numeric or null id throws
        // NumberFormatException to the caller.
        return Long.parseLong(events.get(position).getEventId());
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values returned by getItemViewType, 0 and 1, so that the list recycles a
        // row view only into the same layout, and the tag casts in getView hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        Event event = events.get(position);

        // Only the exact string "true" gives type 0; "TRUE" or "yes" gives type 1, and a null flag
        // throws.
        if (event.isFeatured().equals("true")) {
            return 0;
        } else {
            return 1;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Declared final because the load-more click listener captures this event and changes its
        // promoted flag.
        final Event event = events.get(position);

        // Type 0 rows use the separator layout, type 1 rows the layout with the load-more button
        switch (getItemViewType(position)) {
            case 0:

                // Any exception while binding, such as a null label or name, is printed, and the
                // code then falls through to return null.
                try {

                    final viewHolderseperate holder;

                    if (convertView == null) {
                        // Inflated with no parent, and the holder is stored as the tag, so a
                        // recycled view passed back as convertView skips both inflation and the id
                        // lookups.
                        convertView = inflater.inflate(
                                R.layout.event_row_seperator_new, null);
                        holder = new viewHolderseperate(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (viewHolderseperate) convertView.getTag();
                    }
                    holder.title.setText(NetworkUtils.formatText(event
                            .getEventName()));
                    holder.time.setText(event.getStartTimeDisplay());
                    // The label is upper-cased, so a null label throws, and the row comes back as
                    // null.
                    holder.seprator.setText(event.getLabel().toUpperCase());

                    // Only a null large URL falls back to getThumbUrl(). An empty large URL loads
                    // nothing and clears the image view.
                    if (event.getThumbUrlLarge() != null) {
                        String buf = event.getThumbUrlLarge();
                        if (!buf.equals("")) {
                            Glide.with(context).load(buf).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into(holder.thumb);
                        } else {
                            Glide.with(context).clear(holder.thumb);
                        }
                    } else {
                        Glide.with(context).load(event.getThumbUrl()).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.thumb);
                    }

                    return convertView;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                break;
            case 1:
                try {
                    final viewHolder holder;

                    if (convertView == null) {
                        convertView = inflater.inflate(
                                R.layout.event_row_btn, null);
                        holder = new viewHolder(convertView);
                        // This only sets the starting state; every bind below sets the divider
                        // again from the free and promoted flags.
                        holder.divider.setVisibility(View.GONE);

                        convertView.setTag(holder);
                    } else {
                        holder = (viewHolder) convertView.getTag();
                    }
                    // Free events show the end area. Of those, a promoted event shows only the
                    // progress view, and any other shows the button and divider. Non-free events
                    // hide the end area and the divider.
                    if (event.isFree().equals("true")) {
                        holder.end_lay.setVisibility(View.VISIBLE);
                        holder.divider.setVisibility(View.VISIBLE);
                        if (event.isPromoted().equals("true")) {
                            holder.mProgress.setVisibility(View.VISIBLE);
                            holder.load_more_ev_btn
                                    .setVisibility(View.GONE);
                            holder.divider.setVisibility(View.GONE);

                        } else {
                            holder.mProgress.setVisibility(View.GONE);
                            // The button's tag points back to its holder so that the click handler
                            // can reach the divider and progress view of the same row.
                            holder.load_more_ev_btn.setTag(holder);
                            holder.load_more_ev_btn
                                    .setVisibility(View.VISIBLE);
                            holder.load_more_ev_btn
                                    .setTypeface(titleTypeface);
                            holder.load_more_ev_btn
                                    .setTransformationMethod(null);
                            // A new listener replaces the old one on every bind, so a recycled
                            // row's button always acts on the event it currently shows.
                            holder.load_more_ev_btn
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            viewHolder btnh = (viewHolder) v
                                                    .getTag();

                                            btnh.divider.setVisibility(View.GONE);
                                            btnh.load_more_ev_btn
                                                    .setVisibility(View.GONE);
                                            btnh.mProgress
                                                    .setVisibility(View.VISIBLE);

                                            // Setting promoted to "true" makes any later bind of
                                            // this event take the promoted branch, so the progress
                                            // view stays shown after scrolling.
                                            event.setPromoted("true");

                                        }
                                    });

                        }

                    } else {
                        holder.divider.setVisibility(View.GONE);
                        holder.end_lay.setVisibility(View.GONE);
                    }

                    holder.title.setText(NetworkUtils.formatText(event
                            .getEventName()));
                    holder.time.setText(event.getStartTimeDisplay());
                    holder.seprator.setText(event.getLabel().toUpperCase());

                    // Same thumbnail choice as the type 0 rows: a large URL first, an empty one
                    // clears, and a null one falls back to getThumbUrl().
                    if (event.getThumbUrlLarge() != null) {
                        String buf = event.getThumbUrlLarge();
                        if (!buf.equals("")) {
                            Glide.with(context).load(buf).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into(holder.thumb);
                        } else {
                            Glide.with(context).clear(holder.thumb);
                        }
                    } else {
                        Glide.with(context).load(event.getThumbUrl()).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.thumb);
                    }

                    return convertView;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                break;
        }

        // Reached only after an exception in either case, since both switch values return from
        // inside their try.
        return null;
    }

    /**
     * Holder for the button row layout; its views are looked up once in the constructor and reused
     * for every bind of that row view.
     */
    class viewHolder {

        @BindView(R.id.end_lay)
        RelativeLayout end_lay;
        @BindView(R.id.event_title)
        TextView title;
        @BindView(R.id.seprator)
        TextView seprator;
        @BindView(R.id.event_time)
        TextView time;
        @BindView(R.id.event_thumb)
        ImageView thumb;
        @BindView(R.id.load_more_ev_btn)
        Button load_more_ev_btn;
        @BindView(R.id.eri_lay_divider)
        View divider;
        @BindView(R.id.uspv_progress)
        AEProgressbar mProgress;

        viewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
            seprator.setTypeface(titleTypeface);
            title.setTypeface(titleTypeface);
            time.setTypeface(timeTypeface);
            // Adds 10 pixels of extra spacing between title lines and keeps the line height
            // multiplier at 1.
            title.setLineSpacing(10, 1);
        }
    }

    /**
     * Holder for the separator row layout, which has none of the end area views.
     */
    class viewHolderseperate {

        @BindView(R.id.event_title)
        TextView title;
        @BindView(R.id.seprator)
        TextView seprator;
        @BindView(R.id.event_time)
        TextView time;
        @BindView(R.id.event_thumb)
        ImageView thumb;

        viewHolderseperate(View convertView) {
            ButterKnife.bind(this, convertView);
            seprator.setTypeface(titleTypeface);
            title.setTypeface(titleTypeface);
            time.setTypeface(timeTypeface);
            title.setLineSpacing(10, 1);
        }
    }

}
