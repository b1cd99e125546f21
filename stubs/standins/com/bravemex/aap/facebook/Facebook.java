/*
 * A plain stand-in for Facebook sign-in (the first-generation Facebook Android SDK's Facebook
 * class, in the shape the app calls). It cannot reach Facebook: authorize reports, through the
 * listener's onError, that sign-in is not available, as the SDK's login dialog does when it
 * cannot load; it never grants a token. A token set with setAccessToken is only kept.
 */
package com.bravemex.aap.facebook;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
	}

	/** Reports on the listener, at once, that Facebook sign-in is not available. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		listener.onError(new DialogError("Facebook sign-in is not available (stand-in)"));
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
