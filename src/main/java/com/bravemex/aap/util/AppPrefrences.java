/*
 * Wraps the app's private preferences file with typed puts and gets: puts go to one editor created
 * in the constructor, while gets read the stored file, so a value put is not returned by a get
 * until commit has run.
 */
package com.bravemex.aap.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. Puts are kept in an editor until commit writes them.
 */
public class AppPrefrences {
	private static final String PREFS_NAME = "bravemex.preferences";
	private final SharedPreferences preferences;
	/**
	 * One editor for the object's whole life, so puts from separate calls accumulate and one
	 * commit writes them together.
	 */
	private final SharedPreferences.Editor editor;

	public AppPrefrences(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void putInteger(String key, int value) {
		editor.putInt(key, value);
	}

	public int getInteger(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void putLong(String key, long value) {
		editor.putLong(key, value);
	}

	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public void commit() {
		// Writes synchronously on the calling thread, and the boolean success result is dropped,
		// so callers cannot tell whether the write succeeded.
		editor.commit();
	}
}
