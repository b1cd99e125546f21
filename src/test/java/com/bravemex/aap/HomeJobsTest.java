/*
 * Opens NewHomeActivity as App.restart does and exercises it through helpers that find feed rows,
 * channel tiles, popups and the venue drawer. open sets App.savedVenue, checks access, lets
 * App.restart start the home from a throwaway activity, and waits until the feed adapter and
 * channel rows are in place. Tests then post through the server API, tap views, and check the
 * intents started, the results delivered back, and state read from App or the server. Feed
 * positions are shifted by one for the list's header.
 */
package com.bravemex.aap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.base.NewBaseActivity;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.network.Client;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.UserInfo;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;

/** The venue home (NewHomeActivity) as App.restart opens it: its channels, feed, popups and venue drawer. */
@Config(qualifiers = "w360dp-h900dp")
public class HomeJobsTest extends AppTestBase {

	/** Opens the venue as the venue screens do: its access is checked, then App.restart. */
	static ActivityController<NewHomeActivity> open(int venueId) throws Exception {
		App app = App.getInstance();
		// checkVenueAccess takes no venue, so savedVenue is set before it is called.
		app.savedVenue = app.getVenueInfo(venueId);
		int status = NewBaseActivity.checkVenueAccess();
		// App.restart needs an activity to start from; the intent it starts is the one the home is
		// built with.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		app.restart(from, status);
		final ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class,
				shadowOf(from).getNextStartedActivity()).setup();
		// the feed, then the channel rows (the last shown, or the user channels hidden)
		boolean hides = app.savedVenue.isHideUserChannels();
		// With hidden user channels the user channel scroll must be GONE; otherwise the global
		// trending row turning VISIBLE shows the rows are filled.
		waitFor(() -> feed(home.get()).getAdapter() != null && home.get().findViewById(
				hides ? R.id.userchannelscroll : R.id.globalTrendingLayout).getVisibility() == (hides ? View.GONE : View.VISIBLE));
		return home;
	}

	static ListView feed(Activity home) {
		return (ListView) home.findViewById(R.id.feedList);
	}

	static Conversation row(Activity home, int position) {
		// Adapter item 0 is the header, so feed position n is adapter item n + 1.
		return (Conversation) feed(home).getAdapter().getItem(position + 1);
	}

	static ViewGroup group(Activity home, int id) {
		return (ViewGroup) home.findViewById(id);
	}

	static void post(int user, int channel, String text) {
		api("postConversation", "userId", user, "channelId", channel, "description", text);
	}

	static void touch(View view, int action, float y) {
		// x stays at 50; down time 0 and the current time as event time let a series of moves form
		// one drag.
		view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0));
	}

	@Test
	public void theHomeShowsTheVenueItsChannelsAndItsPagedFeed() throws Exception {
		signIn("alice");
		// Twenty posts to channel 202 plus the seed's posts make the feed longer than its first
		// page.
		for (int i = 1; i <= 20; i++)
			post(BOB, 202, "Cup " + i);
		NewHomeActivity home = open(CAFE).get();
		assertEquals("Hi Alice Hart", text(home, R.id.username));
		assertEquals("You are at Riverside Cafe", text(home, R.id.userVenuenew));
		assertEquals("Riverside Cafe", text(home, R.id.titletxt));
		waitFor(() -> ((ImageView) home.findViewById(R.id.venueBgnew)).getDrawable() != null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.venuelogo).getVisibility());

		ViewPager featured = (ViewPager) home.findViewById(R.id.channel_pages_2);
		assertEquals(1, featured.getAdapter().getCount());
		assertEquals(5, ((GridView) featured.getChildAt(0)).getAdapter().getCount());
		ViewGroup user = group(home, R.id.userChannel);
		assertEquals(4, user.getChildCount());
		// The first tile carries a Channel with position -1 and starts channel creation when
		// tapped, so named channels begin at index 1.
		assertEquals(-1, ((Channel) user.getChildAt(0).getTag()).getPosition());
		assertEquals("Coffee Talk", text(user.getChildAt(1), R.id.channelName));
		assertEquals(4, group(home, R.id.trendingChannel).getChildCount());
		assertEquals(5, group(home, R.id.globalTrendingChannel).getChildCount());

		assertEquals("Cup 20", row(home, 0).getDescription());
		// 22 is the first page of 20 rows plus the header and the footer.
		assertEquals(22, feed(home).getCount());
		// Group 8 holds the recent venues, and 4 and 5 the own and subscribed channels, as
		// DrawerJobsTest names them.
		assertEquals("Riverside Cafe", ((Venue) DrawerBaseActivity.items.get(8).getChildItem().get(0)).getName());
		waitFor(() -> DrawerBaseActivity.items.get(4).getChildItem().size() == 3
				&& DrawerBaseActivity.items.get(5).getChildItem().size() == 2);

		assertEquals(1, feed(home).getFooterViewsCount());
		post(CAROL, 202, "Fresh brew");
		ListView list = feed(home);
		// Dragging the list 200 pixels down from its top refreshes it, bringing the newest post to
		// row 0.
		touch(list, MotionEvent.ACTION_DOWN, 0);
		for (int y = 20; y <= 200; y += 20)
			touch(list, MotionEvent.ACTION_MOVE, y);
		touch(list, MotionEvent.ACTION_UP, 200);
		waitFor(() -> "Fresh brew".equals(row(home, 0).getDescription()));
		// Scrolling to the footer loads the next page, until all 28 rows and the two extra views
		// are listed.
		feed(home).setSelection(20);
		waitFor(() -> feed(home).getCount() == 2 + 28);
		// The oldest row is the seed's welcome post.
		assertEquals("Welcome to Riverside Cafe!", row(home, 27).getDescription());
	}

	/** The tile of the channel of that name in the row. */
	static View tile(Activity home, int row, String name) {
		// Tiles without a Channel tag are skipped; the first tile whose Channel has the name is
		// returned.
		ViewGroup tiles = group(home, row);
		for (int i = 0; i < tiles.getChildCount(); i++)
			if (tiles.getChildAt(i).getTag() != null && name.equals(((Channel) tiles.getChildAt(i).getTag()).getName()))
				return tiles.getChildAt(i);
		throw new AssertionError("no " + name);
	}

	/** Taps the featured channel at the position on the first page. */
	static void tapFeatured(Activity home, int position) {
		GridView grid = (GridView) ((ViewPager) home.findViewById(R.id.channel_pages_2)).getChildAt(0);
		// The adapter builds a fresh view for the position, so the click does not depend on how
		// the grid is laid out.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void channelTilesOpenTheirChannelOrAskForPasswordsAndTheUserRowPages() throws Exception {
		signIn("carol");
		// Nineteen more channels by CAROL at CAFE make the user row page: 21 tiles at first, 23
		// after scrolling to its end.
		for (int i = 1; i <= 19; i++)
			api("createChannel", "userId", CAROL, "venueId", CAFE, "name", "Club " + i);
		NewHomeActivity home = open(CAFE).get();
		tapFeatured(home, 1);
		// A featured channel with a web link opens WebViewActivity with the user and channel ids
		// added to the link's query.
		Intent web = started(home, WebViewActivity.class);
		assertEquals("https://cafe.example/menu?userId=3&channelId=203", web.getStringExtra("keyname"));
		assertEquals(203, web.getIntExtra("cid", 0));

		tile(home, R.id.userChannel, "Secret Recipes").performClick();
		IntentForResult password = next(home, ProtectedChannelVerification.class);
		assertEquals("206", password.intent.getStringExtra("channelId"));
		shadowOf(home).receiveResult(password.intent, Activity.RESULT_OK, null);
		IntentForResult channel = next(home, ReadConversationsActivity.class);
		assertEquals(206, channel.intent.getIntExtra("channelId", 0));
		// The channel screen gets the user channels as a list, 20 of them here.
		assertEquals(20, ((ArrayList<?>) channel.intent.getSerializableExtra("Channels")).size());

		tile(home, R.id.globalTrendingChannel, "Jazz Chat").performClick();
		IntentForResult venuePassword = next(home, ProtectedVenueVerification.class);
		// A channel of a protected venue asks for the venue's password with
		// CHANNEL_VENUE_REQUEST_CODE; after RESULT_OK the channel opens.
		assertEquals(NewHomeActivity.CHANNEL_VENUE_REQUEST_CODE, venuePassword.requestCode);
		assertEquals("104", venuePassword.intent.getStringExtra("venueId"));
		shadowOf(home).receiveResult(venuePassword.intent, Activity.RESULT_OK, null);
		assertEquals(210, next(home, ReadConversationsActivity.class).intent.getIntExtra("channelId", 0));

		tapFeatured(home, 0);
		channel = next(home, ReadConversationsActivity.class);
		assertEquals(201, channel.intent.getIntExtra("channelId", 0));
		// Featured channels open with home true; result code 1 from them switches the home's
		// ViewSwitcher to its second child.
		assertTrue(channel.intent.getBooleanExtra("home", false));
		ViewSwitcher view = (ViewSwitcher) home.findViewById(R.id.feed_channel_sw);
		assertEquals(0, view.getDisplayedChild());
		shadowOf(home).receiveResult(channel.intent, 1, null);
		assertEquals(1, view.getDisplayedChild());

		final ViewGroup user = group(home, R.id.userChannel);
		assertEquals(21, user.getChildCount());
		idle();
		View scroll = home.findViewById(R.id.userchannelscroll);
		// Scrolling the row to its end, lifting the finger and letting 200 ms of looper time pass
		// asks for the next page of user channels.
		scroll.scrollTo(user.getWidth(), 0);
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor(() -> user.getChildCount() == 23);

		// The first tile starts CreateOrEditChannel with Operation 1 for the current venue.
		user.getChildAt(0).performClick();
		Intent create = started(home, CreateOrEditChannel.class);
		assertEquals(1, create.getIntExtra("Operation", 0));
		assertEquals("Riverside Cafe", create.getStringExtra("venueName"));
	}

	/** The feed row at the position as the list shows it, scrolled into view. */
	static View rowView(Activity home, int position) {
		ListView list = feed(home);
		// The row is scrolled into view and laid out so getChildAt can return it, shifted by one
		// for the header.
		list.setSelection(position + 1);
		idle();
		return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
	}

	/** The screen started last, once it is of the type (some start off the main thread). */
	static Intent started(Activity screen, Class<?> type) throws Exception {
		// peekNextStartedActivity leaves the queue alone while polling; once the type matches,
		// getNextStartedActivity takes it, so a second call waits for a new start.
		waitFor(() -> type.getName().equals(shadowOf(screen).peekNextStartedActivity().getComponent().getClassName()));
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void feedRowsOpenTheirPartsPlayTheClipAndCountCommentsAndLikes() throws Exception {
		signIn("carol");
		// The key is joined to Client.FULL_API to make the source the player must use.
		String audio = "clip";
		post(BOB, 202, "https://news.example/coffee");
		api("postConversation", "userId", BOB, "channelId", 202, "description", "Listen", "imageKey", "img-blue",
				"audioKey", audio);
		NewHomeActivity home = open(CAFE).get();

		View talking = rowView(home, 0);
		ProgressWheel wheel = (ProgressWheel) talking.findViewById(R.id.progressBar);
		// Registers a 1500 ms clip for that source so ShadowMediaPlayer can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Client.FULL_API + audio), new MediaInfo(1500, 0));
		// Taps on the wheel toggle play and pause; once the 1500 ms clip has ended, the next tap
		// plays it again.
		wheel.performClick();
		assertEquals(DataSource.toDataSource(Client.FULL_API + audio), shadowOf(home.mediaPlayer).getDataSource());
		assertTrue(home.mediaPlayer.isPlaying());
		wheel.performClick();
		assertFalse(home.mediaPlayer.isPlaying());
		wheel.performClick();
		assertTrue(home.mediaPlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		wheel.performClick();
		assertTrue(home.mediaPlayer.isPlaying());
		talking.findViewById(R.id.fd_posted_image).performClick();
		assertEquals("img-blue", started(home, ShowImage.class).getStringExtra("keyname"));

		// The other rows come from the seed: row 3 has a news link, row 6 is by HOST in
		// conversation 301.
		rowView(home, 1).findViewById(R.id.text_name).performClick();
		assertEquals("https://news.example/coffee", started(home, WebViewActivity.class).getStringExtra("keyname"));
		rowView(home, 3).findViewById(R.id.fd_news_url).performClick();
		assertEquals("https://news.example/marathon", started(home, WebViewActivity.class).getStringExtra("keyname"));
		rowView(home, 6).findViewById(R.id.fd_user_image).performClick();
		Intent profile = started(home, ProfileActivity.class);
		assertEquals(HOST, profile.getIntExtra("userId", 0));
		assertEquals(301, profile.getIntExtra("conversationId", 0));
		assertTrue(profile.getBooleanExtra("otheruser", false));

		// The comment count, its icon and the row's middle layout all open the same thread; the
		// result's size extra then sets the row's comment count.
		for (int id : new int[] { R.id.fd_comments, R.id.fd_comment_image, R.id.middlelay }) {
			rowView(home, 4).findViewById(id).performClick();
			IntentForResult thread = next(home, CommentsActivity.class);
			assertEquals(302, thread.intent.getIntExtra("conversationId", 0));
			assertEquals(4, thread.intent.getIntExtra("position", 0));
			shadowOf(home).receiveResult(thread.intent, Activity.RESULT_OK, new Intent().putExtra("position", 4)
					.putExtra("size", 3).putExtra("selectedConversation", true));
		}
		// The leading space is part of the count label's text.
		assertEquals(" 3", text(rowView(home, 4), R.id.fd_comments));

		// A like changes the label at once and the server afterwards; tapping the count label
		// undoes it.
		rowView(home, 5).findViewById(R.id.fd_like_img).performClick();
		assertEquals(" 1", text(rowView(home, 5), R.id.fd_likes));
		waitFor(() -> App.getInstance().getConversationInfo(312).isLike());
		rowView(home, 5).findViewById(R.id.fd_likes).performClick();
		assertEquals(" 0", text(rowView(home, 5), R.id.fd_likes));
		waitFor(() -> !App.getInstance().getConversationInfo(312).isLike());

		api("postConversation", "userId", BOB, "channelId", 202, "imageKey", "img-green");
		// A fresh home whose top post has only an image; reusing another row's view for row 1 must
		// still set the poster's name.
		ListView list = feed(open(CAFE).get());
		View recycled = list.getAdapter().getView(2, null, list);
		assertEquals("bob:", text(list.getAdapter().getView(1, recycled, list), R.id.text_name));
	}

	/** Picks the channel at the position in the open channel popup; the popup closes 100 ms later. */
	static void pick(NewHomeActivity home, int position) {
		ListView list = (ListView) home.popup.getContentView().findViewById(R.id.list);
		// The click goes through the list's listener with an adapter-built view; the popup closes
		// on a 100 ms delay, which this idle runs.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Opens the camera menu and taps its button. */
	static void media(NewHomeActivity home, int button) {
		home.findViewById(R.id.captureMedia).performClick();
		// The first click shows the camera menu popup, whose button can only be found after that.
		home.menuPopup.getContentView().findViewById(button).performClick();
	}

	@Test
	public void newConversationsGoThroughTheChannelPopupFromTextCameraGalleryOrVoice() throws Exception {
		signIn("alice");
		NewHomeActivity home = open(CAFE).get();
		home.findViewById(R.id.startYakking1).performClick();
		// Section headers are Channel rows too, their names starting with two spaces, each
		// followed by its channels.
		ListView channels = (ListView) home.popup.getContentView().findViewById(R.id.list);
		String[] names = { "  Featured", "Cafe News", "City Feed", "  User Created", "Coffee Talk", "Secret Recipes",
				"Staff Room" };
		assertEquals(names.length, channels.getCount());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], ((Channel) channels.getItemAtPosition(i)).getName());
		// Position 4 is Coffee Talk, channel 202; picking it closes the popup and starts
		// NewConversation for it.
		pick(home, 4);
		assertFalse(home.popup.isShowing());
		IntentForResult post = next(home, NewConversation.class);
		assertEquals(202, post.intent.getIntExtra("id", 0));
		assertEquals(1, post.intent.getIntExtra("calledFrom", 0));
		// The post is made through the API; RESULT_OK then makes the home refresh its feed to show
		// it.
		post(ALICE, 202, "Quiz night");
		shadowOf(home).receiveResult(post.intent, Activity.RESULT_OK, null);
		waitFor(() -> "Quiz night".equals(row(home, 0).getDescription()));

		media(home, R.id.camera);
		// Position 1 is Cafe News, channel 201.
		pick(home, 1);
		IntentForResult camera = next(home, CameraActivity.class);
		assertEquals(201, camera.intent.getIntExtra("id", 0));
		assertFalse(camera.intent.getBooleanExtra("talking", true));
		// The camera result's extras go on into NewConversation together with the picked channel's
		// id.
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", "/p.jpeg")
				.putExtra("audioname", "").putExtra("talking", false));
		post = next(home, NewConversation.class);
		assertEquals("/p.jpeg", post.intent.getStringExtra("imagePath"));
		assertEquals(201, post.intent.getIntExtra("id", 0));

		media(home, R.id.talking);
		// Position 2 is City Feed, channel 204, picked for a voice post.
		pick(home, 2);
		camera = next(home, CameraActivity.class);
		assertTrue(camera.intent.getBooleanExtra("talking", false));
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", "/t.jpeg")
				.putExtra("audioname", "/t.3gp").putExtra("talking", true));
		post = next(home, NewConversation.class);
		assertEquals("/t.3gp", post.intent.getStringExtra("audioname"));
		assertTrue(post.intent.getBooleanExtra("talking", false));
		assertEquals(204, post.intent.getIntExtra("id", 0));

		new File(Environment.getExternalStorageDirectory(), ".BraveMex").mkdirs(); // as SplashActivity does
		media(home, R.id.gallery);
		pick(home, 4);
		// The gallery choice starts a GET_CONTENT chooser for images rather than an app screen.
		IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/server/media/green.png"))));
		post = next(home, NewConversation.class);
		File copy = new File(post.intent.getStringExtra("imagePath"));
		assertEquals(".BraveMex", copy.getParentFile().getName());
		assertTrue(copy.length() > 0);
		assertEquals(copy.getName(), post.intent.getStringExtra("currentFileName"));
		assertEquals(202, post.intent.getIntExtra("id", 0));

		home.findViewById(R.id.startYakking1).performClick();
		// The popup's search icon leaves for SwitchVenueActivity and finishes the home.
		home.popup.getContentView().findViewById(R.id.serach_icon).performClick();
		started(home, SwitchVenueActivity.class);
		assertTrue(home.isFinishing());
	}

	/** The row of the member of that name in the venue drawer's list. */
	static View member(View drawer, String name) {
		ListView list = (ListView) drawer.findViewById(R.id.memberList);
		// Idles first so the rows are laid out; only visible rows are searched.
		idle();
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.member_name)))
				return list.getChildAt(i);
		throw new AssertionError("no " + name);
	}

	static int requestStatus(int user) {
		// Reads HARBOR's members as ALICE sees them through App, so the status is the server's.
		for (UserInfo member : App.getInstance().getPrivateVenueUsers(ALICE, HARBOR))
			if (member.getUserId() == user)
				return member.getStatus();
		return -1;
	}

	static int icon(View drawer, int id) {
		// Compares the resource the drawable was made from, which tells which icon is shown.
		return shadowOf(((ImageView) drawer.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The venue drawer (VenueFragment) of the home. */
	static View venueDrawer(NewHomeActivity home) {
		// The venue drawer is the fragment in menu_frame_two; its root view holds the ids the
		// tests look up.
		return ((VenueFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two)).getView();
	}

	@Test
	public void theOwnerOfAPrivateVenueSeesItsDetailsFavouritesItAndManagesItsMembers() throws Exception {
		signIn("alice");
		NewHomeActivity home = open(HARBOR).get();
		View drawer = venueDrawer(home);
		// The right button opens the venue drawer; a second of looper time lets its details load.
		home.findViewById(R.id.rt_button).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Venue: Harbor Club", text(drawer, R.id.channelVenue));
		assertEquals("Members only. Ask Alice to join.", text(drawer, R.id.edit_venue_description));
		assertEquals("alice", text(drawer, R.id.edit_venue_owner));
		assertTrue(((CompoundButton) drawer.findViewById(R.id.tglprotected)).isChecked());
		assertEquals(R.drawable.fav_rt_slider, icon(drawer, R.id.favorite));

		drawer.findViewById(R.id.favorite).performClick();
		assertEquals(R.drawable.fav_active_rt_slider, icon(drawer, R.id.favorite));
		// Favouriting shows Popup with fav 0 and puts HARBOR first in App's favourites; a second
		// tap removes it again, leaving two.
		assertEquals(0, started(home, Popup.class).getIntExtra("fav", -1));
		waitFor(() -> App.getInstance().getFavorites().get(0).getVenueId() == HARBOR);
		drawer.findViewById(R.id.favorite).performClick();
		assertEquals(R.drawable.fav_rt_slider, icon(drawer, R.id.favorite));
		waitFor(() -> App.getInstance().getFavorites().size() == 2);

		drawer.findViewById(R.id.invite).performClick();
		Intent invite = started(home, InviteFriend.class);
		assertEquals(4, invite.getIntExtra("operation", 0));
		assertEquals("Harbor Club", invite.getStringExtra("venue"));
		// The venue URL is passed with a leading space.
		assertEquals(" https://web.chatvenue.example/103", invite.getStringExtra("venueUrl"));

		drawer.findViewById(R.id.members).performClick();
		assertEquals("Members (3)", text(drawer, R.id.channelMember));
		// One pending request, DAVE's, shows in the pending count.
		assertEquals("1", text(drawer, R.id.pending_member_count));
		ListView members = (ListView) drawer.findViewById(R.id.memberList);
		View carol = member(drawer, "Carol Reyes");
		members.performItemClick(carol, members.getPositionForView(carol), 0);
		Intent profile = started(home, ProfileActivity.class);
		assertEquals(CAROL, profile.getIntExtra("userId", 0));
		// A profile opened from the member list gets conversationId 0.
		assertEquals(0, profile.getIntExtra("conversationId", -1));

		member(drawer, "Dave Kim").findViewById(R.id.accept).performClick();
		// Accepting sets DAVE's status to 2 and hides his accept button; with no request left
		// pending, the count is hidden.
		waitFor(() -> requestStatus(DAVE) == 2 && member(drawer, "Dave Kim").findViewById(R.id.accept)
				.getVisibility() == View.GONE);
		assertEquals(View.GONE, drawer.findViewById(R.id.pending_member_count).getVisibility());
		// Edit mode shows delete on member rows; deleting CAROL sets her status to 3.
		drawer.findViewById(R.id.edit_member).performClick();
		carol = member(drawer, "Carol Reyes");
		assertEquals(View.VISIBLE, carol.findViewById(R.id.delete).getVisibility());
		carol.findViewById(R.id.delete).performClick();
		waitFor(() -> requestStatus(CAROL) == 3);
		api("requestVenueAccess", "userId", BOB, "venueId", HARBOR);
		// Done leaves edit mode and reloads the list, which now counts BOB's new request too.
		drawer.findViewById(R.id.done_member).performClick();
		waitFor(() -> "Members (4)".equals(text(drawer, R.id.channelMember)));
		member(drawer, "Bob Stone").findViewById(R.id.reject).performClick();
		waitFor(() -> requestStatus(BOB) == 3);

		signIn("dave");
		// As DAVE, now a member, the drawer shows two members and no pending count.
		View other = venueDrawer(open(HARBOR).get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Members (2)", text(other, R.id.channelMember));
		assertEquals(View.GONE, other.findViewById(R.id.pending_member_count).getVisibility());
	}

	static void back(Activity home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aVenueMayHideItsRowsAndBackLeavesItOrGoesUpToTheParentVenue() throws Exception {
		// LAKESIDE opens without a sign-in, so the greeting uses the nickname of App's current
		// profile.
		NewHomeActivity home = open(LAKESIDE).get();
		assertEquals("Hi " + App.getInstance().getProfile().getNickname(), text(home, R.id.usernamenew));
		GridView grid = (GridView) home.findViewById(R.id.featured_channel_grid);
		// A venue that hides its rows shows its featured channels in a single grid and hides the
		// pager.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.GONE, home.findViewById(R.id.channel_pages_2).getVisibility());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(214, next(home, ReadConversationsActivity.class).intent.getIntExtra("channelId", 0));

		ArrayList<View> photos = new ArrayList<View>();
		// The photos button is found by its content description.
		home.getWindow().getDecorView().findViewsWithText(photos, "Photos", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		photos.get(0).performClick();
		started(home, PhotoSlider.class);
		for (int id : new int[] { R.id.trendingScroll, R.id.globalTrendingScroll })
			assertEquals(View.GONE, home.findViewById(id).getVisibility());
		back(home);
		// Back on a venue without a parent finishes the home.
		assertTrue(home.isFinishing());

		home = open(NORTH_STAND).get();
		home.findViewById(R.id.venueAreanew).performClick();
		// Tapping the area shows the venue's full name in a toast.
		assertEquals("Stadium North Stand", ShadowToast.getTextOfLatestToast());
		back(home);
		// Back on NORTH_STAND does not finish; it makes STADIUM the saved venue and starts the
		// home again with accessStatus 0.
		assertFalse(home.isFinishing());
		assertEquals(STADIUM, App.getInstance().savedVenue.getVenueId());
		assertEquals(0, started(home, NewHomeActivity.class).getIntExtra("accessStatus", -1));
	}

	@Test
	public void pollsAndFollowUpsBringNewPostsAndComingBackKeepsTheVenueOrReloadsItsChannels() throws Exception {
		signIn("cityhost");
		// Shortens the message poll so new posts arrive while waitFor polls.
		MyApplication.MESSAGE_REFRESH_INTERVAL_MS = 100;
		ActivityController<NewHomeActivity> controller = open(CAFE);
		NewHomeActivity home = controller.get();
		// The host account is a super user once its user info has loaded.
		waitFor(() -> MyApplication.objUserInfo.isSuperUser());
		post(BOB, 202, "Encore");
		waitFor(() -> "Encore".equals(row(home, 0).getDescription()));
		App.getInstance().setUpdate(null);

		post(CAROL, 202, "Follow up");
		// The FOLLOW_UP_ACTION broadcast also brings the new post into the feed.
		home.sendBroadcast(new Intent(ReadConversationsActivity.FOLLOW_UP_ACTION));
		waitFor(() -> "Follow up".equals(row(home, 0).getDescription()));

		controller.pause().stop();
		// A saved venue changed while the home is stopped is put back on restart.
		App.getInstance().savedVenue = App.getInstance().getVenueInfo(LIBRARY);
		controller.restart().resume();
		assertEquals(CAFE, App.getInstance().savedVenue.getVenueId());
		controller.pause().stop();
		api("createChannel", "userId", HOST, "venueId", CAFE, "name", "Pastry Club");
		// With reload set to 1 the restart reloads the channel rows, so the channel created
		// meanwhile appears.
		NewHomeActivity.reload = 1;
		controller.restart().resume();
		waitFor(() -> tile(home, R.id.userChannel, "Pastry Club") != null);

		signIn("bob");
		post(HOST, 215, "Welcome");
		App.getInstance().savedVenue = App.getInstance().getVenueInfo(GALLERY);
		// Started directly for GALLERY with accessStatus 0; requesting access starts App's feed
		// for that venue, seen in its private feedVenueId.
		NewHomeActivity gallery = start(NewHomeActivity.class, new Intent().putExtra("accessStatus", 0));
		gallery.findViewById(R.id.request_access).performClick();
		waitFor(() -> feed(gallery).getAdapter() != null
				&& (int) ReflectionHelpers.getField(App.getInstance(), "feedVenueId") == GALLERY);
		post(HOST, 215, "Opening night");
		waitFor(() -> "Opening night".equals(row(gallery, 0).getDescription()));

		signIn("carol");
		NewHomeActivity harbor = open(HARBOR).get();
		// Request 401 is refused on the server before the follow-up; the like below shows the home
		// still answers.
		api("answerVenueAccessRequest", "requestId", 401, "userId", ALICE, "accept", false);
		harbor.sendBroadcast(new Intent(ReadConversationsActivity.FOLLOW_UP_ACTION));
		Thread.sleep(500); // the refused follow-up
		rowView(harbor, 0).findViewById(R.id.fd_like_img).performClick();
		assertEquals(" 1", text(rowView(harbor, 0), R.id.fd_likes));
	}

	@Test
	public void theOwnerEditsMembersBeforeTheyLoadAndHerOwnRowHasNoControls() throws Exception {
		signIn("alice");
		NewHomeActivity home = open(HARBOR).get();
		View drawer = venueDrawer(home);
		home.findViewById(R.id.rt_button).performClick();
		drawer.findViewById(R.id.members).performClick();
		drawer.findViewById(R.id.edit_member).performClick(); // the members come a second later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Edit mode chosen before the members arrived still applies to the rows that load.
		assertEquals(View.VISIBLE, member(drawer, "Carol Reyes").findViewById(R.id.delete).getVisibility());

		ListView members = (ListView) drawer.findViewById(R.id.memberList);
		View row = members.getAdapter().getView(1, null, members); // Dave's pending request
		assertEquals(View.VISIBLE, row.findViewById(R.id.accept).getVisibility());
		row = members.getAdapter().getView(0, row, members); // reused for Alice herself
		// The owner's own row hides accept, reject and delete, even in edit mode and in a view
		// last used for a pending request.
		for (int id : new int[] { R.id.accept, R.id.reject, R.id.delete })
			assertEquals(View.GONE, row.findViewById(id).getVisibility());
	}
}
