/*
 * Runs the app's start screens, the venue switcher and its tabs, the searches, the venue homes and
 * the password screens under Robolectric, always through the real activities. The static helpers
 * place a GPS fix, wait for a venue list to fill, tap a venue by name and take the next intent the
 * application started. That intent is removed from the application shadow once read, so each
 * next() call consumes one launch. Tests share App.getInstance(), the app preferences and the
 * server that api and signIn reach, and they move past timed steps by advancing the main looper's
 * clock.
 */
package com.bravemex.aap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bravemex.aap.base.NewBaseActivity;
import com.bravemex.aap.object.UserInfo;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.AppPrefrences;

/**
 * The jobs of the app's start and of choosing a venue: the splash, the venue switcher and its
 * tabs, the searches, the venue splash, the request for a private venue, the password screens.
 * Robolectric stands in for TabHost, TabActivity and ActivityGroup with shadows that start no tab
 * (getTabHost gives a TabHost outside the layout, getCurrentActivity only what a test set), and its
 * ActivityThread cannot launch a LocalActivityManager's child. Here the platform's own TabHost,
 * TabActivity and ActivityGroup run, and the LocalActivityManager starts each tab's activity as
 * Robolectric starts any, as a child of the tab screen.
 */
@Config(shadows = { VenueJobsTest.PlatformTabHost.class, VenueJobsTest.PlatformTabSpec.class,
		VenueJobsTest.PlatformActivityGroup.class, VenueJobsTest.PlatformTabActivity.class, VenueJobsTest.TabStarter.class })
