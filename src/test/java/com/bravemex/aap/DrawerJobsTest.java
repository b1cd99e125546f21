/*
 * Drives the home's left drawer, an ExpandableListView showing DrawerBaseActivity.items. The
 * helpers map a group index and child position to the row on screen and tap it through the list.
 * Each test signs in, opens a venue home, taps rows and checks the screen started or the change in
 * the server's store. The group constants must follow the order of DrawerBaseActivity.items, and
 * the waitFor conditions poll that static list while background loads fill it.
 */
package com.bravemex.aap;

import static com.bravemex.aap.HomeJobsTest.icon;
import static com.bravemex.aap.HomeJobsTest.open;
import static com.bravemex.aap.HomeJobsTest.started;
import static com.bravemex.aap.HomeJobsTest.venueDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Notifications;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;

/** The left drawer (LeftSliderMenu, MenuAdapter) of the venue home, opened by its left button. */
@Config(qualifiers = "w360dp-h900dp")
public class DrawerJobsTest extends AppTestBase {
	/**
	 * These index both DrawerBaseActivity.items and the expandable list's groups, so they must
	 * follow that list's order.
	 */
	static final int HOME = 0, INVITE = 2, MY_CHANNELS = 4, SUBSCRIBED = 5, FAVOURITES = 7, RECENT = 8, POSTS = 10,
			INBOX = 11, PROFILE = 12, SIGN_IN = 13, NOTIFICATIONS = 14, NEARBY = 17, POPULAR = 18;

	/** Opens the venue's home and its drawer. */
	static NewHomeActivity drawer(int venueId) throws Exception {
		// open has already waited for the feed and the channel rows, so the drawer opens on a
		// settled screen.
		NewHomeActivity home = open(venueId).get();
		home.findViewById(R.id.lt_button).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		return home;
	}

	static ExpandableListView menu(Activity home) {
		return (ExpandableListView) home.findViewById(R.id.slider_menu_list);
	}

