/*
 * Drives HandlePushNotification with intents shaped like real pushes and checks which screen each
 * push type opens. It also follows an access request round trip: the requester writes it in
 * PrivateMessage, the owner's newest notification supplies its request id, and the owner's answer
 * in the push's alert changes the requester's access status. signIn switches user between steps,
 * so each push is handled as the person it is addressed to. App fields and
 * MyApplication.subscribedChannels are set before the pushes whose outcome depends on them, and
 * the last test checks that pushes naming absent ids leave them as they were.
 */
package com.bravemex.aap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Message;
import com.bravemex.aap.util.App;

/** Access requests written in PrivateMessage, and the pushes HandlePushNotification answers. */
public class PushJobsTest extends AppTestBase {

	/** Starts HandlePushNotification as the push service does: each extra a string. */
	private static HandlePushNotification push(String type, Object... extras) {
		// Every push carries messageType and a message text built from it, for example "A myposts
		// push".
		Intent intent = new Intent().putExtra("messageType", type).putExtra("message", "A " + type + " push");
		// Extras come as name, value pairs, so the loop steps by two and the array must hold an
		// even count; String.valueOf turns push("x", "chId", 201) into the string extra "201", not
		// an int.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra((String) extras[i], String.valueOf(extras[i + 1]));
		return start(HandlePushNotification.class, intent);
	}

	/** Taps the button of the alert the push shows, after checking its title. */
	private static void answer(String nickname, int button) {
		// Takes the most recent alert, so it must run right after the push that raised it; the
		// title check ties that alert to the expected sender.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alert for " + nickname, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		idle();
	}

	/** The user's newest notification. */
	private static JSONObject newestNote(int userId) throws Exception {
		// Asks from timestamp 0 and takes element 0, so it needs a non-empty history with the
		// newest entry first.
		return api("getNotificationHistory", "userId", userId, "timestamp", 0).getJSONArray("result").getJSONObject(0);
	}

	/** Writes the request in PrivateMessage, sends it and confirms the alert. */
	private static void request(Intent intent, String text, int sentText) throws Exception {
		PrivateMessage screen = start(PrivateMessage.class, intent);
		// The edit box must open on the description of App's prepared sendMessage, set up by the
		// caller before this screen starts.
		assertEquals(App.getInstance().sendMessage.getDescription(), text(screen, R.id.edit));
		((EditText) screen.findViewById(R.id.edit)).setText(text);
		screen.findViewById(R.id.done).performClick();
		// The alert text has to equal sentText, which tells the channel request confirmation apart
		// from the venue one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& screen.getString(sentText).equals(alert()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the sent alert must close the screen with RESULT_OK, the result its caller
		// receives.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void myPostsAndMyInboxOpenTheirLists() throws Exception {
		signIn("alice");
		// These two types open their lists without an alert, so next(handler) already holds the
		// started screen.
		HandlePushNotification handler = push("myposts", "userId", ALICE);
		assertOpens(PublicConversationActivity.class, next(handler));
		assertTrue(handler.isFinishing());
		handler = push("myinbox", "userId", ALICE);
		assertOpens(PrivateConversationActivity.class, next(handler));
		assertTrue(handler.isFinishing());
	}

	@Test
	public void aPostInASubscribedChannelOpensItsThread() throws Exception {
		signIn("alice");
		// Loaded first so the subscribed channels are in place when the mychannel push names
		// channel 201.
		MyApplication.subscribedChannels = App.getInstance().getSubscribedChannels(ALICE);
		HandlePushNotification handler = push("mychannel", "userId", ALICE, "chId", 201, "cvId", 301, "nickname",
				"cityhost");
		answer("cityhost", DialogInterface.BUTTON_POSITIVE);
		// The thread gets conversationId as an int but channelId and venueId as strings; venue 101
		// and mediakey are not in the push, so they come from the server.
		Intent thread = next(handler);
		assertOpens(CommentsActivity.class, thread);
		assertEquals(301, thread.getIntExtra("conversationId", 0));
		assertEquals("201", thread.getStringExtra("channelId"));
		assertEquals("101", thread.getStringExtra("venueId"));
		assertEquals("img-blue", thread.getStringExtra("mediakey"));
		assertTrue(handler.isFinishing());
	}

