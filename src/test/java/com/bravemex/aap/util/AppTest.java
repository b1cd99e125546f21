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

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.bravemex.aap.AppTestBase;
import com.bravemex.aap.MyApplication;
import com.bravemex.aap.network.Client;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.Message;
import com.bravemex.aap.object.Notifications;
import com.bravemex.aap.object.Profile;
import com.bravemex.aap.object.UserInfo;
import com.bravemex.aap.object.Venue;

public class AppTest extends AppTestBase {
	private static final String PNG = "stubs/server/media/blue.png", WAV = "stubs/server/media/clip.wav";

	@Test
	public void nearbyVenuesAreNearestFirstWithinTheRadiusAndCount() {
		App app = App.getInstance();
		app.setLocation(-97.7431, 30.2672);
		Vector<Venue> near = app.getVanues(true, 10, 20);
		assertEquals(asList(JAZZ, GALLERY, CAFE, HARBOR, LIBRARY, NORTH_STAND, STADIUM), venueIds(near));
		assertEquals(97, near.get(0).getDistance());
		assertEquals(3, app.getVanues(true, 10, 3).size());
		app.setLocation(0, 0);
		assertEquals(8, app.getVanues(true, 10, 20).size());
		assertEquals(CAFE, app.getPopular().get(0).getVenueId());
	}

	@Test
	public void searchAndNewVenueAreNearestFirstAndASuperVenueKnowsItsParent() {
		App app = App.getInstance();
		assertEquals(asList(NORTH_STAND, STADIUM), venueIds(app.getSearchVanues("stADium", 30.2510, -97.7600)));
		assertTrue(app.getSearchVanues("no such place", 0, 0).isEmpty());
		assertEquals(LAKESIDE, app.checkForNewVenue(30.5, -97.9).get(0).getVenueId());
		assertNull(app.superVenueParent);
		assertTrue(app.getVenueInfo(NORTH_STAND).isSuperVenue());
		assertEquals(STADIUM, app.superVenueParent.getVenueId());
	}

	@Test
	public void venueAccessRequestsAreAnsweredOnlyByTheOwner() {
		App app = App.getInstance();
		assertEquals(REQUEST_PENDING, app.getVenueAccessStatus(DAVE, HARBOR));
		assertTrue(app.getVenueFeedConversations(DAVE, HARBOR, "", 0L, null).isEmpty());
		assertFalse(app.acceptVenueAccessRequest(BOB, 402));
		assertTrue(app.acceptVenueAccessRequest(ALICE, 402));
		assertEquals(REQUEST_ACCEPTED, app.getVenueAccessStatus(DAVE, HARBOR));
		assertEquals(1, app.getVenueFeedConversations(DAVE, HARBOR, "", 0L, null).size());
		assertEquals("myinbox_ven_accept", app.getNotificationHistory(DAVE, 0).get(0).getNotifyType());
		assertTrue(app.denyVenueAccessRequest(ALICE, 402));
		assertEquals(REQUEST_DENIED, app.getVenueAccessStatus(DAVE, HARBOR));

		assertEquals(REQUEST_NEW, app.getVenueAccessStatus(BOB, HARBOR));
		assertTrue(app.requestVenueAccess(BOB, HARBOR));
		assertEquals(REQUEST_PENDING, app.getVenueAccessStatus(BOB, HARBOR));
		Notifications asked = app.getNotificationHistory(ALICE, 0).get(0);
		assertEquals("myinbox_ven_req", asked.getNotifyType());
		assertEquals(REQUEST_PENDING, asked.getVenueAccessStatus());
		ArrayList<UserInfo> users = app.getPrivateVenueUsers(ALICE, HARBOR);
		List<Integer> statuses = new ArrayList<Integer>();
		for (UserInfo user : users) {
			statuses.add(user.getStatus());
		}
		assertEquals(asList(0, 2, 3, 1), statuses);
		assertEquals(BOB, users.get(3).getUserId());
		assertEquals(asked.getChannelRequestId(), users.get(3).getRequestedId());
		assertTrue(app.getPrivateVenueUsers(BOB, HARBOR).isEmpty());

		assertTrue(app.requestVenueAccess(BOB, GALLERY));
		assertEquals(REQUEST_ACCEPTED, app.getVenueAccessStatus(BOB, GALLERY));
	}

