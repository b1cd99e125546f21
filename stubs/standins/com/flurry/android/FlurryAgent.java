/*
 * A plain stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which is not
 * served from a Maven repository. It sends nothing anywhere: each call only writes a line to
 * logcat. Only the members the app calls are here.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * apiKey is ignored in this stub; the real SDK uses it to identify the app's Flurry project.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start (stand-in, nothing is sent)");
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "event " + eventId + " (stand-in, nothing is sent)");
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end (stand-in, nothing is sent)");
	}
}
