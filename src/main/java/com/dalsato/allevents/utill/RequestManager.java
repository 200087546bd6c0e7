package com.dalsato.allevents.utill;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.dalsato.allevents.AppAnalyzer;
import com.dalsato.allevents.BuggyFile;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;

/**
 * The app's one Volley queue. Requests to the backend hosts named in the code, and to Google's maps
 * host (the place search), go to the API host that BuggyFile's addresses name.
 */
public class RequestManager {
	private static final String[] BACKEND_HOSTS = {"https://citylistings.example", "https://api.example", "https://maps.googleapis.com"};
	/** The queue's rewrite; the place search's own connection takes it too. */
	public static final HurlStack.UrlRewriter API_HOSTS = new HurlStack.UrlRewriter() {
		@Override
		public String rewriteUrl(String url) {
			for (String host : BACKEND_HOSTS) {
				if (url.startsWith(host + "/")) {
					String api = new BuggyFile().composeString(0);
					return api.substring(0, api.indexOf("/allevents/api/")) + url.substring(host.length());
				}
			}
			return url;
		}
	};
	private static RequestManager instance;
	private final Queue requestQueue;

	private RequestManager(Context context) {
		HurlStack stack = new HurlStack(API_HOSTS);
		requestQueue = new Queue(context, new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(stack));
		requestQueue.start();
	}

	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager(context.getApplicationContext());
		}
		return instance;
	}

	public Queue getRequestQueue() {
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}

	/**
	 * The queue, with the search screens' error report and the app's analytics events.
	 */
	public static class Queue extends RequestQueue {
		private final Context context;
		private final Session session = new Session();

		Queue(Context context, Cache cache, Network network) {
			super(cache, network);
			this.context = context;
		}

		public Session getSession() {
			return session;
		}

		public void trackEvent(String event) {
			((AppAnalyzer) context).getTracker().send(new HitBuilders.EventBuilder().setAction(event).build());
		}
	}

	public static class Session {
		public void setError(String message) {
			AppLog.e("RequestManager", "error " + message);
		}
	}
}