	@Test
	public void aChannelRequestReachesItsCreatorWhoseAnswerOpensTheChannel() throws Exception {
		signIn("dave");
		App app = App.getInstance();
		app.savedVenue = app.getVenueInfo(CAFE);
		app.savedChanel = app.getChannelInfo(207);
		// Dave has no access to channel 207, so the screen shows its private panel with the
		// channel's message and the request button.
		ReadConversationsActivity staff = start(ReadConversationsActivity.class, new Intent().putExtra("channelId", 207));
		waitFor(() -> staff.findViewById(R.id.talk_private).getVisibility() == View.VISIBLE);
		assertEquals("Staff only.", text(staff, R.id.talk_private_message));
		staff.findViewById(R.id.talk_request).performClick();
		// next(staff) is the PrivateMessage intent the request button started.
		request(next(staff), "Dave here, may I join?", R.string.reqaccesschnl);

		signIn("alice");
		// The request id for the push is read from Alice's newest notification, so the answer
		// refers to the request just sent.
		JSONObject note = newestNote(ALICE);
		assertEquals("myinbox_ch_req", note.getString("notifyType"));
		assertEquals("Dave here, may I join?", app.getInbox(ALICE, 1).get(0).getDescription());
		HandlePushNotification handler = push("myinbox_ch_req", "userId", ALICE, "reqId",
				note.getInt("channelRequestId"), "chId", 207, "nickname", "dave");
		answer("dave", DialogInterface.BUTTON_POSITIVE);
		assertTrue(handler.isFinishing());
		// The positive answer gives Dave a myinbox_ch_accept notification with channelAccessStatus
		// 2.
		waitFor(() -> "myinbox_ch_accept".equals(newestNote(DAVE).getString("notifyType")));
		assertEquals(2, newestNote(DAVE).getInt("channelAccessStatus"));
		// Request 403 from bob gets the negative button, which leaves his status at 3.
		push("myinbox_ch_req", "userId", ALICE, "reqId", 403, "chId", 207, "nickname", "bob");
		answer("bob", DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> newestNote(BOB).getInt("channelAccessStatus") == 3);

		signIn("dave");
		handler = push("myinbox_ch_accept", "userId", DAVE, "chId", 207);
		Intent channel = next(handler);
		assertOpens(ReadConversationsActivity.class, channel);
		assertEquals(207, channel.getIntExtra("channelId", 0));
		// The channel list handed on holds the accepted channel at index 0.
		List<?> channels = (List<?>) channel.getSerializableExtra("Channels");
		assertEquals(207, ((Channel) channels.get(0)).getChannelId());
		assertTrue(handler.isFinishing());
		// Once accepted, the channel lists its one conversation and hides the private panel.
		ReadConversationsActivity read = start(ReadConversationsActivity.class, channel);
		waitFor(() -> ((ListView) read.findViewById(R.id.talk_list)).getCount() == 1);
		assertEquals(View.GONE, read.findViewById(R.id.talk_private).getVisibility());
		signIn("bob");
		// A rejection push still opens the channel, carrying its id.
		assertEquals(207, next(push("myinbox_ch_reject", "userId", BOB, "chId", 207)).getIntExtra("channelId", 0));
	}

