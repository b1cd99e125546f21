/*
 * A plain stand-in for Twitter sign-in (the app's TwitterApp helper, which runs twitter4j's
 * OAuth flow in a web dialog). It does not reach Twitter: authorize grants a local session at
 * once, as the dialog does when the user signs in: it stores a local access token (TwitterSession)
 * and calls the listener's onComplete. hasAccessToken tells whether a token is stored. Posting a
 * tweet is twitter4j's own (the real package), to the API its twitter4j.restBaseURL names (here the
 * stub server, which takes the local token).
 */
package com.bravemex.aap.twitter;

import android.content.Context;

import twitter4j.auth.AccessToken;

public class TwitterApp {

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	private final TwitterSession session;
	private TwDialogListener listener = null;

	/**
	 * consumerKey and consumerSecret are ignored in this stub, whereas the real helper hands them
	 * to twitter4j to run OAuth.
	 */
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
		session.storeAccessToken(new AccessToken("local-token", "local-secret"));
		if (listener != null)
			listener.onComplete("local");
	}
}
