/*
 * Every test class extends this base, so each test first starts or reuses the JVM's one server,
 * points Client at it, then resets the server's store, the app's static fields and the App
 * singleton in that order. @After cancels App's timers. The static helpers drive Robolectric:
 * starting screens, reading started intents, alerts and view text. waitFor alternates idling the
 * main looper with short sleeps, so work on background threads can finish.
 */
package com.bravemex.aap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.network.Client;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Notifications;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;
import com.bravemex.stub.StubServer;

/**
 * Base of the project's tests: one stub server per JVM on a free loopback port (its address in
 * the system property bravemex.server, set before Client loads, and Twitter's API under it in
 * twitter4j.restBaseURL), its store reset to the seed and App's state dropped before each test;
 * and the helpers the tests share. Seed users sign in with nickname + "123" as password.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Ids of seed users and venues, passed in API fields and compared with the ids the app
	 * reports.
	 */
	public static final int ALICE = 1, BOB = 2, CAROL = 3, DAVE = 4, HOST = 5;
	public static final int CAFE = 101, LIBRARY = 102, HARBOR = 103, JAZZ = 104, STADIUM = 105, NORTH_STAND = 106,
			GALLERY = 107, LAKESIDE = 108;
	/** Survives Robolectric's class loaders: the address of the server this JVM started. */
	private static final String STARTED = "bravemex.test.server";

	@Before
	public void startServerAndReset() throws Exception {
		// System properties are shared by the whole JVM, unlike static fields under Robolectric's
		// class loaders, so the address is looked up there and the server is started only once.
		String server = System.getProperty(STARTED);
		if (server == null) {
			// Port 0 lets the server take any free port; the seed path is relative to the
			// directory the tests run in.
			server = "http://127.0.0.1:" + StubServer.start(0, new File("stubs/server/seed.json")).port() + "/";
			System.setProperty(STARTED, server);
		}
		System.setProperty("bravemex.server", server);
		System.setProperty("twitter4j.restBaseURL", server + "1.1/");
		// Stops the test at once if Client.SERVER does not match the property just set.
		assertEquals(server, Client.SERVER);
		// The reset comes before the static and singleton resets, so the new App talks to a store
		// already back at the seed.
		api("reset");
		freshStatics();
		resetApp();
	}

	/** Stops App's refresh timers, which would go on calling this test's screens in the next one. */
	@After
	public void stopAppTimers() {
		for (String timer : new String[] { "feedTimer", "messageTimer" }) {
			// Reads the private timer fields by name; null means that timer was never started.
			Timer running = ReflectionHelpers.getField(App.getInstance(), timer);
			if (running != null)
				running.cancel();
		}
	}

	/**
	 * The app keeps these between screens; each test starts as a fresh app does. App's feed poll
	 * waits long, unless a test shortens it.
	 */
	static void freshStatics() {
		MyApplication.favoriteVenues = new Vector<Venue>();
		MyApplication.recentVenues = new Vector<Venue>();
		MyApplication.nearbyVenue = new Vector<Venue>();
		MyApplication.popularVenue = new Vector<Venue>();
		MyApplication.myOwnChannels = new Vector<Channel>();
		MyApplication.subscribedChannels = new Vector<Channel>();
		MyApplication.objUserInfo = null;
		MyApplication.appVenue = null;
		NewHomeActivity.reload = 0;
		MyApplication.MESSAGE_REFRESH_INTERVAL_MS = 600000;
		MyApplication.COUNT_REFRESH_INTERVAL_MS = 5000;
		MyApplication.notificationHistory = new Vector<Notifications>();
		DrawerBaseActivity.TOTAL_NEW_INBOX_MESSAGE_COUNT = DrawerBaseActivity.TOTAL_NEW_POST_MESSAGE_COUNT = 0;
	}

	/** Drops App's singleton (a fresh App, as after a restart of the app) and gives it the context. */
	public static void resetApp() throws Exception {
		// Clearing the private static field makes the next getInstance build a new App, which then
		// needs the application context again.
		Field instance = App.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		App.getInstance().setAppContext(RuntimeEnvironment.getApplication());
	}

	/** Signs in as a seed user; the profile becomes that user. */
	public static void signIn(String nickname) {
		assertTrue("sign in " + nickname, App.getInstance().login(nickname, nickname + "123"));
	}

	/** Calls the server directly, e.g. to look at its store. */
	public static JSONObject api(String call, Object... fields) {
		try {
			return Client.post(call, fields);
		} catch (Exception e) {
			// Any network or JSON failure becomes a test failure named after the call.
			throw new AssertionError(call, e);
		}
	}

	/** Builds the screen with the intent and takes it to resumed, as Android starts it. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next intent the activity starts, waiting for it. */
	public static Intent next(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand back the intent it took;
		// getNextStartedActivity removes it from the shadow's queue.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The screen the activity started for a result last, which must be of that type. */
	public static IntentForResult next(Activity screen, Class<?> type) {
		// This does not wait, so the start must already have happened on the calling thread.
		IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
		assertOpens(type, next.intent);
		return next;
	}

	public static void assertOpens(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/** The message of the alert shown last. */
	public static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The text of the view of that id in the screen or view. */
	public static String text(Object in, int id) {
		// Takes either an Activity or a View; the id must name a TextView, since the found view is
		// cast.
		View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper and waits for background work until the condition holds (an exception
	 * counts as not yet); fails after about 10 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		Exception last = null;
		// 500 rounds of idling plus a 20 ms sleep make the limit of about 10 s; the last exception
		// from the condition becomes the failure's cause.
		for (int i = 0; i < 500; i++) {
			idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting", last);
	}
}
