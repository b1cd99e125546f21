/*
 * onCreate loads the stored profile and, when opened from a push, switches it to the push's user.
 * It then loads the nearby venues and starts a background thread for the favourites and recent
 * venues. The answer to a venue access request goes to App.restart with this class's name.
 * calledFrom tags this screen as "welcome".
 */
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
		// NearbyActivity sets the app context; the stored profile is loaded before any venue opens.
		super.onCreate(savedInstanceState);
		App.getInstance().initProfile();
		if (getIntent().hasExtra("autoUser"))
			switchToPushUser();
		getNearVenues();
		// The user's favourites and recent venues, which the venue home and its drawers read, come
		// from the server off the UI thread, as after a sign-in.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyApplication.favoriteVenues = App.getInstance().getFavorites();
				MyApplication.recentVenues = App.getInstance().getRecentVenue(App.getInstance().getProfile().getUserId());
			}
		}).start();
	}

	/**
	 * Opened by a push, the profile turns to the push's user first, as
	 * NewHomeActivity.handleNotifications does for a push opened on a venue: a guest's push makes
	 * the device a guest again, and a registered user's push asks that user to sign in.
	 */
	private void switchToPushUser() {
		// The default of true is never used, since this runs only when the extra is present.
		boolean autoUser = getIntent().getBooleanExtra("autoUser", true);
		boolean deviceAuto = App.getInstance().getProfile().isAuto();
		if (deviceAuto != autoUser)
			App.getInstance().resetProfile();
		// A registered user's push opens sign-in when the device was a guest or the push names a
		// user id; e.g. a registered device with a push for user 0 stays as it is. A guest's push
		// never opens sign-in.
		if (!autoUser && (deviceAuto || getIntent().getIntExtra("userId", 0) != 0))
			startActivity(new Intent(this, LoginActivity.class).putExtra("nickname",
					getIntent().getStringExtra("nickname")));
	}

	@Override
	protected String calledFrom() {
		return "welcome";
	}

	@Override
	public void handleAccessVenueResponse(int accessStatus) {
		App.getInstance().restart(this, FeedVenueActivity.class.getSimpleName(), accessStatus);
	}
}