	/** The row of the group, or of its child (child >= 0), as the drawer shows it. */
	static View row(Activity home, int group, int child) {
		ExpandableListView list = menu(home);
		// A packed position becomes a flat one counting every group and child row shown above it;
		// e.g. the first child of an expanded group 0 is flat position 1.
		int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		// Scrolling there and idling lays the row out; getChildAt counts only visible rows, hence
		// subtracting the first visible position.
		list.setSelection(flat);
		idle();
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	static void tap(Activity home, int group, int child) {
		View row = row(home, group, child);
		// Clicking through the list runs the same group or child click handling a real tap does.
		menu(home).performItemClick(row, menu(home).getPositionForView(row), 0);
	}

	/** Taps the group's row of that name, the group opened first if closed. */
	static void tap(Activity home, int group, String name) {
		// A collapsed group has no child rows shown, so its header is tapped first to open it.
		if (!menu(home).isGroupExpanded(group))
			tap(home, group, -1);
		List<Object> rows = DrawerBaseActivity.items.get(group).getChildItem();
		for (int i = 0; i < rows.size(); i++)
			if (name.equals(rows.get(i) instanceof Venue ? ((Venue) rows.get(i)).getName() : ((Channel) rows.get(i)).getName())) {
				tap(home, group, i);
				return;
			}
		throw new AssertionError("no " + name);
	}

	static void confirm() {
		// Presses the newest alert's positive button and runs what it posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static int newMessages(String kind) throws Exception {
		// kind is a key of the server's result object, such as own or subscribed, read for ALICE.
		return api("getFollowChannelNewMessageCounts", "userId", ALICE).getJSONObject("result").getInt(kind);
	}

	@Test
	public void theMenuOpensItsScreensSignsAGuestInAndKeepsTheInboxCountCurrent() throws Exception {
		NewHomeActivity home = drawer(CAFE);
		// As a guest, tapping the first user channel tile brings an alert; confirming it starts
		// LoginActivity with request code 115, the same code the sign-in row uses below.
		HomeJobsTest.group(home, R.id.userChannel).getChildAt(0).performClick();
		confirm();
		assertEquals(115, next(home, LoginActivity.class).requestCode);
		assertEquals("Sign In/Register", text(row(home, SIGN_IN, -1), R.id.title));
		tap(home, SIGN_IN, -1);
		IntentForResult login = next(home, LoginActivity.class);
		assertEquals(115, login.requestCode);
		signIn("alice");
		// RESULT_OK for the login makes the home start itself again with accessStatus 0 for the
		// signed-in user.
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(0, started(home, NewHomeActivity.class).getIntExtra("accessStatus", -1));

		// Shortens the count poll so inbox changes show well within waitFor's limit.
		MyApplication.COUNT_REFRESH_INTERVAL_MS = 100;
		NewHomeActivity alices = drawer(CAFE);
		assertEquals("Sign Out", text(row(alices, SIGN_IN, -1), R.id.title));
		waitFor(() -> "2".equals(text(row(alices, INBOX, -1), R.id.notif_num)));
		waitFor(() -> DrawerBaseActivity.items.get(FAVOURITES).getChildItem().size() == 2);
		// A new message from BOB to ALICE raises the inbox badge from 2 to 3 on a later poll.
		api("sendMessage", "me", BOB, "userId", ALICE, "description", "Ping");
		waitFor(() -> "3".equals(text(row(alices, INBOX, -1), R.id.notif_num)));

		Class<?>[] screens = { FeedVenueActivity.class, InviteFriend.class, PublicConversationActivity.class,
				PrivateConversationActivity.class, ProfileActivity.class };
		int[] groups = { HOME, INVITE, POSTS, INBOX, PROFILE };
		for (int i = 0; i < groups.length; i++) {
			tap(alices, groups[i], -1);
			Intent screen = started(alices, screens[i]);
			// Every group row must start its screen with FLAG_ACTIVITY_CLEAR_TOP; masking checks
			// that bit among any other flags.
			assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			if (groups[i] == INVITE)
				assertEquals(1, screen.getIntExtra("operation", 0));
		}
	}

	@Test
	public void drawerChannelsAndVenuesOpenOrAskForPasswordsAndSigningOutMakesAGuest() throws Exception {
		signIn("alice");
		HomeJobsTest.post(ALICE, 210, "Any sessions?"); // subscribes her to a channel of a protected venue
		Robolectric.buildActivity(FeedVenueActivity.class).setup(); // the start screen
		// Waits for the start screen to fill the recent venues, so the drawer later shows two
		// recents.
		waitFor(() -> MyApplication.recentVenues.size() == 2);
		NewHomeActivity home = drawer(CAFE);
		assertEquals(R.drawable.fav_active_rt_slider, icon(venueDrawer(home), R.id.favorite));
		waitFor(() -> DrawerBaseActivity.items.get(MY_CHANNELS).getChildItem().size() == 3
				&& DrawerBaseActivity.items.get(RECENT).getChildItem().size() == 2);
		waitFor(() -> DrawerBaseActivity.items.get(NEARBY).getChildItem().size() == 8
				&& DrawerBaseActivity.items.get(POPULAR).getChildItem().size() == 8);
		// A protected channel asks for its password first, passing channelId as text; only after
		// RESULT_OK does the channel open, with channelId as an int.
		tap(home, MY_CHANNELS, "Secret Recipes");
		IntentForResult password = next(home, ProtectedChannelVerification.class);
		assertEquals("206", password.intent.getStringExtra("channelId"));
		shadowOf(home).receiveResult(password.intent, Activity.RESULT_OK, null);
		IntentForResult channel = next(home, ReadConversationsActivity.class);
		assertEquals(206, channel.intent.getIntExtra("channelId", 0));
		assertEquals(3, ((List<?>) channel.intent.getSerializableExtra("Channels")).size());
		// One unread message stays in her own channels until Club Lounge is opened; the polled
		// server count then drops to 0.
		assertEquals(1, newMessages("own"));
		tap(home, MY_CHANNELS, "Club Lounge");
		assertEquals(209, started(home, ReadConversationsActivity.class).getIntExtra("channelId", 0));
		waitFor(() -> newMessages("own") == 0);
		assertTrue(newMessages("subscribed") > 0);
		tap(home, SUBSCRIBED, "Cafe News");
		assertEquals(201, started(home, ReadConversationsActivity.class).getIntExtra("channelId", 0));
		waitFor(() -> newMessages("subscribed") == 0);
		tap(home, SUBSCRIBED, "Jazz Chat");
		IntentForResult venuePassword = next(home, ProtectedVenueVerification.class);
		assertEquals("104", venuePassword.intent.getStringExtra("venueId"));
		shadowOf(home).receiveResult(venuePassword.intent, Activity.RESULT_OK, null);
		assertEquals(210, next(home, ReadConversationsActivity.class).intent.getIntExtra("channelId", 0));

		// A favourite venue goes through SplashScreen, with calledFrom fav and the venue's image
		// key.
		tap(home, FAVOURITES, "Riverside Cafe");
		Intent splash = started(home, SplashScreen.class);
		assertEquals("fav", splash.getStringExtra("calledFrom"));
		assertEquals("img-blue", splash.getStringExtra("key"));

		// With a user signed in, this row signs out after the confirmation, leaving an automatic
		// guest profile and a restarted home.
		tap(home, SIGN_IN, -1);
		confirm();
		assertTrue(App.getInstance().getProfile().isAuto());
		started(home, NewHomeActivity.class);
		waitFor(() -> DrawerBaseActivity.items.get(NEARBY).getChildItem().size() == 8
				&& DrawerBaseActivity.items.get(POPULAR).getChildItem().size() == 8);
		// A guest has no own channels, so the group holds a single placeholder channel named None.
		assertEquals("None", ((Channel) DrawerBaseActivity.items.get(MY_CHANNELS).getChildItem().get(0)).getName());
		tap(home, NEARBY, "Campus Library");
		started(home, NewHomeActivity.class);
		int guest = App.getInstance().getProfile().getUserId();
		// Opening a nearby venue puts it first among the guest's recent venues, read from App
		// under the guest's id.
		waitFor(() -> App.getInstance().getRecentVenue(guest).get(0).getVenueId() == LIBRARY);

		tap(home, POPULAR, "Jazz Lounge");
		venuePassword = next(home, ProtectedVenueVerification.class);
		assertEquals(4, venuePassword.requestCode);
		// The popular group asks with request code 4; the password is verified through App before
		// RESULT_OK is delivered.
		App.getInstance().verifyVenuePassword(JAZZ + "", "jazz");
		shadowOf(home).receiveResult(venuePassword.intent, Activity.RESULT_OK, null);
		started(home, NewHomeActivity.class);
		assertEquals(JAZZ, App.getInstance().savedVenue.getVenueId());
	}

	/** Refreshes the notification history from its group's refresh icon, until it has a row of the type. */
	static void refreshNotes(Activity home, String type) throws Exception {
		row(home, NOTIFICATIONS, -1).findViewById(R.id.refresh_icon).performClick();
		// The refresh runs in the background, so the row is polled for, not read at once.
		waitFor(() -> note(home, type) != null);
	}

	/** The drawer's row of the first notification of the type, null when there is none. */
	static View note(Activity home, String type) {
		// Rows are matched by type, so tests do not depend on the order the server sends them in.
		List<Object> notes = DrawerBaseActivity.items.get(NOTIFICATIONS).getChildItem();
		for (int i = 0; i < notes.size(); i++)
			if (type.equals(((Notifications) notes.get(i)).getNotifyType()))
				return row(home, NOTIFICATIONS, i);
		return null;
	}

	static void tapNote(Activity home, String type) {
		View row = note(home, type);
		menu(home).performItemClick(row, menu(home).getPositionForView(row), 0);
	}

	static Notifications request(String type) {
		// Reads the history from App, not from the drawer's copy, to see the server's state of a
		// request.
		for (Notifications note : App.getInstance().getNotificationHistory(ALICE, 0))
			if (type.equals(note.getNotifyType()))
				return note;
		return null;
	}

	@Test
	public void theNotificationHistoryIsRefreshedPagedAndOpensWhatEachRowIsAbout() throws Exception {
		signIn("alice");
		// Fifteen messages plus the seed's notifications make more than one page of history.
		for (int i = 1; i <= 15; i++)
			api("sendMessage", "me", BOB, "userId", ALICE, "description", "Hello " + i);
		NewHomeActivity home = drawer(CAFE);
		// Before the first refresh the group holds one placeholder row.
		assertEquals("No notifications", text(row(home, NOTIFICATIONS, 0), R.id.msg1));
		refreshNotes(home, "myinbox");
		// The first refresh shows a page of 20 rows, BOB's message at the top.
		assertEquals(20, DrawerBaseActivity.items.get(NOTIFICATIONS).getChildItem().size());
		assertEquals("bob sent you a message", text(row(home, NOTIFICATIONS, 0), R.id.notification_message));
		ExpandableListView list = menu(home);
		// Scrolling to the last row loads the next page, bringing the total to 22.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> DrawerBaseActivity.items.get(NOTIFICATIONS).getChildItem().size() == 22);

		tapNote(home, "myinbox");
		started(home, PrivateConversationActivity.class);
		tapNote(home, "myposts");
		started(home, PublicConversationActivity.class);
		note(home, "myinbox_ch_req").findViewById(R.id.reject_noti).performClick();
		// Rejecting a channel request shows on the server as access status 3, and the row's accept
		// button is then disabled.
		waitFor(() -> request("myinbox_ch_req").getChannelAccessStatus() == 3);
		waitFor(() -> !note(home, "myinbox_ch_req").findViewById(R.id.accept_noti).isEnabled());
		list.setSelection(list.getCount() - 1);
		waitFor(() -> DrawerBaseActivity.items.get(NOTIFICATIONS).getChildItem().size() == 22);
		note(home, "myinbox_ven_req").findViewById(R.id.accept_noti).performClick();
		// Accepting DAVE's request to HARBOR gives him venue access status 2.
		waitFor(() -> App.getInstance().getVenueAccessStatus(DAVE, HARBOR) == 2);
		tapNote(home, "mychannel");
		assertEquals(301, started(home, CommentsActivity.class).getIntExtra("conversationId", 0));
		// Opening a comment thread from a notification also finishes the home.
		assertTrue(home.isFinishing());

		// Signing in as someone else on the same home changes whose history the refresh loads.
		signIn("dave");
		refreshNotes(home, "myinbox_ven_accept");
		tapNote(home, "myinbox_ven_accept");
		Intent venue = started(home, NewHomeActivity.class);
		assertEquals("LeftSlider", venue.getStringExtra("calledFrom"));
		assertEquals(2, venue.getIntExtra("accessStatus", 0));
		assertEquals(HARBOR, App.getInstance().savedVenue.getVenueId());

		signIn("bob");
		refreshNotes(home, "myinbox_ch_reject");
		tapNote(home, "myinbox_ch_reject");
		assertEquals(207, started(home, ReadConversationsActivity.class).getIntExtra("channelId", 0));
	}

	/** Types the keyword into the search box and lets its one second pass. */
	static ListView search(Activity home, int box, String keyword) throws Exception {
		((EditText) home.findViewById(box)).setText(keyword);
		// Advancing the looper clock runs the delayed search without waiting for real; its results
		// then come from a background call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView results = (ListView) home.findViewById(R.id.slider_explore_list);
		waitFor(() -> results.getAdapter().getCount() > 0);
		idle();
		return results;
	}

	@Test
	public void exploreFindsVenuesAndChannelsAndOpensThem() throws Exception {
		NewHomeActivity home = drawer(CAFE);
		home.findViewById(R.id.explore_txt).performClick();
		// Explore hides the expandable menu and shows the search lists in its place.
		assertEquals(View.GONE, menu(home).getVisibility());
		ListView venues = search(home, R.id.slider_venue_search, "club");
		assertEquals(1, venues.getAdapter().getCount());
		assertEquals("Harbor Club", text(venues.getChildAt(0), R.id.explore_venue_name));
		venues.performItemClick(venues.getChildAt(0), 0, 0);
		assertEquals(0, started(home, NewHomeActivity.class).getIntExtra("accessStatus", -1));
		assertEquals(HARBOR, App.getInstance().savedVenue.getVenueId());

		home.findViewById(R.id.channel_explore).performClick();
		// The channel search box starts with the keyword typed into the venue search.
		assertEquals("club", ((EditText) home.findViewById(R.id.slider_channel_search)).getText().toString());
		ListView channels = search(home, R.id.slider_channel_search, "club");
		assertEquals("Club Lounge", text(channels.getChildAt(0), R.id.explore_item_name));
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		Intent channel = started(home, ReadConversationsActivity.class);
		assertEquals(209, channel.getIntExtra("channelId", 0));
		// A channel opened from explore starts with home false, and the home finishes behind it.
		assertEquals(false, channel.getBooleanExtra("home", true));
		assertTrue(home.isFinishing());

		home.findViewById(R.id.slider_search_cancel).performClick();
		// Cancelling the search brings the menu back.
		assertEquals(View.VISIBLE, menu(home).getVisibility());
	}
}
