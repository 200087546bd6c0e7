package com.dalsato.allevents.utill;

import android.content.SharedPreferences;

/**
 * Saves a SharedPreferences edit without waiting for the disk write.
 */
public class EditorUtils {

	public static void apply(SharedPreferences.Editor editor) {
		editor.apply();
	}
}
