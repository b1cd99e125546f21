/*
 * Every server method goes through call, which posts to Client and turns an error key or any
 * exception into null. bool, string, object, list and channels then read the answer's result
 * field, and fill maps JSON objects onto the model classes by setter name. setAppContext must run
 * before the profile, stored passwords or device location can be used; without a context they fall
 * back to memory, null or 0,0. Profile methods share the instance lock, and donateRecipients has
 * its own.
 */
package com.bravemex.aap.util;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.bravemex.aap.MyApplication;
import com.bravemex.aap.NewHomeActivity;
import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.base.NewBaseActivity;
import com.bravemex.aap.network.Client;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.Message;
import com.bravemex.aap.object.Notifications;
import com.bravemex.aap.object.Profile;
import com.bravemex.aap.object.PublicConversation;
import com.bravemex.aap.object.UserInfo;
import com.bravemex.aap.object.Venue;

/**
 * The app's client of its server, and the state the screens share: the chosen venue, channel,
 * conversation and message, the signed-in profile, the location and the stored passwords. Server
 * calls run on the caller's thread and answer empty (or false, 0, null) when the server cannot be
 * reached; the profile, passwords, location and context are local.
 */
public class App {
	/**
	 * Guests are given ids from here up; the server makes a guest user for an id it does not know.
	 */
	private static final int GUEST_ID_BASE = 1000000;
	/**
	 * Created lazily by getInstance under the class lock and never replaced afterwards.
	 */
	private static App instance;

	/**
	 * Screens set these fields without locking. checkFeed copies savedVenue into a local once per
	 * run, signedIn copies it into the new profile, and makeFavorite(boolean) needs it to be
	 * non-null.
	 */
	public Venue savedVenue;
	public Channel savedChanel;
	public Conversation savedConversation;
	/**
	 * Within this class only getVenueInfo writes it, and only when the venue has a parent, so it
	 * holds the last parent found.
	 */
	public Venue superVenueParent;
	public Message sendMessage;

	private Context context;
	private Profile profile;
	private Update update;
	/**
	 * Both 0 means no position was set; location() then asks the device instead.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Maps a channel id, as text, to the recipient name the server sent with that channel. It has
	 * its own lock because screen threads and timer threads may fill and read it at the same time.
	 */
	private final HashMap<String, String> donateRecipients = new HashMap<String, String>();
	/**
	 * Non-null once started. Nothing here cancels either timer, so each start method takes effect
	 * once per process.
	 */
	private Timer feedTimer;
	private Timer messageTimer;
	/**
	 * The venue the feed check last looked at, and the newest conversation timestamp seen there;
	 * only the feed timer's thread touches them.
	 */
	private int feedVenueId;
	private long feedNewest;

	public static synchronized App getInstance() {
		if (instance == null) {
			instance = new App();
		}
		return instance;
	}

	// ---- context, location, listener -------------------------------------------------------

	public void setAppContext(Context context) {
		// Held for the life of the process. Without it, stored reads return null, writes are
		// skipped, and location() cannot ask the device.
		this.context = context;
	}

	public Context getAppContext() {
		return context;
	}

	public void setUpdate(Update update) {
		this.update = update;
	}

