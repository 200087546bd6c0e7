package com.dalsato.allevents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsato.allevents.R;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.NetworkUtils;

import java.util.List;

/**
 * Event rows of the event lists: thumbnail, name, date and place. The list is the caller's own,
 * so the caller changes it and calls notifyDataSetChanged; taps are handled by the caller's list.
 */
public class EventListAdapter extends BaseAdapter {

    private List<Event> events;
    private LayoutInflater inflater;
    private Context context;

    public EventListAdapter(Context context, List<Event> events) {
        this.events = events;
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_row_event_list, parent, false);
        }
        ImageView thumb = (ImageView) convertView.findViewById(R.id.elr_iv_thumb);
        TextView name = (TextView) convertView.findViewById(R.id.elr_tv_name);
        TextView date = (TextView) convertView.findViewById(R.id.elr_tv_date);
        TextView place = (TextView) convertView.findViewById(R.id.elr_tv_place);

        Event event = events.get(position);
        name.setText(NetworkUtils.formatText(event.getEventName()));
        date.setText(event.getStartTimeDisplay());
        // Set every time, so a recycled row never keeps the previous event's place.
        place.setText(event.getLocation() != null ? event.getLocation() : "");
        Glide.with(context).load(event.getThumbUrl()).apply(new RequestOptions().placeholder(R.drawable.placeholder_gray)
                .centerCrop()).into(thumb);
        return convertView;
    }
}
