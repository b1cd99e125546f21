/*
 * Holds process-wide state for the app as public static fields: cached venue, channel and
 * notification lists, counters, image sizes, refresh intervals, request-status codes and string
 * keys that activities read and replace directly. Android creates this Application once per
 * process, and onCreate sets up crash handling before anything else. It saves the current default
 * uncaught-exception handler, installs one that logs and then forwards to it, runs the superclass
 * setup, starts ACRA crash reporting and initialises the drawer items. The static fields have no
 * locking of their own; the Vector lists synchronise only each single call.
 */
package com.bravemex.aap;

import android.app.Application;
import android.util.Log;

import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Notifications;
import com.bravemex.aap.object.UserInfo;
import com.bravemex.aap.object.Venue;

import java.util.Vector;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads this annotation in ACRA.init. TOAST mode reports a crash by showing the resToastText
 * string, and forceCloseDialogAfterToast set to false leaves the force-close dialog out after that
 * toast.
 */
@ReportsCrashes(
		formKey="YOUR_ACRA_FORM_KEY",
		mode = ReportingInteractionMode.TOAST,
		forceCloseDialogAfterToast = false,
		resToastText=R.string.crash_toast_text)
public class MyApplication extends Application{
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_SECRET_KEY = "YOUR_TWITTER_SECRET_KEY";
	/**
	 * The nearby list and the search screen set this back to null whenever the user picks a venue
	 * from them.
	 */
	public static Venue appVenue=null;
	
	public static int POPUP_HEIGHT = 0;
	public static int PROFILE_OPTION_MENU_HEIGHT = 0;
	public static int MEMBER_POPUP_HEIGHT = 0;
	public static boolean isLogcatAllow=false;
	
	
	public static final int TWT_HASTOKEN=101;
	public static final int TWT_NEEDTOKEN=102;
	public static int CHANNEL_MARGIN = 9;
	public static UserInfo objUserInfo = null;
	public static int MESSAGE_REFRESH_INTERVAL_MS = 5000; //5 secs
	public static int COUNT_REFRESH_INTERVAL_MS = 5000; //5 secs
	public static int MYINBOX_REFRESH_INTERVAL_MS = 60000; //60 secs
	public static int DEFAULT_TREND_MILES = 50;
	public static int DEFAULT_TREND_HOURS = 120; //5 days
	/**
	 * Page size of 20. NearbyActivity passes it to getVanues, and the home screen's inbox, post
	 * and conversation counts start at it.
	 */
	public static final int MAX_COUNT = 20;
	
	public static int MY_CHANNEL_COUNT = 0;
	public static int MY_SUBSCRIPTION_COUNT = 0;
	public static int PHOTO_PER_PAGE = 9;
	public static int PHOTO_SIZE = 200;
	public static final String PERMISSIONS[] = {"publish_stream", "read_stream", "user_likes", "manage_pages","offline_access","email","user_birthday","user_status","friends_status","friends_about_me"};
	
	public static Vector<Venue> favoriteVenues = new Vector<Venue>();
	/**
	 * Most recent first. After setCurrentVenue returns true, the venue screens remove any equal
	 * entry and insert the venue at index 0, so with [A, B, C] picking B gives [B, A, C].
	 */
	public static Vector<Venue> recentVenues = new Vector<Venue>();
	
	/**
	 * NearbyActivity.venues replaces this with a copy only when a fetch returns at least one
	 * venue, so an empty fetch keeps the previous list.
	 */
	public static Vector<Venue> nearbyVenue = new Vector<Venue>();
	public static Vector<Venue> popularVenue = new Vector<Venue>();
	
	public static Vector<Channel> myOwnChannels = new Vector<Channel>();
	public static Vector<Channel> subscribedChannels = new Vector<Channel>();
	public static Vector<Notifications> notificationHistory = new Vector<Notifications>();
	public final static String MESSAGE_NOTIFICATION = "com.bravemex.aap.message_notification_off";
	public static int Total_Bages = 0;
	public final static String NEW_MESSAGE = "com.bravemex.aap.new_message";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final int COVER_IAMGE_SIZE = 480;
	public static final int COVER_IAMGE_SIZE2 = 640;
		
	public static final int REQUEST_NEW = 0;
	public static final int REQUEST_PENDING = 1;
	public static final int REQUEST_ACCEPTED = 2;
	public static final int REQUEST_DENIED = 3;
	public static final int PROFILE_PIC_SIZE =60;
	public static final int MESSAGE_PIC_SIZE =480;
	public static final int PROFILE_PIC_SIZE_BIG =200;
	public static final int VENUE_PIC_SIZE =60;
	public static final String NEW = "new";
	public static final String OLD = "old";
	public static final String MY_INBOX = "myinbox";
	public static final String MY_POSTS = "myposts";
	public static final String MY_CHANNEL = "mychannel"; 
	
	public static final String FULL_IMAGE = "Full";
	public static final String THUMB_IMAGE = "Thumb";
	
	
	public static final String CHANNEL_TILE_BG="channel-v2-bg";
	public static final String VENUE_BANNER_BG="venue-banner-v2-bg";
	public static final String WELCOME_SCREEN="welcome-screen";
	public static final String WELCOME_SCREEN_SPLASH="welcome-screen-splash";
	public static final String HOME_SCREEN="home-screen";
	public static final String HOME_SCREEN_LOGO="home-screen-logo";
	public static final String HOME_SCREEN_BG="home-screen-bg";
	
	public static final String MYINBOX_CH_REQ="myinbox_ch_req";
	public static final String MYINBOX_VEN_REQ="myinbox_ven_req";
	public static final String MYINBOX_VEN_ACCEPT="myinbox_ven_accept";
	public static final String MYINBOX_CH_ACCEPT="myinbox_ch_accept";
	public static final String MYINBOX_VEN_REJECT="myinbox_ven_reject";
	public static final String MYINBOX_CH_REJECT="myinbox_ch_reject";
	
	/**
	 * The handler that was the default before this class replaced it. Every crash is forwarded
	 * here so the usual crash handling still runs.
	 */
	private Thread.UncaughtExceptionHandler androidDefaultUEH;
	
	@Override
	public void onCreate() {
		// This must be read before the replacement. Reading it after the set call would return
		// this class's own handler, and forwarding would then call itself without end.
		androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		// handler is an instance field initialised during construction, so it is already set here
		// even though it is declared below onCreate.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		super.onCreate();
		ACRA.init(this);
		DrawerBaseActivity.initItems(this);
	}
	
	// Logs the crash, then hands it on to the platform's default handler
	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {		
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Logs first, so the trace and the tagged message are written before the previous
			// handler takes over.
			ex.printStackTrace();
			Log.e("BraveMex", "Caught "+ex.getLocalizedMessage());
			androidDefaultUEH.uncaughtException(thread, ex);
		}
	};
}
