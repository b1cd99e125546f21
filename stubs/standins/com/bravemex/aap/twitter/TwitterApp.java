/*
 * A plain stand-in for Twitter sign-in (the app's TwitterApp helper, which runs twitter4j's
 * OAuth flow in a web dialog). It cannot reach Twitter: authorize reports through the listener's
 * onError that sign-in is not available, and never stores a token. hasAccessToken tells whether
 * a token is stored (TwitterSession). Posting a tweet is twitter4j's own (the real package).
 */
package com.bravemex.aap.twitter;

import android.content.Context;

public class TwitterApp {

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	private final TwitterSession session;
	private TwDialogListener listener = null;

	public TwitterApp(Context context, String consumerKey, String consumerSecret) {
		session = new TwitterSession(context);
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return session.getAccessToken() != null;
	}

	public void authorize() {
		if (listener != null)
			listener.onError("Twitter sign-in is not available (stand-in)");
	}
}
