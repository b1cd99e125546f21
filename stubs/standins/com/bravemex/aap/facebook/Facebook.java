/*
 * A plain stand-in for Facebook sign-in (the first-generation Facebook Android SDK's Facebook
 * class, in the shape the app calls). It does not reach Facebook: authorize grants a local
 * session at once, as the SDK's login dialog does when the user signs in (a local token that
 * expires in an hour, handed to the listener's onComplete). A token set with setAccessToken is
 * only kept.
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

	/** Signs in locally: keeps a local token and reports it on the listener. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		// Calls onComplete at once on the caller's thread and ignores the permissions, where the
		// SDK shows a login dialog first.
		accessToken = "local-" + System.currentTimeMillis();
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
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
