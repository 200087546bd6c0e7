/*
 * Supplies one invitation row per Event, and passes RSVP clicks to a listener as a status code and
 * a list position. getView reuses a recycled row through the holder in its tag. It fills the
 * title, time, location and a Picasso thumbnail, then switches between the three RSVP options and
 * a status message, based on isSaved. The divider under a row hides when the next event is
 * featured. Clicks reach the caller only after setListener has given a non-null listener.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.R;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventAdapterInvitation extends BaseAdapter {

    private List<Event> events;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Stays null until setListener is called; each click handler checks it, so clicks before then
     * do nothing.
     */
    private OnRsvpListener listener = null;

    public EventAdapterInvitation(Context context, List<Event> events) {

        this.events = events;
        inflater = LayoutInflater.from(context);

        this.context = context;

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
        // Falls back to 0 when the id does not parse; Long.parseLong also throws
        // NumberFormatException for a null id, so that also gives 0.
        long id = 0;
        try {
            id = Long.parseLong(events.get(position).getEventId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // getView calls this for the next position to decide whether this row's divider shows, so
        // a featured next event hides it.
        if (events.get(position).isFeatured().equals("true")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Event event = events.get(position);

        viewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_row_invitation, null);
            holder = new viewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // Exceptions while filling the row are printed, and the partly filled convertView is still
        // returned.
        try {
            holder.title.setText(NetworkUtils.formatText(event.getEventName()));
            holder.time.setText(event.getStartTimeDisplay());

            // A saved event shows the status message instead of the three RSVP options.
            if (event.isSaved()) {
                holder.tv_msg_invitation.setVisibility(View.VISIBLE);
                holder.layout_invitation_type.setVisibility(View.GONE);

            } else {
                holder.tv_msg_invitation.setVisibility(View.GONE);
                holder.layout_invitation_type.setVisibility(View.VISIBLE);
            }

            // An empty large URL shows the placeholder. A null large URL falls back to getThumbUrl(),
            // but only when that is non-null; otherwise the placeholder is shown.
            if (event.getThumbUrlLarge() != null) {
                String buf = event.getThumbUrlLarge();
                if (!buf.equals(""))
                    Picasso.with(context).load(buf).fit().centerCrop().placeholder(R.drawable.placeholder_gray).into(holder.thumb);
                else
                    clearThumb(holder.thumb);
            } else if (event.getThumbUrl() != null) {
                Picasso.with(context).load(event.getThumbUrl()).fit().centerCrop().placeholder(R.drawable.placeholder_gray).into(holder.thumb);
            } else {
                clearThumb(holder.thumb);
            }


            // Setting an empty string for a null location clears any text left by an earlier event
            // in a recycled row.
            if (event.getLocation() != null) {
                holder.location.setText(event.getLocation());
            } else {
                holder.location.setText("");
            }
            // Listeners are replaced on every bind, so a recycled row reports its current
            // position. Decline sends 2, going sends 0 and maybe sends 1.
            holder.tv_Decline.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (listener != null)
                        listener.onRsvp(2, position);
                }
            });
            holder.tv_going.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (listener != null)
                        listener.onRsvp(0, position);
                }
            });

            holder.tv_maybe.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (listener != null)
                        listener.onRsvp(1, position);
                }
            });
            // The divider is hidden when the next row is of type 0
            if (events.size() > position + 1) {
                if (getItemViewType(position + 1) == 0) {
                    // Visibility is changed only when it differs. For example, with 3 events where
                    // event 2 is featured, row 1 hides its divider, while rows 0 and 2 show
                    // theirs.
                    if (holder.divider.getVisibility() == View.VISIBLE)
                        holder.divider.setVisibility(View.GONE);

                } else {
                    if (holder.divider.getVisibility() == View.GONE)
                        holder.divider.setVisibility(View.VISIBLE);
                }

            } else {
                // The last row has no following event, so it always shows its divider.
                if (holder.divider.getVisibility() == View.GONE)
                    holder.divider.setVisibility(View.VISIBLE);
            }

            // Uses the same codes as the RSVP clicks: 0, 1 and 2. Any other status leaves the
            // message text as an earlier bind of this view set it.
            switch (event.getStatus()) {
                case 0:
                    holder.tv_msg_invitation.setText("You are going!");
                    break;
                case 1:
                    holder.tv_msg_invitation.setText("You are not sure!");
                    break;
                case 2:
                    holder.tv_msg_invitation.setText("You have declined!");
                    break;

            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return convertView;
    }

    public void setListener(OnRsvpListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels any pending Picasso load into this view first, so a late result for an earlier event
     * cannot replace the placeholder.
     */
    private void clearThumb(ImageView thumb) {
        Picasso.with(context).cancelRequest(thumb);
        thumb.setImageResource(R.drawable.placeholder_gray);
    }

    class viewHolder {

        @BindView(R.id.event_title)
        TextView title;
        @BindView(R.id.event_time)
        TextView time;
        @BindView(R.id.event_location)
        TextView location;
        @BindView(R.id.event_thumb)
        ImageView thumb;
        @BindView(R.id.eri_lay_divider)
        LinearLayout divider;

        @BindView(R.id.layout_invitation_type)
        LinearLayout layout_invitation_type;
        @BindView(R.id.tv_invitations_going)
        TextView tv_going;
        @BindView(R.id.tv_invitations_maybe)
        TextView tv_maybe;
        @BindView(R.id.tv_invitations_decline)
        TextView tv_Decline;
        @BindView(R.id.tv_msg_invitations)
        TextView tv_msg_invitation;

        /**
         * Only looks up the views; unlike the Glide adapter's holders, it applies no typeface or
         * line spacing.
         */
        viewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }

    /**
     * status is 0 for going, 1 for maybe and 2 for declined; position is the index in the
     * adapter's event list.
     */
    public interface OnRsvpListener {
        void onRsvp(int status, int position);
    }

}
