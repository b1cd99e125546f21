/*
 * Only the source of the venues, the caller tag and the empty text change here; FavoritesActivity
 * extends this class to inherit its self-loading onCreate.
 */
package com.bravemex.aap;

import android.os.Bundle;

import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;

import java.util.Vector;

/**
 * SwitchVenueActivity's "popular" tab: the popular venues, opened as NearbyActivity opens them.
 */
public class PopularActivity extends NearbyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab host loads only the nearby tab, so this one loads itself.
		getNearVenues();
	}

	@Override
	protected Vector<Venue> venues() {
		return App.getInstance().getPopular();
	}

	@Override
	protected String calledFrom() {
		return "Popular";
	}

	@Override
	protected int emptyText() {
		return R.string.venues_no_popular;
	}
}
