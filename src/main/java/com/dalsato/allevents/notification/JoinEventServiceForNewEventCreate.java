/*
 * Marks the user as attending an event, then cleans up calendar data and dismisses a notification.
 * The "event_id" and "email" extras feed an AttendanceTask with ATTENDING status. A background
 * task runs CalendarHelper.cleanUp() and closes the helper, and the notification posted with id 10
 * is removed.
 */
package com.dalsato.allevents.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalsato.allevents.utill.AttendanceTask;
import com.dalsato.allevents.utill.CalendarHelper;

public class JoinEventServiceForNewEventCreate extends IntentService {

	public JoinEventServiceForNewEventCreate() {
		super("JoinEventServiceForNewEventCreate");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String event_id = intent.getStringExtra("event_id");
		String email = intent.getStringExtra("email");
		
		AttendanceTask attendanceTask = new AttendanceTask(event_id, email, AttendanceTask.Status.ATTENDING);
		attendanceTask.execute(new String[0]);
		
		new SyncNewEventTask().execute();
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// This service cancels id 10 while JoinEventService cancels id 71, so the two services
		// remove different notifications.
		nm.cancel(10);
	}
	
	public class SyncNewEventTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			CalendarHelper helper = new CalendarHelper(JoinEventServiceForNewEventCreate.this);
			helper.cleanUp();
			helper.close();
			return null;
		}
	}

}
