/*
 * Reuses the channel password screen for a venue. onCreate copies the venue extras (venueId,
 * venueName, creatorName, creatorId) under the channel extra names before the parent's onCreate
 * reads them. The two overrides supply the venue prompt text and the venue password check.
 */
package com.bravemex.aap;

import android.content.Intent;
import android.os.Bundle;

import com.bravemex.aap.util.App;

/**
 * Password prompt for a protected venue, the venue twin of ProtectedChannelVerification. Finishes
 * with RESULT_OK only after the server accepts the password, which is then stored for the venue.
 * Back gives RESULT_CANCELED.
 */
public class ProtectedVenueVerification extends ProtectedChannelVerification {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The venue's extras under the names the channel screen reads.
		Bundle venue = getIntent().getExtras();
		setIntent(new Intent(getIntent()).putExtra("channelId", venue.getString("venueId"))
				.putExtra("channelName", venue.getString("venueName"))
				.putExtra("channelcreator", venue.getString("creatorName"))
				.putExtra("creatoruid", venue.getInt("creatorId")));
		// Must come after setIntent, so the parent sees the rewritten extras.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String requestMessage() {
		// venueName is still present because the copied intent kept the original extras before the
		// channel ones were added.
		return getString(R.string.venues_password_request, getIntent().getStringExtra("venueName"));
	}

	@Override
	protected String verify(String id, String password) {
		return App.getInstance().verifyVenuePassword(id, password);
	}
}