	@Test
	public void channelAccessAndPostingRules() {
		App app = App.getInstance();
		signIn("bob");
		assertNull(app.postConversation(207, "private", null, null));
		assertNull(app.postConversation(208, "read-only", null, null));
		assertNull(app.postConversation(206, "protected", null, null));
		app.saveChannelPassword("206", "recipe");
		assertNotNull(app.postConversation(206, "chili", null, null));

		assertFalse(app.acceptChannelAccessRequest(BOB, 403));
		assertTrue(app.acceptChannelAccessRequest(ALICE, 403));
		Notifications answer = app.getNotificationHistory(BOB, 0).get(0);
		assertEquals("myinbox_ch_accept", answer.getNotifyType());
		assertEquals(REQUEST_ACCEPTED, answer.getChannelAccessStatus());
		assertNotNull(app.postConversation(207, "private", null, null));
		assertEquals(asList(207), channelIds(app.getChannels_Acess(CAFE, BOB)));
		assertEquals(asList(201, 206, 207), channelIds(app.getSubscribedChannels(BOB)));
	}

	@Test
	public void channelsByTypeInPagesTrendingAndInfo() {
		App app = App.getInstance();
		signIn("carol");
		for (int i = 0; i < 18; i++) {
			assertNotNull(app.createChannel(CAFE, "Room " + i, null, null));
		}
		assertEquals(20, app.getChannels(CAFE, "user").size());
		assertEquals(1, app.getChannels_more(CAFE, "user", "1").size());
		assertEquals(asList(201, 203, 204, 205, 208), channelIds(app.getChannels(CAFE, "featured")));
		assertEquals(19, app.getMyOwnChannels(CAROL).size());
		assertEquals(9, app.getChannelsByName("room 1", 0, 0).size());

		Vector<Channel> popular = app.getNearbyTrendingChannels(30.2672, -97.7431, CAFE, "popular");
		assertEquals(asList(202, 201), channelIds(popular).subList(0, 2));
		assertTrue(popular.get(0).isGlobalTrnding());
		Vector<Channel> nearby = app.getNearbyTrendingChannels(30.2672, -97.7431, CAFE, "nearby");
		assertEquals(asList(210, 211, 213, 212, 214), channelIds(nearby));
		assertTrue(nearby.get(0).isGlobalTrnding());
		assertFalse(nearby.get(1).isGlobalTrnding());

		assertEquals("null", app.getChannelInfo(201).getUrl());
		assertTrue(app.getChannelInfo(205).ismDonnateChannel());
		assertEquals("City Food Bank", app.getDonateRecipient("205"));
	}

	@Test
	public void favouritesAndRecentVenuesArePerUser() {
		App app = App.getInstance();
		signIn("bob");
		app.savedVenue = app.getVenueInfo(JAZZ);
		assertTrue(app.makeFavorite(true));
		assertEquals(asList(JAZZ, CAFE), venueIds(app.getFavorites()));
		assertTrue(app.makeFavorite(false, CAFE));
		assertEquals(asList(JAZZ), venueIds(app.getFavorites()));
		signIn("alice");
		assertEquals(asList(CAFE, JAZZ), venueIds(app.getFavorites()));

		assertTrue(app.setCurrentVenue(ALICE, JAZZ));
		assertTrue(app.setCurrentVenue(ALICE, HARBOR));
		assertEquals(asList(HARBOR, JAZZ, CAFE), venueIds(app.getRecentVenue(ALICE)));
		assertTrue(app.setCurrentVenue(DAVE, CAFE));
		assertEquals(asList(201, 203, 204, 205, 208), channelIds(app.getSubscribedChannels(DAVE)));
	}

