package com.dalsato.allevents;

import android.app.Application;

import com.dalsato.allevents.utill.RequestManager;
import com.google.android.gms.analytics.Tracker;

/**
 * The app: starts the one request queue and holds the analytics tracker.
 */
public class AppAnalyzer extends Application {
	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		RequestManager.getInstance(this);
	}

	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}
}