public class VenueJobsTest extends AppTestBase {
	// With no @Implementation methods, this shadow replaces Robolectric's default TabHost shadow
	// and lets the platform methods run; extending ShadowViewGroup keeps the view-group behaviour
	// for the tab widget's children.
	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	// TabSpec is not a view, so this shadow has no superclass and only displaces the default
	// shadow.
	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}

	// Extending ShadowActivity means shadowOf on a tab screen still yields an activity shadow,
	// which the switcher test needs for getResultCode.
	@Implements(ActivityGroup.class)
	public static class PlatformActivityGroup extends ShadowActivity {
	}

	// Mirrors the platform hierarchy, in which TabActivity extends ActivityGroup, so
	// SwitchVenueActivity keeps every ShadowActivity feature.
	@Implements(TabActivity.class)
	public static class PlatformTabActivity extends PlatformActivityGroup {
	}

	/** Starts a tab's activity as a child of the tab screen, its window then shown in the tab. */
	@Implements(LocalActivityManager.class)
	public static class TabStarter {
		/**
		 * The manager this shadow sits beside; its private mParent is the tab screen that owns the
		 * tabs.
		 */
		@RealObject
		LocalActivityManager real;
		/**
		 * Tab activities keyed by tab id, so going back to a tab reuses the activity already built
		 * and does not create a second one.
		 */
		private final HashMap<String, Activity> tabs = new HashMap<>();
		/**
		 * The tab last started, or null before the first startActivity call.
		 */
		private Activity current;

		/**
		 * Hands the platform TabHost the window it shows as the tab's content. The id is looked up
		 * first, and only on a miss is the class named by the intent's component built, so each
		 * intent must carry an explicit component.
		 */
		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			current = tabs.get(id);
			if (current == null) {
				ActivityController<? extends Activity> tab = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				// Copies the owner into both the platform field and the shadow, so getParent on
				// the tab and the shadow's own parent both report the tab screen.
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				ReflectionHelpers.setField(Activity.class, tab.get(), "mParent", parent);
				shadowOf(tab.get()).setParent(parent);
				// Runs the lifecycle through resume before the tab is stored, so the tab has its
				// views and has started loading by the time a test asks getCurrentActivity for it.
				tabs.put(id, current = tab.create().start().postCreate(null).resume().get());
			}
			return current.getWindow();
		}

		/**
		 * This is what switcher.getCurrentActivity() returns in the tests: the tab of the latest
		 * startActivity, whether or not it was newly built.
		 */
		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}

	/** The next intent an activity starts, waiting for it. */
	private static Intent next() throws Exception {
		// A one-element array lets the lambda keep the intent it polls, because a lambda may only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	// Advancing the clock runs every delayed message due within that span, which is how the splash
	// timers below are reached without real waiting.
	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The venues the screen lists, once it lists some. */
	private static ListView venues(Activity screen) throws Exception {
		// Waits for an adapter holding at least one item, so callers can read items straight away.
		ListView list = screen.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	// Taps the first row whose Venue name matches exactly; rows must be Venue objects, and no
	// match ends in an AssertionError naming the venue.
	private static void tap(Activity screen, String name) throws Exception {
		ListView list = venues(screen);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Venue) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	// Sets only the GPS provider's last known fix, stamped with the current time.
	private static void locate(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	// The popup height checked below is asserted under this 480 by 800 dp screen.
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void theAppStartsOnItsSplashThenListsTheVenuesNearestFirst() throws Exception {
		// Mounted storage lets the splash create its app folder, which is checked after onCreate.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		locate(30.2672, -97.7431);
		ActivityController<SplashActivity> app = Robolectric.buildActivity(SplashActivity.class);
		// Only create runs here, so the next three checks see what onCreate alone did.
		SplashActivity splash = app.create().get();
		assertEquals(400, MyApplication.POPUP_HEIGHT);
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".BraveMex").isDirectory());
		assertTrue(splash.getSharedPreferences("bravemex.preffnames.user", 0).getBoolean("appIsOpen", false));
		app.start().postCreate(null).resume().visible();
		// Two seconds of looper time leave the splash open and a third finishes it, which places
		// its delay between two and three seconds.
		idleFor(2);
		assertFalse(splash.isFinishing());
		idleFor(1);
		assertTrue(splash.isFinishing());
		Intent chooser = next();
		assertOpens(FeedVenueActivity.class, chooser);
		// The chooser must carry CLEAR_TOP; the bitmask test ignores any other flags.
		assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Seven venues in nearest-first order, the first and last checked by name.
		ListView list = venues(start(FeedVenueActivity.class, chooser));
		assertEquals(7, list.getAdapter().getCount()); // Lakeside Park lies beyond 10 miles
		assertEquals("Jazz Lounge", ((Venue) list.getAdapter().getItem(0)).getName());
		assertEquals("City Stadium", ((Venue) list.getAdapter().getItem(6)).getName());
	}

	@Test
	public void theSplashMovesOnAtATapOrBackFromTheTerms() throws Exception {
		// A tap on the splash image moves on at once, without the timer.
		SplashActivity splash = start(SplashActivity.class, new Intent());
		splash.findViewById(R.id.splashimg).performClick();
		idle();
		assertTrue(splash.isFinishing());
		assertOpens(FeedVenueActivity.class, next());

		// setup runs create, start, postCreate, resume and visible in one call.
		ActivityController<SplashActivity> app = Robolectric.buildActivity(SplashActivity.class).setup();
		app.get().findViewById(R.id.linktv).performClick();
		Intent terms = next();
		assertOpens(WebViewActivity.class, terms);
		assertEquals("http://www.terms-site.example/terms-of-use.html", terms.getStringExtra("keyname"));
		// While the terms page covers it, the stopped splash stays open through five idle seconds
		// and moves on only after it restarts and resumes.
		app.pause().stop();
		idleFor(5);
		assertFalse(app.get().isFinishing());
		app.restart().resume();
		idle();
		assertOpens(FeedVenueActivity.class, next());

		// After back and destroy, nothing is launched even once the timer's span has passed.
		ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		idleFor(5);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// -1 means no tab has been saved yet.
	private static int tabIndex() {
		return new AppPrefrences(RuntimeEnvironment.getApplication()).getInteger(SwitchVenueActivity.TAB_INDEX, -1);
	}

	@Test
	public void theSwitcherShowsFourTabsAndOpensOnTheLastChosen() throws Exception {
		// With this fix no venue is near, and with no saved tab the switcher opens on its search
		// tab.
		locate(10, 10);
		SwitchVenueActivity switcher = start(SwitchVenueActivity.class, new Intent());
		assertTrue(switcher.getCurrentActivity() instanceof SearchActivity);
		// Each tab button switches the current activity, and favourites saves index 2.
		switcher.findViewById(R.id.popular).performClick();
		assertTrue(switcher.getCurrentActivity() instanceof PopularActivity);
		switcher.findViewById(R.id.favorites).performClick();
		assertTrue(switcher.getCurrentActivity() instanceof FavoritesActivity);
		assertEquals(2, tabIndex());
		switcher.findViewById(R.id.nearby).performClick();
		Activity nearby = switcher.getCurrentActivity();
		// The nearby tab loads on its own, so the test waits for its no-nearby title; choosing it
		// saves index 0.
		waitFor(() -> nearby.getString(R.string.nonearbycom).equals(((TextView) nearby.findViewById(R.id.title)).getText().toString()));
		assertEquals(0, tabIndex());
		switcher.findViewById(R.id.close).performClick();
		assertTrue(switcher.isFinishing());

		// A second switcher, now with a fix near the venues, opens on the saved nearby tab.
		locate(30.2672, -97.7431);
		switcher = start(SwitchVenueActivity.class, new Intent());
		assertTrue(switcher.getCurrentActivity() instanceof NearbyActivity);
		assertEquals("Jazz Lounge", ((Venue) venues(switcher.getCurrentActivity()).getAdapter().getItem(0)).getName());
		// Back goes through dispatchKeyEvent, so the switcher's key handling runs instead of
		// onBackPressed, and it finishes with result code 1.
		switcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(switcher.isFinishing());
		assertEquals(1, shadowOf((Activity) switcher).getResultCode());
	}

	@Test
	public void aNearbyVenueOpensAfterItsPasswordAndBecomesTheCurrentOne() throws Exception {
		signIn("carol");
		locate(30.2672, -97.7431);
		AppPrefrences prefs = new AppPrefrences(RuntimeEnvironment.getApplication());
		// Saving tab 0 first makes the switcher open straight on the nearby tab.
		prefs.putInteger(SwitchVenueActivity.TAB_INDEX, 0);
		prefs.commit();
		SwitchVenueActivity switcher = start(SwitchVenueActivity.class, new Intent());
		// The tapped venue asks for its password before any home opens.
		tap(switcher.getCurrentActivity(), "Jazz Lounge");
		Intent ask = next();
		assertOpens(ProtectedVenueVerification.class, ask);
		ProtectedVenueVerification password = start(ProtectedVenueVerification.class, ask);
		((EditText) password.findViewById(R.id.password)).setText("jazz");
		((EditText) password.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(password::isFinishing);
		// Robolectric keeps no tab as the requester, so the result goes to the tab as the platform sends it
		shadowOf(switcher.getCurrentActivity()).receiveResult(ask, shadowOf(password).getResultCode(), null);
		Intent home = next();
		assertOpens(NewHomeActivity.class, home);
		// A correct password leads to a home opened with access status 0.
		assertEquals(0, home.getIntExtra("accessStatus", -1));
		assertTrue(switcher.getCurrentActivity().isFinishing()); // the platform then finishes the switcher
		// The chosen venue becomes App's saved venue at once, while the recent-venues list is
		// updated later and so is waited for.
		assertEquals(JAZZ, App.getInstance().savedVenue.getVenueId());
		waitFor(() -> MyApplication.recentVenues.get(0).getVenueId() == JAZZ);
		// The server's recent list for that user starts with the same venue.
		assertEquals(JAZZ, api("getRecentVenue", "userId", CAROL).getJSONArray("result").getJSONObject(0).getInt("venueId"));
	}

	/** Types into a search screen; its list shows what the server found a second later. */
	private static ListView search(Activity screen, String word) throws Exception {
		((EditText) screen.findViewById(R.id.editText1)).setText(word);
		ListView list = screen.findViewById(R.id.list);
		// 900 ms falls just short of the one-second delay, so the list is still empty and the
		// status shows the loading text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(screen.getString(R.string.loading), ((TextView) screen.findViewById(R.id.tv_bg)).getText().toString());
		// Another second passes the delay; the wait then lasts until the status is hidden or shows
		// something other than loading.
		idleFor(1);
		TextView status = screen.findViewById(R.id.tv_bg);
		waitFor(() -> !status.isShown() || !status.getText().toString().equals(screen.getString(R.string.loading)));
		return list;
	}

	@Test
	public void aSearchRunsASecondAfterTypingAndIsKeptForTheNextVisit() throws Exception {
		locate(30.2672, -97.7431);
		Activity search = start(SwitchVenueActivity.class, new Intent()).getCurrentActivity();
		// A word that matches nothing leaves the list empty and shows the no-results text.
		assertEquals(0, search(search, "zzz").getAdapter().getCount());
		assertEquals(search.getString(R.string.nosearchreslt), ((TextView) search.findViewById(R.id.tv_bg)).getText().toString());
		assertEquals("Stadium North Stand", ((Venue) search(search, "stad").getAdapter().getItem(0)).getName());

		// A new switcher restores the last search word and, after its second, lists that search's
		// results again.
		search = start(SwitchVenueActivity.class, new Intent()).getCurrentActivity();
		assertEquals("stad", ((EditText) search.findViewById(R.id.editText1)).getText().toString());
		idleFor(1);
		tap(search, "City Stadium");
		Intent home = next();
		assertOpens(NewHomeActivity.class, home);
		// The home records the search screen's class name as its caller, and the search finishes
		// behind it.
		assertEquals("SearchActivity", home.getStringExtra("calledFrom"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void theOtherSearchGoesBackByItsLabelAndOpensAPrivateVenueWithBack() throws Exception {
		// The standalone search labels its caller "NewSearch" in the same way and also finishes.
		NewSearch search = start(NewSearch.class, new Intent());
		search(search, "club");
		tap(search, "Harbor Club");
		Intent home = next();
		assertEquals("NewSearch", home.getStringExtra("calledFrom"));
		assertTrue(search.isFinishing());
		// On the home the private venue opens with, the left button closes it.
		NewHomeActivity request = start(NewHomeActivity.class, home);
		request.findViewById(R.id.lt_button).performClick();
		assertTrue(request.isFinishing());

		// The word is kept here too, and the back button finishes the screen.
		search = start(NewSearch.class, new Intent());
		assertEquals("club", ((EditText) search.findViewById(R.id.editText1)).getText().toString());
		search.findViewById(R.id.back).performClick();
		assertTrue(search.isFinishing());
	}

	/** The home of a venue, opened as App.restart opens it. */
	private static NewHomeActivity home(int venue, int accessStatus) {
		// The home reads the saved venue, so it is set before the activity starts.
		App.getInstance().savedVenue = App.getInstance().getVenueInfo(venue);
		return start(NewHomeActivity.class, new Intent().putExtra("accessStatus", accessStatus));
	}

	@Test
	public void aPrivateVenueAsksForSignInAndShowsAPendingRequest() throws Exception {
		// Status 0 on a private venue with no one signed in sends the request button to the login
		// screen.
		NewHomeActivity request = home(HARBOR, 0);
		request.findViewById(R.id.request_access).performClick();
		Intent login = next();
		assertOpens(LoginActivity.class, login);
		signIn("carol");
		// An OK result from that login makes the home reopen itself with access status 2.
		shadowOf(request).receiveResult(login, Activity.RESULT_OK, null);
		Intent home = next();
		assertOpens(NewHomeActivity.class, home);
		assertEquals(2, home.getIntExtra("accessStatus", -1));

		signIn("dave");
		// Status 1 shows the pending texts, and the left button here opens the sliding menu
		// instead of closing.
		NewHomeActivity pending = home(HARBOR, 1);
		assertEquals(pending.getString(R.string.requestpending), text(pending, R.id.request_access));
		assertEquals(pending.getString(R.string.venue_req_sent_for_approval), text(pending, R.id.request_access_detail));
		pending.findViewById(R.id.lt_button).performClick();
		assertTrue(pending.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void aSignedInUserJoinsAtOnceOrAsksTheOwner() throws Exception {
		signIn("bob");
		// A venue that admits at once shows its feed after the tap, and the server records status
		// 2.
		NewHomeActivity gallery = home(GALLERY, 0);
		gallery.findViewById(R.id.request_access).performClick();
		waitFor(() -> gallery.findViewById(R.id.feedList) != null);
		assertEquals(2, App.getInstance().getVenueAccessStatus(BOB, GALLERY));

		// A venue that needs its owner opens a message whose description names the venue.
		NewHomeActivity harbor = home(HARBOR, 0);
		harbor.findViewById(R.id.request_access).performClick();
		Intent ask = next();
		assertOpens(PrivateMessage.class, ask);
		assertEquals(harbor.getString(R.string.non_auto_private_venue, "Harbor Club"), App.getInstance().sendMessage.getDescription());
		PrivateMessage message = start(PrivateMessage.class, ask);
		message.findViewById(R.id.done).performClick();
		// Sending shows the request-sent alert; its positive button ends the message screen with
		// RESULT_OK.
		waitFor(() -> message.getString(R.string.reqsenttoowner).equals(alert()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(message).getResultCode());
		// Handing that result back makes the home show the pending text.
		shadowOf(harbor).receiveResult(ask, Activity.RESULT_OK, null);
		waitFor(() -> text(harbor, R.id.request_access).equals(harbor.getString(R.string.requestpending)));

		signIn("alice");
		UserInfo bob = null;
		// Finds the requester's pending row, status 1, among the owner's member list; with no such
		// row bob stays null and the next line throws.
		for (UserInfo member : App.getInstance().getPrivateVenueUsers(ALICE, HARBOR))
			if (member.getUserId() == BOB && member.getStatus() == 1)
				bob = member;
		assertTrue(App.getInstance().acceptVenueAccessRequest(ALICE, bob.getRequestedId()));
		signIn("bob");
		App.getInstance().savedVenue = App.getInstance().getVenueInfo(HARBOR);
		// Once the owner accepts, the same check gives status 2 for the requester.
		assertEquals(2, NewBaseActivity.checkVenueAccess());
	}

	@Test
	public void theVenueSplashOpensTheVenueOnceShownOrAtATapOrBack() throws Exception {
		App.getInstance().savedVenue = App.getInstance().getVenueInfo(CAFE);
		Intent intent = new Intent().putExtra("calledFrom", "NearBy").putExtra("key", "img-blue");
		SplashScreen splash = start(SplashScreen.class, intent);
		ImageView image = splash.findViewById(R.id.splash);
		// The image must be loaded before the clock starts counting, then the splash opens the
		// home between two and three seconds in.
		waitFor(() -> image.getDrawable() != null);
		idleFor(2);
		assertFalse(splash.isFinishing());
		idleFor(1);
		assertOpens(NewHomeActivity.class, next());
		assertTrue(splash.isFinishing());

		// A tap, or back, opens the home at once, and back also finishes the splash.
		SplashScreen tapped = start(SplashScreen.class, intent);
		tapped.findViewById(R.id.splash).performClick();
		assertOpens(NewHomeActivity.class, next());
		SplashScreen back = start(SplashScreen.class, intent);
		back.onBackPressed();
		assertOpens(NewHomeActivity.class, next());
		assertTrue(back.isFinishing());
	}

	@Test
	public void aHomeOpenedFromAPushForAnotherUserSwitchesTheSignIn() throws Exception {
		App.getInstance().savedVenue = App.getInstance().getVenueInfo(CAFE);
		Intent push = new Intent().putExtra("accessStatus", 0).putExtra("fromNotification", true);
		Intent forAlice = new Intent(push).putExtra("autoUser", false).putExtra("userId", ALICE).putExtra("nickname", "alice");
		// A push for a user other than the one signed in opens the login named for that user and
		// leaves the device on the automatic profile meanwhile.
		start(NewHomeActivity.class, forAlice);
		Intent login = next();
		assertOpens(LoginActivity.class, login);
		assertEquals("alice", login.getStringExtra("nickname"));
		assertTrue(App.getInstance().getProfile().isAuto());

		signIn("bob");
		// The same happens when a different user is signed in.
		start(NewHomeActivity.class, forAlice);
		assertEquals("alice", next().getStringExtra("nickname"));
		// A push marked autoUser with user id 0 switches the device to the automatic profile and
		// reopens the home.
		start(NewHomeActivity.class, new Intent(push).putExtra("autoUser", true).putExtra("userId", 0).putExtra("nickname", ""));
		assertTrue(App.getInstance().getProfile().isAuto());
		assertOpens(NewHomeActivity.class, next());
	}

	/** Leaves the app with Home and comes back. */
	private static void leaveAndReturn(ActivityController<NewHomeActivity> home) {
		// userLeaving before pause stands for pressing Home, and restart and resume stand for
		// returning.
		home.userLeaving().pause().stop().restart().resume();
	}

	@Test
	public void comingBackElsewhereOffersTheNearestVenue() throws Exception {
		// The running tasks put a launcher task first and the app's task after it.
		RunningTaskInfo launcher = new RunningTaskInfo(), app = new RunningTaskInfo();
		launcher.baseActivity = new ComponentName("com.example.launcher", "Home");
		app.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.ACTIVITY_SERVICE))
				.setTasks(Arrays.asList(launcher, app));
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
		// GPS is enabled so the home can ask for a fix when it resumes.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AppPrefrences prefs = new AppPrefrences(RuntimeEnvironment.getApplication());
		App.getInstance().savedVenue = App.getInstance().getVenueInfo(CAFE);
		ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class,
				new Intent().putExtra("accessStatus", 0)).setup();
		locate(30.2672, -97.7431);
		leaveAndReturn(home);
		// The first return, near the saved venue's area, stores the nearest venue id as geoId with
		// no prompt.
		waitFor(() -> prefs.getInteger("geoId", 0) == JAZZ);
		locate(30.5, -97.9);
		leaveAndReturn(home);
		// After moving, the alert names the saved venue and the nearest one; its negative button
		// switches to the nearest venue and reopens the home.
		waitFor(() -> alert().contains("(Riverside Cafe) is different from your current venue (Lakeside Park)"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertOpens(NewHomeActivity.class, next());
		assertEquals(LAKESIDE, App.getInstance().savedVenue.getVenueId());
		assertEquals("Lakeside Park", prefs.getString("geoName", null));

		// with no fix yet, the request waits until the home closes
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		leaveAndReturn(home);
		// With no fix, exactly one location listener is registered, and destroying the home
		// removes it.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		home.pause().stop().destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void aChannelPasswordIsCheckedByTheServerAndKept() throws Exception {
		App.getInstance().savedVenue = App.getInstance().getVenueInfo(CAFE);
		Intent intent = new Intent().putExtra("channelId", "206").putExtra("channelName", "Secret Recipes")
				.putExtra("channelcreator", "alice").putExtra("creatoruid", ALICE);
		ProtectedChannelVerification screen = start(ProtectedChannelVerification.class, intent);
		EditText password = screen.findViewById(R.id.password);
		// An empty field brings the enter-password alert at once, before any server call is
		// awaited.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(screen.getString(R.string.enterpass), alert());
		password.setText("cake");
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A wrong password brings the server's error alert and leaves the screen open.
		waitFor(() -> alert().startsWith("Incorrect Password"));
		assertFalse(screen.isFinishing());
		password.setText("recipe");
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(screen::isFinishing);
		// The right password ends the screen with RESULT_OK and is kept under the channel id.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("recipe", App.getInstance().getChannelPassword("206"));

		// The request button opens a message to the channel's creator that names the channel and
		// the saved venue.
		start(ProtectedChannelVerification.class, intent).findViewById(R.id.request).performClick();
		assertOpens(PrivateMessage.class, next());
		assertEquals(ALICE, App.getInstance().sendMessage.getUserId());
		assertTrue(App.getInstance().sendMessage.getDescription().contains("Secret Recipes at venue Riverside Cafe"));
	}

	@Test
	public void aPasswordChangeNeedsTheOldOneAndFourCharacters() throws Exception {
		signIn("alice");
		NewChangePassword screen = start(NewChangePassword.class, new Intent());
		// Each row holds old password, new password and expected toast; only the last row
		// succeeds.
		String[][] tries = { { "", "secret", screen.getString(R.string.enteroldpass) },
				{ "alice123", "", screen.getString(R.string.enternewpass) },
				{ "alice123", "abc", " Password must be at least 4 characters." }, { "wrong", "secret", "Wrong password" },
				{ "alice123", "secret", screen.getString(R.string.passchnge) } };
		for (String[] attempt : tries) {
			((EditText) screen.findViewById(R.id.edtOldPassword)).setText(attempt[0]);
			((EditText) screen.findViewById(R.id.edtNewPassword)).setText(attempt[1]);
			screen.findViewById(R.id.btnSave).performClick();
			waitFor(() -> attempt[2].equals(ShadowToast.getTextOfLatestToast()));
			// Rows are compared by reference, so only the fifth row may finish the screen.
			assertEquals(attempt == tries[4], screen.isFinishing());
		}
		// The server then accepts only the new password.
		assertFalse(App.getInstance().login("alice", "alice123"));
		assertTrue(App.getInstance().login("alice", "secret"));
	}

	@Test
	public void aPushOfUnknownTypeOpensTheVenueChooser() throws Exception {
		// Every extra is a string, as a push delivers it, and the message type is not one the
		// handler knows.
		Intent push = new Intent().putExtra("autoUser", "false").putExtra("userId", "1").putExtra("chId", "0")
				.putExtra("vId", "0").putExtra("reqId", "0").putExtra("cvId", "0").putExtra("nickname", "alice")
				.putExtra("messageType", "news").putExtra("message", "Welcome");
		HandlePushNotification handler = start(HandlePushNotification.class, push);
		Intent chooser = next();
		assertOpens(FeedVenueActivity.class, chooser);
		// The chooser receives the user extras converted to a boolean and an int, and the handler
		// finishes.
		assertFalse(chooser.getBooleanExtra("autoUser", true));
		assertEquals(ALICE, chooser.getIntExtra("userId", 0));
		assertEquals("alice", chooser.getStringExtra("nickname"));
		assertTrue(handler.isFinishing());
	}
}