	@Test
	public void feedPagesHold20NewestFirst() {
		App app = App.getInstance();
		signIn("bob");
		for (int i = 0; i < 25; i++) {
			assertNotNull(app.postConversation(202, "p" + i, null, null));
		}
		Vector<Conversation> first = app.getVenueFeedConversations(BOB, CAFE, "", 0L, null);
		assertEquals(20, first.size());
		assertEquals("p24", first.get(0).getDescription());
		Vector<Conversation> older = app.getVenueFeedConversations(BOB, CAFE, "old", first.lastElement().getTimestamp(),
				null);
		assertEquals(10, older.size());
		assertEquals("p4", older.get(0).getDescription());
		assertEquals(301, older.lastElement().getConversationId());
		Vector<Conversation> newer = app.getVenueFeedConversations(BOB, CAFE, "new", first.get(2).getTimestamp(), null);
		assertEquals(2, newer.size());
		assertEquals("p24", newer.get(0).getDescription());

		Vector<Conversation> channel = app.getChannelConversations(202, 0);
		assertEquals(20, channel.size());
		assertEquals(7, app.getChannelConversations(202, channel.lastElement().getTimestamp()).size());
	}

	@Test
	public void notificationsPageBy20NewestFirst() {
		App app = App.getInstance();
		signIn("bob");
		for (int i = 0; i < 25; i++) {
			assertTrue(app.sendMessage(message(ALICE, 0, null, "m" + i)));
		}
		Vector<Notifications> first = app.getNotificationHistory(ALICE, 0);
		assertEquals(20, first.size());
		assertEquals("myinbox", first.get(0).getNotifyType());
		Vector<Notifications> second = app.getNotificationHistory(ALICE, first.lastElement().getTimestamp());
		assertEquals(5 + 7, second.size());
		assertTrue(second.get(0).getTimestamp() < first.lastElement().getTimestamp());
		assertTrue(second.lastElement().getAgeInSec() >= 86400);
	}

