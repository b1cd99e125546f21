/*
 * Tests the profile, sending a message, sharing, inviting, channel creation follow-ups and the web
 * pages by starting each screen the way its caller would. A started activity is either built with
 * follow, or its start-for-result request is taken with forResult and answered through
 * receiveResult, which reproduces the round trip between two screens. After each action, server
 * state is re-read through api or App calls. Two shadows of AsyncFacebookRunner, chosen per test
 * with @Config, either record the wall post and still run it, or fail it at once with an
 * IOException.
 */
package com.bravemex.aap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravemex.aap.facebook.AsyncFacebookRunner;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.twitter.TwitterSession;
import com.bravemex.aap.util.App;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;

/** The profile, sending a message, sharing, inviting and the web pages, as their callers start them. */
public class ProfileJobsTest extends AppTestBase {

	/** Builds the screen the activity started last (waiting for it), with that intent. */
	static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		// The class name is checked before building, so a wrong screen fails here with a clear
		// message rather than later.
		Intent next = next(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** The screen the activity started for a result last. */
	static IntentForResult forResult(Activity from) {
		// Robolectric records a start-for-result in both the plain and the for-result queues.
		// Draining the plain one first keeps a later follow or next from picking up this launch
		// again.
		shadowOf(from).getNextStartedActivity();
		return shadowOf(from).getNextStartedActivityForResult();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static ProfileActivity profile(Intent intent) throws Exception {
		ProfileActivity profile = start(ProfileActivity.class, intent);
		// The toast alternative covers a user the server does not know, whose name never arrives.
		waitFor(() -> text(profile, R.id.txtName).length() > 0 || toast() != null);
		return profile;
	}

	@Test
	public void anotherUsersProfileShowsTheServersDataFollowsAndMessages() throws Exception {
		signIn("alice");
		ProfileActivity profile = profile(new Intent().putExtra("userId", BOB).putExtra("conversationId", 302)
				.putExtra("otheruser", true));
		// Counts are compared with the server's own answer for this viewer, so they are not fixed
		// in the test.
		JSONObject bob = api("getProfileData", "userId", BOB, "viewerId", ALICE).getJSONObject("result");
		assertEquals("bob", text(profile, R.id.txtName));
		assertEquals("Jazz and espresso.", text(profile, R.id.txtDescription));
		assertEquals(bob.getString("yakk_count"), text(profile, R.id.txtYakk));
		assertEquals(bob.getString("likes_count"), text(profile, R.id.txtLikes));
		// A RoundedDrawable shows the rounded displayer has run on the loaded picture.
		waitFor(() -> ((ImageView) profile.findViewById(R.id.imgProfile)).getDrawable() instanceof RoundedDrawable);
		ToggleButton follow = profile.findViewById(R.id.tglAddFav);
		// Checked means the viewer already follows this user.
		assertTrue(follow.isChecked());

		// Each toggle is confirmed twice: by its toast, and by the server's followee flag flipping
		// to "false" and then back to "true".
		follow.performClick();
		waitFor(() -> "User removed from favorites successfully.".equals(toast()));
		assertEquals("false", api("getProfileData", "userId", BOB, "viewerId", ALICE).getJSONObject("result")
				.getString("followee"));
		follow.performClick();
		waitFor(() -> "User added to favorites successfully.".equals(toast()));
		assertEquals("true", api("getProfileData", "userId", BOB, "viewerId", ALICE).getJSONObject("result")
				.getString("followee"));

		// The tap stores the user id and conversation id on App.sendMessage before SendMessage is
		// started.
		profile.findViewById(R.id.txtPrivateMessage).performClick();
		assertEquals(BOB, App.getInstance().sendMessage.getUserId());
		assertEquals(302, App.getInstance().sendMessage.getMessageId());
		SendMessage send = follow(profile, SendMessage.class);
		EditText edit = send.findViewById(R.id.edit);
		send.findViewById(R.id.done).performClick();
		// With an empty text the done button raises an alert and sends nothing.
		assertEquals(send.getString(R.string.plsentrmsg), alert());
		edit.setText("Nice set last night");
		// The counter shows the characters left: "Nice set last night" has 19 characters, and 500
		// minus 19 gives 481.
		assertEquals("481", text(send, R.id.textcount));
		send.findViewById(R.id.done).performClick();
		waitFor(send::isFinishing);
		assertEquals(send.getString(R.string.msgsent), toast());
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		assertEquals("Nice set last night", App.getInstance().getInbox(BOB, 1).get(0).getDescription());

		send = start(SendMessage.class, new Intent());
		// The back view reacts to a touch-down event rather than a click. Both this and the back
		// key finish with result code 1, which is neither RESULT_OK (-1) nor RESULT_CANCELED (0).
		send.findViewById(R.id.back).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(send.isFinishing());
		assertEquals(1, shadowOf(send).getResultCode());
		send = start(SendMessage.class, new Intent());
		send.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(send).getResultCode());
	}

	@Test
	public void anUnknownUserHasNoDataAndARefusedFollowTurnsBack() throws Exception {
		signIn("alice");
		ProfileActivity profile = profile(new Intent().putExtra("userId", 99).putExtra("conversationId", 0)
				.putExtra("otheruser", true));
		// Id 99 is unknown to the server, so the profile shows this toast instead of a name.
		assertEquals("No data available.", toast());
		ToggleButton follow = profile.findViewById(R.id.tglAddFav);
		follow.performClick();
		waitFor(() -> "Error occured in manage favorites.".equals(toast()));
		// The follow request is refused, so the toggle is turned back to unchecked after the error
		// toast.
		assertFalse(follow.isChecked());
	}

	@Test
	public void myOwnProfileOpensMySettingsReloadsOnAChangeAndHasTheDrawer() throws Exception {
		signIn("alice");
		ProfileActivity profile = profile(new Intent());
		assertEquals("alice", text(profile, R.id.txtName));
		ImageView cover = profile.findViewById(R.id.imgCover); // the server's img-blue, 16 px square
		waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 16);
		// The post count is captured now so the reload after the settings round trip can be
		// measured against it.
		String posts = text(profile, R.id.txtYakk);
		TextView settings = profile.findViewById(R.id.txtPrivateMessage);
		// On one's own profile this view carries the settings label and opens NewSettings for a
		// result, tagged as coming from the profile.
		assertEquals(profile.getString(R.string.mysettings), settings.getText().toString());
		settings.performClick();
		IntentForResult open = forResult(profile);
		assertEquals("profile", open.intent.getStringExtra("from"));
		NewSettings newSettings = start(NewSettings.class, open.intent);
		newSettings.finish();
		Dialog fetched = ShadowDialog.getLatestDialog();
		shadowOf(profile).receiveResult(open.intent, shadowOf(newSettings).getResultCode(),
				shadowOf(newSettings).getResultIntent());
		// The latest dialog is still the same object, so no new loading dialog was opened and the
		// profile did not reload.
		assertSame("no change, no reload", fetched, ShadowDialog.getLatestDialog());
		// A new post raises the server's count, and a result carrying anyChange makes the profile
		// reload, so the count rises by exactly one.
		App.getInstance().postConversation(202, "Another one", null, null);
		shadowOf(profile).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra("anyChange", true));
		waitFor(() -> !posts.equals(text(profile, R.id.txtYakk)));
		assertEquals(Integer.parseInt(posts) + 1, Integer.parseInt(text(profile, R.id.txtYakk)));

