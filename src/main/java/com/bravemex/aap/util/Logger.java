/*
 * Sends messages to logcat at a caller-chosen priority, gated by the app-wide flag.
 */
package com.bravemex.aap.util;

import android.util.Log;

import com.bravemex.aap.MyApplication;

/**
 * Writes to logcat under the app's tag, only while MyApplication.isLogcatAllow is set.
 */
public final class Logger {
	private static final String TAG = "BraveMex";

	private Logger() {
	}

	public static void printLog(int priority, String message) {
		if (MyApplication.isLogcatAllow) {
			// String.valueOf logs a null message as the text null.
			Log.println(priority, TAG, String.valueOf(message));
		}
	}
}
