/*
 * Shows events around the device's location in a scrolling list, with a discrete seek bar that
 * picks a search radius from 1 to 500 km. onCreate binds the views and reads a GPS fix. If a fix
 * is available, it posts latitude, longitude, radius and an optional login token to the server
 * through Volley, and the JSON response becomes Event objects appended to the list that backs the
 * adapter. Releasing the seek bar recolors the radius labels and reloads when the level changed
 * and no request is pending; the loading flag keeps requests from overlapping. A scroll listener
 * slides the seek bar header with a quick-return state machine, and tapping a row passes the event
 * to CalendarHelper and opens its detail page.
 */
package com.dalsato.allevents.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.InflateException;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.EventListAdapter;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.seekbarlib.DiscreteSeekBar;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.GpsTracker;
import com.dalsato.allevents.utill.QuickReturnListView;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsNearby extends AppCompatActivity {

	/**
	 * Backing list shared with the adapter and the scroll listener; it is cleared and refilled in
	 * place, never replaced, so both keep seeing the same instance.
	 */
	private ArrayList<Event> events;
	/**
	 * Progress row shown under the list while a request runs; loadEvents re-adds it and both
	 * response paths remove it.
	 */
	private View loadingFooter;
	private TextView radiusLabel1,radiusLabel2,radiusLabel3,radiusLabel4,radiusLabel5,radiusLabel6,radiusLabel7,radiusLabel8;
	/**
	 * True from the moment loadEvents sends a request until its success or error callback runs;
	 * updateRadiusSelection skips new loads while it is set.
	 */
	private boolean loading;
	private EventListAdapter adapter;
	private Toast toast;
	private QuickReturnListView eventList;
	/**
	 * Current radius in meters; it starts at 10000 in bindViews, and updateRadiusSelection
	 * replaces it with the value for the selected band.
	 */
	private int radiusMeters;
	private RelativeLayout gpsLayout;
	private LinearLayout seekBarLayout;
    private DiscreteSeekBar seekBar;
	/**
	 * Last snapped seek bar value, a multiple of 14 or 100; both the numeric transformer and
	 * updateRadiusSelection read it.
	 */
	private int progress;
	/**
	 * Level indexes 0 to 7 match the radius labels 1, 5, 10, 20, 50, 100, 200 and 500 km in order.
	 */
	private final int levelIndex0=0;
	private final int levelIndex1=1;
	private final int levelIndex2=2;
	private final int levelIndex3=3;
	private final int levelIndex4=4;
	private final int levelIndex5=5;
	private final int levelIndex6=6;
	private final int levelIndex7=7;
	/**
	 * Label of the last parsed event, used to flag the first event of each run; loadEvents resets
	 * it to the literal "null".
	 */
	private String lastEventId="null";
    private int displayValue=10;

    /**
     * Starts at level 2, the 10 km band highlighted in bindViews, so releasing the bar on 10 km
     * does not trigger a duplicate load.
     */
    private int selectedLevel=2;
    /**
     * Quick-return mode used by ScrollListener: 0 until the offset passes the header height, 1
     * while scrolling down past it, 2 after the user reverses upward.
     */
    private int scrollState;
    /**
     * Scroll offset the state machine measures against: the deepest offset reached in mode 1, or
     * the reference for the returning offset in mode 2.
     */
    private int scrollAnchor;

	/**
	 * Seek bar layout height, refreshed after each layout pass that follows a successful load; it
	 * is 0 until then.
	 */
	private int headerHeight;

	/**
	 * Kept as strings because they are sent as-is in the POST body; "0" stays in place when no GPS
	 * fix was obtained.
	 */
	private String latitude="0",longitude="0";

    public EventsNearby() {
        scrollState = 0;
        scrollAnchor = 0;
        latitude="0";
        longitude="0";
    }
    
    @Override
    public void onBackPressed(){
    	super.onBackPressed();
    	
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Both the platform home id and the app's own R.id.home go back; returning true marks the item
     * as handled, and anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Title, back icon and zero elevation are applied only when the layout has a toolbar;
     * getSupportActionBar is called right after setSupportActionBar, so it returns the toolbar
     * there.
     */
    private void setupToolbar() {
        Toolbar toolbarTop = (Toolbar) findViewById(R.id.toolbar);
        if (toolbarTop != null) {
            toolbarTop.setTitle("Nearby Events");
            toolbarTop.setNavigationIcon(R.drawable.logo_back);
            this.setSupportActionBar(toolbarTop);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);

        }
    }
      
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Order matters: bindViews must run before setupLocation, because loading needs the list,
        // adapter, footer and 10 km radius that bindViews sets up.
        setContentView(R.layout.activity_eventsnearby);
        this.setupToolbar();
		this.bindViews();
		this.setupLocation();
		
		// Only releasing the thumb triggers a reload; intermediate moves just snap the value.
		seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                //end progress
                updateRadiusSelection();
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                 boolean fromUser) {

                progress = value;

                // Integer division truncates before Math.round, so values snap down to a multiple
                // of 14: 20 becomes 1*14 = 14, and 41 becomes 2*14 = 28.
                progress = Math.round(progress / 14) * 14;

                // The largest snap point, 98, is above 95 and is pushed to 100, so the bar ends at
                // its maximum; 84 and below are kept.
                if (progress > 95) {
                    seekBar.setProgress(100);
                } else {
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

        });
        // Sets the bubble text shown on the thumb.
        seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

            @Override
            public int transform(int value) {

                // Reads the snapped progress field instead of the value argument: 0 shows 1, 14
                // shows 5, 28 shows 10, 42 shows 20, 56 shows 50, 70 shows 100, 84 shows 200, and
                // 98 or 100 shows 500. These ranges mirror updateRadiusSelection, so change both
                // together.
                if (progress > 0 && progress <= 14) {
                    displayValue = 5;
                } else if (progress >= 15 && progress <= 28) {
                    displayValue = 10;
                } else if (progress >= 29 && progress <= 42) {
                    displayValue = 20;
                } else if (progress >= 43 && progress <= 57) {
                    displayValue = 50;
                } else if (progress >= 58 && progress <= 71) {
                    displayValue = 100;
                } else if (progress >= 72 && progress <= 85) {
                    displayValue = 200;
                } else if (progress >= 86 && progress <= 100) {
                    displayValue = 500;
                } else if (progress == 0) {
                    displayValue = 1;
                }

                // Values outside every range leave displayValue at its previous result, initially
                // 10.
                return displayValue;
            }


        });

		
	}
	
	/**
	 * Loads only when a fix is available; otherwise it shows the GPS banner, and tapping the
	 * banner opens GpsTracker's settings prompt, with no request sent from here.
	 */
	private void setupLocation(){
		final GpsTracker gpsHelper=new GpsTracker(this);
		if(gpsHelper.canGetLocation()){
			// Coordinates are read once and tracking stops right away; later radius changes reuse
			// this fix.
			latitude=""+gpsHelper.getLatitude();
	    	longitude=""+gpsHelper.getLongitude();
	    	gpsHelper.stopUsingGps();
	    	// The first load uses the 10000 m set in bindViews.
	    	loadEvents(""+radiusMeters);
		}else{
			if(gpsLayout.getVisibility()==View.GONE){
				gpsLayout.setVisibility(View.VISIBLE);
			}
			gpsLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    gpsHelper.showSettingsAlert();
                }
            });
		}
	}

	/**
	 * Besides finding views, this sets the initial 10 km state and wires up the list, footer,
	 * adapter and listeners; setupLocation and loadEvents depend on all of it.
	 */
	private void bindViews() {

		seekBarLayout=(LinearLayout)findViewById(R.id.nr_seekarbar_lay);
		gpsLayout=(RelativeLayout)findViewById(R.id.nr_gps_lay);
		seekBar=(DiscreteSeekBar)findViewById(R.id.event_nearby_seekbar);
        seekBar.setScaleY(1.0F);
		final Typeface FONT_TTF=Typeface.createFromAsset(this.getAssets(), "fonts/ProximaNova-Regular.otf");

		radiusLabel1=(TextView)findViewById(R.id.nr_radius_txt_1);
		radiusLabel1.setTypeface(FONT_TTF);
		radiusLabel1.setText("1 km");
		radiusLabel2=(TextView)findViewById(R.id.nr_radius_txt_2);
		radiusLabel2.setTypeface(FONT_TTF);
		radiusLabel2.setText("5 km");
		radiusLabel3=(TextView)findViewById(R.id.nr_radius_txt_3);
		radiusLabel3.setTypeface(FONT_TTF);
		radiusLabel3.setText("10 km");
		radiusLabel4=(TextView)findViewById(R.id.nr_radius_txt_4);
		radiusLabel4.setTypeface(FONT_TTF);
		radiusLabel4.setText("20 km");
		radiusLabel5=(TextView)findViewById(R.id.nr_radius_txt_5);
		radiusLabel5.setTypeface(FONT_TTF);
		radiusLabel5.setText("50 km");
		radiusLabel6=(TextView)findViewById(R.id.nr_radius_txt_6);
		radiusLabel6.setTypeface(FONT_TTF);
		radiusLabel6.setText("100 km");
		radiusLabel7=(TextView)findViewById(R.id.nr_radius_txt_7);
		radiusLabel7.setTypeface(FONT_TTF);
		radiusLabel7.setText("200 km");
		radiusLabel8=(TextView)findViewById(R.id.nr_radius_txt_8);
		radiusLabel8.setTypeface(FONT_TTF);
		radiusLabel8.setText("500 km");
		// Highlights 10 km to match the initial radiusMeters and selectedLevel 2, using the same
		// orange and grey scheme as updateRadiusSelection.
		radiusLabel3.setTextColor(Color.parseColor("#FF8F29"));

		radiusMeters=10*1000;

		events=new ArrayList<Event>();

		eventList=(QuickReturnListView)findViewById(R.id.nr_EventList);
        // Inflated with the list as parent but not attached, so its layout params fit the list;
        // the footer is added before setAdapter.
        loadingFooter=getLayoutInflater().inflate(R.layout.item_loading, eventList,false);
        if(loadingFooter!=null){
            eventList.addFooterView(loadingFooter);
        }

		adapter=new EventListAdapter(EventsNearby.this, events);
		eventList.setAdapter(adapter);

		// Receives the same events instance the adapter holds.
		eventList.setOnScrollListener(new ScrollListener(events,eventList));
		eventList.setOnItemClickListener(new ItemClickListener());
		eventList.setDrawingCacheEnabled(false);

	}



	/**
	 * The radius arrives in meters as a decimal string and is posted verbatim.
	 */
	public void loadEvents(String radiusMeters){
		// Clearing first means the list is empty while the request runs and stays empty if it
		// fails.
		if(events.size()>0){
			events.clear();
			runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    adapter.notifyDataSetChanged();

                }
            });
		}

        // The footer is re-added only if the previous response already removed it, so it never
        // appears twice.
        if(loadingFooter!=null && eventList.getFooterViewsCount()==0){
            eventList.addFooterView(loadingFooter);
        }
		loading=true;
		// Resetting here means the first event of the new result is flagged unless its label is
		// the string "null".
		lastEventId="null";
		BuggyFile comp = new BuggyFile();
        // The endpoint comes from BuggyFile.composeString with argument 117.
        String URL = comp.composeString(117);
		HashMap<String, String> postParams = new HashMap<String, String>();
	    postParams.put("latitude", latitude+"");
	    postParams.put("longitude", longitude+"");
	    postParams.put("radius", radiusMeters);
	    postParams.put("type", "json");
	    // The token is sent only when LoginSession returns one; otherwise ae_token is left out.
	    if(this.getAuthToken()!=null){
	    	postParams.put("ae_token", this.getAuthToken());
	    }
	    JsonObjectRequest myReq=new JsonObjectRequest(Request.Method.POST,URL,new JSONObject(postParams),
	    		new Response.Listener<JSONObject>(){

                    @Override
                    public void onResponse(JSONObject response) {

                        final ArrayList<Event> tempList=new ArrayList<Event>();
                        // If parsing fails part way, the events parsed before the bad entry are
                        // still kept and shown.
                        try {
                            JSONArray jArray=response.getJSONArray("data");
                            for(int i=0;i<jArray.length();i++){
                                Event eData=new Event(jArray.getJSONObject(i));
                                // Only the first event of each run of equal labels is flagged
                                String currentEventId=eData.getLabel();
                                // Example: labels A, A, B, A are flagged true, false, true, true.
                                if(!lastEventId.equals(currentEventId)){
                                    eData.setFeatured("true");
                                    lastEventId=currentEventId;
                                }else{
                                    eData.setFeatured("false");
                                }
                                tempList.add(eData);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty or unparsable data array leaves the list unchanged, but the
                        // footer is still removed.
                        if(tempList.size()>0){
                            events.addAll(tempList);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }

                        // Registered after each successful response; on each layout pass it
                        // records the header height and asks the list to measure its rows, which
                        // getComputedScrollY relies on.
                        eventList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                            @Override
                            public void onGlobalLayout() {
                                try{
                                    headerHeight=seekBarLayout.getHeight();
                                    eventList.measureItems();
                                }catch(IllegalArgumentException | NullPointerException | OutOfMemoryError | InflateException | ArrayIndexOutOfBoundsException e){
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Runs whether or not any events arrived, ending the loading state.
                        if(eventList.getFooterViewsCount()>0 ){
                            eventList.removeFooterView(loadingFooter);
                        }
                        loading=false;
                    }

                },
	    		new Response.ErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Uses showToast so repeated failures replace the previous message.
                        showToast("Couldn't Connect to the network.");
                        if(eventList.getFooterViewsCount()>0 ){
                            eventList.removeFooterView(loadingFooter);
                        }
                        loading=false;
                    }

                });
	    // Volley policy: a 50 second initial timeout, up to 3 retries, and a backoff multiplier of
	    // 1.
	    myReq.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1));
	    RequestManager.getInstance(EventsNearby.this).addToRequestQueue(myReq);
	}

	/**
	 * Cancels a toast that is still showing so messages do not queue up.
	 */
	private void showToast(String toastText) {
		  if (toast != null) {
			  toast.cancel();
		    }
		  toast = Toast.makeText(EventsNearby.this, toastText,
	                Toast.LENGTH_LONG);
	        toast.show();
	}

	/**
	 * Null means LoginSession holds no token.
	 */
	private String getAuthToken(){
		String token=null;
		token=LoginSession.getInstance(this).getToken();
		return token;
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     * Drives the seek bar header's position from the list's computed scroll offset; it reads and
     * writes the activity's scrollState, scrollAnchor and headerHeight.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        private int lastTotalCount=0;
        private final List<Event> events;
        private final QuickReturnListView eventList;

        public ScrollListener(List<Event> events, QuickReturnListView eventList) {
            this.events = events;
            this.eventList = eventList;
        }

        @SuppressLint("NewApi")
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Records the total row count when the last row comes into view with a new count.
            if (events.size() != 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount!=lastTotalCount) {
                lastTotalCount=totalItemCount;
            }

            int scrollY = 0;
            // The scroll offset stays 0 until the list has measured its rows after a load.
            if(eventList.isMeasured()){
                try {
                    scrollY = eventList.getComputedScrollY();
                } catch ( NullPointerException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            // Quick-return state machine deciding how far the seek bar header is shifted
            switch (scrollState) {
                // Mode 0 applies the offset as-is; once the offset passes the header height, mode
                // 1 starts with the anchor at the current offset.
                case 0:
                    if (scrollY > headerHeight) {
                        scrollState = 1;
                        scrollAnchor = scrollY;
                    }
                    break;
                // Mode 1 keeps the anchor at the deepest offset; any move back up switches to mode
                // 2.
                case 1:
                    if (scrollY < scrollAnchor) {
                        scrollState = 2;
                    } else {
                        scrollAnchor = scrollY;
                    }
                    break;
                case 2:
                    // Offset relative to the anchor plus header height; e.g. with header 100 and
                    // anchor 500, offset 450 gives dy 50, the translation used below.
                    int dy=scrollY- scrollAnchor + headerHeight;
                    // Scrolling further up moves the anchor so dy stays at 0: offset 380 with
                    // anchor 500 gives -20, and the anchor becomes 480.
                    if (dy < 0) {
                        scrollAnchor = scrollY+ headerHeight;
                        dy=0;
                    }
                    int computedScrollY = scrollY;
                    // At offset 0, mode 0 resumes and the translation is 0.
                    if(scrollY==0){
                        scrollState=0;
                    }else{
                        scrollY=dy;
                    }

                    // Scrolling down until dy exceeds the header height returns to mode 1 with the
                    // anchor at the real offset; e.g. anchor 480 and offset 610 give dy 230, which
                    // is more than 100.
                    if (scrollY > headerHeight) {
                        scrollState = 1;
                        scrollAnchor = computedScrollY;
                    }
                    break;
            }



            // Applied on every scroll callback, including modes 0 and 1, where it equals the raw
            // offset.
            seekBarLayout.setTranslationY(scrollY);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Each tap passes a one-event list to the detail page with index 0.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            try {
                ArrayList<Event> tempList = new ArrayList<Event>();
                // Position indexes the events list directly; a tap on the footer row gives an
                // index past the end, and the catch below absorbs the exception.
                Event data = events.get(position);
                tempList.add(data);
                // The calendar entry is written before the detail page starts; failures inside
                // saveEvent are caught there.
                saveEvent(data);
                Intent details = new Intent(EventsNearby.this, EventDetailSinglePage.class);
                details.putParcelableArrayListExtra("eventListData", tempList);
                details.putExtra("position", 0);
                startActivity(details);
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

    }


	/**
	 * Passes the event to CalendarHelper.addEvent, supplying an end time when none is given.
	 */
	private void saveEvent(Event eventObj){
		CalendarHelper calObj = new CalendarHelper(this);
		String endTime = String.valueOf(eventObj.getEndTime());
		String startTime = String.valueOf(eventObj.getStartTime());
		if(startTime!=null){
			try{
				if ("".equals(endTime) || " ".equals(endTime) || (endTime == null)) {
					// A blank end time becomes start plus 86400; e.g. start 1000 gives end
					// "87000". A non-numeric start throws, and the catch skips the calendar entry.
					endTime = (Long.parseLong(startTime) + 86400) + "";
				}
				calObj.addEvent(eventObj.getEventId(), eventObj.getEventName(), eventObj.getShareUrl(), eventObj.getLocation(), eventObj.getBannerUrl(), eventObj.getThumbUrl(), eventObj.getThumbUrlLarge(), eventObj.getStartTimeDisplay(), endTime);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the snapped progress to one of eight bands. It highlights the matching label in orange,
	 * greys the rest and sets radiusMeters, then reloads only when no request is pending and the
	 * level differs from selectedLevel. While a load is running, the labels and radius still
	 * change but selectedLevel does not, so releasing again on that band later loads it.
	 */
	private void updateRadiusSelection(){
		// Snap point 14 lands here: 5 km, level 1.
		if(progress > 0 && progress <=14){
			radiusLabel2.setTextColor(Color.parseColor("#FF8F29"));
			radiusLabel3.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel4.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel5.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel6.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel7.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel8.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel1.setTextColor(Color.parseColor("#9a9289"));
			radiusMeters=5*1000;
			if(!loading && selectedLevel!=levelIndex1){
				selectedLevel=levelIndex1;
				loadEvents(""+radiusMeters);
			}
		}
		else if(progress >=15 && progress <=28){
			// Snap point 28: 10 km, level 2.
			radiusLabel2.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel3.setTextColor(Color.parseColor("#FF8F29"));
			radiusLabel4.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel5.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel6.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel7.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel8.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel1.setTextColor(Color.parseColor("#9a9289"));
			radiusMeters=10*1000;
			if(!loading && selectedLevel!=levelIndex2){
				selectedLevel=levelIndex2;
				loadEvents(""+radiusMeters);
			}
		}
		else if(progress >=29 && progress <=42){
			// Snap point 42: 20 km, level 3.
			radiusLabel4.setTextColor(Color.parseColor("#FF8F29"));
			radiusLabel2.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel3.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel5.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel6.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel7.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel8.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel1.setTextColor(Color.parseColor("#9a9289"));
			radiusMeters=20*1000;
			if(!loading && selectedLevel!=levelIndex3){
				selectedLevel=levelIndex3;
				loadEvents(""+radiusMeters);
			}
		}
		else if(progress >=43 && progress <=57){
			// Snap point 56: 50 km, level 4.
			radiusLabel5.setTextColor(Color.parseColor("#FF8F29"));
			radiusLabel2.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel3.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel4.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel6.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel7.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel8.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel1.setTextColor(Color.parseColor("#9a9289"));
			radiusMeters=50*1000;
			if(!loading && selectedLevel!=levelIndex4){
				selectedLevel=levelIndex4;
				loadEvents(""+radiusMeters);
			}
		}
		else if(progress >=58 && progress <=71){
			// Snap point 70: 100 km, level 5.
			radiusLabel6.setTextColor(Color.parseColor("#FF8F29"));
			radiusLabel2.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel3.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel4.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel5.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel7.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel8.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel1.setTextColor(Color.parseColor("#9a9289"));
			radiusMeters=100*1000;
			if(!loading && selectedLevel!=levelIndex5){
				selectedLevel=levelIndex5;
				loadEvents(""+radiusMeters);
			}
		}
		else if(progress >=72 && progress <=85){
			// Snap point 84: 200 km, level 6.
			radiusLabel7.setTextColor(Color.parseColor("#FF8F29"));
			radiusLabel2.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel3.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel4.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel5.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel6.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel8.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel1.setTextColor(Color.parseColor("#9a9289"));
			radiusMeters=200*1000;
			if(!loading && selectedLevel!=levelIndex6){
				selectedLevel=levelIndex6;
				loadEvents(""+radiusMeters);
			}
		}
		else if(progress >=86 && progress <=100){
			// Snap point 98 is pushed to 100 and lands here: 500 km, level 7.
			radiusLabel8.setTextColor(Color.parseColor("#FF8F29"));
			radiusLabel2.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel3.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel4.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel5.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel6.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel7.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel1.setTextColor(Color.parseColor("#9a9289"));
			radiusMeters=500*1000;
			if(!loading && selectedLevel!=levelIndex7){
				selectedLevel=levelIndex7;
				loadEvents(""+radiusMeters);
			}
		}
		else if(progress == 0){
			// Progress 0 means 1 km, level 0; this test is checked last, after the other bands.
			radiusLabel8.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel2.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel3.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel4.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel5.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel6.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel7.setTextColor(Color.parseColor("#9a9289"));
			radiusLabel1.setTextColor(Color.parseColor("#FF8F29"));
			radiusMeters=1000;
			if(!loading && selectedLevel!=levelIndex0){
				selectedLevel=levelIndex0;
				loadEvents(""+radiusMeters);
			}
		}
	}
	
	
}
