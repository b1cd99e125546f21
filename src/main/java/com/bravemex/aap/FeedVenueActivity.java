package com.bravemex.aap;

import android.content.Intent;
import android.os.Bundle;

import com.bravemex.aap.util.App;

/**
 * The venue chooser the app opens with: the venues near the user, each opened as NearbyActivity
 * opens it. It stays under the venue home, whose request screen offers Back to it.
 */
public class FeedVenueActivity extends NearbyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// NearbyActivity has set the app context; the stored profile is loaded before any venue opens.
		super.onCreate(savedInstanceState);
		App.getInstance().initProfile();
		getNearVenues();
	}

	@Override
	protected String calledFrom() {
		return "welcome";
	}

	/**
	 * Opened by a push, this screen hands the push's user on to the venue home, whose
	 * handleNotifications switches the profile to it.
	 */
	@Override
	public void startActivity(Intent intent) {
		if (getIntent().hasExtra("autoUser")) {
			intent.putExtra("fromNotification", true);
			intent.putExtra("autoUser", getIntent().getBooleanExtra("autoUser", true));
			intent.putExtra("userId", getIntent().getIntExtra("userId", 0));
			intent.putExtra("nickname", getIntent().getStringExtra("nickname"));
		}
		super.startActivity(intent);
	}

	@Override
	public void handleAccessVenueResponse(int accessStatus) {
		App.getInstance().restart(this, FeedVenueActivity.class.getSimpleName(), accessStatus);
	}
}
