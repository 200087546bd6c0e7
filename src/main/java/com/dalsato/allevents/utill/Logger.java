package com.dalsato.allevents.utill;

import android.util.Log;

/**
 * Log of the sign-in screen.
 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
