/*
 * Exercises the App singleton against seeded data: venue lists and venue equality, access requests
 * for venues and channels that only the owner may answer, channel posting rules, conversation
 * paging, passwords, and messages with the notifications and unread counts they cause, plus guest
 * profiles. The seeded ids (ALICE, HARBOR and the like) and the signIn and resetApp helpers come
 * from AppTestBase. Calls such as postConversation and sendMessage take no user argument and act
 * as whoever signIn chose last, so each test signs in before them. Many assertions depend on
 * order, so they also pin down the sort order of the answers.
 */
package com.bravemex.aap.util;

import static com.bravemex.aap.MyApplication.REQUEST_ACCEPTED;
import static com.bravemex.aap.MyApplication.REQUEST_DENIED;
import static com.bravemex.aap.MyApplication.REQUEST_NEW;
import static com.bravemex.aap.MyApplication.REQUEST_PENDING;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.bravemex.aap.AppTestBase;
import com.bravemex.aap.MyApplication;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.Message;
import com.bravemex.aap.object.Notifications;
import com.bravemex.aap.object.Profile;
import com.bravemex.aap.object.UserInfo;
import com.bravemex.aap.object.Venue;

public class AppTest extends AppTestBase {

	@Test
	public void nearbyVenuesComeInTheCountAskedWithTheirDistance() {
		App app = App.getInstance();
		app.setLocation(-97.7431, 30.2672);
		Vector<Venue> near = app.getVanues(true, 10, 3);
		assertEquals(3, near.size());
		// The distance is compared with an int, so it must come back as a whole number.
		assertEquals(97, near.get(0).getDistance());
	}

	@Test
	public void aVenueFetchedTwiceIsOneInASetAndEqualToNoOtherThing() {
		Venue harbor = App.getInstance().getVenueInfo(HARBOR);
		// Two separate fetches collapse into one entry in the HashSet, so Venue's equals and
		// hashCode must depend on the venue's data and not on object identity.
		assertEquals(1, new HashSet<Venue>(asList(harbor, App.getInstance().getVenueInfo(HARBOR))).size());
		// Equality has to fail in both directions against an empty Venue, and also against null
		// and against a String holding the name.
		assertFalse(harbor.equals(null) || harbor.equals("Harbor Club") || harbor.equals(new Venue()) || new Venue().equals(harbor));
	}

	@Test
	public void venueAccessRequestsAreAnsweredOnlyByTheOwner() {
		App app = App.getInstance();
		assertEquals(REQUEST_PENDING, app.getVenueAccessStatus(DAVE, HARBOR));
		// Before the owner answers, the pending request gives Dave no feed, so a pending status
		// does not count as membership.
		assertTrue(app.getVenueFeedConversations(DAVE, HARBOR, "", 0L, null).isEmpty());
		// Request 402 is Dave's pending request for HARBOR. Bob is refused and Alice, the owner,
		// succeeds.
		assertFalse(app.acceptVenueAccessRequest(BOB, 402));
		assertTrue(app.acceptVenueAccessRequest(ALICE, 402));
		assertEquals(REQUEST_ACCEPTED, app.getVenueAccessStatus(DAVE, HARBOR));
		assertEquals(1, app.getVenueFeedConversations(DAVE, HARBOR, "", 0L, null).size());
		assertEquals("myinbox_ven_accept", app.getNotificationHistory(DAVE, 0).get(0).getNotifyType());
		// Denying a request that was already accepted is allowed, and the status moves on to
		// DENIED.
		assertTrue(app.denyVenueAccessRequest(ALICE, 402));
		assertEquals(REQUEST_DENIED, app.getVenueAccessStatus(DAVE, HARBOR));

		assertEquals(REQUEST_NEW, app.getVenueAccessStatus(BOB, HARBOR));
		assertTrue(app.requestVenueAccess(BOB, HARBOR));
		assertEquals(REQUEST_PENDING, app.getVenueAccessStatus(BOB, HARBOR));
		Notifications asked = app.getNotificationHistory(ALICE, 0).get(0);
		assertEquals("myinbox_ven_req", asked.getNotifyType());
		// The notification carries the request's live status, so it reads PENDING until someone
		// answers.
		assertEquals(REQUEST_PENDING, asked.getVenueAccessStatus());
		ArrayList<UserInfo> users = app.getPrivateVenueUsers(ALICE, HARBOR);
		List<Integer> statuses = new ArrayList<Integer>();
		for (UserInfo user : users) {
			statuses.add(user.getStatus());
		}
		// The owner comes first with status 0. After that comes one entry per requester in request
		// order, each showing its latest status, which puts Bob's fresh request last.
		assertEquals(asList(0, 2, 3, 1), statuses);
		assertEquals(BOB, users.get(3).getUserId());
		// The request id in the notification and in the member list are the same, which lets an
		// answer be traced back from either one.
		assertEquals(asked.getChannelRequestId(), users.get(3).getRequestedId());
		// Bob's request is still pending, so he is not a member and is not allowed to see the
		// list.
		assertTrue(app.getPrivateVenueUsers(BOB, HARBOR).isEmpty());

		assertTrue(app.requestVenueAccess(BOB, GALLERY));
		// For GALLERY the same call grants access at once, with no answer from the owner.
		assertEquals(REQUEST_ACCEPTED, app.getVenueAccessStatus(BOB, GALLERY));
	}

