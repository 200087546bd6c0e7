/*
 * Builds pager pages for a list of events, one page per event. Each page shows the title, venue, a
 * day and month cut from the display time, a banner and a featured badge. instantiateItem inflates
 * and fills a fresh page each time and adds it to the container, and destroyItem removes it.
 * Tapping a page first passes the event to a calendar helper, then opens a detail screen.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Priority;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class PageAdapterTop extends PagerAdapter {

	private Context context;
	private List<Event> events;
	private LayoutInflater inflater;

	/**
	 * Only the list reference is swapped; pages already built keep their old data until the pager
	 * creates them again.
	 */
	public void setEvents(List<Event> events) {
		this.events = events;
	}

	public class viewHolder {

		@BindView(R.id.event_name) TextView title;
		@BindView(R.id.date_event) TextView _date;
		@BindView(R.id.month_event) TextView _month;
		@BindView(R.id.explore_lay_featured) RelativeLayout featured;
		@BindView(R.id.event_venue) TextView venue;
		@BindView(R.id.event_banner) ImageView thumb;
        public viewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	public PageAdapterTop(Context context, List<Event> events) {
		this.events = events;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public float getPageWidth(int pos) {
		// Both branches return 1, so every page takes the full pager width.
		if(pos == 0 || pos == events.size()-1)
		    return 1f;
		else
		    return 1f;
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		final Event event = events.get(position);
		final View view = inflater.inflate(R.layout.horizontal_list_top, null);
		// Pages are never recycled: each call inflates a new view and binds a new holder.
		final viewHolder holder = new viewHolder(view);

		holder.title.setText(NetworkUtils.formatText(event.getEventName()));
		holder.venue.setText(event.getLocation());
		String timess = event.getStartTimeDisplay();
		// Day and month are cut from fixed offsets of the display time. For "Sat Mar 14 2020" this
		// gives "14" and "Mar ". A string shorter than 10 characters leaves them empty.
		boolean hasDate = timess != null && timess.length() >= 10;
		String date = hasDate ? timess.substring(8, 10) : "";
		String month = hasDate ? timess.substring(4, 8) : "";
		holder._date.setText(date);
		holder._month.setText(month);

		String imageUrl=event.getBannerUrl();
		// A missing or empty banner URL shows the placeholder image without starting a load.
		if(imageUrl==null || imageUrl.equals("")){
			holder.thumb.setImageResource(R.drawable.place_holder_banner_event);
		}else{
			com.bumptech.glide.Glide.with(context).load(event.getBannerUrl()).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.place_holder_banner_event)
			.dontAnimate().priority(Priority.IMMEDIATE).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).into(holder.thumb);
		}

		// The label comparison ignores case, so "Featured" and "FEATURED" both show the badge.
		if (event.getLabel().toLowerCase().equals("featured")) {
			holder.featured.setVisibility(View.VISIBLE);
		} else {
			holder.featured.setVisibility(View.GONE);
		}

		if(position == 0 || position == events.size()-1){
			if (position == events.size()-1)
				view.setPadding(0, 0, 0, 0);
			else
				view.setPadding(0, 0, 0, 0);
		}
		view.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The event is read from the list at tap time, so it reflects whatever list
					// the adapter holds at that moment.
					Event e=events.get(position);
					addToCalendar(e);
					ArrayList<Event> eventList=new ArrayList<Event>();
					// The detail screen receives a list holding only this event, while the
					// "position" extra carries the event's index in the pager list; tapping page 3
					// sends one event and position 3.
					eventList.add(events.get(position));
					Intent intent = new Intent(context, EventDetailSinglePage.class);
					intent.putParcelableArrayListExtra("eventListData", eventList);
					intent.putExtra("position", position);
					// The flag is needed because the stored context may not be an activity, and
					// Android requires NEW_TASK to start an activity from a non-activity context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		// The page object is cast to RelativeLayout, so the root of the inflated page layout must
		// be that class.
		collection.removeView((RelativeLayout) view);
	}

	/**
	 * Reads start and end times as strings. An empty or single-space end becomes the start plus
	 * 86400 (24*60*60), so a start of 1000 gives an end of 87400. The helper then receives the id,
	 * name, URLs, location, the start display text and that end value. A non-numeric start is
	 * logged, and the event is not added.
	 */
	private void addToCalendar(Event e) {
		CalendarHelper calendarHelper=new CalendarHelper(context);
		String eventEndTime=String.valueOf(e.getEndTime());
		String eventStrartTime=String.valueOf(e.getStartTime());
		if(eventStrartTime!=null)
			try {
				if(eventEndTime.equals("") || eventEndTime.equals(" ") || eventEndTime==null)
					eventEndTime=(Long.parseLong(eventStrartTime)+(24*60*60))+"";	//No end time: use the start time plus one day
				String shareUrl= e.getShareUrl();
				String bannerUrl = e.getBannerUrl();
				String thumbUrl=e.getThumbUrl();
				String thumbUrlLarge=e.getThumbUrlLarge();
				String startTimeDisplay=e.getStartTimeDisplay();
				calendarHelper.addEvent(e.getEventId(), e.getEventName(), shareUrl, e.getLocation(), bannerUrl, thumbUrl, thumbUrlLarge, startTimeDisplay,	eventEndTime);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// matches a view to its page.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE marks every page as stale on a data-set change, so the pager
		// destroys and rebuilds all pages instead of keeping old ones.
		return POSITION_NONE;
	}
}
