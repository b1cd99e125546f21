/*
 * Part of the plain stand-in for Twitter sign-in: the stored Twitter access token, read from the
 * preferences file "twitter_session" (keys "token" and "token_secret"), where the stand-in's
 * sign-in (TwitterApp.authorize) puts it.
 */
package com.bravemex.aap.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

public class TwitterSession {

	private final SharedPreferences preferences;

	public TwitterSession(Context context) {
		preferences = context.getSharedPreferences("twitter_session", Context.MODE_PRIVATE);
	}

	/** The stored token, or null when there is none. */
	public AccessToken getAccessToken() {
		String token = preferences.getString("token", null);
		String secret = preferences.getString("token_secret", null);
		return token == null || secret == null ? null : new AccessToken(token, secret);
	}

	void storeAccessToken(AccessToken token) {
		preferences.edit().putString("token", token.getToken()).putString("token_secret", token.getTokenSecret())
				.commit();
	}
}
