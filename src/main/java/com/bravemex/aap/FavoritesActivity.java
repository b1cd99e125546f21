/*
 * Only the venue source, the caller tag and the empty text differ from PopularActivity, whose
 * onCreate this tab inherits, so it loads itself as well.
 */
package com.bravemex.aap;

import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;

import java.util.Vector;

/**
 * SwitchVenueActivity's "favorites" tab: the user's favourite venues, opened as NearbyActivity
 * opens them.
 */
public class FavoritesActivity extends PopularActivity {

	@Override
	protected Vector<Venue> venues() {
		return App.getInstance().getFavorites();
	}

	@Override
	protected String calledFrom() {
		return "Favorites";
	}

	@Override
	protected int emptyText() {
		return R.string.venues_no_favorites;
	}
}
