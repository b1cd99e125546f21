/*
 * Starts the venue chooser, the popular and favourites tabs, the venue password screen and the
 * settings screen one at a time, each through AppTestBase's start and next(screen). Shared state
 * lives in App.getInstance() and the signed-in user; tap here waits only for an adapter to exist,
 * so an empty list fails at once instead of waiting for items.
 */
package com.bravemex.aap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;

/** The venue chooser, the popular and favourites tabs, the venue password and settings. */
public class VenueScreensTest extends AppTestBase {

	/** Waits for the venue list and taps the venue of that name. */
	private static void tap(Activity screen, String name) throws Exception {
		// Unlike the other tests' tap, this one accepts an empty adapter, and a missing name fails
		// the test through fail.
		ListView list = screen.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Venue) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		fail("no " + name);
	}

	@Test
	public void theChooserOpensTheTappedVenueAndStaysUnderIt() throws Exception {
		App.getInstance().setLocation(-97.7431, 30.2672);
		// The chooser opens with CLEAR_TOP as the splash sends it; a tapped venue opens its home
		// with REQUEST_NEW, becomes the saved venue, and the chooser stays open beneath it.
		FeedVenueActivity feed = start(FeedVenueActivity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tap(feed, "Harbor Club");
		Intent home = next(feed);
		assertOpens(NewHomeActivity.class, home);
		assertEquals("FeedVenueActivity", home.getStringExtra("calledFrom"));
		assertEquals(MyApplication.REQUEST_NEW, home.getIntExtra("accessStatus", -1));
		assertEquals(HARBOR, App.getInstance().savedVenue.getVenueId());
		assertFalse(feed.isFinishing());
	}

	@Test
	public void aPushOfUnknownTypeTurnsTheDeviceToItsUser() throws Exception {
		// A push for another user opens the login named for that user.
		Intent push = new Intent().putExtra("autoUser", false).putExtra("userId", ALICE).putExtra("nickname", "alice");
		Intent login = next(start(FeedVenueActivity.class, push));
		assertOpens(LoginActivity.class, login);
		assertEquals("alice", login.getStringExtra("nickname"));

		signIn("bob");
		// A push marked autoUser with user id 0 turns the device back to the automatic profile.
		push = new Intent().putExtra("autoUser", true).putExtra("userId", 0).putExtra("nickname", "");
		start(FeedVenueActivity.class, push);
		assertTrue(App.getInstance().getProfile().isAuto());
	}

	@Test
	public void theTabsLoadThemselvesAndOpenTheVenueSplash() throws Exception {
		// A tapped tab venue opens the venue splash, labelled with the tab and carrying the
		// venue's image key.
		PopularActivity popular = start(PopularActivity.class, new Intent());
		tap(popular, "Riverside Cafe");
		Intent splash = next(popular);
		assertOpens(SplashScreen.class, splash);
		assertEquals("Popular", splash.getStringExtra("calledFrom"));
		assertEquals("img-blue", splash.getStringExtra("key"));

		// With no one signed in, the favourites tab shows its no-favourites title.
		FavoritesActivity none = start(FavoritesActivity.class, new Intent());
		waitFor(() -> none.getString(R.string.venues_no_favorites)
				.equals(((TextView) none.findViewById(R.id.title)).getText().toString()));
		signIn("alice");
		FavoritesActivity favorites = start(FavoritesActivity.class, new Intent());
		tap(favorites, "Riverside Cafe");
		assertEquals("Favorites", next(favorites).getStringExtra("calledFrom"));
	}

	@Test
	public void theVenuePasswordIsKeptAndTheRequestNamesTheVenue() throws Exception {
		// The venue id travels as a string, and the password is stored under that same string.
		Intent intent = new Intent().putExtra("venueId", JAZZ + "").putExtra("venueName", "Jazz Lounge")
				.putExtra("creatorName", "bob").putExtra("creatorId", BOB);
		ProtectedVenueVerification screen = start(ProtectedVenueVerification.class, intent);
		EditText password = screen.findViewById(R.id.password);
		password.setText("jazz");
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(screen::isFinishing);
		assertEquals("jazz", App.getInstance().getVenuePassword(JAZZ + ""));

		screen = start(ProtectedVenueVerification.class, intent);
		// The request button opens a message to the venue's creator that names the venue.
		screen.findViewById(R.id.request).performClick();
		assertOpens(PrivateMessage.class, next(screen));
		assertEquals(BOB, App.getInstance().sendMessage.getUserId());
		assertTrue(App.getInstance().sendMessage.getDescription().contains("Jazz Lounge"));
	}

	@Test
	public void settingsOpenTheChangeOfPasswordAndReportNoChange() throws Exception {
		// Back from settings always answers RESULT_OK, and with nothing changed anyChange is
		// false.
		NewSettings settings = start(NewSettings.class, new Intent().putExtra("from", "profile"));
		settings.findViewById(R.id.txtChangePassword).performClick();
		assertOpens(NewChangePassword.class, next(settings));
		settings.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertFalse(shadowOf(settings).getResultIntent().getExtras().getBoolean("anyChange", true));
	}
}
