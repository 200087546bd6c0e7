/*
 * Shows a user's upcoming and past attended events in one paged list. onCreate wires up the list,
 * its loading footer and its listeners. It makes the first loadEvents call only when a login email
 * exists; after that, the adapter's load-more callback requests further pages section by section.
 * Each response goes through parseEvents, which rebuilds the whole list: upcoming entries sit at
 * its head and past entries at its tail, and upcomingCount and pastCount track how many of each
 * are kept. The touch and scroll listeners share touchStartX/Y and flinging to decide when the
 * parent view may take over a gesture.
 */
package com.dalsato.allevents;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.user.EventAdapterPage;
import com.dalsato.allevents.user.UserProfile;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileEventsAttend extends AppCompatActivity {

	@BindView(R.id.list_users_listview) ListView mListView;

	@BindView(R.id.list_users_alt_txt) TextView noText;

	/**
	 * Zero-based page counters for the upcoming ("ATTENDING") and past ("ATTENDED") sections; each
	 * load-more raises one and sends it as the request's row value.
	 */
	private int attendingPage = 0, attendedPage = 0;
	private String userId, userName = "";

	/**
	 * Each divider flag lets parseEvents mark only the first entry of its section as featured,
	 * once per activity; firstLoad stays true until the first load-more so the initial response
	 * fills both sections.
	 */
	private boolean upcomingDividerShown = false, attendedDividerShown = false,
			firstLoad = true;
	/**
	 * Set by the scroll listener and read on touch-down to decide whether a running fling must be
	 * stopped.
	 */
	private boolean flinging = false;
	private float touchStartX;
	private float touchStartY;
	private String eventType;
	private String noEventsMessage;
	private EventAdapterPage adapter;
	private ArrayList<Event> events;
	/**
	 * Read from the launching intent; when true, an item click sets the preference of the same
	 * name to false.
	 */
	private boolean shouldUserProfileDestroy = false;

    /**
     * upcomingCount is how many entries at the head of events are upcoming, and pastCount how many
     * at the tail are past; parseEvents uses both to keep already loaded entries when it rebuilds
     * the list.
     */
    private int upcomingCount = 0, pastCount=0;

	/**
	 * Loading row shown as a list footer; every branch of the response handler removes it, but the
	 * error handler leaves it in place.
	 */
	private View loadingFooter;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(getApplicationContext() != null){
            // Cancels every queued request tagged with this activity in loadEvents, so no response
            // reaches the views after destroy.
            RequestManager.getInstance(getApplicationContext()).getRequestQueue().cancelAll(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_users);
		ButterKnife.bind(this);

		eventType = "Events";
		try{
			shouldUserProfileDestroy = getIntent().getBooleanExtra("shouldUserProfileDestroy", false);
		} catch (Exception e){
			e.printStackTrace();
		}

		setupToolbar();

		final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Regular.otf");

		userId = getIntent().getStringExtra("user_id");
		userName = getIntent().getStringExtra("user_name");

		events = new ArrayList<>();

		adapter = new EventAdapterPage(getApplicationContext(), events);

		loadingFooter = getLayoutInflater().inflate(R.layout.item_loading, mListView,
				false);
		mListView.addFooterView(loadingFooter);
		mListView.setAdapter(adapter);

		adapter.setOnLoadMoreListener(new EventAdapterPage.OnLoadMoreListener() {
			@Override
			public void onLoadMore(String isAttending) {

				// With firstLoad off, parseEvents reads only the section named by isAttending on
				// this and every later response.
				firstLoad = false;

				// Any value other than "ATTENDING" is treated as the past section.
				if (isAttending.equals("ATTENDING")) {
					attendingPage++;


					loadEvents(eventType, attendingPage + "", userId, isAttending);

				} else {
					attendedPage++;
					loadEvents(eventType, attendedPage + "", userId, isAttending);
				}
			}
		});

		// The initial request passes "1" as the section, which matches neither section name;
		// parseEvents still reads both because firstLoad is true. Without a login email no request
		// is made at all.
		if (savedInstanceState == null && getEmail() != null) {


			System.out.println("calling asynctask for the first time");
			loadEvents(eventType, 0 + "", userId, "1");

		}

		noText.setTypeface(font);
		if (noText.getVisibility() == View.VISIBLE) {
			noText.setVisibility(View.GONE);
		}


		mListView.setOnTouchListener(new View.OnTouchListener() {
			float deltaY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The list claims the gesture on every event; the move branch below may hand it
				// back to the parent.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchStartX = event.getX();
						touchStartY = event.getY();
						// A touch during a fling stops it and lets the list handle the event.
						// Otherwise the down event is also passed on to the list's own handler.
						if (flinging) {
							flinging = false;
							stopFling(mListView);
							return false;
						} else {
							return false;
						}
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						float endX = event.getX();
						float endY = event.getY();
						deltaY = endY - touchStartY;

						// A mostly horizontal move lets the parent intercept.
						if (Math.abs(touchStartX - endX) > Math.abs(touchStartY
								- endY)) {
							v.getParent().requestDisallowInterceptTouchEvent(false);

						} else {
							// Pulling down while the list is at its top releases the gesture to
							// the parent; otherwise the list keeps scrolling itself.
							if (deltaY > 0.0) {

								if(isListAtTop()){
									v.getParent().requestDisallowInterceptTouchEvent(false);

								} else{
									v.getParent().requestDisallowInterceptTouchEvent(true);

								}

							} else if (deltaY < 0.0) {

								// Pushing up: the list keeps the gesture while
								// UserProfile.atBottom is true, otherwise the parent may take it.
								if (UserProfile.atBottom) {
									v.getParent().requestDisallowInterceptTouchEvent(true);

								} else {

									v.getParent().requestDisallowInterceptTouchEvent(false);
								}


							}
						}


						break;
				}
				// Returning false leaves the ListView's own scrolling and click handling in
				// effect.
				return false;
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(final AbsListView view,
											 final int scrollState) {
				// True only while the state is FLING; the second test cannot change that result.
				flinging = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
						&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(final AbsListView view, final int firstItem,
								 final int visibleCount, final int totalCount) {
			}

		});


		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {

				try {
					// A click on the loading footer gives a position past the end of events; the
					// exception is caught below and nothing opens.
					if (events.size() != 0) {

						// Every click also adds the event to the calendar before the detail page
						// opens.
						addEventToCalendar(events.get(position));

						// The detail page receives a one-element list holding the clicked event,
						// plus that event's position in the full list.
						ArrayList<Event> event = new ArrayList<>();
						try {

							Event evt = events.get(position);
							event.add(evt);
						} catch (Exception e) {
							e.printStackTrace();

						}




						if(shouldUserProfileDestroy) { PrefsHelper.putBoolean(MyProfileEventsAttend.this, "shouldUserProfileDestroy", false);}
						Intent eventTestActivity = new Intent(MyProfileEventsAttend.this, EventDetailSinglePage.class);
						eventTestActivity.putParcelableArrayListExtra("eventListData", event);
						eventTestActivity.putExtra("position", position);
						startActivity(eventTestActivity);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * Only checks that the first visible child sits flush with the top edge; an empty list counts
	 * as being at the top.
	 */
	private boolean isListAtTop(){
		if(mListView.getChildCount() == 0) return true;
		return mListView.getChildAt(0).getTop() == 0;
	}

	private void setupToolbar(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Events");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }


    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Both the app's own home id and the platform home id act as back.
			case R.id.home:
			case android.R.id.home:
				onBackPressed();

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}



	/**
	 * Fetches events from the Url
	 */

	public void loadEvents(final String typeOfList, String whichPage, String user_id, final String s) {
		final String classType = typeOfList.trim();

		BuggyFile bf = new BuggyFile();
		// The endpoint comes from composeString, and the request is sent there as a POST.
		String baseUrl = bf.composeString(31);


		// userName comes from the intent; if it is null, string concatenation puts "null" into the
		// message.
		noEventsMessage = userName + " has not attended any event yet";

		HashMap<String, String> vars = new HashMap<String, String>();
		vars.put("user_id", user_id);
		// Pages hold 20 rows; parseEvents compares each section's length with 20.
		vars.put("count", "20");
		vars.put("row", whichPage);
		vars.put("email", getEmail());
		// ae_token is sent only when the session holds one.
		if(getToken() != null){
			vars.put("ae_token", getToken());
		}
		// the token is left out of the logged request
		JSONObject loggedVars = new JSONObject(vars);
		loggedVars.remove("ae_token");
        AppLog.d("smoka1","===============Request Object : " + loggedVars +
                " " + baseUrl);
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, baseUrl, new JSONObject(vars),
				new Response.Listener<JSONObject>() {

                    ArrayList<Event> events1;

                    @Override
					public void onResponse(JSONObject response) {
						try {
							// The payload arrives as a JSON string under "data", so it is parsed a
							// second time; any failure leaves events1 null, which is then handled
							// like an empty page.
							events1 = parseEvents(new JSONObject(response.getString("data")), s);
						} catch (Exception e) {
							e.printStackTrace();
							events1 = null;
						}

						if (events1 != null) {
							// parseEvents already includes the previously loaded entries, so the
							// list is replaced rather than appended to.
							if (events1.size() > 0) {
								MyProfileEventsAttend.this.events.clear();
								MyProfileEventsAttend.this.events.addAll(events1);
								adapter.notifyDataSetChanged();
								if(mListView.getFooterViewsCount() > 0) { mListView.removeFooterView(loadingFooter); }
							} else {

								// An empty page clears the Free and Promoted markers on the last
								// upcoming entry (index upcomingCount - 1), or on the last entry
								// for other list types.
								if(MyProfileEventsAttend.this.events.size() > 0) {

									if(classType.equals("Events")){
										if(upcomingCount > 0) {
										MyProfileEventsAttend.this.events.get(upcomingCount - 1).setFree("false");
										MyProfileEventsAttend.this.events.get(upcomingCount - 1).setPromoted("false");
										}
									} else {
										MyProfileEventsAttend.this.events.get(MyProfileEventsAttend.this.events.size() - 1).setFree("false");
										MyProfileEventsAttend.this.events.get(MyProfileEventsAttend.this.events.size() - 1).setPromoted("false");
									}
									adapter.notifyDataSetChanged();
								}

								if(mListView.getFooterViewsCount() > 0) { mListView.removeFooterView(loadingFooter); }
								// removing the view
							}
						} else {

							if(MyProfileEventsAttend.this.events.size() > 0) {


								if(classType.equals("Events")){
									if(upcomingCount > 0) {
									MyProfileEventsAttend.this.events.get(upcomingCount - 1).setFree("false");
									MyProfileEventsAttend.this.events.get(upcomingCount - 1).setPromoted("false");
									}
								} else {
									MyProfileEventsAttend.this.events.get(MyProfileEventsAttend.this.events.size() - 1).setFree("false");
									MyProfileEventsAttend.this.events.get(MyProfileEventsAttend.this.events.size() - 1).setPromoted("false");
								}

								adapter.notifyDataSetChanged();
							}


                            if(mListView.getFooterViewsCount() > 0) { mListView.removeFooterView(loadingFooter); }
                            // removing the view
						}
						// With nothing loaded, the list is hidden and the no-events text is shown
						// instead.
						if (events.size() == 0) {
							if (noText.getVisibility() == View.GONE) {
								noText.setVisibility(View.VISIBLE);
                                noText.setText(noEventsMessage);
							}
							if (mListView.getVisibility() == View.VISIBLE) {
								mListView.setVisibility(View.GONE);
							}
						}


					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppLog.d("smoka1",
								"In the Volley Error");
						// Errors are shown only when nothing has been loaded yet; otherwise the
						// existing list stays.
						if (events.size() == 0) {
							noText.setText(NetworkUtils.getErrorMessage(error));

							noText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}

					}
				});

		// Allows a 50-second timeout and 3 retries with the default backoff multiplier.
		req.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// The tag lets onDestroy cancel this request.
		req.setTag(this);
		RequestManager.getInstance(this).addToRequestQueue(req);
	}

	/**
	 * Parse the json response from the url
	 */
	private ArrayList<Event> parseEvents(JSONObject response, String s) {

		ArrayList<Event> enteries = new ArrayList<Event>();
		ArrayList<Event> attended = new ArrayList<Event>();
		ArrayList<Event> upcoming = new ArrayList<Event>();
		// Holds the section of the previous entry; starting at "1" lets the first entry of each
		// section take the divider flag.
		String label = "1";
		int upcomingAdded = 0;

        AppLog.d("smoka1","In the Parse ");

		enteries.clear();
		upcoming.clear();
		attended.clear();

		try {
			// goes through both upcoming and past events
			try {
				JSONArray upcomingEvents = response.getJSONArray("upcoming");


                AppLog.d("smoka1","In the Upcoming Event ");

                // Collects the already loaded upcoming entries from the head of events so the new
                // page is appended after them.
                if(upcomingCount != 0){


                    upcoming.addAll(events.subList(0, upcomingCount));

                }



                // On later calls only the requested section is parsed, and the other section is
                // kept unchanged.
                if (firstLoad || s.equals("ATTENDING")) {

                    AppLog.d("smoka1","In the Attending Event ");

                    // Before a new page is appended, the previous last upcoming entry drops its
                    // Free and Promoted markers.
                    if (upcomingEvents.length() > 0 && upcoming.size()>0) {
					    upcoming.get(upcoming.size() - 1).setFree("false");
					    upcoming.get(upcoming.size() - 1).setPromoted("false");
                    }

					for (int i = 0; i < upcomingEvents.length(); i++) {


						Event entry = new Event();
						JSONObject result = upcomingEvents
								.getJSONObject(i);

						entry.setEventId(result.optString("event_id"));
						entry.setEventName(result.optString("eventname"));
						entry.setThumbUrl(result.optString("thumb_url"));
						entry.setThumbUrlLarge(result
								.optString("thumb_url_large"));
						entry.setStartTime(result.optLong("start_time"));
						entry.setStartTimeDisplay(result
								.optString("start_time_display"));
						entry.setLocation(result.optString("location"));
						// opt("venue").toString() throws NullPointerException when venue is
						// absent; the outer catch then returns an empty list.
						entry.setSummary(new JSONObject(
								result.opt("venue").toString())
								.optString("city"));
						entry.setLatitude(new JSONObject(
								result.opt("venue").toString())
								.optString("latitude"));
						entry.setLongitude(new JSONObject(
								result.opt("venue").toString())
								.optString("longitude"));
						entry.setLabel(result.optString("label"));
						entry.setShareUrl(result.optString("share_url"));
						entry.setLabel("ATTENDING");

						// Only the first upcoming entry in this call can be featured, and only if
						// no upcoming divider has been shown yet.
						if (label.equals("ATTENDING")) {
							entry.setFeatured("false");
						} else if (!upcomingDividerShown) {
								entry.setFeatured("true");
								upcomingDividerShown = true;
						} else {
							entry.setFeatured("false");
						}


						// Free "true" goes on the last entry of the page; for example, a 20-entry
						// page keeps it, while the check below clears it for a 7-entry page.
						if (i == upcomingEvents.length() - 1) {
							entry.setFree("true");
						} else {
							entry.setFree("false");
						}

						entry.setPromoted("false");

						label = "ATTENDING";
						upcoming.add(entry);

					}


                    if(upcomingEvents.length() < 20){
                        // The length test always holds; only upcoming.size() decides.
                        if(upcomingEvents.length() >= 0 && upcoming.size()>0) {
                            upcoming.get(upcoming.size() - 1).setFree("false");
                        }
                    }

                    // This is added to upcomingCount only after the past section parses without
                    // error.
                    upcomingAdded = upcomingEvents.length();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
                JSONArray past = response.getJSONArray("past");

                if(pastCount != 0){
                    // Past entries always sit at the tail of events, so the last pastCount items
                    // are the previously loaded ones.
                    attended.addAll(events.subList(events.size() - pastCount, events.size()));
                }


                if (firstLoad || s.equals("ATTENDED")) {

                    AppLog.d("smoka1","In the Attended Event ");

                    if (past.length() > 0 && attended.size()>0) {
					    attended.get(attended.size() - 1).setFree("false");
					    attended.get(attended.size() - 1).setPromoted("false");
                    }
					for (int i = 0; i < past.length(); i++) {
						Event entry = new Event();

						JSONObject result = past.getJSONObject(i);

						// Past entries use getString and getLong, so a missing key throws
						// JSONException; the catch below then skips the merge, returns an empty
						// list and leaves both counts unchanged.
						entry.setEventId(result.getString("event_id"));
						entry.setEventName(result.getString("eventname"));
						entry.setThumbUrl(result.getString("thumb_url"));
						entry.setThumbUrlLarge(result
								.optString("thumb_url_large"));
						entry.setStartTime(result.getLong("start_time"));
						entry.setStartTimeDisplay(result
								.getString("start_time_display"));
						entry.setLocation(result.getString("location"));
						entry.setSummary(new JSONObject(
								result.get("venue").toString())
								.getString("city"));
						entry.setLatitude(new JSONObject(
								result.get("venue").toString())
								.getString("latitude"));
						entry.setLongitude(new JSONObject(
								result.get("venue").toString())
								.getString("longitude"));
						entry.setLabel(result.getString("label"));
						entry.setShareUrl(result.getString("share_url"));
						entry.setLabel("ATTENDED");

						// label is "ATTENDED" only after a past entry in this call, so only the
						// first past entry can be featured, and only while attendedDividerShown is
						// false.
						if (label.equals("ATTENDED")) {
							entry.setFeatured("false");
						} else {

							if (!attendedDividerShown) {

								entry.setFeatured("true");
								attendedDividerShown = true;
							} else {
								entry.setFeatured("false");
							}
						}

						label = "ATTENDED";

						attended.add(entry);

						if (i == past.length() - 1) {
							entry.setFree("true");
						} else {
							entry.setFree("false");
						}

						entry.setPromoted("false");

					}



                    if(past.length()<20) {
                        if(past.length() >= 0 && attended.size()>0) {
                            attended.get(attended.size() - 1).setFree("false");
                        }
                    }

                    // Cumulative, so a later call can find every loaded past entry at the tail of
                    // the list.
                    pastCount += past.length();
				}


				// Upcoming entries come first and past entries second, the order the head and tail
				// counts rely on.
				enteries.addAll(upcoming);
				enteries.addAll(attended);
				upcomingCount += upcomingAdded;



			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return enteries;
	}

	private void addEventToCalendar(Event e) {
		CalendarHelper ch = new CalendarHelper(getApplicationContext());
		String endTime = String.valueOf(e.getEndTime());
		String startTime = String.valueOf(e.getStartTime());

		if (startTime != null) {
			try {
				// String.valueOf never returns null, so this fallback runs only for an empty or
				// single-space end time; it then uses start plus 86400, so 1000 becomes 87400.
				if ("".equals(endTime) || " ".equals(endTime)
						|| endTime == null) {
					endTime = startTime;
					long endTimeLong = (Long.parseLong(endTime) + 86400L);
					endTime = "" + endTimeLong;
				}

				// Any calendar failure is caught, so the click still opens the detail page.
				ch.addEvent(e.getEventId(), e.getEventName(),
						e.getShareUrl(), e.getLocation(),
						e.getBannerUrl(), e.getThumbUrl(),
						e.getThumbUrlLarge(), e.getStartTimeDisplay(), endTime);
			} catch (Exception ev) {
				ev.printStackTrace();
			}
		}
	}

	private String getEmail() {
		return LoginSession.getInstance(MyProfileEventsAttend.this).getEmail();
	}

	private String getToken() {
		return LoginSession.getInstance(MyProfileEventsAttend.this).getToken();
	}

	private void stopFling(AbsListView listView) {
		Field f;
		try {
			// Reads the list's private fling runnable by reflection; if the field or endFling
			// cannot be found, the exception is printed and the fling continues.
			f = AbsListView.class.getDeclaredField("mFlingRunnable");
			f.setAccessible(true);
			Object flingRunnable = f.get(listView);
			if (flingRunnable != null) {
				Class<?> clazz = Class
						.forName("android.widget.AbsListView$FlingRunnable");
				Method m = clazz.getDeclaredMethod("endFling");
				m.setAccessible(true);
				m.invoke(flingRunnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
