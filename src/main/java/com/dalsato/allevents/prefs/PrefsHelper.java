package com.dalsato.allevents.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The same settings store as preferences.PrefsHelper, with int values too.
 */
public class PrefsHelper extends com.dalsato.allevents.preferences.PrefsHelper {

	public static int getInt(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getEditor(context).putInt(key, value).commit();
	}
}