	@Test
	public void aVenueRequestReachesItsOwnerWhoseAnswerOpensTheVenue() throws Exception {
		signIn("bob");
		App app = App.getInstance();
		app.savedVenue = app.getVenueInfo(HARBOR);
		Message ask = new Message();
		ask.setUserId(BOB);
		ask.setReferVenueId(HARBOR);
		ask.setType(MyApplication.MYINBOX_VEN_REQ);
		ask.setDescription("I would like to join Harbor Club.");
		app.sendMessage = ask;
		// Leaving an unsent venue request with back ends with result code 1, not RESULT_OK.
		PrivateMessage back = start(PrivateMessage.class, new Intent().putExtra("vreq", true));
		back.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, shadowOf(back).getResultCode());
		request(new Intent().putExtra("vreq", true), "Bob from the jazz club", R.string.reqsenttoowner);

		signIn("alice");
		JSONObject note = newestNote(ALICE);
		assertEquals("myinbox_ven_req", note.getString("notifyType"));
		push("myinbox_ven_req", "userId", ALICE, "reqId", note.getInt("channelRequestId"), "vId", HARBOR,
				"nickname", "bob");
		answer("bob", DialogInterface.BUTTON_POSITIVE);
		// The positive answer to Bob's request leaves status 2 and the negative one to Dave's
		// request 402 leaves 3.
		waitFor(() -> app.getVenueAccessStatus(BOB, HARBOR) == 2);
		push("myinbox_ven_req", "userId", ALICE, "reqId", 402, "vId", HARBOR, "nickname", "dave");
		answer("dave", DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> app.getVenueAccessStatus(DAVE, HARBOR) == 3);

		app.savedVenue = app.getVenueInfo(JAZZ); // bob was last at his own venue
		signIn("bob");
		HandlePushNotification handler = push("myinbox_ven_accept", "userId", BOB, "vId", HARBOR, "nickname",
				"alice");
		// The accept push asks first; confirming opens the home screen with accessStatus 2 and
		// moves both savedVenue and the profile's venue to Harbor.
		answer("alice", DialogInterface.BUTTON_POSITIVE);
		Intent home = next(handler);
		assertOpens(NewHomeActivity.class, home);
		assertEquals(2, home.getIntExtra("accessStatus", -1));
		assertEquals(HARBOR, app.savedVenue.getVenueId());
		assertEquals(HARBOR, app.getProfile().getVenue().getVenueId());
		assertTrue(handler.isFinishing());

		signIn("dave");
		// With savedVenue cleared, a rejection still sets it to Harbor and passes accessStatus 3.
		app.savedVenue = null;
		home = next(push("myinbox_ven_reject", "userId", DAVE, "vId", HARBOR));
		assertEquals(3, home.getIntExtra("accessStatus", -1));
		assertEquals(HARBOR, app.savedVenue.getVenueId());
	}

	@Test
	public void aPushForWhatTheServerNoLongerHasOpensNothingAndKeepsTheSavedOnes() throws Exception {
		signIn("alice");
		App app = App.getInstance();
		app.savedVenue = app.getVenueInfo(CAFE);
		app.savedChanel = app.getChannelInfo(201);
		app.savedConversation = app.getConversationInfo(302);
		MyApplication.subscribedChannels = app.getSubscribedChannels(ALICE);
		// Channel 999, venue 999 and conversation 999 are absent on the server; each handler must
		// still finish, and the post push must start nothing.
		HandlePushNotification channel = push("myinbox_ch_accept", "userId", ALICE, "chId", 999);
		waitFor(channel::isFinishing);
		HandlePushNotification venue = push("myinbox_ven_reject", "userId", ALICE, "vId", 999);
		waitFor(venue::isFinishing);
		HandlePushNotification post = push("mychannel", "userId", ALICE, "chId", 201, "cvId", 999, "nickname", "cityhost");
		answer("cityhost", DialogInterface.BUTTON_POSITIVE);
		waitFor(post::isFinishing);
		assertNull(shadowOf(post).getNextStartedActivity());
		// The saved channel and venue set above are still in place after the three pushes.
		assertEquals(201, app.savedChanel.getChannelId());
		assertEquals(CAFE, app.savedVenue.getVenueId());
	}
}
