package com.dalsato.allevents.utill;

import android.util.Log;

/**
 * The app's log: a tag per class, messages at debug, warning and error level.
 */
public class AppLog {

	public static String tagFor(Class<?> cls) {
		return tagFor(cls.getSimpleName());
	}

	public static String tagFor(String name) {
		return "AE:" + name;
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