		// The first back only closes the open drawer. The second back finishes the screen.
		profile.findViewById(R.id.lt_button).performClick();
		assertTrue(profile.isDrawerVisible());
		profile.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(profile.isDrawerVisible());
		assertFalse(profile.isFinishing());
		profile.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(profile.isFinishing());
	}

	@Test
	public void aGuestSignsInFromTheProfileAndReentersTheVenue() throws Exception {
		App app = App.getInstance();
		app.savedVenue = app.getVenueInfo(JAZZ);
		ProfileActivity profile = profile(new Intent());
		// With no sign-in the profile shows a guest nickname and offers the sign-in link.
		assertTrue(text(profile, R.id.txtName).startsWith(profile.getString(R.string.nicknameis) + " Guest"));
		TextView signIn = profile.findViewById(R.id.txtSignIn);
		assertEquals(View.VISIBLE, signIn.getVisibility());
		signIn.performClick();
		IntentForResult login = forResult(profile);
		// Sign-in is requested with code 1. Once it succeeds, the jazz venue's password is
		// requested with code 8.
		assertEquals(1, login.requestCode);
		LoginActivity loginScreen = start(LoginActivity.class, login.intent);
		((EditText) loginScreen.findViewById(R.id.edtNickname)).setText("alice");
		((EditText) loginScreen.findViewById(R.id.edtPassword)).setText("alice123");
		loginScreen.findViewById(R.id.btnSignIn).performClick();
		waitFor(loginScreen::isFinishing);
		shadowOf(profile).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), null);
		IntentForResult password = forResult(profile);
		assertEquals(8, password.requestCode);
		ProtectedVenueVerification verify = start(ProtectedVenueVerification.class, password.intent);
		EditText field = verify.findViewById(R.id.password);
		field.setText("jazz");
		// The password is submitted through the keyboard's done action rather than a button.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(verify::isFinishing);
		shadowOf(profile).receiveResult(password.intent, shadowOf(verify).getResultCode(), null);
		Intent home = next(profile);
		assertEquals(NewHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("accessStatus", -1));
		// The password step leads to NewHomeActivity with accessStatus 0, and the profile closes.
		assertTrue(profile.isFinishing());

		app.resetProfile();
		app.savedVenue = app.getVenueInfo(HARBOR);
		profile = profile(new Intent());
		profile.findViewById(R.id.txtSignIn).performClick();
		login = forResult(profile);
		signIn("carol");
		// The session is set by signIn directly and only RESULT_OK is delivered. For the harbor
		// venue the profile then goes straight home with accessStatus 2, with no password request.
		shadowOf(profile).receiveResult(login.intent, Activity.RESULT_OK, null);
		home = next(profile);
		assertEquals(NewHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(2, home.getIntExtra("accessStatus", -1));

		app.resetProfile();
		app.savedVenue = null; // no venue chosen yet: the sign-in only keeps the profile open
		profile = profile(new Intent());
		profile.findViewById(R.id.txtSignIn).performClick();
		login = forResult(profile);
		signIn("carol");
		shadowOf(profile).receiveResult(login.intent, Activity.RESULT_OK, null);
		// Nothing is started and the profile stays open.
		assertNull(shadowOf(profile).getNextStartedActivity());
		assertFalse(profile.isFinishing());
	}

	@Test
	public void aGuestCreatesAnAccountAndComesBackAsItsUser() throws Exception {
		App app = App.getInstance();
		app.savedVenue = app.getVenueInfo(CAFE);
		ProfileActivity profile = profile(new Intent());
		TextView name = profile.findViewById(R.id.txtName);
		profile.findViewById(R.id.create_account).performClick();
		IntentForResult register = forResult(profile);
		// Account creation is requested with code 9.
		assertEquals(9, register.requestCode);
		RegisterActivity form = start(RegisterActivity.class, register.intent);
		form.onBackPressed();
		// The name is cleared before the cancelled result arrives, so the wait below proves the
		// profile refilled it.
		name.setText("");
		shadowOf(profile).receiveResult(register.intent, shadowOf(form).getResultCode(), null);
		waitFor(() -> name.length() > 0);

		form = start(RegisterActivity.class, register.intent);
		((EditText) form.findViewById(R.id.edtNickname)).setText("erin");
		((EditText) form.findViewById(R.id.edtEmail)).setText("erin@example.com");
		((EditText) form.findViewById(R.id.edtPassword)).setText("erin123");
		form.findViewById(R.id.btnRegister).performClick();
		waitFor(form::isFinishing);
		shadowOf(profile).receiveResult(register.intent, shadowOf(form).getResultCode(), null);
		Intent home = next(profile);
		assertEquals(NewHomeActivity.class.getName(), home.getComponent().getClassName());
		// The new account becomes the profile, and it is not marked auto.
		assertEquals("erin", app.getProfile().getNickname());
		assertFalse(app.getProfile().isAuto());
	}

	/** Waits for InviteFriend's texts and taps the button of that id. */
	private static Intent share(InviteFriend invite, int id) throws Exception {
		// Waits until the latest dialog is closed, clicks the button, and returns the intent the
		// click started, taking it off the queue.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		invite.findViewById(id).performClick();
		return shadowOf(invite).getNextStartedActivity();
	}

	/** Keeps the wall post that PrivateMessage hands to the Facebook stand-in, which then answers it. */
	@Implements(AsyncFacebookRunner.class)
	public static class WallPost {
		/**
		 * Static, so the test can read it after the post; it holds the path, method and message
		 * joined by spaces.
		 */
		static String sent;
		@RealObject
		AsyncFacebookRunner real;

		@Implementation
		protected void request(String path, Bundle parameters, String method, AsyncFacebookRunner.RequestListener listener) {
			sent = path + " " + method + " " + parameters.getString("message");
			// The @Direct reflector calls the real request instead of this shadow, so the post
			// still reaches the server and its listener is answered.
			reflector(Runner.class, real).request(path, parameters, method, listener);
		}

		@ForType(AsyncFacebookRunner.class)
		interface Runner {
			@Direct
			void request(String path, Bundle parameters, String method, AsyncFacebookRunner.RequestListener listener);
		}
	}

	/** The Facebook stand-in failing the wall post, as a lost connection does. */
	@Implements(AsyncFacebookRunner.class)
	public static class FailedPost {
		@Implementation
		protected void request(String path, Bundle parameters, String method, AsyncFacebookRunner.RequestListener listener) {
			// The failure is reported on the caller's thread before request returns, so idling the
			// looper is enough to see its effects.
			listener.onIOException(new IOException("offline"));
		}
	}

	@Test
	@Config(shadows = FailedPost.class)
	public void aFailedWallPostClosesItsProgressAndKeepsTheText() throws Exception {
		PrivateMessage post = start(PrivateMessage.class, new Intent().putExtra("message", "Join me").putExtra("operation", 1));
		post.findViewById(R.id.done).performClick();
		idle();
		assertEquals("onIOException", toast());
		// After the failure the progress dialog is closed, the text is kept and the screen stays
		// open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Join me", text(post, R.id.edit));
		assertFalse(post.isFinishing());
	}

	@Test
	@Config(shadows = WallPost.class)
	public void aVenueInvitationCarriesItsPasswordForItsCreatorAndIsShared() throws Exception {
		signIn("bob");
		App.getInstance().savedVenue = App.getInstance().getVenueInfo(JAZZ);
		InviteFriend invite = start(InviteFriend.class, new Intent().putExtra("operation", 1));
		Intent sms = share(invite, R.id.smsLayout);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:", sms.getDataString());
		// The body carries the venue password, which is included here for the venue's creator.
		assertEquals("Join me at Jazz Lounge on BraveMex. Venue ID: 104 Password: jazz", sms.getStringExtra("sms_body"));
		// The started intent wraps the mail intent under EXTRA_INTENT, as a chooser does.
		Intent email = share(invite, R.id.emailLayout).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(invite.getString(R.string.email21) + " jazz"));
		Intent facebook = share(invite, R.id.facebookLayout);
		assertEquals(PrivateMessage.class.getName(), facebook.getComponent().getClassName());
		// Facebook sharing opens PrivateMessage with operation 1; the Twitter share below uses
		// operation 2.
		assertEquals(1, facebook.getIntExtra("operation", 0));

		PrivateMessage post = start(PrivateMessage.class, facebook);
		assertEquals("Aam Aadmi Party", text(post, R.id.messageTitle));
		assertEquals(facebook.getStringExtra("message"), text(post, R.id.edit));
		assertTrue(text(post, R.id.edit).contains("Jazz Lounge"));
		post.findViewById(R.id.done).performClick();
		waitFor(post::isFinishing);
		// WallPost recorded the path, the method and the exact text shown in the edit field.
		assertEquals("me/feed POST " + text(post, R.id.edit), WallPost.sent);

		Intent twitter = share(invite, R.id.twitterLayout);
		assertEquals(2, twitter.getIntExtra("operation", 0));
		PrivateMessage tweet = start(PrivateMessage.class, twitter);
		assertEquals("Join me at Jazz Lounge on BraveMex, venue ID 104", text(tweet, R.id.edit));
		((EditText) tweet.findViewById(R.id.edit)).append(" tonight");
		tweet.findViewById(R.id.done).performClick();
		waitFor(tweet::isFinishing);
		assertEquals(tweet.getString(R.string.postsucc), toast());
		// A separate Twitter client, using the access token TwitterSession kept, reads the
		// timeline back. The first status is the tweet with " tonight" appended.
		Twitter stub = new TwitterFactory().getInstance();
		stub.setOAuthConsumer("key", "secret");
		stub.setOAuthAccessToken(new TwitterSession(tweet).getAccessToken());
		assertEquals("Join me at Jazz Lounge on BraveMex, venue ID 104 tonight", stub.getUserTimeline().get(0).getText());

		invite.findViewById(R.id.lt_button).performClick();
		assertTrue(invite.isDrawerVisible());
		invite.onBackPressed();
		assertFalse(invite.isDrawerVisible());
		assertFalse(invite.isFinishing());
		invite.onBackPressed();
		assertTrue(invite.isFinishing());

		signIn("alice");
		// The venue address is passed with a leading space, which is absent from the message, so
		// it is trimmed before sharing.
		invite = start(InviteFriend.class, new Intent().putExtra("operation", 4).putExtra("venue", "Jazz Lounge")
				.putExtra("venueUrl", " https://web.chatvenue.example/104"));
		assertEquals("Join me at Jazz Lounge on BraveMex: https://web.chatvenue.example/104",
				share(invite, R.id.smsLayout).getStringExtra("sms_body"));
	}

	@Test
	public void afterCreatingAChannelItsOwnerInvitesToItOrSkipsBackToTheVenue() throws Exception {
		signIn("carol");
		App.getInstance().savedVenue = App.getInstance().getVenueInfo(CAFE);
		CreateOrEditChannel create = start(CreateOrEditChannel.class,
				new Intent().putExtra("Operation", 1).putExtra("venueName", "Riverside Cafe"));
		((EditText) create.findViewById(R.id.coe_name)).setText("Book Club");
		((EditText) create.findViewById(R.id.coe_description)).setText("Monthly reads");
		create.findViewById(R.id.coe_create).performClick();
		// Creating the channel opens InviteFriendScreen, which shows the venue name, the channel's
		// name and description, and an image.
		InviteFriendScreen created = follow(create, InviteFriendScreen.class);
		assertEquals("Riverside Cafe", text(created, R.id.channel_name));
		assertEquals("Book Club", text(created, R.id.channelName));
		assertEquals("Monthly reads", text(created, R.id.channelDiscription));
		assertTrue(((ImageView) created.findViewById(R.id.channelImage)).getDrawable() != null);

		created.findViewById(R.id.create).performClick();
		InviteFriend invite = follow(created, InviteFriend.class);
		assertEquals(2, invite.getIntent().getIntExtra("operation", 0));
		assertEquals("Join the channel Book Club at Riverside Cafe on BraveMex!",
				share(invite, R.id.smsLayout).getStringExtra("sms_body"));
		// The Facebook message ends with a link built from the venue id and the id of the channel
		// App saved as savedChanel.
		assertTrue(share(invite, R.id.facebookLayout).getStringExtra("message")
				.endsWith("https://web.chatspot.example/" + CAFE + "/" + App.getInstance().savedChanel.getChannelId()));

		// Cancel and the back key both lead to NewHomeActivity, cancel with accessStatus 0.
		created.findViewById(R.id.cancel).performClick();
		Intent home = next(created);
		assertEquals(NewHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("accessStatus", -1));
		created.onBackPressed();
		assertTrue(created.isFinishing());
		assertEquals(NewHomeActivity.class.getName(), next(created).getComponent().getClassName());
	}

	@Test
	public void theDonationChannelOpensItsPageUnderItsRecipientsName() throws Exception {
		App.getInstance().savedVenue = App.getInstance().getVenueInfo(CAFE);
		NewHomeActivity home = start(NewHomeActivity.class, new Intent().putExtra("accessStatus", 0));
		GridView featured = home.findViewById(R.id.featured_channel_grid);
		waitFor(() -> featured.getAdapter() != null);
		// Every featured channel is checked, but only the one with id 205 is clicked. Its row view
		// comes from getView, whose tag holds the Channel.
		for (int i = 0; i < featured.getAdapter().getCount(); i++) {
			View channel = featured.getAdapter().getView(i, null, featured);
			if (((Channel) channel.getTag()).getChannelId() == 205)
				featured.performItemClick(channel, i, i);
		}
		WebViewActivity page = follow(home, WebViewActivity.class);
		// The title shows the recipient's name, and the page address carries the user's id.
		assertEquals("City Food Bank", text(page, R.id.textView1));
		WebView web = page.findViewById(R.id.webView1);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://donate.example/foodbank?userId="));
		// Loading an address whose status is success finishes the page with RESULT_OK.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://donate.example/done?a=1&status=success");
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	@Test
	public void aWebPageLoadsItsAddressGoesBackAndForthAndCloses() throws Exception {
		WebViewActivity page = start(WebViewActivity.class, new Intent().putExtra("keyname", "cafe.example/menu"));
		WebView web = page.findViewById(R.id.webView1);
		assertEquals("http://cafe.example/menu", shadowOf(web).getLastLoadedUrl());
		// History entries are pushed by hand so the shadow's back and forward checks see two
		// pages. onPageFinished makes the screen re-read them: back is enabled and forward is not.
		shadowOf(web).pushEntryToHistory("http://cafe.example/menu");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://cafe.example/prices");
		assertEquals("http://cafe.example/prices", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://cafe.example/prices");
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		assertTrue(page.findViewById(R.id.idButBack).isEnabled());
		assertFalse(page.findViewById(R.id.idButFwd).isEnabled());
		page.findViewById(R.id.idButBack).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// goBack moves the shadow's history index back one, so after the next onPageFinished
		// forward becomes enabled.
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		assertTrue(page.findViewById(R.id.idButFwd).isEnabled());
		page.findViewById(R.id.idButFwd).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		page.findViewById(R.id.idButReload).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		page.findViewById(R.id.close).performClick();
		assertTrue(page.isFinishing());

		page = start(WebViewActivity.class, new Intent().putExtra("keyname", "https://cafe.example/menu.pdf"));
		// An address ending in .pdf is loaded through a document viewer, with the original address
		// as its url parameter.
		assertEquals("https://docs.google.com/viewer?url=https://cafe.example/menu.pdf",
				shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

		for (Class<? extends Activity> type : Arrays.asList(Webview.class, com.bravemex.aap.custom.views.Webview.class)) {
			Activity simple = start(type, new Intent().putExtra("weblink", "https://cafe.example/menu"));
			assertEquals("https://cafe.example/menu", shadowOf((WebView) simple.findViewById(R.id.webView)).getLastLoadedUrl());
			simple = start(type, new Intent().putExtra("weblink", "cafe.example"));
			assertEquals("http://cafe.example", shadowOf((WebView) simple.findViewById(R.id.webView)).getLastLoadedUrl());
			simple.findViewById(R.id.close).performClick();
			assertTrue(simple.isFinishing());
		}
	}
}
