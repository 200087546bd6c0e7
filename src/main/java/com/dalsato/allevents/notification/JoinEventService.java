/*
 * Marks the user as attending an event, then cleans up calendar data and dismisses a notification.
 * The "event_id" and "email" extras go unchanged into an AttendanceTask with ATTENDING status. A
 * background task runs CalendarHelper.cleanUp(), and the notification with id 71 is removed.
 */
package com.dalsato.allevents.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalsato.allevents.utill.AttendanceTask;
import com.dalsato.allevents.utill.CalendarHelper;

public class JoinEventService extends IntentService {

	public JoinEventService() {
		super("JoinEventService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String event_id = intent.getStringExtra("event_id");
		String email = intent.getStringExtra("email");
		
		AttendanceTask attendanceTask = new AttendanceTask(event_id, email, AttendanceTask.Status.ATTENDING);
		attendanceTask.execute(new String[0]);
		
		new SyncEventsTask().execute();
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(71);
	}
	
	/**
	 * Opens a CalendarHelper bound to this service, runs cleanUp() and closes the helper, all off
	 * the main thread.
	 */
	public class SyncEventsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			CalendarHelper helper = new CalendarHelper(JoinEventService.this);
			helper.cleanUp();
			helper.close();
			return null;
		}
	}

}