	/**
	 * Takes longitude first, unlike checkForNewVenue and the search calls, which take latitude
	 * first.
	 */
	public void setLocation(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLatitude() {
		// Index 0 of location() is latitude and index 1 is longitude; each getter runs location()
		// again.
		return location()[0];
	}

	public double getLongitude() {
		return location()[1];
	}

	/**
	 * The location set last, else the device's last known one, else 0,0 (unknown).
	 */
	private double[] location() {
		// Only an exact 0,0 counts as unset. The device's fix is not stored back, so every read
		// asks the device again.
		if ((latitude == 0 && longitude == 0) && context != null) {
			try {
				LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				// Walks the enabled providers in the order the system lists them and takes the
				// first one that has a last known fix.
				for (String provider : manager.getProviders(true)) {
					Location last = manager.getLastKnownLocation(provider);
					if (last != null) {
						return new double[] { last.getLatitude(), last.getLongitude() };
					}
				}
			} catch (SecurityException e) {
				Logger.printLog(Log.WARN, "No location permission: " + e);
			}
		}
		return new double[] { latitude, longitude };
	}

	// ---- opening the venue, background refreshes --------------------------------------------

	/**
	 * Opens NewHomeActivity for savedVenue with the access status, clearing the screens above an
	 * earlier one.
	 */
	public void restart(Activity activity, int accessStatus) {
		activity.startActivity(homeIntent(activity, accessStatus));
	}

	/**
	 * As restart, naming the screen it opens from; from FeedVenueActivity or NewSearch the venue
	 * shows Back.
	 */
	public void restart(Activity activity, String calledFrom, int accessStatus) {
		Intent intent = homeIntent(activity, accessStatus);
		intent.putExtra("calledFrom", calledFrom);
		activity.startActivity(intent);
	}

	private Intent homeIntent(Activity activity, int accessStatus) {
		Intent intent = new Intent(activity, NewHomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("accessStatus", accessStatus);
		return intent;
	}

	/**
	 * Re-enters the current venue after the profile changed: the new user's access to it is
	 * checked off the UI thread, then the venue restarts.
	 */
	public void restartConver(final Activity activity) {
		// Without a venue there is nothing to re-enter.
		if (savedVenue == null) {
			return;
		}
		// Both lookups go to the network, so they run on a new thread; restart then goes back to
		// the UI thread through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Refreshes the shared user info for the new profile before the access check runs.
				MyApplication.objUserInfo = getUserInfo(getProfile().getUserId());
				final int accessStatus = NewBaseActivity.checkVenueAccess();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						restart(activity, accessStatus);
					}
				});
			}
		}).start();
	}

	/**
	 * Every MyApplication.MESSAGE_REFRESH_INTERVAL_MS ms, while the Update listener is in front,
	 * asks for savedVenue's conversations newer than the newest one seen (the first time, the
	 * newest of the venue's latest page), and calls update() when there are some. Starts once.
	 */
	public synchronized void startThread() {
		if (feedTimer != null) {
			return;
		}
		// A daemon timer, so it never keeps the process alive. The first check runs one interval
		// after start, then once per interval.
		feedTimer = new Timer("feed refresh", true);
		feedTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// A TimerTask that throws kills java.util.Timer's thread and cancels every later
				// run, so each failure is caught and logged instead.
				try {
					checkFeed();
				} catch (Exception e) {
					Logger.printLog(Log.ERROR, "feed refresh: " + e);
				}
			}
		}, MyApplication.MESSAGE_REFRESH_INTERVAL_MS, MyApplication.MESSAGE_REFRESH_INTERVAL_MS);
	}

	private void checkFeed() {
		// Both fields are read once, because other threads may change them during the network
		// call.
		Update listener = update;
		Venue venue = savedVenue;
		if (listener == null || venue == null || !listener.isInFront()) {
			return;
		}
		// The first look at a venue only finds its newest conversation: the home already shows it.
		boolean first = venue.getVenueId() != feedVenueId;
		// Example: the first tick on venue 5 sets feedVenueId to 5 and asks with newOld "" for the
		// latest page, which only sets feedNewest. The next tick asks for conversations newer than
		// that and calls update() if any came back. Moving to venue 8 starts over the same way.
		if (first) {
			feedVenueId = venue.getVenueId();
			feedNewest = 0;
		}
		// The stored password is sent only for a protected venue; one exists only after
		// verifyVenuePassword has accepted it.
		Vector<Conversation> newer = getVenueFeedConversations(me(), feedVenueId, first ? "" : "new", feedNewest,
				venue.getIsPasswordProtected() ? getVenuePassword(feedVenueId + "") : null);
		// Takes the maximum over the whole page, so the mark only moves forward, and an empty or
		// failed answer leaves it unchanged.
		for (Conversation conversation : newer) {
			feedNewest = Math.max(feedNewest, conversation.getTimestamp());
		}
		if (!first && !newer.isEmpty()) {
			listener.update();
		}
	}

	/**
	 * Keeps the drawer's new-message counts current: the new comments on the user's posts every
	 * MyApplication.COUNT_REFRESH_INTERVAL_MS ms (when the user takes them in the app, as the
	 * drawer does), the new inbox messages every MYINBOX_REFRESH_INTERVAL_MS ms. Starts once.
	 */
	public synchronized void startMessageThread() {
		if (messageTimer != null) {
			return;
		}
		// Both tasks share one daemon timer thread and start at once. They run one after the
		// other, so a slow server call in one delays the other.
		messageTimer = new Timer("message counts", true);
		messageTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Without user info, or with isMessageNotfApp false, the post count keeps its last
				// value.
				if (MyApplication.objUserInfo != null && MyApplication.objUserInfo.isMessageNotfApp()) {
					DrawerBaseActivity.TOTAL_NEW_POST_MESSAGE_COUNT = getPublicConversationCount();
					countBadges();
				}
			}
		}, 0, MyApplication.COUNT_REFRESH_INTERVAL_MS);
		messageTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				DrawerBaseActivity.TOTAL_NEW_INBOX_MESSAGE_COUNT = getPrivateConversationCount();
				countBadges();
			}
		}, 0, MyApplication.MYINBOX_REFRESH_INTERVAL_MS);
	}

	private static void countBadges() {
		// Example: 3 new inbox messages and 2 new post comments give "5". Each task calls this
		// after its own count, so the badge follows whichever count changed last.
		DrawerBaseActivity.COUNT_BAGES = String.valueOf(DrawerBaseActivity.TOTAL_NEW_INBOX_MESSAGE_COUNT
				+ DrawerBaseActivity.TOTAL_NEW_POST_MESSAGE_COUNT);
	}

	// ---- profile -----------------------------------------------------------------------------

	/**
	 * The signed-in profile; with none, the device's guest profile, made and stored on first use.
	 */
	public synchronized Profile getProfile() {
		// Loads the stored profile first, so a guest is made only when the device has none stored.
		if (profile == null) {
			initProfile();
		}
		if (profile == null) {
			profile = new Profile();
			profile.setAuto(true);
			// The bound for nextInt is Integer.MAX_VALUE - 1000000, which is positive, so ids fall
			// between 1000000 and Integer.MAX_VALUE - 1 without overflow.
			profile.setUserId(GUEST_ID_BASE + new Random().nextInt(Integer.MAX_VALUE - GUEST_ID_BASE));
			// The server names a guest the same way; screens read the name unchecked.
			profile.setNickname("Guest" + profile.getUserId() % 100000);
			profile.setUserName(profile.getNickname());
			// Once stored, the same guest comes back after a restart, provided a context is set.
			storeProfile();
		}
		return profile;
	}

	public synchronized void setProfile(Profile profile) {
		// A null profile is stored as cleared, as resetProfile does.
		this.profile = profile;
		storeProfile();
	}

	/**
	 * Drops the stored profile; the next getProfile makes a new guest.
	 */
	public synchronized void resetProfile() {
		profile = null;
		storeProfile();
	}

	/**
	 * Loads the profile stored on the device, when there is one and none is loaded.
	 */
	public synchronized void initProfile() {
		// Without a context it returns early and leaves profile null; getProfile then makes a
		// guest that cannot be stored.
		if (profile != null || context == null) {
			return;
		}
		AppPrefrences prefs = new AppPrefrences(context);
		int userId = prefs.getInteger("profile_userId", 0);
		// storeProfile writes 0 when there is no profile, so a stored 0 means none. The venue is
		// never stored, so a restored profile has no venue.
		if (userId != 0) {
			profile = new Profile();
			profile.setUserId(userId);
			profile.setUserName(prefs.getString("profile_userName", null));
			profile.setNickname(prefs.getString("profile_nickname", null));
			profile.setAuthenToken(prefs.getString("profile_token", null));
			// A missing flag reads as 1, which treats the profile as a guest.
			profile.setAuto(prefs.getInteger("profile_auto", 1) == 1);
		}
	}

	/**
	 * The loaded profile, or null when there is none; it does not make a guest.
	 */
	public synchronized Profile getLoadedProfile() {
		return profile;
	}

	private void storeProfile() {
		if (context == null) {
			return;
		}
		AppPrefrences prefs = new AppPrefrences(context);
		// Writes all five keys every time. A null profile turns them into 0, null, null, null and
		// 1, which initProfile reads as nothing stored.
		prefs.putInteger("profile_userId", profile == null ? 0 : profile.getUserId());
		prefs.putString("profile_userName", profile == null ? null : profile.getUserName());
		prefs.putString("profile_nickname", profile == null ? null : profile.getNickname());
		prefs.putString("profile_token", profile == null ? null : profile.getAuthenToken());
		prefs.putInteger("profile_auto", profile == null || profile.isAuto() ? 1 : 0);
		prefs.commit();
	}

	/**
	 * Signs in with a nickname and password; on success the profile becomes that user.
	 */
	public boolean login(String nickname, String password) {
		// A server error or a failed call makes call return null, which gives false here, and the
		// profile stays as it was.
		return signedIn(call("login", "nickname", nickname, "password", password));
	}

	/**
	 * Registers a new user; on success the profile becomes that user.
	 */
	public boolean register(String nickname, String email, String password) {
		return signedIn(call("register", "nickname", nickname, "email", email, "password", password));
	}

	private boolean signedIn(JSONObject answer) {
		// The user's fields sit in the result object; names and token missing from it become null.
		JSONObject user = answer == null ? null : answer.optJSONObject("result");
		if (user == null) {
			return false;
		}
		Profile signedIn = new Profile();
		signedIn.setUserId(user.optInt("userId"));
		signedIn.setUserName(user.optString("userName", null));
		signedIn.setNickname(user.optString("nickname", null));
		signedIn.setAuthenToken(user.optString("token", null));
		signedIn.setAuto(false);
		// The current venue goes along in memory only; storeProfile does not keep it.
		signedIn.setVenue(savedVenue);
		setProfile(signedIn);
		return true;
	}

	public boolean changePassword(String oldPassword, String newPassword) {
		return bool(call("changePassword", "me", me(), "token", token(), "oldPassword", oldPassword,
				"newPassword", newPassword));
	}

	public UserInfo getUserInfo(int userId) {
		return object(call("getUserInfo", "userId", userId), UserInfo.class);
	}

	/**
	 * A user's profile page as the viewer sees it; empty when the user is unknown.
	 */
	public HashMap<String, String> getProfileData(int userId, int viewerId) {
		HashMap<String, String> data = new HashMap<String, String>();
		JSONObject answer = call("getProfileData", "userId", userId, "viewerId", viewerId);
		JSONObject result = answer == null ? null : answer.optJSONObject("result");
		if (result != null) {
			// Every value is kept as text through optString, numbers included, and the HashMap
			// does not keep the server's key order.
			for (Iterator<String> keys = result.keys(); keys.hasNext();) {
				String key = keys.next();
				data.put(key, result.optString(key));
			}
		}
		return data;
	}

	public boolean addUserToFavorite(int userId, int otherUserId) {
		return bool(call("addUserToFavorite", "userId", userId, "otherUserId", otherUserId));
	}

	public boolean removeUserFromFavorite(int userId, int otherUserId) {
		return bool(call("removeUserFromFavorite", "userId", userId, "otherUserId", otherUserId));
	}

	// ---- venues ------------------------------------------------------------------------------

	/**
	 * Venues nearest first, at most count; with nearby set and the location known, only those
	 * within the radius in miles.
	 */
	public Vector<Venue> getVanues(boolean nearby, int miles, int count) {
		// The position comes from location(), so when none is known the server gets 0,0.
		return list(call("getVanues", "nearby", nearby, "miles", miles, "count", count, "lat", getLatitude(),
				"lng", getLongitude()), Venue.class);
	}

	public Vector<Venue> getPopular() {
		return list(call("getPopular"), Venue.class);
	}

	public Vector<Venue> getFavorites() {
		return list(call("getFavorites", "userId", me()), Venue.class);
	}

	public Vector<Venue> getRecentVenue(int userId) {
		return list(call("getRecentVenue", "userId", userId), Venue.class);
	}

	public Vector<Venue> getSearchVanues(String keyword, double lat, double lng) {
		return list(call("getSearchVanues", "keyword", keyword, "lat", lat, "lng", lng), Venue.class);
	}

	/**
	 * Venues nearest to the position first.
	 */
	public Vector<Venue> checkForNewVenue(double lat, double lng) {
		return list(call("checkForNewVenue", "lat", lat, "lng", lng), Venue.class);
	}

	/**
	 * The venue; for a super venue, its parent becomes superVenueParent (the way back from it).
	 */
	public Venue getVenueInfo(int venueId) {
		JSONObject answer = call("getVenueInfo", "venueId", venueId);
		// Example: venue 12 with parentVenueId 3 costs a second call for venue 3, which becomes
		// superVenueParent, and venue 12 is returned.
		int parent = answer == null ? 0 : answer.optJSONObject("result").optInt("parentVenueId");
		if (parent != 0) {
			superVenueParent = object(call("getVenueInfo", "venueId", parent), Venue.class);
		}
		return object(answer, Venue.class);
	}

	/**
	 * Makes the venue the user's current one, the first of the recent venues.
	 */
	public boolean setCurrentVenue(int userId, int venueId) {
		return bool(call("setCurrentVenue", "userId", userId, "venueId", venueId));
	}

	/**
	 * Adds the current venue to the user's favourites.
	 */
	public boolean makeFavorite(boolean add) {
		// Reads savedVenue, so savedVenue must be set before this is called.
		return makeFavorite(add, savedVenue.getVenueId());
	}

	public boolean makeFavorite(boolean add, int venueId) {
		return bool(call("makeFavorite", "userId", me(), "venueId", venueId, "add", add));
	}

	// ---- venue access ------------------------------------------------------------------------

	/**
	 * MyApplication.REQUEST_NEW, REQUEST_PENDING, REQUEST_ACCEPTED or REQUEST_DENIED.
	 */
	public int getVenueAccessStatus(int userId, int venueId) {
		JSONObject answer = call("getVenueAccessStatus", "userId", userId, "venueId", venueId);
		// An unreachable server gives REQUEST_NEW, as if the user never asked; a result missing
		// from the answer reads as 0 through optInt.
		return answer == null ? MyApplication.REQUEST_NEW : answer.optInt("result");
	}

	public boolean requestVenueAccess(int userId, int venueId) {
		return bool(call("requestVenueAccess", "userId", userId, "venueId", venueId));
	}

	/**
	 * Accept and deny share one server call and differ only in the accept flag.
	 */
	public boolean acceptVenueAccessRequest(int userId, int requestId) {
		return bool(call("answerVenueAccessRequest", "userId", userId, "requestId", requestId, "accept", true));
	}

	public boolean denyVenueAccessRequest(int userId, int requestId) {
		return bool(call("answerVenueAccessRequest", "userId", userId, "requestId", requestId, "accept", false));
	}

	/**
	 * The members of a private venue and those who asked to join, with their request's status and
	 * id.
	 */
	public ArrayList<UserInfo> getPrivateVenueUsers(int userId, int venueId) {
		// Copies the Vector from list into an ArrayList; the list is empty when the call fails.
		return new ArrayList<UserInfo>(list(call("getPrivateVenueUsers", "userId", userId, "venueId", venueId),
				UserInfo.class));
	}

	public String getVenuePassword(String venueId) {
		// Local only: null until verifyVenuePassword has stored a password for this venue, or when
		// no context is set.
		return stored("venuePassword_" + venueId);
	}

	/**
	 * Checks a venue's password on the server; when it is right, stores and returns it.
	 */
	public String verifyVenuePassword(String venueId, String password) {
		String accepted = string(call("verifyVenuePassword", "venueId", venueId, "password", password));
		// Stores what the server returned, not the typed text. A wrong password gives null and
		// keeps any password stored earlier.
		if (accepted != null) {
			store("venuePassword_" + venueId, accepted);
		}
		return accepted;
	}

	/**
	 * The venue's password, for its creator only.
	 */
	public String getClVenuePassword(int venueId, int userId) {
		return string(call("getClVenuePassword", "venueId", venueId, "userId", userId));
	}

	// ---- channels ----------------------------------------------------------------------------

	/**
	 * The venue's "featured" channels, or the first page of its "user" channels.
	 */
	public Vector<Channel> getChannels(int venueId, String type) {
		// Page "0" is the first page; later pages go through getChannels_more.
		return getChannels_more(venueId, type, "0");
	}

	public Vector<Channel> getChannels_more(int venueId, String type, String page) {
		return channels(call("getChannels", "venueId", venueId, "type", type, "page", page));
	}

	/**
	 * "nearby": channels of other venues near the position; "popular": the busiest channels.
	 */
	public Vector<Channel> getNearbyTrendingChannels(double lat, double lng, int venueId, String kind) {
		return channels(call("getNearbyTrendingChannels", "lat", lat, "lng", lng, "venueId", venueId, "kind", kind));
	}

	/**
	 * The venue's protected and private channels the user may post in.
	 */
	public Vector<Channel> getChannels_Acess(int venueId, int userId) {
		// Sends the venue password that verifyVenuePassword stored, or null when there is none.
		return channels(call("getChannelsAccess", "venueId", venueId, "userId", userId,
				"password", getVenuePassword(venueId + "")));
	}

	public Vector<Channel> getMyOwnChannels(int userId) {
		return channels(call("getMyOwnChannels", "userId", userId));
	}

	public Vector<Channel> getSubscribedChannels(int userId) {
		return channels(call("getSubscribedChannels", "userId", userId));
	}

	public Vector<Channel> getChannelsByName(String keyword, double lat, double lng) {
		return channels(call("getChannelsByName", "keyword", keyword, "lat", lat, "lng", lng));
	}

	public Channel getChannelInfo(int channelId) {
		JSONObject answer = call("getChannelInfo", "channelId", channelId);
		Channel channel = object(answer, Channel.class);
		// A non-null channel means the answer was non-null and had a result object, so the
		// recipient can be read from that object.
		if (channel != null) {
			keepDonateRecipient(answer.optJSONObject("result"));
		}
		return channel;
	}

	/**
	 * Creates a channel in the venue, owned by the user; null when the server refuses.
	 */
	public Channel createChannel(int venueId, String name, String description, String password) {
		return object(call("createChannel", "userId", me(), "venueId", venueId, "name", name, "description",
				description, "password", password), Channel.class);
	}

	public boolean markFollowChannelAsRead(int userId, int channelId) {
		return bool(call("markFollowChannelAsRead", "userId", userId, "channelId", channelId));
	}

	public boolean markAllFollowChannelAsRead(int userId) {
		// The same server call as markFollowChannelAsRead, sent without a channel id.
		return bool(call("markFollowChannelAsRead", "userId", userId));
	}

	/**
	 * Sets MyApplication.MY_CHANNEL_COUNT and MY_SUBSCRIPTION_COUNT, the new messages in the
	 * user's own and subscribed channels, and returns their sum.
	 */
	public int getTotalFollowChannelNewMessageCounts(int userId) {
		JSONObject answer = call("getFollowChannelNewMessageCounts", "userId", userId);
		JSONObject counts = answer == null ? null : answer.optJSONObject("result");
		// On failure it returns 0 and leaves both MyApplication counts at their earlier values.
		if (counts == null) {
			return 0;
		}
		MyApplication.MY_CHANNEL_COUNT = counts.optInt("own");
		MyApplication.MY_SUBSCRIPTION_COUNT = counts.optInt("subscribed");
		// Example: own 4 and subscribed 2 set the counts to 4 and 2 and return 6.
		return MyApplication.MY_CHANNEL_COUNT + MyApplication.MY_SUBSCRIPTION_COUNT;
	}

	public String getChannelPassword(String channelId) {
		return stored("channelPassword_" + channelId);
	}

	public void saveChannelPassword(String channelId, String password) {
		// verifyChannelPassword stores nothing, so callers save an accepted password here;
		// postConversation then sends it.
		store("channelPassword_" + channelId, password);
	}

	/**
	 * The password when it is the channel's, else null.
	 */
	public String verifyChannelPassword(String channelId, String password) {
		return string(call("verifyChannelPassword", "channelId", channelId, "password", password));
	}

	public boolean requestChannelAccess(int userId, int channelId) {
		return bool(call("requestChannelAccess", "userId", userId, "channelId", channelId));
	}

	public boolean acceptChannelAccessRequest(int userId, int requestId) {
		return bool(call("answerChannelAccessRequest", "userId", userId, "requestId", requestId, "accept", true));
	}

	public boolean denyChannelAccessRequest(int userId, int requestId) {
		return bool(call("answerChannelAccessRequest", "userId", userId, "requestId", requestId, "accept", false));
	}

	/**
	 * The name of whom a donation channel collects for, as the server gave it with the channel.
	 */
	public String getDonateRecipient(String channelId) {
		synchronized (donateRecipients) {
			String recipient = donateRecipients.get(channelId);
			// An unknown channel gives an empty string, never null. Entries appear only after a
			// channel call whose answer carried donateRecipient.
			return recipient == null ? "" : recipient;
		}
	}

	// ---- messages, feed and conversations ----------------------------------------------------

	/**
	 * Sends a message by its type: a private message to its user, a comment in its conversation,
	 * or a venue or channel access request to the owner. The sender is the profile's user.
	 */
	public boolean sendMessage(Message message) {
		// Every field of the message is sent, whatever its type.
		return bool(call("sendMessage", "me", me(), "type", message.getType(), "userId", message.getUserId(),
				"messageId", message.getMessageId(), "conversationId", message.getConversationid(),
				"channelId", message.getChannelId(), "venueId", message.getVenueId(),
				"referVenueId", message.getReferVenueId(), "description", message.getDescription()));
	}

	/**
	 * Starts a conversation in the channel, with a picture and a voice clip when their files are
	 * given; null when the server refuses it.
	 */
	public Conversation postConversation(int channelId, String text, String imagePath, String audioPath) {
		// The uploads run first, one after the other. A failed upload yields a null key, so the
		// post goes out without that file instead of failing.
		String imageKey = imagePath == null ? null : upload(imagePath);
		String audioKey = audioPath == null ? null : upload(audioPath);
		return object(call("postConversation", "userId", me(), "channelId", channelId, "description", text,
				"imageKey", imageKey, "audioKey", audioKey, "password", getChannelPassword(channelId + "")),
				Conversation.class);
	}

	/**
	 * A page of 20 of the venue's conversations, newest first: "" the latest, "new" those newer
	 * than the timestamp, "old" those older. A protected venue needs its password or the token.
	 */
	public Vector<Conversation> getVenueFeedConversations(int userId, int venueId, String newOld, long timestamp,
			String password) {
		// checkFeed passes "" once per venue, then "new" with its newest timestamp.
		return list(call("getVenueFeedConversations", "userId", userId, "venueId", venueId, "newOld", newOld,
				"timestamp", timestamp, "password", password, "token", token()), Conversation.class);
	}

	/**
	 * A page of 20 of the channel's conversations, newest first, older than the timestamp unless
	 * it is 0.
	 */
	public Vector<Conversation> getChannelConversations(int channelId, long timestamp) {
		// For the next page, pass the timestamp of the last, oldest conversation shown.
		return list(call("getChannelConversations", "userId", me(), "channelId", channelId, "timestamp", timestamp),
				Conversation.class);
	}

	public Conversation getConversationInfo(int conversationId) {
		return object(call("getConversationInfo", "conversationId", conversationId, "userId", me()),
				Conversation.class);
	}

	/**
	 * The thread of a conversation, oldest first: its start message, then the comments after the
	 * timestamp.
	 */
	public Vector<Message> getMessages(int conversationId, long timestamp, String newOld, String password,
			int userId) {
		return list(call("getMessages", "conversationId", conversationId, "timestamp", timestamp, "newOld", newOld,
				"password", password, "userId", userId), Message.class);
	}

	/**
	 * Toggles the user's like of a message; true when it is now liked.
	 */
	public boolean flagMessageAsLike(int messageId) {
		return bool(call("flagMessageAsLike", "userId", me(), "messageId", messageId));
	}

	/**
	 * The conversations the user started, most recently updated first, at most count.
	 */
	public Vector<PublicConversation> getMyPosts(int userId, int count) {
		return list(call("getMyPosts", "userId", userId, "count", count), PublicConversation.class);
	}

	/**
	 * The private messages sent to the user, newest first, at most count.
	 */
	public Vector<Message> getInbox(int userId, int count) {
		return list(call("getInbox", "userId", userId, "count", count), Message.class);
	}

	// ---- notifications and counts ------------------------------------------------------------

	/**
	 * A page of the user's notifications, newest first: timestamp 0 the newest page, else the page
	 * older than it.
	 */
	public Vector<Notifications> getNotificationHistory(int userId, long timestamp) {
		return list(call("getNotificationHistory", "userId", userId, "timestamp", timestamp), Notifications.class);
	}

	/**
	 * Unread private messages of the profile's user.
	 */
	public int getPrivateConversationCount() {
		JSONObject answer = call("getPrivateConversationCount", "userId", me());
		// 0 on failure, so countBadges then adds nothing for inbox messages.
		return answer == null ? 0 : answer.optInt("result");
	}

	/**
	 * Unread comments on the conversations the profile's user started.
	 */
	public int getPublicConversationCount() {
		JSONObject answer = call("getPublicConversationCount", "userId", me());
		return answer == null ? 0 : answer.optInt("result");
	}

	// ---- plumbing ----------------------------------------------------------------------------

	private int me() {
		// getProfile may create and store a local guest, so any server call made before sign-in
		// does that as a side effect.
		return getProfile().getUserId();
	}

	private String token() {
		// Null for a guest made locally, since only signedIn and initProfile set a token.
		return getProfile().getAuthenToken();
	}

	private JSONObject call(String name, Object... fields) {
		// Fields alternate name and value, as every caller here passes them.
		try {
			JSONObject answer = Client.post(name, fields);
			// An answer with an error key counts as a failure even if it also has a result.
			if (answer.has("error")) {
				Logger.printLog(Log.WARN, name + ": " + answer.optString("error"));
				return null;
			}
			return answer;
		} catch (Exception e) {
			// Any exception, network or parsing, is logged with the call's name.
			Logger.printLog(Log.ERROR, name + " failed: " + e);
			return null;
		}
	}

	private String upload(String path) {
		try {
			// Returns the server's key for the file, or null on any failure.
			return Client.upload(new File(path));
		} catch (Exception e) {
			Logger.printLog(Log.ERROR, "upload failed: " + e);
			return null;
		}
	}

	private static boolean bool(JSONObject answer) {
		// A missing result reads as false.
		return answer != null && answer.optBoolean("result");
	}

	private static String string(JSONObject answer) {
		// isNull is also true for a missing key, so both cases give null; a number result comes
		// back as its text.
		return answer == null || answer.isNull("result") ? null : answer.optString("result");
	}

	private Vector<Channel> channels(JSONObject answer) {
		// The answer is read twice. fill keeps only keys that have a setter, and Channel has none
		// for donateRecipient, so the raw items are walked again for it.
		Vector<Channel> channels = list(answer, Channel.class);
		JSONArray items = answer == null ? null : answer.optJSONArray("result");
		for (int i = 0; items != null && i < items.length(); i++) {
			keepDonateRecipient(items.optJSONObject(i));
		}
		return channels;
	}

	private void keepDonateRecipient(JSONObject channel) {
		if (channel != null && channel.has("donateRecipient")) {
			synchronized (donateRecipients) {
				// Keyed by channelId as text, for example 42 becomes "42", to match the String
				// argument of getDonateRecipient.
				donateRecipients.put(channel.optString("channelId"), channel.optString("donateRecipient"));
			}
		}
	}

	private static <T> Vector<T> list(JSONObject answer, Class<T> type) {
		// Never null: a failed call, or a result that is not an array, gives an empty Vector.
		Vector<T> items = new Vector<T>();
		JSONArray array = answer == null ? null : answer.optJSONArray("result");
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(fill(type, array.optJSONObject(i)));
		}
		return items;
	}

	private static <T> T object(JSONObject answer, Class<T> type) {
		// Null when the call failed or the result is not an object.
		JSONObject result = answer == null ? null : answer.optJSONObject("result");
		return result == null ? null : fill(type, result);
	}

	/**
	 * Makes a model from its JSON form: each key is given to the model's setter of that name
	 * ("set" + key, case aside); nested objects become the setter's model type.
	 */
	private static <T> T fill(Class<T> type, JSONObject json) {
		try {
			// The model class needs a public no-argument constructor.
			T model = type.newInstance();
			// getMethods lists public methods only, inherited ones included. Methods named set...
			// with one parameter count as setters, and JSON keys without a matching setter are
			// ignored.
			for (Method setter : type.getMethods()) {
				if (!setter.getName().startsWith("set") || setter.getParameterTypes().length != 1) {
					continue;
				}
				String key = findKey(json, setter.getName().substring(3));
				// An absent or JSON-null key skips the setter and leaves the field at its default:
				// 0, false or null.
				if (key == null || json.isNull(key)) {
					continue;
				}
				Class<?> param = setter.getParameterTypes()[0];
				Object value;
				// Only int, long, double, boolean and String are read directly. Any other
				// parameter type, such as float or a list, is read as a nested model object, which
				// fails for those types.
				if (param == int.class) {
					value = json.getInt(key);
				} else if (param == long.class) {
					value = json.getLong(key);
				} else if (param == double.class) {
					value = json.getDouble(key);
				} else if (param == boolean.class) {
					value = json.getBoolean(key);
				} else if (param == String.class) {
					value = json.getString(key);
				} else {
					// Example: Channel's setChannelBgHome takes a MediaListBean, so the
					// channelBgHome object is filled recursively the same way.
					value = fill(param, json.getJSONObject(key));
				}
				setter.invoke(model, value);
			}
			return model;
		} catch (Exception e) {
			// Any failure, whether a bad value type or a model that cannot be built, aborts the
			// whole model with an IllegalStateException, which escapes list and object to their
			// caller.
			throw new IllegalStateException("Cannot read " + type.getSimpleName() + " from " + json, e);
		}
	}

	private static String findKey(JSONObject json, String name) {
		// A linear scan in which the first key equal to the name, ignoring case, wins; when both
		// Name and name are present, iteration order decides.
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			if (key.equalsIgnoreCase(name)) {
				return key;
			}
		}
		return null;
	}

	private String stored(String key) {
		// Without a context, reads give null and store does nothing.
		return context == null ? null : new AppPrefrences(context).getString(key, null);
	}

	private void store(String key, String value) {
		if (context != null) {
			AppPrefrences prefs = new AppPrefrences(context);
			prefs.putString(key, value);
			prefs.commit();
		}
	}
}