	@Test
	public void channelAccessAndPostingRules() {
		App app = App.getInstance();
		signIn("bob");
		// Each of these posts is refused with null: 207 is private, 208 is read-only, and 206
		// needs a password until saveChannelPassword stores it.
		assertNull(app.postConversation(207, "private", null, null));
		assertNull(app.postConversation(208, "read-only", null, null));
		assertNull(app.postConversation(206, "protected", null, null));
		app.saveChannelPassword("206", "recipe");
		assertNotNull(app.postConversation(206, "chili", null, null));

		// Request 403 is Bob's request for channel 207. Once it is accepted, Bob can post there.
		assertFalse(app.acceptChannelAccessRequest(BOB, 403));
		assertTrue(app.acceptChannelAccessRequest(ALICE, 403));
		Notifications answer = app.getNotificationHistory(BOB, 0).get(0);
		assertEquals("myinbox_ch_accept", answer.getNotifyType());
		assertEquals(REQUEST_ACCEPTED, answer.getChannelAccessStatus());
		assertNotNull(app.postConversation(207, "private", null, null));
		assertEquals(asList(207), channelIds(app.getChannels_Acess(CAFE, BOB)));
		// Channel 206 is expected here because Bob has just posted in it, and 207 because his
		// request was accepted. The ids are in ascending order.
		assertEquals(asList(201, 206, 207), channelIds(app.getSubscribedChannels(BOB)));
	}

	@Test
	public void enteringAnAutoSubscribeVenueSubscribesToItsFeaturedChannels() {
		assertTrue(App.getInstance().setCurrentVenue(DAVE, CAFE));
		assertEquals(asList(201, 203, 204, 205, 208), channelIds(App.getInstance().getSubscribedChannels(DAVE)));
	}

	@Test
	public void channelConversationsPageBy20() {
		App app = App.getInstance();
		signIn("bob");
		for (int i = 0; i < 25; i++) {
			assertNotNull(app.postConversation(202, "p" + i, null, null));
		}
		Vector<Conversation> channel = app.getChannelConversations(202, 0);
		assertEquals(20, channel.size());
		// The first page holds 20 of the 25 new posts. The older page that follows returns 7, not
		// 5, so channel 202 must already hold two earlier conversations.
		assertEquals(7, app.getChannelConversations(202, channel.lastElement().getTimestamp()).size());
	}

	@Test
	public void passwordsAreCheckedAndAVenuesIsKeptOnTheDevice() {
		App app = App.getInstance();
		// A wrong venue password returns null and is not kept. The right one is returned and can
		// then be read back with getVenuePassword.
		assertNull(app.verifyVenuePassword(JAZZ + "", "blues"));
		assertNull(app.getVenuePassword(JAZZ + ""));
		assertEquals("jazz", app.verifyVenuePassword(JAZZ + "", "jazz"));
		assertEquals("jazz", app.getVenuePassword(JAZZ + ""));
		assertNull(app.verifyChannelPassword("206", "wrong"));
		assertEquals("recipe", app.verifyChannelPassword("206", "recipe"));
		assertNull(app.getClVenuePassword(JAZZ, ALICE));
		// Only BOB is shown JAZZ's password, not ALICE. Below, BOB reads the feed without a
		// password, while ALICE needs to give "jazz".
		assertEquals("jazz", app.getClVenuePassword(JAZZ, BOB));

		signIn("alice");
		assertTrue(app.getVenueFeedConversations(ALICE, JAZZ, "", 0L, null).isEmpty());
		assertEquals(1, app.getVenueFeedConversations(ALICE, JAZZ, "", 0L, "jazz").size());
		signIn("bob");
		assertEquals(1, app.getVenueFeedConversations(BOB, JAZZ, "", 0L, null).size());
	}

