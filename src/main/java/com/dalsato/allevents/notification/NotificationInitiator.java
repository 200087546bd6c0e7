/*
 * Routes a notification payload, read as a string map from the "mData" extra, to a screen chosen
 * by its "type" value. The activity copies the fields that screen needs into a new intent and then
 * finishes, so only its "Please wait" toolbar shows briefly. Event types get a one-item Event
 * list, list and profile types get ids or a query, and custom or curated types get an image or
 * endpoint URL. A missing map, a missing type or an unknown type only closes the activity.
 */
package com.dalsato.allevents.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dalsato.allevents.EventsCitypage;
import com.dalsato.allevents.R;
import com.dalsato.allevents.activities.EventListNew;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.list.GalleryListView;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.NetworkUtils2;
import com.dalsato.allevents.utill.OpenFromUrl;

import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class NotificationInitiator extends android.support.v7.app.AppCompatActivity {

	private String tag = AppLog.tagFor(NotificationInitiator.class);
	private HashMap<String, String> data;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_from_url);
		setupToolbar();
		// Installs the pinned factory as the process-wide default, so every HttpsURLConnection
		// created afterwards uses it, not only those opened from this screen.
		HttpsURLConnection.setDefaultSSLSocketFactory(new NetworkUtils2.PinnedSocketFactory());
		data = (HashMap<String, String>) getIntent().getSerializableExtra("mData");
		AppLog.d(tag, "Notification from notification initiator : " + data);


		if(data != null){
			if(data.containsKey("type")){
				// These five types open the event detail page. "photo-share" lands here, while
				// "photo-shared" below opens the gallery instead.
				if(data.get("type").equals("event-reminder") || data.get("type").equals("event-invite") || data.get("type").equals("event-updated") || data.get("type").equals("friend-joined") || data.get("type").equals("photo-share")){
					ArrayList<Event> mData = new ArrayList<Event>();
					// The detail page takes a list plus a position, so the single event built from
					// the payload goes in at index 0.
					mData.add(buildEvent(data));

					Intent intent = new Intent(this, EventDetailSinglePage.class);
					intent.putExtra("position", 0);
					intent.putParcelableArrayListExtra("eventListData", mData);
					intent.putExtra("event_id", data.get("event_id"));
					intent.putExtra("isFromNotification", true);
					String joinNotificationPref = "maybe_attend_event";
					// An unset preference reads as false, so shouldRequestRSVP ends up true unless
					// "maybe_attend_event" was stored as true.
					boolean isAttendant = PrefsHelper.getBoolean(getApplicationContext(), joinNotificationPref, false);
					if(!isAttendant){
						intent.putExtra("shouldRequestRSVP", true);
					}else {
						intent.putExtra("shouldRequestRSVP", false);
					}

					// The sender's thumbnail, name and id are forwarded only when all three extras
					// are present, and shouldDialogPopup defaults to false.
					if(this.getIntent().getExtras().containsKey("notif_thumb_url") && this.getIntent().getExtras().containsKey("notif_user_name") && this.getIntent().getExtras().containsKey("notif_user_id")){
						intent.putExtra("notif_thumb_url", this.getIntent().getStringExtra("notif_thumb_url"));
						intent.putExtra("notif_user_name", this.getIntent().getStringExtra("notif_user_name"));
						intent.putExtra("notif_user_id", this.getIntent().getStringExtra("notif_user_id"));
						intent.putExtra("shouldDialogPopup", this.getIntent().getBooleanExtra("shouldDialogPopup", false));
						AppLog.d(tag, "In If Condition");
					}

					// Only the key's presence is checked, so the flag is forwarded as true
					// whatever value the extra held.
					if(this.getIntent().getExtras().containsKey("shouldDialogSharePhoto")){
						intent.putExtra("shouldDialogSharePhoto", true);
					} 

					// This flag is added to every routed intent except the two OpenFromUrl ones
					// below.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}else if(data.get("type").equals("popular-event")){
					Intent intent = new Intent(this, EventListNew.class);
					intent.putExtra("city", data.get("city"));
					intent.putExtra("query", data.get("query"));
					intent.putExtra("isFromNotification", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}else if(data.get("type").equals("new-follower")){
					Intent intent = new Intent(this, ProfileActivityNew.class);
					intent.putExtra("user_id", data.get("user_id"));
					intent.putExtra("isFromNotification", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}else if(data.get("type").equals("photo-shared")){
					Intent intent = new Intent(this, GalleryListView.class);
					intent.putExtra("position", 0);
					intent.putExtra("event_id", data.get("event_id"));
					intent.putExtra("eventname", data.get("eventname"));
					intent.putExtra("isFromNotification", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
				else if(data.get("type").equals("custom-alert"))
				{
					// Without an image URL there is nothing to show, so the activity just closes.
					if(data.get("image_url") != null){

						Intent intent;
						// When the payload marks the app as running, the image opens in the
						// CustomActivity popup. Otherwise EventsCitypage starts with the same
						// image_url and endpoint extras.
						if(data.get("isappRunning").equals("true")){
							 intent = new Intent(this, CustomActivity.class);
						}else {
							 intent = new Intent(this, EventsCitypage.class);
						}

						AppLog.d(tag, "Offer-Update Called : " + data);
						intent.putExtra("image_url", data.get("image_url"));
						AppLog.d(tag, "Image Url : " + data.get("image_url"));
						intent.putExtra("isFromNotification", true);
                        intent.putExtra("endpoint", data.get("endpoint"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppLog.d(tag, "Activity Start");
						startActivity(intent);
						finish();
					}else {
						finish();
					}
				}
				else if(data.get("type").equals("curated-list-updated"))
				{
					// The endpoint URL is handed to OpenFromUrl as intent data. With no endpoint
					// the activity only closes.
					if(data.get("endpoint") != null)
					{
						Intent intent = new Intent(this, OpenFromUrl.class);
						intent.setData(Uri.parse(data.get("endpoint")));
						startActivity(intent);
						finish();
					}else {
						finish();
					}
				}
                else if(data.get("type").equals("your-event-added-to-curated-list"))
                {
                    if(data.get("endpoint") != null)
                    {
                        Intent intent = new Intent(this, OpenFromUrl.class);
                        intent.setData(Uri.parse(data.get("endpoint")));
                        startActivity(intent);
                        finish();
                    }else {
                        finish();
                    }
                }
				else{
					AppLog.d("NotificationInitiator", "event type not recognized");
					finish();
				}
			}else {
				finish();
				AppLog.d("NotificationInitiator", "no key named type");
			}
		}else {
			AppLog.d("NotificationInitiator", "mdata null");
			finish();
		}

	}

	/**
	 * Maps payload strings onto an Event. Absent keys pass null to their setters, except for
	 * location and the two times.
	 */
	private Event buildEvent(HashMap<String, String> notif_data){
		Event event = new Event();
		event.setEventId(notif_data.get("event_id"));
		event.setEventName(notif_data.get("eventname"));
		event.setShareUrl(notif_data.get("share_url"));
		// Concatenating with "" turns a missing location into the text "null" rather than a null
		// value.
		event.setLocation(""+notif_data.get("location"));
		event.setBannerUrl(notif_data.get("banner_url"));
		event.setThumbUrl(notif_data.get("thumb_url"));
		event.setStartTimeDisplay(notif_data.get("start_time_display"));
		event.setLabel(notif_data.get("label"));
		// A missing time becomes 0, and if either present value fails to parse, both times are
		// reset to 0. For example, start_time "1500000000" with end_time "abc" gives start 0 and
		// end 0.
		try{
			if(notif_data.get("start_time") != null)
				event.setStartTime(Long.parseLong(notif_data.get("start_time")));
			else event.setStartTime(0l);
			if(notif_data.get("end_time") != null)
				event.setEndTime(Long.parseLong(notif_data.get("end_time")));
			else event.setEndTime(0l);
		}catch(Exception e){
			event.setStartTime(0l);
			event.setEndTime(0l);
		}
		event.setFeatured("false");
		return event;
	}

	/**
	 * Configures the toolbar only if the layout has one. Its title and back icon are all the user
	 * sees before the activity finishes.
	 */
	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (toolbar != null) {
			toolbar.setTitle("Please wait");
			toolbar.setNavigationIcon(R.drawable.logo_back);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setElevation(0.0f);
		}
	}

}
