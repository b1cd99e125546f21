/*
 * The stub server's in-memory store and its calls (see StubServer for the rules). It is loaded
 * from the seed file, and reset() loads it again. Every call is answered from the store and the
 * request; every write changes the store. Refusals throw IllegalArgumentException.
 */
package com.bravemex.stub;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {
	static final int GUEST_BASE = 1000000, PAGE = 20, RECENT = 20, TRENDING = 5;
	static final double TREND_MILES = 50, EARTH_MILES = 3958.8, METRES_PER_MILE = 1609.344;

	static class User {
		int id;
		String nickname, name, email, password, token, description, image, cover;
		boolean superUser, guest;
		Set<Integer> follows = new LinkedHashSet<Integer>(), subscriptions = new LinkedHashSet<Integer>();
		List<Integer> favourites = new ArrayList<Integer>(), recent = new ArrayList<Integer>();
		Map<Integer, Long> lastRead = new HashMap<Integer, Long>();
	}

	static class Venue {
		int id, creator, parent;
		String name, longname, password, privateMessage, splash, homeBg, homeLogo, welcome;
		double lat, lng;
		boolean priv, privAccess, superVenue, autoSubscribe, hideNearBy, hideUserChannels, hideGlobalChannels,
				channelView, hideSwitchVenue;
	}

	static class Channel {
		int id, venue, creator;
		String name, type, url, donate, password, privateMessage, image, description;
		boolean socialStream, priv, readOnly;
	}

	static class Conv {
		int id, channel, user, start;
		long timestamp, updated;
	}

	/** A conversation's start message or comment (conv set), or an inbox message (to set). */
	static class Msg {
		int id, conv, from, to, referVenue, channel;
		String type, text, image, audio;
		JSONObject news;
		long timestamp;
		boolean read;
		Set<Integer> likes = new HashSet<Integer>();
	}

	static class Request {
		int id, user, target, status;
		boolean venue;
	}

	static class Note {
		int user, channel, venue, conv, request;
		String type, text;
		long timestamp;
	}

	private final File seed;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, Venue> venues = new LinkedHashMap<Integer, Venue>();
	private final Map<Integer, Channel> channels = new LinkedHashMap<Integer, Channel>();
	private final Map<Integer, Conv> convs = new LinkedHashMap<Integer, Conv>();
	private final Map<Integer, Msg> msgs = new LinkedHashMap<Integer, Msg>();
	private final Map<Integer, Request> requests = new LinkedHashMap<Integer, Request>();
	private final List<Note> notes = new ArrayList<Note>();
	private final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private final Map<String, List<JSONObject>> statuses = new HashMap<String, List<JSONObject>>();
	private int nextId;
	private long clock;

	Store(File seed) {
		this.seed = seed;
		reset();
	}

	// ---- loading ---------------------------------------------------------------------------

	/** Empties the store and loads the seed; ages in the seed are seconds before now. */
	synchronized void reset() {
		users.clear();
		venues.clear();
		channels.clear();
		convs.clear();
		msgs.clear();
		requests.clear();
		notes.clear();
		media.clear();
		statuses.clear();
		nextId = 1000;
		long now = clock = System.currentTimeMillis();
		try {
			JSONObject s = new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
			JSONObject files = s.getJSONObject("media");
			for (Iterator<String> keys = files.keys(); keys.hasNext();) {
				String key = keys.next();
				media.put(key, Files.readAllBytes(new File(seed.getParentFile(), files.getString(key)).toPath()));
			}
			for (JSONObject o : each(s, "users")) {
				User u = new User();
				u.id = o.getInt("id");
				u.nickname = o.getString("nickname");
				u.name = o.optString("name", u.nickname);
				u.email = str(o, "email");
				u.password = o.getString("password");
				u.token = token();
				u.description = str(o, "description");
				u.image = str(o, "image");
				u.cover = str(o, "cover");
				u.superUser = o.optBoolean("superUser");
				ints(o, "follows", u.follows);
				ints(o, "subscriptions", u.subscriptions);
				ints(o, "favourites", u.favourites);
				ints(o, "recent", u.recent);
				users.put(u.id, u);
			}
			for (JSONObject o : each(s, "venues")) {
				Venue v = new Venue();
				v.id = o.getInt("id");
				v.creator = o.getInt("creator");
				v.parent = o.optInt("parent");
				v.name = o.getString("name");
				v.longname = o.optString("longname", v.name);
				v.lat = o.getDouble("lat");
				v.lng = o.getDouble("lng");
				v.password = str(o, "password");
				v.privateMessage = str(o, "privateMessage");
				v.splash = str(o, "splash");
				v.homeBg = str(o, "homeBg");
				v.homeLogo = str(o, "homeLogo");
				v.welcome = str(o, "welcome");
				v.priv = o.optBoolean("private");
				v.privAccess = o.optBoolean("privateAccess");
				v.superVenue = v.parent != 0;
				v.autoSubscribe = o.optBoolean("autoSubscribe");
				v.hideNearBy = o.optBoolean("hideNearBy");
				v.hideUserChannels = o.optBoolean("hideUserChannels");
				v.hideGlobalChannels = o.optBoolean("hideGlobalChannels");
				v.channelView = o.optBoolean("channelView");
				v.hideSwitchVenue = o.optBoolean("hideSwitchVenue");
				venues.put(v.id, v);
			}
			for (JSONObject o : each(s, "channels")) {
				Channel c = new Channel();
				c.id = o.getInt("id");
				c.venue = o.getInt("venue");
				c.creator = o.getInt("creator");
				c.name = o.getString("name");
				c.type = o.getString("type");
				c.url = str(o, "url");
				c.donate = str(o, "donate");
				c.password = str(o, "password");
				c.privateMessage = str(o, "privateMessage");
				c.image = str(o, "image");
				c.description = str(o, "description");
				c.socialStream = o.optBoolean("socialStream");
				c.priv = o.optBoolean("private");
				c.readOnly = o.optBoolean("readOnly");
				channels.put(c.id, c);
			}
			for (JSONObject o : each(s, "conversations")) {
				Conv c = post(o.getInt("id"), channels.get(o.getInt("channel")), users.get(o.getInt("user")),
						str(o, "text"), str(o, "image"), str(o, "audio"), o.optJSONObject("news"),
						now - o.getLong("age") * 1000);
				ints(o, "likes", msgs.get(c.start).likes);
				for (JSONObject m : each(o, "comments")) {
					comment(c, users.get(m.getInt("user")), m.getString("text"), now - m.getLong("age") * 1000);
				}
			}
			for (JSONObject o : each(s, "requests")) {
				request(o.getInt("id"), o.getString("kind").equals("venue"), o.getInt("target"),
						users.get(o.getInt("user")), o.getInt("status"), now - o.getLong("age") * 1000);
			}
			for (JSONObject o : each(s, "messages")) {
				message(users.get(o.getInt("from")), users.get(o.getInt("to")), "myinbox", o.getString("text"), 0, 0,
						now - o.getLong("age") * 1000);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load the seed " + seed + ": " + e, e);
		}
	}

	private static List<JSONObject> each(JSONObject o, String name) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = o.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static void ints(JSONObject o, String name, Collection<Integer> into) throws JSONException {
		JSONArray array = o.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			into.add(array.getInt(i));
		}
	}

	private static String str(JSONObject o, String name) {
		return o.isNull(name) ? null : o.optString(name);
	}

	/**
	 * Stands for Twitter's API (the calls twitter4j makes under its restBaseURL): statuses/update.json
	 * keeps the status for the user of the OAuth token and answers it as Twitter does;
	 * statuses/user_timeline.json lists that user's statuses, newest first.
	 */
	synchronized Object twitter(String call, String token, String text) {
		List<JSONObject> kept = statuses.computeIfAbsent(token, t -> new ArrayList<JSONObject>());
		if (call.equals("statuses/update.json")) {
			// The stub answers only id, text, created_at and a user whose screen_name is the token
			// itself, where Twitter answers a full status object whose user has the account's
			// handle. The id comes from the store's shared counter. created_at is formatted in the
			// JVM's default time zone, where Twitter always gives UTC (+0000).
			kept.add(0, obj("id", nextId++, "text", text, "created_at", new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy",
					Locale.US).format(new Date(now())), "user", obj("screen_name", token)));
			return kept.get(0);
		}
		if (call.equals("statuses/user_timeline.json")) {
			// Every kept status for the token is returned in one array, because no count or paging
			// parameter reaches this method. Twitter's user_timeline returns 20 statuses by
			// default and pages through the rest.
			return new JSONArray(kept);
		}
		throw refuse("unknown call " + call);
	}

	// ---- the calls ---------------------------------------------------------------------------

	/** The answer of a call, or StubServer.UNKNOWN for a call the server does not know. */
	synchronized Object call(String name, Map<String, String> p) {
		P q = new P(p);
		switch (name) {
		case "login": {
			User u = byNickname(q.s("nickname"));
			if (u == null || u.guest || !u.password.equals(q.s("password"))) {
				throw refuse("wrong nickname or password");
			}
			return signedIn(u);
		}
		case "register": {
			String nickname = q.s("nickname"), password = q.s("password");
			if (empty(nickname) || empty(password)) {
				throw refuse("nickname and password are needed");
			}
			if (byNickname(nickname) != null) {
				throw refuse("nickname taken");
			}
			User u = new User();
			u.id = nextId++;
			u.nickname = u.name = nickname.trim();
			u.email = q.s("email");
			u.password = password;
			u.token = token();
			users.put(u.id, u);
			return signedIn(u);
		}
		case "changePassword": {
			User u = user(q.i("me"));
			if (u.guest || !u.token.equals(q.s("token")) || !u.password.equals(q.s("oldPassword"))
					|| empty(q.s("newPassword"))) {
				throw refuse("wrong password");
			}
			u.password = q.s("newPassword");
			return true;
		}
		case "getUserInfo":
			return userInfo(user(q.i("userId")), 0, 0);
		case "getProfileData": {
			User u = user(q.i("userId")), viewer = user(q.i("viewerId"));
			return obj("image_key", nz(u.image), "cover_image_key", nz(u.cover), "name", u.name, "userName", u.nickname,
					"description", nz(u.description), "yakk_count", "" + posts(u), "likes_count", "" + likes(u),
					"followee", "" + viewer.follows.contains(u.id));
		}
		case "addUserToFavorite":
		case "removeUserFromFavorite": {
			User u = user(q.i("userId")), other = user(q.i("otherUserId"));
			if (u == other) {
				throw refuse("cannot follow oneself");
			}
			if (name.startsWith("add")) {
				u.follows.add(other.id);
			} else {
				u.follows.remove(other.id);
			}
			return true;
		}

		// venues
		case "getVanues": {
			double lat = q.d("lat"), lng = q.d("lng");
			boolean radius = q.b("nearby") && (lat != 0 || lng != 0);
			JSONArray out = new JSONArray();
			for (Venue v : byDistance(venues.values(), lat, lng)) {
				double miles = miles(lat, lng, v.lat, v.lng);
				if (out.length() < q.i("count") && (!radius || miles <= q.i("miles"))) {
					out.put(venue(v, miles));
				}
			}
			return out;
		}
		case "getPopular": {
			List<Venue> list = new ArrayList<Venue>(venues.values());
			Collections.sort(list, new Comparator<Venue>() {
				public int compare(Venue a, Venue b) {
					return venueMessages(b) - venueMessages(a);
				}
			});
			return venues(list.subList(0, Math.min(PAGE, list.size())), Double.NaN, Double.NaN);
		}
		case "getFavorites":
			return venues(venueList(user(q.i("userId")).favourites), Double.NaN, Double.NaN);
		case "getRecentVenue":
			return venues(venueList(user(q.i("userId")).recent), Double.NaN, Double.NaN);
		case "getSearchVanues": {
			List<Venue> found = new ArrayList<Venue>();
			for (Venue v : venues.values()) {
				if (v.name.toLowerCase().contains(nz(q.s("keyword")).trim().toLowerCase())) {
					found.add(v);
				}
			}
			return venues(byDistance(found, q.d("lat"), q.d("lng")), q.d("lat"), q.d("lng"));
		}
		case "checkForNewVenue":
			return venues(byDistance(venues.values(), q.d("lat"), q.d("lng")), q.d("lat"), q.d("lng"));
		case "getVenueInfo":
			return venue(venue(q.i("venueId")), Double.NaN);
		case "setCurrentVenue": {
			User u = user(q.i("userId"));
			Venue v = venue(q.i("venueId"));
			u.recent.remove((Integer) v.id);
			u.recent.add(0, v.id);
			if (u.recent.size() > RECENT) {
				u.recent.remove(RECENT);
			}
			for (Channel c : channels.values()) {
				if (v.autoSubscribe && c.venue == v.id && c.type.equals("featured")) {
					subscribe(u, c, now());
				}
			}
			return true;
		}
		case "makeFavorite": {
			User u = user(q.i("userId"));
			Venue v = venue(q.i("venueId"));
			u.favourites.remove((Integer) v.id);
			if (q.b("add")) {
				u.favourites.add(0, v.id);
			}
			return true;
		}

		// venue access
		case "getVenueAccessStatus": {
			Venue v = venue(q.i("venueId"));
			int user = user(q.i("userId")).id;
			return !v.priv || v.creator == user ? 2 : status(true, v.id, user);
		}
		case "requestVenueAccess": {
			User u = user(q.i("userId"));
			Venue v = venue(q.i("venueId"));
			if (!v.priv) {
				throw refuse("not a private venue");
			}
			int status = status(true, v.id, u.id);
			if (v.creator != u.id && status != 1 && status != 2) {
				request(nextId++, true, v.id, u, v.privAccess ? 2 : 1, now());
			}
			return true;
		}
		case "answerVenueAccessRequest":
		case "answerChannelAccessRequest": {
			Request r = requests.get(q.i("requestId"));
			boolean venue = name.equals("answerVenueAccessRequest");
			if (r == null || r.venue != venue) {
				throw refuse("no such request");
			}
			Channel c = venue ? null : channels.get(r.target);
			Venue v = venue(venue ? r.target : c.venue);
			if ((venue ? v.creator : c.creator) != q.i("userId")) {
				throw refuse("only the owner answers a request");
			}
			r.status = q.b("accept") ? 2 : 3;
			if (c != null && r.status == 2) {
				subscribe(users.get(r.user), c, now());
			}
			String what = venue ? v.name : "channel " + c.name;
			notify(r.user, (venue ? "myinbox_ven_" : "myinbox_ch_") + (r.status == 2 ? "accept" : "reject"),
					"Your request to join " + what + (r.status == 2 ? " was accepted" : " was denied"), now(),
					c == null ? 0 : c.id, v.id, 0, r.id);
			return true;
		}
		case "getPrivateVenueUsers": {
			User u = user(q.i("userId"));
			Venue v = venue(q.i("venueId"));
			if (!member(v, u.id)) {
				throw refuse("members only");
			}
			JSONArray out = new JSONArray().put(userInfo(users.get(v.creator), 0, 0));
			for (Request r : requests.values()) {
				if (r.venue && r.target == v.id && latest(true, v.id, r.user) == r) {
					out.put(userInfo(users.get(r.user), r.status, r.id));
				}
			}
			return out;
		}
		case "verifyVenuePassword": {
			Venue v = venue(q.i("venueId"));
			if (v.password == null || !v.password.equals(q.s("password"))) {
				throw refuse("wrong password");
			}
			return v.password;
		}
		case "getClVenuePassword": {
			Venue v = venue(q.i("venueId"));
			if (v.creator != q.i("userId")) {
				throw refuse("only the venue's creator may see its password");
			}
			return v.password;
		}

		// channels
		case "getChannels": {
			Venue v = venue(q.i("venueId"));
			String type = q.s("type");
			List<Channel> list = new ArrayList<Channel>();
			for (Channel c : channels.values()) {
				if (c.venue == v.id && c.type.equals(type)) {
					list.add(c);
				}
			}
			int from = type.equals("user") ? Math.min(q.i("page") * PAGE, list.size()) : 0;
			int to = type.equals("user") ? Math.min(from + PAGE, list.size()) : list.size();
			return channels(list.subList(from, to), type, 0);
		}
		case "getNearbyTrendingChannels": {
			final double lat = q.d("lat"), lng = q.d("lng");
			if (q.s("kind").equals("popular")) {
				return channels(trending(), "popular", 0);
			}
			if (!q.s("kind").equals("nearby")) {
				throw refuse("kind is nearby or popular");
			}
			List<Channel> list = new ArrayList<Channel>();
			for (Channel c : channels.values()) {
				Venue v = venues.get(c.venue);
				if (open(c) && v.id != q.i("venueId") && miles(lat, lng, v.lat, v.lng) <= TREND_MILES) {
					list.add(c);
				}
			}
			Collections.sort(list, new Comparator<Channel>() {
				public int compare(Channel a, Channel b) {
					Venue x = venues.get(a.venue), y = venues.get(b.venue);
					int near = Double.compare(miles(lat, lng, x.lat, x.lng), miles(lat, lng, y.lat, y.lng));
					return near != 0 ? near : channelMessages(b) - channelMessages(a);
				}
			});
			return channels(list.subList(0, Math.min(PAGE, list.size())), "nearby", 0);
		}
		case "getChannelsAccess": {
			User u = user(q.i("userId"));
			Venue v = venue(q.i("venueId"));
			boolean venuePassword = v.password != null && v.password.equals(q.s("password"));
			List<Channel> list = new ArrayList<Channel>();
			for (Channel c : channels.values()) {
				if (c.venue == v.id && (c.priv || c.password != null) && (c.creator == u.id
						|| (c.priv && status(false, c.id, u.id) == 2) || (!c.priv && venuePassword))) {
					list.add(c);
				}
			}
			return channels(list, null, u.id);
		}
		case "getMyOwnChannels":
		case "getSubscribedChannels": {
			User u = user(q.i("userId"));
			boolean own = name.equals("getMyOwnChannels");
			List<Channel> list = new ArrayList<Channel>();
			for (Channel c : channels.values()) {
				if (own ? c.creator == u.id : u.subscriptions.contains(c.id) && c.creator != u.id) {
					list.add(c);
				}
			}
			return channels(list, own ? "myown" : "subscribed", u.id);
		}
		case "getChannelsByName": {
			final double lat = q.d("lat"), lng = q.d("lng");
			List<Channel> list = new ArrayList<Channel>();
			for (Channel c : channels.values()) {
				if (c.name.toLowerCase().contains(nz(q.s("keyword")).trim().toLowerCase())) {
					list.add(c);
				}
			}
			Collections.sort(list, new Comparator<Channel>() {
				public int compare(Channel a, Channel b) {
					Venue x = venues.get(a.venue), y = venues.get(b.venue);
					return Double.compare(miles(lat, lng, x.lat, x.lng), miles(lat, lng, y.lat, y.lng));
				}
			});
			return channels(list, null, 0);
		}
		case "getChannelInfo":
			return channel(channel(q.i("channelId")), null, 0);
		case "createChannel": {
			User u = user(q.i("userId"));
			Venue v = venue(q.i("venueId"));
			if (u.guest) {
				throw refuse("sign in to create a channel");
			}
			if (empty(q.s("name"))) {
				throw refuse("a channel needs a name");
			}
			Channel c = new Channel();
			c.id = nextId++;
			c.venue = v.id;
			c.creator = u.id;
			c.type = "user";
			c.name = q.s("name").trim();
			c.description = q.s("description");
			c.password = empty(q.s("password")) ? null : q.s("password");
			channels.put(c.id, c);
			u.lastRead.put(c.id, now());
			return channel(c, "myown", u.id);
		}
		case "markFollowChannelAsRead": {
			User u = user(q.i("userId"));
			for (Channel c : channels.values()) {
				if ((c.creator == u.id || u.subscriptions.contains(c.id)) && (!q.has("channelId") || q.i("channelId") == c.id)) {
					u.lastRead.put(c.id, now());
				}
			}
			return true;
		}
		case "getFollowChannelNewMessageCounts": {
			User u = user(q.i("userId"));
			int own = 0, subscribed = 0;
			for (Channel c : channels.values()) {
				if (c.creator == u.id) {
					own += newMessages(c, u);
				} else if (u.subscriptions.contains(c.id)) {
					subscribed += newMessages(c, u);
				}
			}
			return obj("own", own, "subscribed", subscribed);
		}
		case "verifyChannelPassword": {
			Channel c = channel(q.i("channelId"));
			if (c.password == null || !c.password.equals(q.s("password"))) {
				throw refuse("wrong password");
			}
			return c.password;
		}
		case "requestChannelAccess": {
			User u = user(q.i("userId"));
			Channel c = channel(q.i("channelId"));
			if (!c.priv) {
				throw refuse("not a private channel");
			}
			int status = status(false, c.id, u.id);
			if (c.creator != u.id && status != 1 && status != 2) {
				request(nextId++, false, c.id, u, 1, now());
			}
			return true;
		}

		// messages, feed, conversations
		case "sendMessage": {
			User me = user(q.i("me"));
			String type = q.s("type"), text = q.s("description");
			if (empty(text)) {
				throw refuse("empty message");
			}
			if (q.i("conversationId") > 0) {
				Conv c = conv(q.i("conversationId"));
				Channel ch = channels.get(c.channel);
				if (!member(venues.get(ch.venue), me.id) || !member(ch, me.id)) {
					throw refuse("members only");
				}
				comment(c, me, text, now());
				return true;
			}
			int to = q.i("userId");
			if ("myinbox_ven_req".equals(type) || (to == me.id && q.i("referVenueId") != 0)) {
				to = venue(q.i("referVenueId") != 0 ? q.i("referVenueId") : q.i("venueId")).creator;
			} else if ("myinbox_ch_req".equals(type) && q.i("channelId") != 0) {
				to = channel(q.i("channelId")).creator;
			}
			if (to == me.id) {
				throw refuse("no recipient");
			}
			message(me, user(to), type == null ? "myinbox" : type, text, q.i("referVenueId"), q.i("channelId"), now());
			return true;
		}
		case "postConversation": {
			User u = user(q.i("userId"));
			Channel c = channel(q.i("channelId"));
			String text = q.s("description"), image = mediaKey(q.s("imageKey")), audio = mediaKey(q.s("audioKey"));
			if (!member(venues.get(c.venue), u.id) || !member(c, u.id)) {
				throw refuse("members only");
			}
			if (c.password != null && c.creator != u.id && !c.password.equals(q.s("password"))) {
				throw refuse("the channel's password is needed");
			}
			if (c.readOnly && c.creator != u.id) {
				throw refuse("read-only channel");
			}
			if (empty(text) && image == null && audio == null) {
				throw refuse("empty post");
			}
			return conversation(post(nextId++, c, u, text, image, audio, null, now()), u.id);
		}
		case "getVenueFeedConversations": {
			User u = user(q.i("userId"));
			Venue v = venue(q.i("venueId"));
			if (v.password != null) {
				String creatorToken = users.get(v.creator).token;
				if (!v.password.equals(q.s("password")) && !creatorToken.equals(q.s("password"))
						&& !creatorToken.equals(q.s("token"))) {
					throw refuse("the venue's password is needed");
				}
			}
			if (!member(v, u.id)) {
				throw refuse("members only");
			}
			List<Conv> list = new ArrayList<Conv>();
			for (Conv c : convs.values()) {
				Channel ch = channels.get(c.channel);
				if (ch.venue == v.id && member(ch, u.id) && (ch.password == null || ch.creator == u.id)) {
					list.add(c);
				}
			}
			String newOld = nz(q.s("newOld"));
			return page(list, newOld.equals("new") ? 1 : newOld.equals("old") ? -1 : 0, q.l("timestamp"), u.id);
		}
		case "getChannelConversations": {
			User u = user(q.i("userId"));
			Channel ch = channel(q.i("channelId"));
			if (!member(venues.get(ch.venue), u.id) || !member(ch, u.id)) {
				throw refuse("members only");
			}
			List<Conv> list = new ArrayList<Conv>();
			for (Conv c : convs.values()) {
				if (c.channel == ch.id) {
					list.add(c);
				}
			}
			return page(list, q.l("timestamp") == 0 ? 0 : -1, q.l("timestamp"), u.id);
		}
		case "getConversationInfo":
			return conversation(conv(q.i("conversationId")), q.i("userId"));
		case "getMessages": {
			Conv c = conv(q.i("conversationId"));
			JSONArray out = new JSONArray();
			for (Msg m : msgs.values()) {
				if (m.conv == c.id && (m.id == c.start || m.timestamp > q.l("timestamp"))) {
					out.put(message(m, q.i("userId")));
				}
			}
			return out;
		}
		case "flagMessageAsLike": {
			User u = user(q.i("userId"));
			Msg m = msgs.get(q.i("messageId"));
			if (m == null || m.conv == 0) {
				throw refuse("no such message");
			}
			if (!m.likes.remove(u.id)) {
				m.likes.add(u.id);
			}
			return m.likes.contains(u.id);
		}
		case "getMyPosts": {
			User u = user(q.i("userId"));
			List<Conv> list = new ArrayList<Conv>();
			for (Conv c : convs.values()) {
				if (c.user == u.id) {
					list.add(c);
				}
			}
			Collections.sort(list, new Comparator<Conv>() {
				public int compare(Conv a, Conv b) {
					return Long.compare(b.updated, a.updated);
				}
			});
			JSONArray out = new JSONArray();
			for (Conv c : list.subList(0, Math.min(q.i("count"), list.size()))) {
				Channel ch = channels.get(c.channel);
				out.put(obj("conversation", conversation(c, u.id), "channelId", ch.id, "updateTimestamp", c.updated,
						"venueName", venues.get(ch.venue).name, "channelName", ch.name));
				for (Msg m : msgs.values()) {
					m.read |= m.conv == c.id;
				}
			}
			return out;
		}
		case "getInbox": {
			User u = user(q.i("userId"));
			JSONArray out = new JSONArray();
			List<Msg> inbox = inbox(u);
			Collections.sort(inbox, new Comparator<Msg>() {
				public int compare(Msg a, Msg b) {
					return Long.compare(b.timestamp, a.timestamp);
				}
			});
			for (Msg m : inbox) {
				if (out.length() < q.i("count")) {
					out.put(message(m, u.id));
					m.read = true;
				}
			}
			return out;
		}

		// notifications and counts
		case "getNotificationHistory": {
			User u = user(q.i("userId"));
			List<Note> list = new ArrayList<Note>();
			for (Note n : notes) {
				if (n.user == u.id && (q.l("timestamp") == 0 || n.timestamp < q.l("timestamp"))) {
					list.add(n);
				}
			}
			Collections.sort(list, new Comparator<Note>() {
				public int compare(Note a, Note b) {
					return Long.compare(b.timestamp, a.timestamp);
				}
			});
			JSONArray out = new JSONArray();
			for (Note n : list.subList(0, Math.min(PAGE, list.size()))) {
				Request r = requests.get(n.request);
				out.put(obj("notification_Message", n.text, "notifyType", n.type, "ageInSec", age(n.timestamp),
						"timestamp", n.timestamp, "channelRequestId", n.request,
						"channelAccessStatus", r != null && !r.venue ? r.status : 0,
						"venueAccessStatus", r != null && r.venue ? r.status : 0, "channelId", n.channel,
						"venueId", n.venue, "conversationId", n.conv));
			}
			return out;
		}
		case "getPrivateConversationCount": {
			int unread = 0;
			for (Msg m : inbox(user(q.i("userId")))) {
				unread += m.read ? 0 : 1;
			}
			return unread;
		}
		case "getPublicConversationCount": {
			User u = user(q.i("userId"));
			int unread = 0;
			for (Msg m : msgs.values()) {
				Conv c = convs.get(m.conv);
				unread += c != null && c.user == u.id && !m.read ? 1 : 0;
			}
			return unread;
		}
		default:
			return StubServer.UNKNOWN;
		}
	}

	/** Stores an upload and answers its new key. */
	synchronized String upload(String name, byte[] bytes) {
		String extension = name == null ? "" : name.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
		String key = "m" + nextId++ + extension.toLowerCase();
		media.put(key, bytes);
		return key;
	}

	synchronized byte[] media(String key) {
		return media.get(key);
	}

	// ---- writes shared by the calls and the seed ------------------------------------------

	private long now() {
		return clock = Math.max(System.currentTimeMillis(), clock + 1);
	}

	private Conv post(int id, Channel ch, User u, String text, String image, String audio, JSONObject news, long ts) {
		Msg m = new Msg();
		m.id = nextId++;
		m.from = u.id;
		m.text = text;
		m.image = image;
		m.audio = audio;
		m.news = news;
		m.timestamp = ts;
		m.read = true;
		Conv c = new Conv();
		c.id = m.conv = id;
		c.channel = ch.id;
		c.user = u.id;
		c.start = m.id;
		c.timestamp = c.updated = ts;
		msgs.put(m.id, m);
		convs.put(c.id, c);
		for (User s : users.values()) {
			if (s != u && s.subscriptions.contains(ch.id)) {
				notify(s.id, "mychannel", u.nickname + " posted in " + ch.name, ts, ch.id, ch.venue, c.id, 0);
			}
		}
		subscribe(u, ch, ts);
		return c;
	}

	private void comment(Conv c, User u, String text, long ts) {
		Channel ch = channels.get(c.channel);
		Msg m = new Msg();
		m.id = nextId++;
		m.conv = c.id;
		m.from = u.id;
		m.text = text;
		m.timestamp = ts;
		m.read = u.id == c.user;
		msgs.put(m.id, m);
		c.updated = Math.max(c.updated, ts);
		if (u.id != c.user) {
			notify(c.user, "myposts", u.nickname + " commented on your post", ts, ch.id, ch.venue, c.id, 0);
		}
		subscribe(u, ch, ts);
	}

	/** Posting or commenting in a channel one does not own subscribes one to it. */
	private void subscribe(User u, Channel c, long ts) {
		if (c.creator != u.id && u.subscriptions.add(c.id)) {
			u.lastRead.put(c.id, ts);
		}
	}

	private void message(User from, User to, String type, String text, int referVenue, int channel, long ts) {
		Msg m = new Msg();
		m.id = nextId++;
		m.from = from.id;
		m.to = to.id;
		m.type = type;
		m.text = text;
		m.referVenue = referVenue;
		m.channel = channel;
		m.timestamp = ts;
		msgs.put(m.id, m);
		if (type.equals("myinbox")) {
			notify(to.id, "myinbox", from.nickname + " sent you a message", ts, channel, referVenue, 0, 0);
		}
	}

	private Request request(int id, boolean venue, int target, User u, int status, long ts) {
		Request r = new Request();
		r.id = id;
		r.venue = venue;
		r.target = target;
		r.user = u.id;
		r.status = status;
		requests.put(r.id, r);
		if (status == 1) {
			Venue v = venues.get(venue ? target : channels.get(target).venue);
			Channel c = venue ? null : channels.get(target);
			notify(venue ? v.creator : c.creator, venue ? "myinbox_ven_req" : "myinbox_ch_req",
					u.nickname + " asks to join " + (venue ? v.name : "channel " + c.name), ts, c == null ? 0 : c.id,
					v.id, 0, r.id);
		}
		return r;
	}

	private void notify(int user, String type, String text, long ts, int channel, int venue, int conv, int request) {
		Note n = new Note();
		n.user = user;
		n.type = type;
		n.text = text;
		n.timestamp = ts;
		n.channel = channel;
		n.venue = venue;
		n.conv = conv;
		n.request = request;
		notes.add(n);
	}

	// ---- reads -------------------------------------------------------------------------------

	private User user(int id) {
		User u = users.get(id);
		if (u == null && id >= GUEST_BASE) {
			u = new User();
			u.id = id;
			u.guest = true;
			u.nickname = u.name = "Guest" + id % 100000;
			u.token = token();
			users.put(id, u);
		}
		return found(u, "user", id);
	}

	private User byNickname(String nickname) {
		for (User u : users.values()) {
			if (nickname != null && u.nickname.equalsIgnoreCase(nickname.trim())) {
				return u;
			}
		}
		return null;
	}

	private Venue venue(int id) {
		return found(venues.get(id), "venue", id);
	}

	private Channel channel(int id) {
		return found(channels.get(id), "channel", id);
	}

	private Conv conv(int id) {
		return found(convs.get(id), "conversation", id);
	}

	private static <T> T found(T item, String what, int id) {
		if (item == null) {
			throw refuse("no such " + what + " " + id);
		}
		return item;
	}

	private String mediaKey(String key) {
		if (key != null && !media.containsKey(key)) {
			throw refuse("no such media " + key);
		}
		return key;
	}

	private Request latest(boolean venue, int target, int user) {
		Request latest = null;
		for (Request r : requests.values()) {
			latest = r.venue == venue && r.target == target && r.user == user ? r : latest;
		}
		return latest;
	}

	private int status(boolean venue, int target, int user) {
		Request r = latest(venue, target, user);
		return r == null ? 0 : r.status;
	}

	private boolean member(Venue v, int user) {
		return !v.priv || v.creator == user || status(true, v.id, user) == 2;
	}

	private boolean member(Channel c, int user) {
		return !c.priv || c.creator == user || status(false, c.id, user) == 2;
	}

	/** Open to all: neither private, nor password-protected, nor in a private venue. */
	private boolean open(Channel c) {
		return !c.priv && c.password == null && !venues.get(c.venue).priv;
	}

	private List<Channel> trending() {
		List<Channel> list = new ArrayList<Channel>();
		for (Channel c : channels.values()) {
			if (open(c) && channelMessages(c) > 0) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Channel>() {
			public int compare(Channel a, Channel b) {
				return channelMessages(b) - channelMessages(a);
			}
		});
		return list.subList(0, Math.min(TRENDING, list.size()));
	}

	private List<Msg> inbox(User u) {
		List<Msg> list = new ArrayList<Msg>();
		for (Msg m : msgs.values()) {
			if (m.to == u.id) {
				list.add(m);
			}
		}
		return list;
	}

	private int channelMessages(Channel c) {
		int n = 0;
		for (Msg m : msgs.values()) {
			n += m.conv != 0 && convs.get(m.conv).channel == c.id ? 1 : 0;
		}
		return n;
	}

	private int venueMessages(Venue v) {
		int n = 0;
		for (Channel c : channels.values()) {
			n += c.venue == v.id ? channelMessages(c) : 0;
		}
		return n;
	}

	/** Messages by others in the channel since the user last read it. */
	private int newMessages(Channel c, User u) {
		Long read = u.lastRead.get(c.id);
		int n = 0;
		for (Msg m : msgs.values()) {
			n += m.conv != 0 && convs.get(m.conv).channel == c.id && m.from != u.id
					&& m.timestamp > (read == null ? 0 : read) ? 1 : 0;
		}
		return n;
	}

	private int posts(User u) {
		int n = 0;
		for (Msg m : msgs.values()) {
			n += m.conv != 0 && m.from == u.id ? 1 : 0;
		}
		return n;
	}

	private int likes(User u) {
		int n = 0;
		for (Msg m : msgs.values()) {
			n += m.from == u.id ? m.likes.size() : 0;
		}
		return n;
	}

	private List<Venue> venueList(List<Integer> ids) {
		List<Venue> list = new ArrayList<Venue>();
		for (int id : ids) {
			list.add(venues.get(id));
		}
		return list;
	}

	private static List<Venue> byDistance(Collection<Venue> venues, final double lat, final double lng) {
		List<Venue> list = new ArrayList<Venue>(venues);
		Collections.sort(list, new Comparator<Venue>() {
			public int compare(Venue a, Venue b) {
				return Double.compare(miles(lat, lng, a.lat, a.lng), miles(lat, lng, b.lat, b.lng));
			}
		});
		return list;
	}

	/** Haversine distance in miles. */
	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_MILES * Math.asin(Math.sqrt(a));
	}

	/**
	 * A feed page, newest first: direction 0 the latest 20, 1 all newer than the timestamp, -1 the
	 * 20 older than it.
	 */
	private JSONArray page(List<Conv> list, int direction, long timestamp, int viewer) {
		Collections.sort(list, new Comparator<Conv>() {
			public int compare(Conv a, Conv b) {
				return Long.compare(b.timestamp, a.timestamp);
			}
		});
		JSONArray out = new JSONArray();
		for (Conv c : list) {
			boolean in = direction == 0 || (direction > 0 ? c.timestamp > timestamp : c.timestamp < timestamp);
			if (in && (direction > 0 || out.length() < PAGE)) {
				out.put(conversation(c, viewer));
			}
		}
		return out;
	}

	// ---- JSON forms (keys are the models' setter names) -------------------------------------

	private JSONObject signedIn(User u) {
		return obj("userId", u.id, "userName", u.name, "nickname", u.nickname, "token", u.token);
	}

	private JSONObject userInfo(User u, int status, int requestId) {
		return obj("userId", u.id, "nickName", u.nickname, "firstname", u.name, "emailid", u.email, "description",
				u.description, "superUser", u.superUser, "messageNotfApp", true, "userProfilePicAvail", u.image != null,
				"objProfileImageMedia", media(u.image, "profile"), "totalYakkCount", posts(u), "totalLikeCount",
				likes(u), "status", status, "requestedId", requestId);
	}

	private JSONArray venues(List<Venue> list, double lat, double lng) {
		JSONArray out = new JSONArray();
		for (Venue v : list) {
			out.put(venue(v, Double.isNaN(lat) ? Double.NaN : miles(lat, lng, v.lat, v.lng)));
		}
		return out;
	}

	/** A venue; distance in metres when miles is a number. */
	private JSONObject venue(Venue v, double miles) {
		return obj("venueId", v.id, "name", v.name, "longname", v.longname, "latitude", v.lat, "longitude", v.lng,
				"numMessages", venueMessages(v), "createUserId", v.creator, "createUserNickname",
				users.get(v.creator).nickname, "isPasswordProtected", v.password != null, "privateVenue", v.priv,
				"privateVenueAccess", v.privAccess, "privateMessage", v.privateMessage, "superVenue", v.superVenue,
				"parentVenueId", v.parent == 0 ? null : v.parent, "autoSubscribe", v.autoSubscribe, "isHideNearBy",
				v.hideNearBy, "hideUserChannels", v.hideUserChannels, "hideGlobalChannels", v.hideGlobalChannels,
				"ischannelView", v.channelView, "hideSwitchVenue", v.hideSwitchVenue, "splashMedia",
				media(v.splash, "welcome-screen-splash"), "venuesplashkey", v.splash, "homeScreenBg",
				media(v.homeBg, "home-screen-bg"), "homeScreenLogo", media(v.homeLogo, "home-screen-logo"),
				"welcomeScreen", media(v.welcome, "welcome-screen"),
				"distance", Double.isNaN(miles) ? null : Math.round(miles * METRES_PER_MILE));
	}

	private JSONArray channels(List<Channel> list, String kind, int viewer) {
		JSONArray out = new JSONArray();
		for (Channel c : list) {
			out.put(channel(c, kind, viewer));
		}
		return out;
	}

	/** A channel as listed for kind (its own type when null); "url" is the text "null" for none. */
	private JSONObject channel(Channel c, String kind, int viewer) {
		Venue v = venues.get(c.venue);
		return obj("channelId", c.id, "name", c.name, "venueName", v.name, "url", c.url == null ? "null" : c.url,
				"socialStream", c.socialStream, "mDonnateChannel", c.donate != null, "donateRecipient", c.donate,
				"passwordProtected", c.password != null, "privateChannel", c.priv, "readOnly", c.readOnly,
				"globalTrnding", trending().contains(c), "channelVenuePasswordProtected", v.password != null,
				"channelVenueId", v.id, "createdUserId", c.creator, "createNickname", users.get(c.creator).nickname,
				"privateMessage", c.privateMessage, "creatorUserVenueName", users.get(v.creator).nickname,
				"createdUserIdVenue", v.creator, "channelBgHome", media(c.image, "channel-v2-bg"), "numMessages",
				channelMessages(c), "channelType", kind == null ? c.type : kind, "featuredChannel",
				c.type.equals("featured"), "followNotificationCount", users.containsKey(viewer)
						? newMessages(c, users.get(viewer)) : 0);
	}

	private JSONObject conversation(Conv c, int viewer) {
		Msg start = msgs.get(c.start);
		Channel ch = channels.get(c.channel);
		User u = users.get(c.user);
		int comments = 0;
		for (Msg m : msgs.values()) {
			comments += m.conv == c.id && m != start ? 1 : 0;
		}
		return obj("conversationId", c.id, "timestamp", c.timestamp, "userid", u.id, "username", u.nickname,
				"channelId", ch.id, "venueId", ch.venue, "venueName", venues.get(ch.venue).name, "channelName", ch.name,
				"ageInSec", age(c.timestamp), "numMessages", comments, "numLikes", start.likes.size(), "like",
				start.likes.contains(viewer), "description", start.text, "startMessageId", start.id,
				"objMediaListBean", media(start), "objProfileImageMedia", media(u.image, "profile"), "objNewsFeed",
				start.news);
	}

	private JSONObject message(Msg m, int viewer) {
		User u = users.get(m.from);
		Conv c = convs.get(m.conv);
		Channel ch = channels.get(c != null ? c.channel : m.channel);
		Venue v = venues.get(m.referVenue != 0 ? m.referVenue : ch != null ? ch.venue : 0);
		return obj("messageId", m.id, "conversationid", m.conv, "userId", u.id, "userName", u.name, "nickname",
				u.nickname, "description", m.text, "timestamp", m.timestamp, "ageInSeconds", age(m.timestamp),
				"numLikes", m.likes.size(), "like", m.likes.contains(viewer), "startMessage", c != null && c.start == m.id,
				"type", c != null ? "mychannel" : m.type, "referVenueId", m.referVenue, "channelId",
				ch == null ? null : ch.id, "channelName", ch == null ? null : ch.name, "venueId",
				v == null ? null : v.id, "venueName", v == null ? null : v.name, "objMediaListBean", media(m),
				"objProfileMedia", media(u.image, "profile"), "userPicAvail", u.image != null, "objNewsFeed", m.news);
	}

	private JSONObject media(Msg m) {
		if (m.image == null && m.audio == null) {
			return null;
		}
		return obj("keyname", m.image, "audiokey", m.audio, "lengthSecs", m.audio == null ? null : "" + seconds(m.audio),
				"category", "conversation");
	}

	private static JSONObject media(String key, String category) {
		return key == null ? null : obj("keyname", key, "category", category);
	}

	/**
	 * A clip's length in whole seconds, rounded up: a WAV's from its byte rate, a 3GP or MP4's (as
	 * the app records) from its movie header box (mvhd); 0 for anything else.
	 */
	private int seconds(String key) {
		byte[] b = media.get(key);
		if (b != null && b.length > 8 && new String(b, 4, 4).equals("ftyp")) {
			for (int i = 8; i + 24 <= b.length; i++) {
				boolean v1 = b[i + 4] == 1;
				if (new String(b, i, 4).equals("mvhd") && i + (v1 ? 36 : 24) <= b.length) {
					int at = i + (v1 ? 24 : 16);
					long scale = uint(b, at), length = v1 ? uint(b, at + 4) << 32 | uint(b, at + 8) : uint(b, at + 4);
					return scale <= 0 ? 0 : (int) Math.ceil(length / (double) scale);
				}
			}
		}
		if (b == null || b.length <= 44 || b[0] != 'R' || b[1] != 'I' || b[2] != 'F' || b[3] != 'F') {
			return 0;
		}
		int byteRate = (b[28] & 255) | (b[29] & 255) << 8 | (b[30] & 255) << 16 | (b[31] & 255) << 24;
		return byteRate <= 0 ? 0 : (int) Math.ceil((b.length - 44) / (double) byteRate);
	}

	/** The big-endian unsigned 32-bit number at the offset. */
	private static long uint(byte[] b, int at) {
		return (b[at] & 255L) << 24 | (b[at + 1] & 255) << 16 | (b[at + 2] & 255) << 8 | (b[at + 3] & 255);
	}

	private int age(long timestamp) {
		return (int) Math.max(0, (System.currentTimeMillis() - timestamp) / 1000);
	}

	/** An object of the name, value pairs; null values are left out. */
	static JSONObject obj(Object... pairs) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < pairs.length; i += 2) {
				if (pairs[i + 1] != null) {
					o.put((String) pairs[i], pairs[i + 1]);
				}
			}
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String token() {
		return UUID.randomUUID().toString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static IllegalArgumentException refuse(String why) {
		return new IllegalArgumentException(why);
	}

	/** The request's form fields; absent numbers are 0. */
	private static class P {
		final Map<String, String> p;

		P(Map<String, String> p) {
			this.p = p;
		}

		boolean has(String k) {
			return p.containsKey(k);
		}

		String s(String k) {
			return p.get(k);
		}

		int i(String k) {
			return has(k) ? Integer.parseInt(p.get(k).trim()) : 0;
		}

		long l(String k) {
			return has(k) ? Long.parseLong(p.get(k).trim()) : 0;
		}

		double d(String k) {
			return has(k) ? Double.parseDouble(p.get(k).trim()) : 0;
		}

		boolean b(String k) {
			return Boolean.parseBoolean(p.get(k));
		}
	}
}