	@Test
	public void passwordsAreCheckedAndAVenuesIsKeptOnTheDevice() {
		App app = App.getInstance();
		assertNull(app.verifyVenuePassword(JAZZ + "", "blues"));
		assertNull(app.getVenuePassword(JAZZ + ""));
		assertEquals("jazz", app.verifyVenuePassword(JAZZ + "", "jazz"));
		assertEquals("jazz", app.getVenuePassword(JAZZ + ""));
		assertNull(app.verifyChannelPassword("206", "wrong"));
		assertEquals("recipe", app.verifyChannelPassword("206", "recipe"));
		assertNull(app.getClVenuePassword(JAZZ, ALICE));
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
		assertTrue(app.sendMessage(message(DAVE, HARBOR, "myinbox_ven_req", "Let me in")));
		assertFalse(app.sendMessage(message(DAVE, 0, null, "To nobody")));
		signIn("bob");
		assertNotNull(app.postConversation(201, "Fresh pastries", null, null));
		assertTrue(app.sendMessage(comment(305, "Yum")));
		assertTrue(app.sendMessage(message(ALICE, 0, null, "Hi Alice")));

		signIn("alice");
		List<String> types = new ArrayList<String>();
		for (Notifications notification : app.getNotificationHistory(ALICE, 0).subList(0, 3)) {
			types.add(notification.getNotifyType());
		}
		assertEquals(asList("myinbox", "myposts", "mychannel"), types);
		app.getTotalFollowChannelNewMessageCounts(ALICE);
		assertEquals(2, MyApplication.MY_CHANNEL_COUNT);
		assertEquals(5, MyApplication.MY_SUBSCRIPTION_COUNT);
		assertTrue(app.markFollowChannelAsRead(ALICE, 206));
		assertEquals(6, app.getTotalFollowChannelNewMessageCounts(ALICE));
		assertTrue(app.markAllFollowChannelAsRead(ALICE));
		assertEquals(0, app.getTotalFollowChannelNewMessageCounts(ALICE));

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
	public void loginRegisterAndChangePassword() {
		App app = App.getInstance();
		assertFalse(app.login("alice", "wrong"));
		assertTrue(app.getProfile().isAuto());
		signIn("alice");
		assertEquals(ALICE, app.getProfile().getUserId());
		assertFalse(app.getProfile().isAuto());
		assertNotNull(app.getProfile().getAuthenToken());
		assertFalse(app.register("ALICE", "a@example.com", "pw1234"));
		assertTrue(app.register("zoe", "zoe@example.com", "zoe123"));
		assertEquals("zoe", app.getUserInfo(app.getProfile().getUserId()).getNickName());
		assertFalse(app.changePassword("wrong", "zoe456"));
		assertTrue(app.changePassword("zoe123", "zoe456"));
		assertFalse(app.login("zoe", "zoe123"));
		assertTrue(app.login("zoe", "zoe456"));
	}

	@Test
	public void profileDataAndFollowing() {
		App app = App.getInstance();
		HashMap<String, String> bob = app.getProfileData(BOB, CAROL);
		assertEquals(asList("bob", "4", "1", "false"),
				asList(bob.get("userName"), bob.get("yakk_count"), bob.get("likes_count"), bob.get("followee")));
		assertTrue(app.addUserToFavorite(CAROL, BOB));
		assertEquals("true", app.getProfileData(BOB, CAROL).get("followee"));
		assertTrue(app.removeUserFromFavorite(CAROL, BOB));
		assertEquals("false", app.getProfileData(BOB, CAROL).get("followee"));
	}

	@Test
	public void postWithPictureAndClipThenCommentAndLike() throws Exception {
		App app = App.getInstance();
		signIn("bob");
		Conversation posted = app.postConversation(202, "Look", PNG, WAV);
		assertEquals("1", posted.getObjMediaListBean().getLengthSecs());
		HttpURLConnection picture = (HttpURLConnection) new URL(Client.FULL_API
				+ posted.getObjMediaListBean().getKeyname()).openConnection();
		assertEquals("image/png", picture.getContentType());
		assertEquals(new File(PNG).length(), picture.getContentLength());
		picture.disconnect();

		signIn("carol");
		assertTrue(app.sendMessage(comment(posted.getConversationId(), "Nice")));
		Vector<Message> thread = app.getMessages(posted.getConversationId(), 0L, null, null, CAROL);
		assertEquals(asList("Look", "Nice"), asList(thread.get(0).getDescription(), thread.get(1).getDescription()));
		assertTrue(thread.get(0).isStartMessage());
		assertNotNull(thread.get(0).getObjMediaListBean().getAudiokey());
		assertTrue(app.flagMessageAsLike(posted.getStartMessageId()));
		assertEquals(1, app.getConversationInfo(posted.getConversationId()).getNumLikes());
		assertFalse(app.flagMessageAsLike(posted.getStartMessageId()));
		assertEquals(0, app.getConversationInfo(posted.getConversationId()).getNumLikes());

		assertEquals("myposts", app.getNotificationHistory(BOB, 0).get(0).getNotifyType());
		assertEquals(1, app.getMyPosts(BOB, 1).get(0).getConversation().getNumMessages());
	}

	@Test
	public void aGuestProfileIsMadeStoredAndKnownToTheServer() throws Exception {
		App app = App.getInstance();
		assertNull(app.isProfileNull());
		Profile guest = app.getProfile();
		assertTrue(guest.isAuto());
		assertTrue(guest.getUserId() >= 1000000);
		assertNotNull(guest.getUserName());
		resetApp();
		assertEquals(guest.getUserId(), App.getInstance().getProfile().getUserId());
		assertEquals(guest.getNickname(), App.getInstance().getUserInfo(guest.getUserId()).getNickName());
		App.getInstance().resetProfile();
		App.getInstance().setProfile(null);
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
		Message message = message(0, 0, "mychannel", text);
		message.setConversationid(conversationId);
		return message;
	}

	private static List<Integer> venueIds(List<Venue> venues) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Venue venue : venues) {
			ids.add(venue.getVenueId());
		}
		return ids;
	}

	private static List<Integer> channelIds(List<Channel> channels) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Channel channel : channels) {
			ids.add(channel.getChannelId());
		}
		return ids;
	}
}
