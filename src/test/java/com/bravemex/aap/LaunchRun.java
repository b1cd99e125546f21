/*
 * Runs the app's launch path end to end and prints what each screen shows. It first sets up
 * mounted external storage and a last-known GPS fix, then builds SplashActivity. After that it
 * repeatedly builds whatever activity the current screen started: the venue chooser, then the
 * first public, unprotected venue, then any screens in between, up to NewHomeActivity. next,
 * waitFor and tick share one clock rule: every tick advances the main looper by 20 ms and also
 * sleeps 20 ms of real time, so posted tasks and worker threads both make progress.
 */
package com.bravemex.aap;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bravemex.aap.network.Client;
import com.bravemex.aap.object.Venue;

/**
 * The app's start under Robolectric, against the stub server named by bravemex.server (see the
 * README): SplashActivity, the venue chooser it opens, and the home of the first public venue,
 * each printed as the screen shows it. Not one of the tests (mvn test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRun {

	@Test
	public void launch() throws Exception {
		// This is set before any activity is built, so twitter4j already sends its REST calls to
		// Client.SERVER under "1.1/" when it reads the property.
		System.setProperty("twitter4j.restBaseURL", Client.SERVER + "1.1/");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage, where the splash makes .BraveMex
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2672);
		here.setLongitude(-97.7431);
		// Robolectric's LocationManager shadow returns this fix as the last known GPS location, so
		// a screen that asks gets these coordinates without any provider update.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(screen);
		// Advances the looper clock by three seconds, so delayed work the splash has posted
		// becomes due before next looks for the activity it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		screen = next(screen);
		final ListView venues = (ListView) screen.findViewById(R.id.list);
		waitFor(screen, venues);
		show(screen);
		// findViewById gives null when the layout has no R.id.list. An adapter-less list means no
		// rows were loaded, so there is nothing to click.
		if (venues == null || venues.getAdapter() == null) {
			return; // no venue near the device: the chooser says so, and the run ends there
		}

		// Walks the adapter rather than the laid-out children and clicks only the first venue that
		// is neither private nor password protected. The break stops after that one click.
		for (int i = 0; i < venues.getAdapter().getCount(); i++) {
			Venue venue = (Venue) venues.getAdapter().getItem(i);
			if (!venue.isPrivateVenue() && !venue.getIsPasswordProtected()) {
				System.out.println("-- opening " + venue.getName());
				venues.performItemClick(venues.getChildAt(i), i, i);
				break;
			}
		}
		// Each screen between the venue click and NewHomeActivity is printed, idled and waited on,
		// and then the activity it started is followed. If one starts nothing, next throws an
		// AssertionError and the run stops there.
		while (!((screen = next(screen)) instanceof NewHomeActivity)) {
			show(screen);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			waitFor(screen, null);
		}
		waitFor(screen, (ListView) screen.findViewById(R.id.feedList));
		show(screen);
		ViewSwitcher feedOrChannels = (ViewSwitcher) screen.findViewById(R.id.feed_channel_sw);
		System.out.println("-- the channels, behind the feed:");
		// A ViewSwitcher holds two children, so 1 minus the displayed index picks the hidden one:
		// displayed 0 gives child 1. It is made VISIBLE because print skips invisible views
		// together with their whole subtree.
		View channels = feedOrChannels.getChildAt(1 - feedOrChannels.getDisplayedChild());
		channels.setVisibility(View.VISIBLE);
		print(channels);
	}

	/** Builds the activity the screen started last, with that intent. */
	private static Activity next(Activity screen) throws Exception {
		// Polls for up to 500 ticks, about 10 s of looper time and 10 s of real time.
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity is followed once.
		Intent intent = null;
		for (int i = 0; i < 500 && intent == null; i++) {
			tick();
			intent = shadowOf(screen).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError(screen.getClass().getSimpleName() + " opened nothing");
		}
		// The class is loaded from the intent's component name and built with that same intent, so
		// the new screen sees the extras its caller put in. setup drives it through create, start
		// and resume.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Lets background work end: until the list has rows, or for a while when there is none. */
	private static void waitFor(Activity screen, ListView list) throws Exception {
		// With a null list the condition stays true, so the loop always runs the full 300 ticks,
		// about 6 s. Otherwise it stops at the first tick after the list gains a child.
		for (int i = 0; i < 300 && (list == null || list.getChildCount() == 0); i++) {
			tick();
		}
	}

	/** Lets 20 ms pass, for the main looper's clock as for the background work. */
	private static void tick() throws InterruptedException {
		// idleFor only moves the looper's simulated clock and runs tasks that are due. The real
		// sleep gives background threads wall-clock time to finish their work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(20);
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Prints depth first and stops at any view that is not VISIBLE, skipping its subtree. Only
	 * non-empty TextView text is printed, so button labels appear too, since Button extends
	 * TextView.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
