package com.dalsato.allevents.utill;

import android.content.Context;

/**
 * The app's one Volley queue, as some screens name it.
 */
public class NetworkQueue {

	public static RequestManager getInstance(Context context) {
		return RequestManager.getInstance(context);
	}
}
