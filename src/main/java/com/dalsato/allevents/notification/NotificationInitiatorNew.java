/*
 * Routes a notification payload read from the "mData1" extra, and only the "event-created" type is
 * handled. That type opens the event detail page with a one-item Event list built from the
 * payload. The RSVP flag and the sender's thumbnail, name and id are forwarded, with the dialog
 * flag under the shouldDialogPopupNew key. Every path ends in finish(), including a missing map, a
 * missing type or any other type.
 */
package com.dalsato.allevents.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dalsato.allevents.R;
import com.dalsato.allevents.helpers.EventDetailSinglePage;
import com.dalsato.allevents.model.Event;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.NetworkUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class NotificationInitiatorNew extends android.support.v7.app.AppCompatActivity {

	private String tag = AppLog.tagFor(NotificationInitiatorNew.class);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_from_url);
		setupToolbar();
		// Sets the pinned factory as the default for every HttpsURLConnection created later in the
		// process.
		HttpsURLConnection.setDefaultSSLSocketFactory(new NetworkUtils2.PinnedSocketFactory());

		HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("mData1");
		if(data != null){
			AppLog.d(tag,"mData_New not Null");
			if(data.containsKey("type")){

				AppLog.d(tag, "Type Is  : " +data.containsKey("type"));

					if((data.get("type")).equals("event-created")){
						AppLog.d(tag, "Type is : " +data.get("type"));
						ArrayList<Event> mData = new ArrayList<Event>();
						mData.add(buildEvent(data));
					    Intent intent = new Intent(this, EventDetailSinglePage.class);
						intent.putExtra("position", 0);
						intent.putParcelableArrayListExtra("eventListData", mData);
						intent.putExtra("event_id", data.get("event_id"));
						intent.putExtra("isFromNotification", true);
						String joinNotificationPref = "maybe_attend_event";
						// An unset preference reads as false, so shouldRequestRSVP is true unless
						// "maybe_attend_event" is stored as true.
						boolean isAttendant = PrefsHelper.getBoolean(getApplicationContext(), joinNotificationPref, false);
						if(!isAttendant){
							intent.putExtra("shouldRequestRSVP", true);
						}else {
							intent.putExtra("shouldRequestRSVP", false);
						}

                        AppLog.d(tag,"In If Condition start");
                        AppLog.d(tag, "Thumb URL :"+this.getIntent().getStringExtra("notif_thumb_url")+ " User ID : "+this.getIntent().getStringExtra("notif_user_id")+" User Name : "+this.getIntent().getStringExtra("notif_user_name"));

                        // The sender extras are forwarded only when all three are present, and
                        // shouldDialogPopupNew defaults to false when absent.
                        if(this.getIntent().getExtras().containsKey("notif_thumb_url") && this.getIntent().getExtras().containsKey("notif_user_name") && this.getIntent().getExtras().containsKey("notif_user_id")){
						    AppLog.d(tag, "Thumb URL :"+this.getIntent().getStringExtra("notif_thumb_url")+ " User ID : "+this.getIntent().getStringExtra("notif_user_id")+" User Name : "+this.getIntent().getStringExtra("notif_user_name"));
						    intent.putExtra("notif_thumb_url", this.getIntent().getStringExtra("notif_thumb_url"));
						    intent.putExtra("notif_user_name", this.getIntent().getStringExtra("notif_user_name"));
						    intent.putExtra("notif_user_id", this.getIntent().getStringExtra("notif_user_id"));
						    intent.putExtra("shouldDialogPopupNew", this.getIntent().getBooleanExtra("shouldDialogPopupNew", false));
						    AppLog.d(tag, "In Event Create Condition");
					    }

						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}

			}
			// Reached for every non-null payload. After a successful start it repeats finish(),
			// and for a missing or unhandled type it is the only action taken.
			finish();

		}else {
			AppLog.d("NotificationInitiatorNew", "mdata null");
			finish();
		}

	}

	/**
	 * Builds the Event passed to the detail page. Location is passed through as is, so a missing
	 * key sets null rather than text.
	 */
	private Event buildEvent(HashMap<String, String> notif_data){

		Event event = new Event();
		// Because of the outer catch, an exception from any setter still returns the Event with
		// whatever fields were set before it.
		try{
		event.setEventId(notif_data.get("event_id"));
		event.setEventName(notif_data.get("eventname"));
		event.setShareUrl(notif_data.get("share_url"));
		event.setLocation(notif_data.get("location"));
		event.setBannerUrl(notif_data.get("banner_url"));
		event.setThumbUrl(notif_data.get("thumb_url"));
		event.setStartTimeDisplay(notif_data.get("start_time_display"));
		event.setLabel(notif_data.get("label"));
		// Missing times become 0, and a parse failure in either one resets both to 0. For example,
		// end_time "tomorrow" with a valid start_time yields start 0 and end 0.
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
		}catch(Exception e){e.printStackTrace();}
		return event;
	}

	/*
	 * ToolBar Set up
	 */
	private void setupToolbar() {
		// The title and back icon are set only when the layout provides a toolbar, and they are
		// what shows while the activity forwards and closes.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (toolbar != null) {
			toolbar.setTitle("Please wait");
			toolbar.setNavigationIcon(R.drawable.logo_back);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setElevation(0.0f);
		}
	}

}
