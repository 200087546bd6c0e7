/*
 * Shows events in a list using two row layouts: events whose featured flag is the string "true"
 * get a layout with a label header, and the rest get a plain layout. getItemViewType picks the
 * layout, and getView inflates or reuses a row, then fills title, time, label and thumbnail. It
 * also looks ahead to the next event's type to show or hide this row's divider. Typefaces load
 * once in the constructor and are applied when each holder is built.
 */
package com.dalsato.allevents.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.R;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.NetworkUtils;

import java.util.List;

public class NetworkEventAdapter extends BaseAdapter {

	private Context context;
	private Typeface timeTypeface, titleTypeface;
	private List<Event> events;
	private LayoutInflater inflater;

	public NetworkEventAdapter(Context context, List<Event> events) {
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

	/**
	 * The event id string is parsed as a long; a non-numeric id is logged and gives 0, so all such
	 * rows share id 0.
	 */
	@Override
	public long getItemId(int position) {
		long id=0;
		try {
			id = Long.parseLong(events.get(position).getEventId());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so the list only hands back a
		// recycled row of the same layout.
		return 2;
	}

	/**
	 * The comparison is case-sensitive, so only the exact string "true" selects the header layout.
	 */
	@Override
	public int getItemViewType(int position) {
		// 0: row with separator header, 1: plain row
		if (events.get(position).isFeatured().equals("true"))
			return 0;
		else
			return 1;
	}

	class viewHolder {

		@BindView(R.id.seprator) TextView seprator;
		@BindView(R.id.event_title) TextView title;
		@BindView(R.id.event_time) TextView time;
		@BindView(R.id.event_thumb) ImageView thumb;
		@BindView(R.id.eri_lay_divider) View divider;

		viewHolder(View view) {
			ButterKnife.bind(this, view);
			// Typefaces and spacing are set in the holder constructor, so they run once per
			// inflated row and recycled rows keep them.
			seprator.setTypeface(titleTypeface);
			title.setTypeface(titleTypeface);
			time.setTypeface(timeTypeface);
			title.setLineSpacing(10, 1);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Event event = events.get(position);
		// The type picks the layout to inflate; a non-null convertView already has this type's
		// layout because the list recycles by view type.
		int type = getItemViewType(position);
		viewHolder holder = null;
		View rowView = convertView;
		if (rowView == null) {
			try {
				if (type == 0) {
					rowView = inflater.inflate(R.layout.event_row_seprator_without_sel, null);
					holder = new viewHolder(rowView);
				} else if (type == 1) {
					rowView = inflater.inflate(R.layout.event_row_without_sel, null);
					holder = new viewHolder(rowView);
				}
				rowView.setTag(holder);
			} catch (OutOfMemoryError | Exception e) {
				e.printStackTrace();
			}
		} else {
			holder = (viewHolder) rowView.getTag();
		}

		try {
			holder.title.setText(NetworkUtils.formatText(event.getEventName()));
			holder.time.setText(event.getStartTimeDisplay());
			holder.seprator.setText(event.getLabel().toUpperCase());
			// Any pending load into this recycled thumb is cancelled and the placeholder shown
			// before a new load starts, so a request made for an earlier event cannot land in this
			// row.
			com.squareup.picasso.Picasso.with(context).cancelRequest(holder.thumb);
			holder.thumb.setImageResource(R.drawable.placeholder_gray);
			// A non-null large URL is used first; if it is empty, the placeholder stays and the
			// small URL is not tried.
			if(event.getThumbUrlLarge() != null){
				if(!event.getThumbUrlLarge().equals(""))
					com.squareup.picasso.Picasso.with(context).load(event.getThumbUrlLarge()).fit().centerCrop().placeholder(R.drawable.placeholder_gray).into(holder.thumb);
			}else{
				if(!event.getThumbUrl().equals(""))
					com.squareup.picasso.Picasso.with(context).load(event.getThumbUrl()).fit().centerCrop().placeholder(R.drawable.placeholder_gray).into(holder.thumb);
			}

			// hide the divider when the next row starts with a separator
			if (events.size() > (position + 1)) {
				// Example: for events [plain, featured], row 0 sees type 0 next and hides its
				// divider, while the last row always shows its divider.
				int type1 = getItemViewType(position + 1);
				if (type1 == 0) {
					// Visibility is set in both directions because a recycled row keeps whatever
					// state it was last given.
					if (holder.divider.getVisibility() == View.VISIBLE) {
						holder.divider.setVisibility(View.GONE);
					}
				} else {
					if (holder.divider.getVisibility() == View.GONE) {
						holder.divider.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (holder.divider.getVisibility() == View.GONE) {
					holder.divider.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