	@Test
	public void messagesAndCounts() {
		App app = App.getInstance();
		signIn("dave");
		// The message is addressed to Dave himself but refers to HARBOR, so it ends up in Alice's
		// inbox, as the inbox check below confirms. The next message, with no venue, has no
		// recipient and fails.
		assertTrue(app.sendMessage(message(DAVE, HARBOR, "myinbox_ven_req", "Let me in")));
		assertFalse(app.sendMessage(message(DAVE, 0, null, "To nobody")));
		signIn("bob");
		assertNotNull(app.postConversation(201, "Fresh pastries", null, null));
		// Conversation 305 belongs to Alice, so Bob's comment on it produces a "myposts"
		// notification for her.
		assertTrue(app.sendMessage(comment(305, "Yum")));
		assertTrue(app.sendMessage(message(ALICE, 0, null, "Hi Alice")));

		signIn("alice");
		List<String> types = new ArrayList<String>();
		for (Notifications notification : app.getNotificationHistory(ALICE, 0).subList(0, 3)) {
			types.add(notification.getNotifyType());
		}
		// Notifications come newest first, so their order is the reverse of the last three
		// actions: the direct message, then the comment, then Bob's post in 201.
		assertEquals(asList("myinbox", "myposts", "mychannel"), types);
		// The return value is ignored. The call is made so that it sets MyApplication's static
		// channel and subscription counts.
		app.getTotalFollowChannelNewMessageCounts(ALICE);
		assertEquals(2, MyApplication.MY_CHANNEL_COUNT);
		assertEquals(5, MyApplication.MY_SUBSCRIPTION_COUNT);
		assertTrue(app.markFollowChannelAsRead(ALICE, 206));
		assertEquals(6, app.getTotalFollowChannelNewMessageCounts(ALICE));
		assertTrue(app.markAllFollowChannelAsRead(ALICE));
		assertEquals(0, app.getTotalFollowChannelNewMessageCounts(ALICE));

		// Reading the inbox marks its messages as read, so the unread private count drops from 4
		// to 0. getMyPosts does the same for the public count, from 3 to 0.
		assertEquals(4, app.getPrivateConversationCount());
		Vector<Message> inbox = app.getInbox(ALICE, 20);
		assertEquals(asList("Hi Alice", "Let me in"), asList(inbox.get(0).getDescription(), inbox.get(1).getDescription()));
		assertEquals(DAVE, inbox.get(1).getUserId());
		assertEquals(0, app.getPrivateConversationCount());
		assertEquals(3, app.getPublicConversationCount());
		assertEquals(305, app.getMyPosts(ALICE, 20).get(0).getConversation().getConversationId());
		assertEquals(0, app.getPublicConversationCount());
	}

	@Test
	public void aWrongPasswordOrATakenNicknameLeavesTheGuest() {
		App app = App.getInstance();
		assertFalse(app.login("alice", "wrong"));
		assertTrue(app.getProfile().isAuto());
		// The registration fails even though the case differs from "alice", so nickname matching
		// ignores case. The guest profile stays in place.
		assertFalse(app.register("ALICE", "a@example.com", "pw1234"));
		assertTrue(app.getProfile().isAuto());
	}

	@Test
	public void aGuestProfileIsMadeStoredAndKnownToTheServer() throws Exception {
		App app = App.getInstance();
		// Nothing is loaded yet. getProfile makes a guest whose id is at least 1000000.
		assertNull(app.getLoadedProfile());
		Profile guest = app.getProfile();
		assertTrue(guest.isAuto());
		assertTrue(guest.getUserId() >= 1000000);
		assertNotNull(guest.getUserName());
		resetApp();
		// After resetApp the same guest id comes back, so the guest was stored, and the server
		// already knows its nickname.
		assertEquals(guest.getUserId(), App.getInstance().getProfile().getUserId());
		assertEquals(guest.getNickname(), App.getInstance().getUserInfo(guest.getUserId()).getNickName());
		App.getInstance().resetProfile();
		App.getInstance().setProfile(null);
		// Once the profile is reset and cleared, getProfile makes a new guest with a different id.
		assertNotEquals(guest.getUserId(), App.getInstance().getProfile().getUserId());
	}

	private static Message message(int userId, int referVenueId, String type, String text) {
		Message message = new Message();
		message.setUserId(userId);
		message.setReferVenueId(referVenueId);
		message.setType(type);
		message.setDescription(text);
		return message;
	}

	private static Message comment(int conversationId, String text) {
		// User id 0 and the "mychannel" type make this a comment on the conversation, not an inbox
		// message.
		Message message = message(0, 0, "mychannel", text);
		message.setConversationid(conversationId);
		return message;
	}

	private static List<Integer> channelIds(List<Channel> channels) {
		List<Integer> ids = new ArrayList<Integer>();
		// Ids keep the list's order, so the assertions check ordering as well as membership.
		for (Channel channel : channels) {
			ids.add(channel.getChannelId());
		}
		return ids;
	}
}
