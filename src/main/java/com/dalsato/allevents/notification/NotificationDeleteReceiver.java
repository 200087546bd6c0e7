/*
 * Starts CalendarHelper.cleanUp() on AsyncTask's thread pool executor for any broadcast it
 * receives, and returns at once. Any exception thrown during the cleanup is printed and dropped.
 */
package com.dalsato.allevents.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.CalendarHelper;

public class NotificationDeleteReceiver extends BroadcastReceiver{

	private final String tag = AppLog.tagFor(NotificationDeleteReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.d(tag, "delete intent works !");
		// THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
		// AsyncTasks on the default serial executor.
		new DatabaseCleanupTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	public class DatabaseCleanupTask extends AsyncTask<Void, Void, Void>{
		private Context context;

		public DatabaseCleanupTask(Context context){
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try{
				CalendarHelper calendarHelper = new CalendarHelper(context);
				calendarHelper.cleanUp();
			}
			catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}

}
