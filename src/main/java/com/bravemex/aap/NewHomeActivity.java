/*
 * Drives the venue home screen: onCreate either builds the full home layout through normalVenue
 * or, for a private venue the user may not enter yet, a request-access layout that rechecks status
 * through CheckAccessStatusTask. On the full layout, FeedTask loads the venue feed and HomeTask
 * loads featured, user, nearby and popular channels, passing each stage to the UI thread by a
 * progress code that onProgressUpdate turns into rows, pagers and arrows. Channel taps funnel into
 * handleChannelClick, which opens a web page, a password screen or the conversation list, and the
 * screens it starts report back through onActivityResult keyed by request code. Much state is
 * shared rather than passed: the App singleton's saved venue, channel, conversation and profile,
 * the static fields here, and list fields that background tasks replace while adapters read them.
 * A five-minute Timer refreshes user info and a registered broadcast receiver reloads the feed;
 * onDestroy cancels the one and unregisters the other.
 */
package com.bravemex.aap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;
import com.bravemex.aap.adapter.Channel_List_Adapter;
import com.bravemex.aap.adapter.PullToRefreshListView;
import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.network.Client;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.DrawerItem;
import com.bravemex.aap.object.MediaListBean;
import com.bravemex.aap.object.UserInfo;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.sliders.LeftSliderMenu;
import com.bravemex.aap.sliders.SliderBaseActivity;
import com.bravemex.aap.sliders.SlidingMenu;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.AppPrefrences;
import com.bravemex.aap.util.ChannelImageLoader;
import com.bravemex.aap.util.FullImageLoader;
import com.bravemex.aap.util.Logger;
import com.bravemex.aap.util.NewsFeedImageLoader;
import com.bravemex.aap.util.PhotoUtil;
import com.bravemex.aap.util.TextLinkClickListener;
import com.bravemex.aap.util.UpdatedProfileImageLoader;
import com.bravemex.aap.util.Utils;
import com.flurry.android.FlurryAgent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Home screen of the selected venue.
 * Home screen for the saved venue. It also routes the results of image, conversation, venue and
 * channel screens started from here.
 * Home screen with the sliding menus. It shows the user's venue, horizontally scrolling channel
 * rows with edge arrows, and a pageable venue feed.
 * Screen that lists featured, user, nearby and popular channels plus the venue feed, and routes
 * channel taps to a web page, a password check or the conversation view.
 */
public class NewHomeActivity extends SliderBaseActivity implements com.bravemex.aap.util.Update,
		LeftSliderMenu.LeftMenuClickHandler, View.OnClickListener, AdapterView.OnItemClickListener,
		VenueFragment.VenueFragmentHandler {

	/**
	 * Latest full-screen channel picker; showPopup and showPopupCamera replace it on each call,
	 * and onResume and onBackPressed dismiss whichever window it points to when set.
	 */
	PopupWindow popup = null;
	/**
	 * Media-source menu from showMenuPopup; each of its buttons dismisses it before acting, and
	 * onResume dismisses it again when the screen comes back.
	 */
	PopupWindow menuPopup = null;

	/**
	 * Channel type values: initChannelList compares the saved channel's type against these and
	 * matching literals to choose which list goes to the conversation screen as the Channels
	 * extra. The featured, user, nearby and popular values are also the type arguments HomeTask
	 * passes to the channel fetches.
	 */
	public static final String SUBSCRIBED_CHANNEL = "subscribed";
	public static final String MYOWN_CHANNEL = "myown";
	public static final String FEATURED_CHANNEL = "featured";
	public static final String POPULAR_CHANNEL = "popular";
	public static final String NEARBY_CHANNEL = "nearby";
	public static final String USER_CHANNEL = "user";
	/**
	 * Request code matched by the literal case 6 in onActivityResult, which takes the image URI
	 * from the result data, or from imageUri when the data carries none, then rotates, shrinks and
	 * posts it.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 6;
	/**
	 * Request code for CameraActivity, started from the media picker in photo mode and in talking
	 * mode; its result extras are copied onto a NewConversation intent.
	 */
	public static final int CAMERA_ACTION_REQUEST_CODE = 13;
	public static String Venue_Name;
	/**
	 * Request code for ReadConversationsActivity; a result code of 1 checks the feed/channel
	 * toggle so the channel side of the switcher is shown.
	 */
	public static final int READ_CONVERSATION_REQUEST_CODE = 105;
	/**
	 * Request code for the venue-password check of a tapped channel's venue; success replays the
	 * channel-password path, cancel finishes this screen.
	 */
	public static final int CHANNEL_VENUE_REQUEST_CODE = 11;
	/**
	 * Request code for CommentsActivity opened from a feed row; OK with data patches that row's
	 * message count and like flag, cancel reloads the whole feed.
	 */
	public static final int VENUE_REFRESH_REQUEST_CODE = 103;
	/**
	 * Request code for NewConversation on every posting path here; OK fetches newer feed items or,
	 * with an empty feed, reloads it.
	 */
	private static final int ADD_CONVERSATION_CODE = 91;
	/**
	 * Page sizes shared with the conversation screens; onResume sets the first three back to
	 * MyApplication.MAX_COUNT every time this screen returns to the front.
	 */
	public static int MY_POST_COUNT = MyApplication.MAX_COUNT;
	public static int MY_INBOX_COUNT = MyApplication.MAX_COUNT;
	public static int MY_START_CONV_COUNT = MyApplication.MAX_COUNT;
	public static int MY_ADD_CONV_COUNT = MyApplication.MAX_COUNT;
	/**
	 * Static fields are shared by every instance of this activity, and the background tasks write
	 * them.
	 */
	// ** Static Items
	public static Map<Integer, List<Channel>> featuredChannelMap = null;
	public static long CHANNEL_ID_OF_CONVERSATION = 0;
	/**
	 * Sent as the "id" extra with every new-conversation intent started here.
	 * Static, so the value is shared by every instance and outlives a recreated activity in the
	 * same process. -1 means no channel has been picked yet.
	 */
	private static int channelID = -1;
	/**
	 * Set to 1 outside this class. When the activity was stopped, onRestart runs before onStart
	 * and onResume, reloads the channels and drawer lists and clears the flag, so the early return
	 * in onResume acts only when the flag was set without a stop. While it is 1, onStart also
	 * skips its saved-key check.
	 */
	public static int reload = 0;
	/**
	 * Message codes for the update Handler: 5 is posted by getHelpScreenFeddStatus after one
	 * second, 6 by onCreate after one second for an accepted private venue. Any other code, such
	 * as the 1 sent by update(), takes the default branch and fetches newer feed items.
	 */
	private static final int SHOW_FEED_HELP_POPUP = 5;
	private static final int UPDATE_VENUE_RIGHT_SLIDER = 6;
	/**
	 * Whether the saved venue is in MyApplication.favoriteVenues; refreshed in setupTimerReceiver
	 * and onRestart, and flipped at once by the fragment's favourite action before the server call
	 * ends.
	 */
	public static boolean isFav = false;
	/**
	 * Static list of venue ids as strings, replaced in onStart from loadArray.
	 * Static, so every instance of this activity shares one key list; loadArray refills this same
	 * object and returns it.
	 */
	static List<String> sKey = new ArrayList<String>();
	/**
	 * Private-venue access state, compared with MyApplication.REQUEST_ACCEPTED and
	 * REQUEST_PENDING. onCreate reads it from the accessStatus extra, which gives 0 when the extra
	 * is absent, and CheckAccessStatusTask overwrites it on a background thread.
	 */
	public static int accessStatus = -1;
	/**
	 * Members of the private venue for the right slider; written on background threads by
	 * PrivateVenueMemberTask and the fragment handlers, and read on the UI thread by the update
	 * Handler before it calls updateMembers.
	 */
	public static ArrayList<UserInfo> membersOfVenue = null;

	private String imageName;
	/**
	 * Copy of one channel list chosen by initChannelList and sent as the Channels extra. HomeTask
	 * and HomeTask_reset clear and null it, and callers open the conversation screen only when it
	 * is non-null.
	 */
	private ArrayList<Channel> channels = null;
	private TextView userName;
	private TextView venue;
	private TextView venuenew;
	private ImageView venueBgnew;
	private ImageView venuelogonew;
	private ImageView venueBg;
	private ImageView venueLogo;
	private FullImageLoader objFullImageLoader = null;
	/**
	 * Venue the screen works with: refreshed from the saved venue by the channel tasks, set from
	 * the drawer for a password venue, and copied back into the saved venue by goToHome.
	 */
	private Venue selectedVenue = null;
	/**
	 * Channel last passed to handleChannelClick or the drawer's password path; it has to survive
	 * until the password screen returns, where the OK result stores it as the saved channel.
	 */
	private Channel selectedChannel = null;
	/**
	 * Gates the progress dialog in HomeTask.onPreExecute and is cleared when HomeTask finishes.
	 * onStart may clear it too, but AsyncTask.execute runs onPreExecute on the calling thread, so
	 * the first HomeTask started from onCreate has already shown the dialog by then.
	 */
	private boolean isFirstTime = true;
	/**
	 * Timer running NotificationTask; both are created in setupTimerReceiver and cancelled in
	 * onDestroy.
	 */
	private Timer settingTimer = null;
	private NotificationTask objNotificationTask = null;
	/**
	 * Taken from the fromNotification extra in onCreate; handleNotifications clears it on first
	 * use, so the notification login logic runs on the first resume only.
	 */
	private boolean isFromNotificationScreen = false;
	private TextView userNamenew;
	private ChannelImageLoader objChannelImageLoader = null;

	/**
	 * Featured-channel pager; initializePager and the hide-user-channels branch reassign it
	 * between the layout's two pager views.
	 */
	private ViewPager mViewPager;
	/**
	 * Assigned only in initalizeViews, so it stays null while the request-access layout is shown;
	 * onStart relies on that null.
	 */
	public TextView titletxt;

	private LinearLayout userChannelLayout = null;
	private LinearLayout usercreatedLayout = null;

	/**
	 * User-created channels: HomeTask assigns a new list, HomeTask_reset refills it in place, and
	 * HomeTask_pagignation appends further pages. addUserChannels writes each entry's index into
	 * the Channel objects themselves.
	 */
	private List<Channel> userChannelList = null;

	private LinearLayout trendingChannelLayout = null;

	private LinearLayout globalTrendingChannels = null;

	// List for the trending channels
	private List<Channel> trendingChannelList = null;

	/**
	 * Channels fetched with the popular type; addGlobalTrendingChannels may move entries of
	 * tempChannelList to its front before drawing it.
	 */
	private List<Channel> globalTrendingChannelList = null;

	/**
	 * Recreated empty by addNearByTrendingChannels each time that row is drawn;
	 * addGlobalTrendingChannels moves each of its entries to the front of the popular list.
	 */
	private List<Channel> tempChannelList = null;

	/**
	 * Featured channels of the venue; HomeTask and HomeTask_reset split it into pages of six in
	 * featuredChannelMap, and a venue that hides user channels shows it whole in the grid.
	 */
	private List<Channel> featuredChannelList = null;

	private LinearLayout trendingLayout = null;

	private LinearLayout globalTrendingLayout = null;

	/**
	 * Horizontal channel rows; on finger lift each calls startScrollerTask, and its onScrollStoped
	 * listener swaps the arrow images from the indexes of the fully visible children.
	 */
	private ScrollViewCustom trendingScroll;

	private ScrollViewCustom globalTrendingScroll;
	ScrollViewCustom userchannelscroll;
	/**
	 * Loading tile appended to the user-channel row while HomeTask_pagignation runs; the scroll
	 * listener starts a page request only while this is null, so one request runs at a time.
	 */
	View loading_text = null;

	/**
	 * Page index sent to getChannels_more, computed as the user-channel count divided by
	 * MyApplication.MAX_COUNT.
	 */
	private int start = 0;

	/**
	 * Sent as the Operation extra to CreateOrEditChannel from the create-channel tile.
	 */
	private int createChannel = 1;

	/**
	 * Number of featured pages; ChannelPagerAdapter.getCount sets it from featuredChannelMap and
	 * the page-change listener reads it.
	 */
	int noOfPages = 1;
	/**
	 * locName is the venue name cut for display and fullLocName the uncut one; setVnueName fills
	 * both, the venue-area toast shows fullLocName, and the create-channel tile passes the cut
	 * locName as venueName.
	 */
	String locName = "", fullLocName = "";

	/**
	 * Arrows beside the featured pager; HomeTask hides both when there are three pages or fewer
	 * and shows the right one when there is more than one page.
	 */
	private ImageView fLeftArrow = null;
	private ImageView fRightArrow = null;
	/**
	 * Arrows beside the user-channel row, shown or hidden by the channel tasks and swapped by that
	 * row's scroll-stop listener.
	 */
	private ImageView uRightArr = null;
	private ImageView uLeftArr = null;

	/**
	 * Arrow images beside the nearby and popular rows; the scroll-stop listeners set forward
	 * drawables on tleftArr and gtleftArr and backward ones on tRightArr and gtArrow.
	 */
	private ImageView tRightArr = null;
	private ImageView gtArrow = null;

	private ImageView tleftArr = null;
	private ImageView gtleftArr = null;

	/**
	 * Footer text of the feed list; null until addShowMoreOption, so the scroll listener checks it
	 * before showing it.
	 */
	private TextView loadText;
	/**
	 * Checked shows the channel side of the switcher and records the venue id in sKey; unchecked
	 * shows the feed side and removes it.
	 */
	private ToggleButton feedChannelTgl = null;
	private ViewSwitcher feedCHannelViewSwitcher = null;

	/**
	 * Feed rows. FeedTask replaces the field from a background thread and FollowUPAction replaces
	 * it on the UI thread; refreshFeed and refreshFeeds insert newer items at the front and append
	 * older ones at the end. FeedAdapter reads this field, not its own list.
	 */
	private ArrayList<Conversation> venueFeeds = null;
	private PullToRefreshListView feedListview = null;
	private FeedAdapter objFeedAdapter = null;
	private ProgressBar fd_Progress = null;
	/**
	 * Registered in setupTimerReceiver for ReadConversationsActivity.FOLLOW_UP_ACTION; onDestroy
	 * unregisters it only when set, so the request-access path, which never registers it, skips
	 * the call.
	 */
	private FollowUPAction objFollowUPAction = null;
	/**
	 * Show-more footer; added once, when a full feed fetch returns exactly MyApplication.MAX_COUNT
	 * items and no footer exists yet.
	 */
	private View footerView = null;
	private ProgressBar olderProgress = null;
	private TextView startYakking = null;
	/**
	 * Unread-count badge; shown with the count when its text does not start with "0", hidden
	 * otherwise.
	 */
	public TextView bages=null;

	// Popup screen
	public List<Channel> Channel_list_Popup = new ArrayList<Channel>();

	/**
	 * Adapter of the picker opened last; Channel_Acces notifies it after adding rows.
	 */
	private Channel_List_Adapter adapter = null;

	/**
	 * True between onStart and onStop; returned by isInFront().
	 */
	private boolean isInFront = false;
	/**
	 * Created while the activity is constructed on the UI thread, so its messages, including those
	 * sent from App's threads through update(), are handled on the UI thread.
	 */
	Handler update = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == NewHomeActivity.SHOW_FEED_HELP_POPUP) {
				// No action for the feed help popup
			} else if (msg.what == UPDATE_VENUE_RIGHT_SLIDER) {
				mVenueFragment.updateData();
				if (NewHomeActivity.membersOfVenue != null
						&& NewHomeActivity.membersOfVenue.size() > 0)
					mVenueFragment.updateMembers();
			} else {
				// Fetches items newer than the first feed row; does nothing while the feed is
				// empty.
				getList("new");
			}
		}
	};

	private Button cancel = null;
	private Button camera = null;
	private Button gallery = null;
	private Button talking = null;

	private Uri imageUri = null;
	private final static int GALLERY_REQUEST_CODE = 5;
	/**
	 * Picked or captured image URI; openPostConversation sends its string form.
	 */
	private Uri image = null;
	private String currentFileName = null;

	/**
	 * Makes onStart's saved-key check run once per activity instance.
	 */
	public boolean isFirstTime_Venue = false;
	/**
	 * Player for feed audio. playsong replaces it, release() stops and nulls it, and onPause
	 * releases it while playing; the progress thread in playsong loops only while this field still
	 * points to the player it was started for.
	 */
	MediaPlayer mediaPlayer = null;
	private ChannelGridAdapter ChannelgridAdapter = null;
	/**
	 * Grid used instead of the pager when the venue hides user channels; it lists all featured
	 * channels unpaged.
	 */
	private ExpandableHeightGridView channelgrid = null;
	private VenueFragment mVenueFragment = null;
	private boolean isBack = false;
	private ImageView ltSlider = null;
	private ImageView rtSlider = null;
	/**
	 * Bundle of the accept or deny action, kept in a field so the background thread can read its
	 * requestId.
	 */
	private Bundle requestData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("NewHomeActivity","OnCreate");
		try {
			// Menus on both sides; with touch mode none on the content, they are reached through
			// the lt_button and rt_button handlers that call showMenu and showSecondaryMenu.
			getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

			App.getInstance().setAppContext(this);
			// Restores the venue stored by onSaveInstanceState; the steps below read the saved
			// venue without a null check, and any exception falls to the catch at the end and
			// skips the remaining setup.
			if (savedInstanceState != null) {
				App.getInstance().savedVenue = (Venue) savedInstanceState
						.getSerializable("venue");
			}

			isFromNotificationScreen = getIntent().getBooleanExtra(
					"fromNotification", false);
			this.objFullImageLoader = new FullImageLoader(
					getApplicationContext(), false, 0);
			this.objChannelImageLoader = new ChannelImageLoader(
					getApplicationContext());

			// Created before the branch so the right slider exists on both the full and the
			// request-access screen; the fragment callbacks and the update Handler use it.
			mVenueFragment = new VenueFragment();
			initRightSLider(mVenueFragment);
			if (App.getInstance().savedVenue.isPrivateVenue()) {
				// Bundle.getInt returns 0 when the extra is absent; a missing extras bundle throws
				// here and is caught below.
				accessStatus = getIntent().getExtras().getInt("accessStatus");
				if (accessStatus == MyApplication.REQUEST_ACCEPTED) {
					Logger.printLog(Log.DEBUG,"Private venue with access");
					normalVenue();
					// Fills the right slider one second later through the update Handler, which
					// also shows members once membersOfVenue is non-empty.
					update.sendEmptyMessageDelayed(
							NewHomeActivity.UPDATE_VENUE_RIGHT_SLIDER, 1000);
				} else {
					Logger.printLog(Log.DEBUG,"Private venue without access " + accessStatus);
					requestVenue(accessStatus);
				}
			} else {
				Logger.printLog(Log.DEBUG,"Normal venue");
				normalVenue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the full home screen. The layout must be set first because every later step finds
	 * views in it, and initalizeViews must run before the tasks and getHomeMedia, which write into
	 * those views. CheckAccessStatusTask calls this again once access is granted, replacing the
	 * request-access layout.
	 */
	private void normalVenue() {
		// Picks the larger layout only when width is over 650 and height over 1024 pixels:
		// 720x1280 takes new_home3, while 480x800 and a landscape 1280x720 take new_home2.
		if (!isHighResolutionDevice())
			setContentView(R.layout.new_home2);
		else
			setContentView(R.layout.new_home3);
		App.getInstance().initProfile();
		initallVenues();
		initalizeViews();

		callHomeTask();
		getHomeMedia();

		setupTimerReceiver();
	}

	/**
	 * Shows the request-access layout for a private venue. The parameter shadows the static
	 * accessStatus; both callers pass the static value.
	 */
	private void requestVenue(int accessStatus) {
		setContentView(R.layout.request_access);
		ImageView dbutton = (ImageView) findViewById(R.id.lt_button);
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("calledFrom")) {
			// isBack is true only when calledFrom names FeedVenueActivity or NewSearch; then the
			// left button shows a back arrow and finishes instead of opening the menu.
			isBack = getIntent().getExtras().getString("calledFrom")
					.equals(FeedVenueActivity.class.getSimpleName())
					|| getIntent().getExtras().getString("calledFrom")
							.equals(NewSearch.class.getSimpleName());
		}
		if (isBack) {
			dbutton.setImageResource(R.drawable.back_button_style);
		}
		dbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (isBack)
						finish();
					else
						showMenu();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ImageView splashImage = (ImageView) findViewById(R.id.splash);
		// With no splash media no image is loaded, and the progress bar is hidden.
		if (App.getInstance().savedVenue.getSplashMedia() != null) {
			objFullImageLoader.DisplayImage(App.getInstance().savedVenue
					.getSplashMedia().getKeyname(), splashImage, "Full");
		} else {
			ProgressBar pgb = (ProgressBar) findViewById(R.id.progress);
			pgb.setVisibility(View.INVISIBLE);
		}
		TextView reqAccess = (TextView) findViewById(R.id.request_access);
		TextView reqAccessDetail = (TextView) findViewById(R.id.request_access_detail);
		reqAccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signed-in users send the request at once; auto users sign in first, and the
				// LOGIN_CODE result checks venue access afterwards.
				if (!App.getInstance().getProfile().isAuto())
					handleRequestAccessClick();
				else
					startActivityForResult(new Intent(NewHomeActivity.this,
							LoginActivity.class),
							LOGIN_CODE);
			}
		});
		// A pending request changes the button and detail text; other statuses keep the layout's
		// own text.
		if (accessStatus == MyApplication.REQUEST_PENDING) {
			reqAccess.setText(R.string.requestpending);
			reqAccessDetail.setText(R.string.venue_req_sent_for_approval);
		}
	}

	/**
	 * Builds the access-request message and hands it on through App.sendMessage. A venue with
	 * implicit access gets a myinbox message sent by ImplicitVenueAccessTask; otherwise a
	 * myinbox_ven_req message opens PrivateMessage, and its OK result starts
	 * CheckAccessStatusTask.
	 */
	private void handleRequestAccessClick() {

		com.bravemex.aap.object.Message sendMessage = new com.bravemex.aap.object.Message();
		sendMessage.setUserId(App.getInstance().getProfile().getUserId());
		sendMessage.setReferVenueId(App.getInstance().savedVenue.getVenueId());
		String message = null;
		if (App.getInstance().savedVenue.isPrivateVenueAccess()) {
			message = String.format(
					getResources().getString(R.string.auto_private_venue),
					App.getInstance().getProfile().getUserName(),
					App.getInstance().savedVenue.getName());
			sendMessage.setType("myinbox");
			sendMessage.setDescription(message);
			App.getInstance().sendMessage = sendMessage;
			new ImplicitVenueAccessTask().execute();

		} else {
			message = String.format(
					getResources().getString(R.string.non_auto_private_venue),
					App.getInstance().savedVenue.getName());
			sendMessage.setType("myinbox_ven_req");
			sendMessage.setDescription(message);
			App.getInstance().sendMessage = sendMessage;
			Intent intent = new Intent(getApplicationContext(),
					PrivateMessage.class);
			intent.putExtra("vreq", true);
			startActivityForResult(intent, PRIVATE_MSG_REQUEST_CODE);
		}
	}

	/**
	 * Requests access, then sends the stored message only if the request succeeded. onPostExecute
	 * ignores the result and always rechecks status, so the screen follows the server's answer
	 * either way.
	 */
	private class ImplicitVenueAccessTask extends
			AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showAlertProgress();
		}

		/**
		 * Gets called on a background thread
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = App
					.getInstance()
					.requestVenueAccess(
							App.getInstance().getProfile().getUserId(),
							App.getInstance().savedVenue.getVenueId());
			if (result) {
				result = App.getInstance().sendMessage(
						App.getInstance().sendMessage);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			closeAlertProgress();
			new CheckAccessStatusTask().execute();

		}
	}

	private boolean isHighResolutionDevice() {
		Display d = getWindowManager().getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		return width > 650 && height > 1024;
	}

	/**
	 * Moves the saved venue to the head of the recent list: with [A, B, C] and saved venue B,
	 * removing and then inserting at index 0 gives [B, A, C]. contains and remove rely on Venue
	 * equality. The three fetches then start on their own threads.
	 */
	private void initallVenues() {
		try {
			if (App.getInstance().savedVenue != null) {
				if (MyApplication.recentVenues == null) {
					MyApplication.recentVenues = new Vector<Venue>();
				}
				if (MyApplication.recentVenues
						.contains(App.getInstance().savedVenue)) {
					MyApplication.recentVenues.remove(App.getInstance().savedVenue);
				}
				MyApplication.recentVenues.add(0, App.getInstance().savedVenue);
			}
			getRecentVenues();
			getMyOwnChannels();
			getSubscribedChannels();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The home background takes precedence: both layout copies of the background and, if present,
	 * of the logo load from it. Without a background, the welcome-screen image goes into both logo
	 * views through a new loader built with true instead of false.
	 */
	private void getHomeMedia() {
		if (App.getInstance().savedVenue != null
				&& App.getInstance().savedVenue.getHomeScreenBg() != null) {
			objFullImageLoader.DisplayImage(App.getInstance().savedVenue
					.getHomeScreenBg().getKeyname(), venueBg, "Full");
			objFullImageLoader.DisplayImage(App.getInstance().savedVenue
					.getHomeScreenBg().getKeyname(), venueBgnew, "Full");
			if (App.getInstance().savedVenue.getHomeScreenLogo() != null) {
				venueLogo.setVisibility(View.VISIBLE);
				objFullImageLoader.DisplayImage(App.getInstance().savedVenue
						.getHomeScreenLogo().getKeyname(), venueLogo, "Full");
				venuelogonew.setVisibility(View.VISIBLE);
				objFullImageLoader.DisplayImage(App.getInstance().savedVenue
						.getHomeScreenLogo().getKeyname(), venuelogonew,
						"Full");
			}
		} else if (App.getInstance().savedVenue != null
				&& App.getInstance().savedVenue.getWelcomeScreen() != null) {
			venueLogo.setVisibility(View.VISIBLE);
			new FullImageLoader(getApplicationContext(), true, 0).DisplayImage(App.getInstance().savedVenue
					.getWelcomeScreen().getKeyname(), venueLogo, "Full");
			venuelogonew.setVisibility(View.VISIBLE);
			new FullImageLoader(getApplicationContext(), true, 0).DisplayImage(App.getInstance().savedVenue
					.getWelcomeScreen().getKeyname(), venuelogonew, "Full");
		}
	}

	/**
	 * Starts the periodic work of the full screen: NotificationTask runs at once and then every
	 * 300000 ms, five minutes, on the Timer's own thread. The venue name is stored under geoName,
	 * App's threads start, and the follow-up receiver is registered.
	 */
	private void setupTimerReceiver() {
		settingTimer = new Timer();
		this.objNotificationTask = new NotificationTask();
		settingTimer.schedule(this.objNotificationTask, 0L, (1000 * 60) * 5);

		if (App.getInstance().savedVenue != null)
			saveActualVenueName(App.getInstance().savedVenue.getName());
		// From here App can call update() and isInFront() on this activity.
		App.getInstance().setUpdate(this);

		scheduleAppThreads();

		objFollowUPAction = new FollowUPAction();
		registerReceiver(objFollowUPAction, new IntentFilter(
				ReadConversationsActivity.FOLLOW_UP_ACTION));
		isFav = MyApplication.favoriteVenues.contains(App.getInstance().savedVenue);

		System.gc();
	}

	/**
	 * Loads recent venues on a worker thread only when the list is empty; drawer item 8 then gets
	 * a copy, so later changes to the static list reach the drawer only when it is copied again.
	 */
	private void getRecentVenues() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (App.getInstance().getProfile() != null
						&& MyApplication.recentVenues.size() == 0) {
					MyApplication.recentVenues = App.getInstance()
							.getRecentVenue(
									App.getInstance().getProfile().getUserId());
				}
				if (MyApplication.recentVenues != null
						&& MyApplication.recentVenues.size() > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								((DrawerItem) DrawerBaseActivity.items.get(8))
										.setChildItem(new ArrayList<>(
												MyApplication.recentVenues));
								objLeftSliderMenu.mAdapter
										.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Fetches the user's own channels on a worker thread and, when non-empty, gives drawer item 4
	 * a copy on the UI thread. The follow-count fetch runs afterwards on the same worker thread;
	 * its return value is not used here.
	 */
	private void getMyOwnChannels() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (App.getInstance().getProfile() != null) {
					MyApplication.myOwnChannels = App
							.getInstance()
							.getMyOwnChannels(
									App.getInstance().getProfile().getUserId());
					if (MyApplication.myOwnChannels != null
							&& MyApplication.myOwnChannels.size() > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((DrawerItem) DrawerBaseActivity.items.get(4))
										.setChildItem(new ArrayList<>(
												MyApplication.myOwnChannels));
								objLeftSliderMenu.mAdapter
										.notifyDataSetChanged();
							}
						});
					}

					App.getInstance()
							.getTotalFollowChannelNewMessageCounts(
									App.getInstance().getProfile().getUserId());
				}
			}
		}).start();
	}

	/**
	 * Same pattern for subscribed channels into drawer item 5; a failed or empty fetch leaves the
	 * drawer item as it was.
	 */
	private void getSubscribedChannels() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (App.getInstance().getProfile() != null)
					MyApplication.subscribedChannels = App
							.getInstance()
							.getSubscribedChannels(
									App.getInstance().getProfile().getUserId());
				if (MyApplication.subscribedChannels != null
						&& MyApplication.subscribedChannels.size() > 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							((DrawerItem) DrawerBaseActivity.items.get(5))
									.setChildItem(new ArrayList<>(
											MyApplication.subscribedChannels));
							objLeftSliderMenu.mAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}

	private void saveActualVenueName(String name) {
		AppPrefrences pref = new AppPrefrences(this);
		pref.putString("geoName", name);
		pref.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Pickers left open when another screen started are closed when this one comes back.
			if (popup != null) {
				popup.dismiss();
			}
			if (menuPopup != null) {
				menuPopup.dismiss();
			}

			// While reload is 1, this resume skips the badge, greeting, count resets and
			// notification handling.
			if (reload == 1) {
				reload = 0;
				return;
			}
			if (bages != null) {
					// The badge shows unless the count text starts with "0". "3" shows it, while
					// "0" hides it.
					if(getCountUpdates()!=null && !getCountUpdates().startsWith("0")){
					bages.setVisibility(View.VISIBLE);
					bages.setText(DrawerBaseActivity.COUNT_BAGES);
					}else {
						bages.setVisibility(View.GONE);
					}
				}
			// Names over 15 characters keep the first 15 plus five dots, so a 30-character name
			// shows as 20 characters; an empty or missing name falls back to the nickname. This
			// replaces the plain text set in initalizeViews.
			if (App.getInstance().getProfile() != null && startYakking != null) {
				String name = null;
				if (App.getInstance().getProfile().getUserName() != null
						&& App.getInstance().getProfile().getUserName().length() > 15) {
					name = App.getInstance().getProfile().getUserName()
							.substring(0, 15)
							+ ".....";
				}
				if (name == null) {
					name = App.getInstance().getProfile().getUserName();
				}
				if (name == null || name.length() == 0)
					name = App.getInstance().getProfile().getNickname();
				startYakking.setText(getString(R.string.startnewconvas) + " "
						+ name);
			}
			// Resets paging sizes and clears the saved state of the three conversation screens, so
			// each starts from its first page when opened next.
			MY_POST_COUNT = MyApplication.MAX_COUNT;
			PublicConversationActivity.state = null;
			MY_INBOX_COUNT = MyApplication.MAX_COUNT;
			PrivateConversationActivity.state = null;
			MY_START_CONV_COUNT = MyApplication.MAX_COUNT;
			ReadConversationsActivity.state = null;

			handleNotifications();
			// Each resume while the intent carries this extra keeps the channels shown.
			if(getIntent().getBooleanExtra("showChannel", false))
				feedChannelTgl.setChecked(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves a profile mismatch once after arriving from a notification. Without extras autoUser
	 * stays false; with extras but no autoUser key it defaults to true. Device auto user, manual
	 * notification user: profile reset and login with the nickname. Device manual, notification
	 * auto: profile reset, access recheck, auto profile. Both manual with a non-zero userId: login
	 * with the nickname. Other combinations do nothing.
	 */
	private void handleNotifications() { // from notifications screen
		try {
			if (isFromNotificationScreen) {
				isFromNotificationScreen = false;
				boolean autoUser = false;
				String nickname = "";
				int userId = 0;
				if (getIntent() != null && getIntent().getExtras() != null) {
					autoUser = getIntent().getBooleanExtra("autoUser", true);
					nickname = getIntent().getStringExtra("nickname");
					userId = getIntent().getIntExtra("userId", 0);
				}
				if (App.getInstance().getProfile().isAuto() && !autoUser) {
					App.getInstance().resetProfile();
					App.getInstance().setProfile(null);
					App.getInstance().getProfile().setAuto(true);
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("nickname", nickname);

					startActivityForResult(intent, LOGIN_CODE);
				} else if (!App.getInstance().getProfile().isAuto()
						&& autoUser) { // manual user on the device, auto user in the notification
					App.getInstance().resetProfile();
					new VenueAccessStatus(false).execute();
					App.getInstance().setProfile(null);
					App.getInstance().getProfile().setAuto(true);
				} else if (!App.getInstance().getProfile().isAuto()
						&& !autoUser && userId != 0) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("nickname", nickname);
					startActivityForResult(intent, LOGIN_CODE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Audio stops and the player is released when the screen pauses; a player already paused
		// is kept.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			release();
		}

	}

	/**
	 * Timer task on the Timer's worker thread; filter_List reads its result when it checks for a
	 * super user.
	 */
	private class NotificationTask extends TimerTask {

		@Override
		public void run() {
			try {
                // objUserInfo is reset to an empty UserInfo before the fetch. Readers see that
                // empty object while the fetch runs, and keep it when getLoadedProfile() returns null
                // or the fetch throws.
                MyApplication.objUserInfo = new UserInfo();
				if (App.getInstance().getLoadedProfile() != null)
                    MyApplication.objUserInfo = App.getInstance().getUserInfo(App.getInstance().getProfile().getUserId());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

    /**
     * Starts the analytics session and, on the full layout, replaces the toggle with the venue
     * title cut to 18 characters plus "...", so a 20-character name shows as 21.
     */
    protected void onStart() {

        super.onStart();
        try {
            FlurryAgent.onStartSession(this,
                    "YOUR_FLURRY_API_KEY");
            // for loggin module
            FlurryAgent.logEvent("Home");

            // The request screen of a private venue has no title or toggle.
            if (titletxt != null) {
                feedChannelTgl.setVisibility(View.GONE);
                titletxt.setVisibility(View.VISIBLE);
                String title = App.getInstance().savedVenue.getName();
                if (title.length() > 18) {
                    title = App.getInstance().savedVenue.getName().substring(0, 18)
                            + "...";
                }
                titletxt.setText("" + title);
            }


            // Runs once per instance and not while reload is 1. A channel-view venue, or one whose
            // id is among the saved keys, keeps isFirstTime; any other venue clears it, which
            // suppresses the progress dialog of later HomeTask runs.
            if (reload != 1 && isFirstTime_Venue!=true) {
                isFirstTime_Venue=true;
                sKey = loadArray(getApplicationContext());

                if (App.getInstance().savedVenue != null
                        && App.getInstance().savedVenue.isIschannelView()) {
                    // channel view: keep the first-time flag
                } else if (sKey.contains(App.getInstance().savedVenue.getVenueId()
                        + "")) {
                    // venue already stored: keep the first-time flag
                } else {
                    isFirstTime = false;

                }

            }

            isInFront = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends the analytics session and stores the venue id in this activity's preferences, where
     * callHomeTask and the user-row paging fall back to it; 0 is stored when no venue is known.
     * The saved venue is also kept in MyApplication.appVenue, which onRestart restores.
     */
    protected void onStop() {
        super.onStop();
        try {
            FlurryAgent.onEndSession(this); // for loggin module
            SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            int venueId = 0;

            if (App.getInstance().getProfile().getVenue() != null)
                venueId = App.getInstance().getProfile().getVenue().getVenueId();
            else if (App.getInstance().savedVenue != null)
                venueId = App.getInstance().savedVenue.getVenueId();

            edit.putInt("venueId", venueId);

            edit.commit();
            if (App.getInstance().savedVenue != null)
                MyApplication.appVenue = App.getInstance().savedVenue;

            isInFront = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a stop: with reload set, reloads every channel row and refreshes drawer items 4 and 5
     * from the static lists; otherwise refreshes the favourite flag, restores the saved venue from
     * appVenue and rewrites the greeting.
     */
    protected void onRestart() {
        super.onRestart();
        if (reload == 1) {
            callHomeTask_Rset();

            ((DrawerItem) DrawerBaseActivity.items.get(4)).setChildItem(
                    new ArrayList<>(MyApplication.myOwnChannels));
            ((DrawerItem) DrawerBaseActivity.items.get(5)).setChildItem(
                    new ArrayList<>(MyApplication.subscribedChannels));
            objLeftSliderMenu.mAdapter.notifyDataSetChanged();

            reload = 0;
        } else {

            try {
                isFav = MyApplication.favoriteVenues.contains(App.getInstance().savedVenue);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (MyApplication.appVenue != null) {
                App.getInstance().savedVenue = MyApplication.appVenue;

            }
            // Both greeting views exist only on the full layout; after trimming, an empty user
            // name falls back to the nickname, and a null result shows Guest.
            if (userName != null && userNamenew != null) {
                String name = App.getInstance().getProfile().getUserName().trim();

                if (name == null || name.length() == 0 || name.equals(" ")) {
                    name = App.getInstance().getProfile().getNickname();
                }



                if (name != null) {
                    userName.setText(getString(R.string.hi) + " " + name);
                    userNamenew.setText(getString(R.string.hi) + " " + name);
                } else {
                    userName.setText(getString(R.string.hi) + " Guest");
                    userNamenew.setText(getString(R.string.hi) +" " + "Guest");
                }
            }

        }
    }

    public void onBackPressed() {
        if (popup != null) {
            popup.dismiss();
        }
        super.onBackPressed();
    }

    /**
     * Back on a super venue that has a parent switches the saved venue to the parent, clears the
     * parent and restarts through App with status 0, consuming the key; otherwise back finishes
     * the screen. Other keys return false without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = false;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {

            if (App.getInstance().savedVenue != null
                    && App.getInstance().savedVenue.isSuperVenue()
                    && App.getInstance().superVenueParent != null) {

                App.getInstance().savedVenue = App.getInstance().superVenueParent;
                App.getInstance().superVenueParent = null;
                App.getInstance().restart(NewHomeActivity.this, 0);
                retVal = true;

            }else
            {
                finish();
            }



        }
        return retVal;
    }

    /**
     * Cancels the five-minute task and its timer, then unregisters the feed receiver if it was
     * registered, so none of them outlive the activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (objNotificationTask != null) {
            objNotificationTask.cancel();
            objNotificationTask = null;
        }

        if (settingTimer != null) {
            settingTimer.cancel();
            settingTimer = null;
        }



        if (objFollowUPAction != null) {
            unregisterReceiver(objFollowUPAction);
            objFollowUPAction = null;

        }


    }

    /**
     * Dispatches results by request code; each branch acts only on the result codes it names, and
     * codes not listed are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Copies the camera screen's extras onto a NewConversation intent. String.valueOf
            // turns a missing imageUri into the text "null". The channel id is the static
            // channelID set when the channel was picked.
            case CAMERA_ACTION_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Logger.printLog(Log.WARN,
                            "CAMERA_ACTION_REQUEST_CODE");
                    Bundle extra = data.getExtras();
                    Intent imagedata = new Intent(NewHomeActivity.this,
                            NewConversation.class);
                    imagedata.putExtra("imagePath",
                            extra.getString("imagePath"));
                    imagedata.putExtra("currentFileName",
                            extra.getString("currentFileName"));
                    imagedata.putExtra("imageUri",
                            String.valueOf(extra.get("imageUri")));
                    imagedata.putExtra("calledFrom", 1);
                    imagedata.putExtra("audioname",
                            extra.getString("audioname"));
                    imagedata.putExtra("talking", extra.getBoolean("talking"));
                    imagedata.putExtra("id", channelID);
                    startActivityForResult(imagedata,
                            ADD_CONVERSATION_CODE);
                }
                break;
            case GALLERY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    try {

                        // Copies the picked content into a new .jpeg file under .BraveMex on
                        // external storage, so the later steps work on a local file path.
                        image = data.getData();

                        if (image != null) {

                            InputStream inStream = getContentResolver()
                                    .openInputStream(image);
                            currentFileName = com.bravemex.aap.util.ImageFileManipulation
                                    .getFileName() + ".jpeg";
                            imageName = Environment.getExternalStorageDirectory() + "/.BraveMex/" + currentFileName;
                            OutputStream outStream = new FileOutputStream(
                                    new File(imageName));
                            // Copy the picked image into the app folder.
                            Utils.CopyStream(inStream, outStream);
                            outStream.close();
                            if (inStream != null)
                                inStream.close();


                            try {
                                InputStream fileInputStream;
                                Uri imgUri = Uri.fromFile(new File(imageName));

                                String orrientation = PhotoUtil.getImageOrientation(imgUri);
                                fileInputStream = getContentResolver().openInputStream(imgUri);
                                // Two decodes: the bounds pass reads only width and height through
                                // a separate file stream, and the first stream is kept for the
                                // sampled decode, whose bitmap only decides rotation and is then
                                // recycled.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inTempStorage = new byte[16 * 1024];

                                options.inJustDecodeBounds = true;
                                InputStream boundsStream = new FileInputStream(imgUri.getPath());
                                BitmapFactory.decodeStream(boundsStream, null,
                                        options);
                                boundsStream.close();

                                // scale is a power of two from the longest side: 2560 gives
                                // log(0.25)/log(0.5) = 2, so 4; 1000 gives 0.644, rounded to 1, so
                                // 2; 800 gives 0.32, rounded to 0, so 1. Sides of 640 or less keep
                                // 1.
                                int MAX_IMAGE_SIZE = 640;
                                int scale = 1;
                                if (options.outHeight > MAX_IMAGE_SIZE
                                        || options.outWidth > MAX_IMAGE_SIZE) {
                                    scale = (int) Math.pow(
                                            2,
                                            (int) Math.round(Math.log(MAX_IMAGE_SIZE
                                                    / (double) Math.max(options.outHeight,
                                                    options.outWidth))
                                                    / Math.log(0.5)));
                                }

                                BitmapFactory.Options o2 = new BitmapFactory.Options();
                                o2.inSampleSize = scale;
                                o2.inPurgeable = true;

                                o2.outHeight = 480;
                                o2.outWidth = 640;
                                Bitmap ret = BitmapFactory.decodeStream(
                                        fileInputStream, null, o2);
                                fileInputStream.close();

                                // PhotoUtil decides from the orientation text and the decoded
                                // bitmap whether the file at imgUri is turned by 90.
                                boolean rotate = PhotoUtil.checkOrrintation(orrientation, ret);
                                ret.recycle();
                                if (rotate) {
                                    PhotoUtil.rotate(imgUri, 90, NewHomeActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // Shrinks and recompresses the local copy in place before it is
                            // posted.
                            shrinkBitmap(
                                    imageName,
                                    com.bravemex.aap.util.ImageFileManipulation.MESSAGE_IMAGE_WIDTH_TO_UPLOAD,
                                    com.bravemex.aap.util.ImageFileManipulation.MESSAGE_IMAGE_HEIGHT_TO_UPLOAD);
                        }

                        Intent intent = new Intent(NewHomeActivity.this, NewConversation.class);
                        intent.putExtra("imagePath", imageName);
                        intent.putExtra("currentFileName", currentFileName);
                        intent.putExtra("imageUri",
                                Uri.fromFile(new File(imageName)).toString());
                        intent.putExtra("calledFrom", 1);
                        intent.putExtra("audioname", "");
                        intent.putExtra("talking", false);
                        intent.putExtra("id", channelID);
                        startActivityForResult(intent,
                                ADD_CONVERSATION_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // With feed rows present, only items newer than the first row's timestamp are fetched
            // and inserted at the top; with an empty feed the whole feed is loaded.
            case ADD_CONVERSATION_CODE:
                if (resultCode == RESULT_OK) {
                    if (venueFeeds != null && venueFeeds.size() > 0) {
                        refreshFeed("new", venueFeeds.get(0).getTimestamp());

                    } else {
                        new FeedTask()
                                .execute(new Integer[]{App.getInstance().savedVenue
                                        .getVenueId()});
                    }
                }
                break;
            // Started by the drawer for a password venue: OK switches to that venue through
            // goToHome, cancel closes this screen.
            case PASSWORD_VENUE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    goToHome();
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            // After sign-in, a password-protected venue with no stored password closes the screen;
            // any other venue rechecks access with VenueAccessStatus(false).
            case LOGIN_CODE:
                if (resultCode == RESULT_OK) {
                    selectedVenue = App.getInstance().savedVenue;

                    if (selectedVenue != null
                            && selectedVenue.getIsPasswordProtected()) {
                        String password = App
                                .getInstance()
                                .getVenuePassword(selectedVenue.getVenueId() + "");
                        if (password == null) {
                            finish();
                        } else {
                            new VenueAccessStatus(false).execute();
                        }
                    } else {
                        new VenueAccessStatus(false).execute();
                    }
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    try {
                        if (data != null && data.getData() != null) {

                            image = data.getData();

                        } else {
                            // Without a URI in the data, the image falls back to imageUri.
                            image = imageUri;
                        }
                        if (image != null) {

                            try {
                                InputStream fileInputStream;

                                String orrientation = PhotoUtil.getImageOrientation(image);
                                fileInputStream = NewHomeActivity.this.getContentResolver()
                                        .openInputStream(image);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inTempStorage = new byte[16 * 1024];

                                options.inJustDecodeBounds = true;
                                // Bounds are read through the URI's path as a plain file, while
                                // the sampled decode goes through the content resolver; the same
                                // power-of-two scale as the gallery branch follows.
                                InputStream boundsStream = new FileInputStream(image.getPath());
                                BitmapFactory.decodeStream(boundsStream, null,
                                        options);
                                boundsStream.close();

                                int MAX_IMAGE_SIZE = 640;
                                int scale = 1;
                                if (options.outHeight > MAX_IMAGE_SIZE
                                        || options.outWidth > MAX_IMAGE_SIZE) {
                                    scale = (int) Math.pow(
                                            2,
                                            (int) Math.round(Math.log(MAX_IMAGE_SIZE
                                                    / (double) Math.max(options.outHeight,
                                                    options.outWidth))
                                                    / Math.log(0.5)));
                                }

                                BitmapFactory.Options o2 = new BitmapFactory.Options();
                                o2.inSampleSize = scale;
                                o2.inPurgeable = true;

                                o2.outHeight = 480;
                                o2.outWidth = 640;
                                Bitmap ret = BitmapFactory.decodeStream(
                                        fileInputStream, null, o2);
                                fileInputStream.close();

                                boolean rotate = PhotoUtil.checkOrrintation(orrientation, ret);
                                ret.recycle();
                                if (rotate) {
                                    PhotoUtil.rotate(image, 90, NewHomeActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The URI's path is the file that is shrunk and the imagePath that
                            // openPostConversation sends.
                            imageName = image.getPath();
                            shrinkBitmap(imageName,
                                    com.bravemex.aap.util.ImageFileManipulation.MESSAGE_IMAGE_WIDTH_TO_UPLOAD,
                                    com.bravemex.aap.util.ImageFileManipulation.MESSAGE_IMAGE_HEIGHT_TO_UPLOAD);
                            openPostConversation();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case VENUE_REFRESH_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        // position indexes venueFeeds; size becomes that row's message count and
                        // selectedConversation its like flag.
                        if (data != null) {
                            int clickedPosition = data.getExtras().getInt(
                                    "position");
                            int noOfInterections = data.getExtras().getInt(
                                    "size");
                            venueFeeds.get(data.getExtras().getInt("position"))
                                    .setNumMessages(
                                            data.getExtras()
                                                    .getInt("size"));
                            venueFeeds
                                    .get(data.getExtras().getInt("position"))
                                    .setLike(
                                            data.getExtras().getBoolean(
                                                    "selectedConversation"));
                            objFeedAdapter.notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                        // the feed item is left unchanged
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled comments screen reloads the whole feed.
                    new FeedTask()
                            .execute(new Integer[]{App.getInstance().savedVenue
                                    .getVenueId()});
                }
                break;
            case PASSWORD_CHANNEL_REQUEST_CODE:
                // The channel waiting since handleChannelClick or the drawer becomes the saved
                // channel. CLEAR_TOP closes any screens above an existing
                // ReadConversationsActivity in the task; a null channel list opens nothing.
                if (resultCode == RESULT_OK) {
                    App.getInstance().savedChanel = selectedChannel;
                    initChannelList();
                    if (channels != null) {
                        Intent intent = new Intent(NewHomeActivity.this,
                                ReadConversationsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("channelId", App.getInstance().savedChanel.getChannelId());
                        intent.putExtra("home", true);
                        intent.putExtra("Channels", channels);
                        startActivityForResult(intent,
                                READ_CONVERSATION_REQUEST_CODE);

                    }
                }
                break;
            case READ_CONVERSATION_REQUEST_CODE:
                // A result code of 1 from the conversation screen switches this screen to its
                // channel side through the toggle listener.
                if (resultCode == 1) {
                    if (!feedChannelTgl.isChecked()) {
                        feedChannelTgl.setChecked(true);

                    }
                }
                break;

            case PRIVATE_MSG_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    new CheckAccessStatusTask().execute();
                }
                break;

            case CHANNEL_VENUE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The channel's venue password is accepted: the tapped channel opens, as after its password.
                    onActivityResult(PASSWORD_CHANNEL_REQUEST_CODE, resultCode, data);
                } else if (resultCode == RESULT_CANCELED) {
                    // Declining the channel's venue password closes this whole screen.
                    finish();
                }

                break;

        }
    }

    /**
     * Rescales the image file in place. inSampleSize is the larger of the two ceiling ratios: a
     * 3000x2000 file against an 800x600 target gives ceil(3.75) = 4 and ceil(3.33) = 4, so a
     * 750x500 decode. Files already within the target get no sampling. The result is written back
     * to the same path as JPEG at 100 times IAMGE_COMPRESSION_RATIO quality.
     */
    public void shrinkBitmap(String file, int width, int height)
            throws FileNotFoundException {

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(file, bmpFactoryOptions);

        int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
                / (float) height);
        int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
                / (float) width);

        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                bmpFactoryOptions.inSampleSize = heightRatio;
            } else {
                bmpFactoryOptions.inSampleSize = widthRatio;
            }
        }

        bmpFactoryOptions.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(file, bmpFactoryOptions);

        bmp.compress(
                Bitmap.CompressFormat.JPEG,
                (int) (100.0 * com.bravemex.aap.util.ImageFileManipulation.IAMGE_COMPRESSION_RATIO),
                new FileOutputStream(file));

    }

    /**
     * Posts the prepared image: NewConversation gets the file path, the file name from the last
     * gallery pick, the URI text and the picked channel id.
     */
    private void openPostConversation() {
        Intent intent = new Intent(NewHomeActivity.this, NewConversation.class);
        intent.putExtra("imagePath", imageName);
        intent.putExtra("currentFileName", currentFileName);
        intent.putExtra("imageUri", image.toString());
        intent.putExtra("calledFrom", 1);
        intent.putExtra("id", channelID);
        startActivityForResult(intent,
                ADD_CONVERSATION_CODE);
    }

	/**
	 * Binds every view of the full layout and installs the listeners; it must run after
	 * setContentView and before the tasks that write into these views.
	 */
	private void initalizeViews()
	{
		 bages = (TextView)findViewById(R.id.bages);
        startYakking= (TextView) findViewById(R.id.startYakking1);

		if(App.getInstance().getProfile()!=null) {
			String name = null;
			if(App.getInstance().getProfile().getUserName() != null && App.getInstance().getProfile().getUserName().length() > 15) {
				name=  App.getInstance().getProfile().getUserName().substring(0,15)+".....";
			}
			if(name == null) {
				name = App.getInstance().getProfile().getUserName();
			}

			if(name == null || name.length() == 0) {
				name = App.getInstance().getProfile().getNickname();
			}
		    // onResume replaces this text with the startnewconvas string followed by the user's
		    // name.
		    startYakking.setText(R.string.startnewconv);

        }

		// Opens the channel picker; a picked channel starts NewConversation.
		startYakking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup();
			}
		});  
		
	    // Opens the media menu; photo, gallery and talking each continue through the channel
	    // picker.
	    ImageView captureMedia = (ImageView) findViewById(R.id.captureMedia);
	    captureMedia.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		try{
        			showMenuPopup();
                }
        		catch (Exception e) {
               	 e.printStackTrace();
                }
             }
	    });
		 

		 userName = (TextView)findViewById(R.id.username);
		 userNamenew = (TextView)findViewById(R.id.usernamenew);
		 // Greeting: user name, else nickname, else Guest; unlike onResume, no length cut is
		 // applied here.
		 String uName = App.getInstance().getProfile().getUserName();
		 if(uName == null || uName.length() == 0) {
			 uName = App.getInstance().getProfile().getNickname();
		 }
		 
		 if(uName != null)
		 {
			 userName.setText(getString(R.string.hi) + " " + uName);
			 userNamenew.setText(getString(R.string.hi) + " " + uName);

		 }
		 else
		 {
			 userName.setText(getString(R.string.hi) + " " + "Guest");
			 userNamenew.setText(getString(R.string.hi) + " " + "Guest");
		 }

		 venue = (TextView)findViewById(R.id.userVenue);
		 venuenew = (TextView)findViewById(R.id.userVenuenew);
		 setVnueName();

		 venueBg = (ImageView)findViewById(R.id.venueBg);
		 venueBgnew = (ImageView)findViewById(R.id.venueBgnew);
		 venueLogo = (ImageView)findViewById(R.id.venuelogo);
		 venuelogonew = (ImageView)findViewById(R.id.venuelogonew);
		 LinearLayout venueArea = (LinearLayout)findViewById(R.id.venueArea);
		 venueArea.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Shows the uncut venue name, since the header may carry the 18-character cut.
				Toast toast = Toast.makeText(getApplicationContext(), fullLocName, 3);
			    toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 100);
			    toast.show();
			}});
		 
		 LinearLayout venueAreanew = (LinearLayout)findViewById(R.id.venueAreanew);
		 venueAreanew.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast toast = Toast.makeText(getApplicationContext(), fullLocName, 3);
			    toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 100);
			    toast.show();
			}});
		 
		 userChannelLayout = (LinearLayout)findViewById(R.id.userChannel);
		 usercreatedLayout = (LinearLayout)findViewById(R.id.usercreatedLayout);
		 trendingChannelLayout = (LinearLayout)findViewById(R.id.trendingChannel);
		 globalTrendingChannels = (LinearLayout)findViewById(R.id.globalTrendingChannel);
		 channelgrid = (ExpandableHeightGridView)findViewById(R.id.featured_channel_grid);
		 channelgrid.setExpanded(true);
		 
		 ltSlider =(ImageView)findViewById(R.id.lt_button);
		 ltSlider.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v){
                try{
                   showMenu();
                }
           	    catch (Exception e) {
                    e.printStackTrace();
                    }
                 }
             });
		 
		 rtSlider =(ImageView)findViewById(R.id.rt_button);
		 rtSlider.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v){
             try{
                  showSecondaryMenu();
             }
        	 catch (Exception e) {
                e.printStackTrace();
                 }
               }
          });
		 
		 trendingLayout = (LinearLayout)findViewById(R.id.trendingLayout);
		 trendingScroll = (ScrollViewCustom)findViewById(R.id.trendingScroll);
		 // Returns false so the scroll view still handles the touch; only the finger lift starts
		 // the scroll-end watcher.
		 trendingScroll.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							 if(event.getAction()== MotionEvent.ACTION_UP) {
								 trendingScroll.startScrollerTask();
							 }
							 return false;
						}});
		 
		
		 trendingScroll.setOnScrollStopListner(new ScrollViewCustom.onScrollStopListner() {

								@Override
								public void onScrollStoped() {
									 // Only children wholly inside the visible rectangle count,
									 // and each overwrites the arrows, so the last fully visible
									 // child decides. With 10 channels and children 4 to 7 fully
									 // visible, child 7 is not among 8, 9 or 10, so tleftArr gets
									 // fw_arrow2, and is not 1 to 3, so tRightArr gets
									 // backward_arrow2. The row may hold fewer children than the
									 // list, since global-trending entries are skipped.
									 Rect scrollBounds = new Rect();
						             trendingScroll.getDrawingRect(scrollBounds);
						             Rect childBounds = new Rect();
						             // update the arrows for the fully visible children
						             for(int i =0 ;i<trendingChannelLayout.getChildCount();i++) {
						    	        trendingChannelLayout.getChildAt(i).getHitRect(childBounds);
						    	        if (scrollBounds.contains(childBounds))
							            { 	
						    	        	if(i==trendingChannelList.size() || i== trendingChannelList.size()-1 || i== trendingChannelList.size()-2)
						    	        		tleftArr.setImageResource(R.drawable.fw_arrow);
						    	        	else
						    	        		tleftArr.setImageResource(R.drawable.fw_arrow2);
									        
						    	        	if(i==1 || i==2 || i==3)
						    	        		tRightArr.setImageResource(R.drawable.backward_arrow);
						    	        	else
						    	        		tRightArr.setImageResource(R.drawable.backward_arrow2);
							            }}
									
								}});
		 
		 userchannelscroll = (ScrollViewCustom)findViewById(R.id.userchannelscroll);
		 userchannelscroll.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {

										 if(event.getAction()== MotionEvent.ACTION_UP) {
											 userchannelscroll.startScrollerTask();
										 }
										 return false; 
									}});
		   
		 // Child 0 of this row is the create-channel tile, so child i shows list item i - 1. When
		 // child size - 2 is fully visible and no page is loading, the next page is requested:
		 // with 20 channels that is child 18, list item 17.
		 userchannelscroll.setOnScrollStopListner(new ScrollViewCustom.onScrollStopListner() {

								@Override
								public void onScrollStoped() {
									Rect scrollBounds = new Rect();
									userchannelscroll.getDrawingRect(scrollBounds);
						            Rect childBounds = new Rect();
						            for(int i =0 ;i<userChannelLayout.getChildCount();i++) {
						            	userChannelLayout.getChildAt(i).getHitRect(childBounds);
						    	        if (scrollBounds.contains(childBounds))
							            {       
						    	        	// near the end of the user channels: load the next page
						    	        	if (i== userChannelList.size()-2 && loading_text==null ){
						    	        	// Venue id for the page request: profile venue, then
						    	        	// saved venue, then the id onStop stored.
						    	        	int venueId = 0;
						    	        	if(App.getInstance().getProfile().getVenue()!=null){
									    	        	   venueId = App.getInstance().getProfile().getVenue().getVenueId();
									    	} else if(App.getInstance().savedVenue!=null) {
									    		           venueId = App.getInstance().savedVenue.getVenueId();
									    	}
									    	else{
									    		      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
									    		      venueId     			  = prefs.getInt("venueId", 0);
									    	}	
									    	
									    	
									    	if(venueId !=0){  
									    	        	  uRightArr.setImageResource(R.drawable.fw_arrow);
									        }
									    	new HomeTask_pagignation().execute(venueId);
						    	        	}
						    	        	// Arrows by child index: the last two child indexes
						    	        	// give fw_arrow, children 1 and 2 give backward_arrow.
						    	        	if(i==userChannelList.size() || i== userChannelList.size()-1)
						    	        		uRightArr.setImageResource(R.drawable.fw_arrow);
						    	        	else
						    	        		uRightArr.setImageResource(R.drawable.fw_arrow2);
									        
						    	        	if(i==1 || i==2)
						    	        		uLeftArr.setImageResource(R.drawable.backward_arrow);
						    	        	else
						    	        	    uLeftArr.setImageResource(R.drawable.backward_arrow2);
							            }}
									
								}});		
		  
		 globalTrendingLayout = (LinearLayout)findViewById(R.id.globalTrendingLayout);
		 globalTrendingScroll = (ScrollViewCustom)findViewById(R.id.globalTrendingScroll);
		 globalTrendingScroll.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							 if(event.getAction()== MotionEvent.ACTION_UP) {
								 globalTrendingScroll.startScrollerTask();
							 }
							 return false; 
						}});
		 
		
		 // Same rule as the nearby row, by index into the popular list.
		 globalTrendingScroll.setOnScrollStopListner(new ScrollViewCustom.onScrollStopListner() {

								@Override
								public void onScrollStoped() {
									 Rect scrollBounds = new Rect();
						             globalTrendingScroll.getDrawingRect(scrollBounds);
						             Rect childBounds = new Rect();
						             for(int i =0 ;i<globalTrendingChannels.getChildCount();i++) {
						    	        globalTrendingChannels.getChildAt(i).getHitRect(childBounds);
						    	        if (scrollBounds.contains(childBounds))
							            {      	
						    	        	if(i==globalTrendingChannelList.size() || i== globalTrendingChannelList.size()-1 || i== globalTrendingChannelList.size()-2)
						    	        		gtleftArr.setImageResource(R.drawable.fw_arrow);
						    	        	else
						    	        		gtleftArr.setImageResource(R.drawable.fw_arrow2);
									        
						    	        	if(i==1 || i==2 || i==3)
						    	        		gtArrow.setImageResource(R.drawable.backward_arrow);
						    	        	else
						    	        		gtArrow.setImageResource(R.drawable.backward_arrow2);
							            }}
									
								}});
		 
		 fLeftArrow = (ImageView)findViewById(R.id.fLeftArr);
		 fRightArrow = (ImageView)findViewById(R.id.fRightArr);
		 uRightArr = (ImageView)findViewById(R.id.uRightArr);
		 uLeftArr = (ImageView)findViewById(R.id.uLeftArr);
		 tRightArr = (ImageView)findViewById(R.id.tRightArr);
		 tleftArr = (ImageView)findViewById(R.id.tleftArr);
		 gtArrow = (ImageView)findViewById(R.id.gtRightArr);
		 gtleftArr = (ImageView)findViewById(R.id.gtleftArr);
		 titletxt = (TextView)findViewById(R.id.titletxt);
		 
		
		 feedChannelTgl = (ToggleButton)findViewById(R.id.feed_channel);
		 feedCHannelViewSwitcher = (ViewSwitcher)findViewById(R.id.feed_channel_sw);
	     feedChannelTgl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	try{
                       if(isChecked){  
                    	   feedCHannelViewSwitcher.showPrevious();
                    	   // The venue id is stored as text in the shared sKey list and written
                    	   // out at once, so onStart of a later instance finds it.
                    	   sKey.add(App.getInstance().savedVenue.getVenueId()+"");
                    	   saveArray();
                       }
     	               else{
     	            	   // A String argument selects List.remove(Object), which removes the
     	            	   // first equal entry rather than an index.
     	            	   sKey.remove(App.getInstance().savedVenue.getVenueId()+"");
                    	   saveArray();
                    	   getHelpScreenFeddStatus();
                    	   feedCHannelViewSwitcher.showNext();
     	               }
               	}
                catch (Exception e) {
                          e.printStackTrace();
               	}
             }
	     });
	     
	     
         // feeds 
		 fd_Progress = (ProgressBar)findViewById(R.id.fd_progressBar);
	     feedListview = (PullToRefreshListView)findViewById(R.id.feedList);
	     // Pull-to-refresh reloads the whole feed; FeedTask.onPostExecute ends the refresh
	     // animation.
	     feedListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
             @Override
             public void onRefresh() {
            	 new FeedTask().execute(App.getInstance().savedVenue.getVenueId());
             }
	     });
	     
	     
	     // Loads older rows near the list end. loading starts true and is cleared once the item
	     // total grows past previousTotal. With total 20, 6 visible and first visible 13, 20 - 6 =
	     // 14 is at most 13 + 1, so a request for items older than the last row starts and loading
	     // is set again. The next request waits until the total exceeds 20; a request that adds
	     // nothing leaves loading set and no further older page is asked for.
	     feedListview.setOnScrollListener(new AbsListView.OnScrollListener(){
             private int previousTotal = 0;
             private boolean loading = true;
             private int visibleThreshold = 1;
	                
	         @Override
	         public void onScrollStateChanged(AbsListView view, int scrollState) { }
	                
	         @Override
	         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	             try{
	            if(loading && (totalItemCount > previousTotal)){
	                 loading = false;
	                 previousTotal = totalItemCount;
	            }
	            if(!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)){
	                 // near the end of the list: load older feeds
	                 if(venueFeeds != null && venueFeeds.size()>0) {	
	                  if(loadText!=null)
	            	      loadText.setVisibility(View.VISIBLE) ;
	                  if(olderProgress != null)
	                      olderProgress.setVisibility(View.VISIBLE);
	                   refreshFeeds("old",venueFeeds.get(venueFeeds.size()-1).getTimestamp());
	                    }
	                  loading = true;
	                   	 
	             }
	         } 
	         catch (Exception e) {
	              e.printStackTrace();
	         }     
	         }
	});
	}

	/**
	 * Reads the help_feed flag that the feed help checkbox writes.
	 */
	private void getHelpScreenFeddStatus() {
		if(App.getInstance().savedVenue!=null && !getHelpPreference_feed("help_feed",false)) {
			update.sendEmptyMessageDelayed(SHOW_FEED_HELP_POPUP,1000);
		}
	}

	/**
	 * Media menu at the bottom of the screen; the three buttons pass modes 1, 2 and 3 to
	 * showPopupCamera, and the mode decides what a picked channel opens.
	 */
	private void showMenuPopup() {
		try{  
                 LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
                 LinearLayout viewGroup  = (LinearLayout) findViewById(R.id.chng_bg_popup_menu);  
                 View layout =  inflater.inflate(R.layout.change_bg_menu, viewGroup);  

                 //creating the popup 
                 menuPopup = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);  

                 menuPopup.setAnimationStyle(R.style.Animation_InOut);
                 menuPopup.update();
                 menuPopup.setOutsideTouchable(false);
                 menuPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

                 cancel = (Button)layout.findViewById(R.id.ch_bg_cancel);	  
        	     cancel.setOnClickListener(new View.OnClickListener(){

            		public void onClick(View v){
            	      menuPopup.dismiss();
            	    };	
        	     });
        
        	     camera = (Button)layout.findViewById(R.id.camera);	  
        	     camera.setText(R.string.takepic);
        	     camera.setOnClickListener(new View.OnClickListener(){

            		public void onClick(View v){
            		  menuPopup.dismiss();
            	      showPopupCamera(1);
            	    };	
        	     });
        
        	     gallery = (Button)layout.findViewById(R.id.gallery);	
        	     gallery.setText(R.string.chosefrmgal);
        	     gallery.setOnClickListener(new View.OnClickListener(){

            		public void onClick(View v){
            	      menuPopup.dismiss();
            	      showPopupCamera(2);
            	    };	
        	     });
        
        	     talking = (Button)layout.findViewById(R.id.talking);	 
        	     talking.setText(R.string.createtalking);
        	     talking.setOnClickListener(new View.OnClickListener(){

            		public void onClick(View v){
            	      menuPopup.dismiss();
            	      showPopupCamera(3);
            	    };	
        	     });
        }
        catch (Exception e) {
               e.printStackTrace();
        } 
}

/**
 * Full-screen channel picker for a text post; the search icon switches venue and finishes this
 * screen.
 */
protected void showPopup() {
    	         
    	    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
        	LinearLayout viewGroup  = (LinearLayout) findViewById(R.id.popup);  
            View layout =  inflater.inflate(R.layout.channel_popup, viewGroup);  
    	
        
            //creating the popup 
            popup = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
            popup.setContentView(layout); 
        
            popup.setFocusable(true);  
    	    popup.setBackgroundDrawable(new BitmapDrawable());  
    	    popup.setAnimationStyle(R.style.Animation_InOut);
    	    popup.showAtLocation(layout, Gravity.CENTER, 0, 0);  
    	    TextView serach_icon = (TextView)layout.findViewById(R.id.serach_icon);
    	    serach_icon.setOnClickListener(new View.OnClickListener(){

        		@Override
        		public void onClick(View v) {
        			popup.dismiss();
        			startActivity(new Intent(NewHomeActivity.this,SwitchVenueActivity.class));
        			finish();
        		}});
            initilizeListContnt(layout);
    }

/**
 * Same picker as showPopup, but a picked channel continues with the camera, gallery or talking
 * flow chosen by mode.
 */
protected void showPopupCamera(int mode) {
	  
	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
	LinearLayout viewGroup  = (LinearLayout) findViewById(R.id.popup);  
    View layout =  inflater.inflate(R.layout.channel_popup, viewGroup);  


    //creating the popup 
    popup = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
    popup.setFocusable(true);  
	popup.setBackgroundDrawable(new BitmapDrawable());
	popup.setAnimationStyle(R.style.Animation_InOut);
	popup.showAtLocation(layout, Gravity.CENTER, 0, 0);  
	
	TextView serach_icon = (TextView)layout.findViewById(R.id.serach_icon);
	
	serach_icon.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			popup.dismiss();
			startActivity(new Intent(NewHomeActivity.this,SwitchVenueActivity.class));
			finish();
		}});
	
	initilizeListContntCamera(layout, mode);
}

	/**
	 * Marks the saved venue as a favourite and, on success, reloads favoriteVenues. The status
	 * string returned is not read.
	 */
	private class Add_Tofav extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String Executed = "Interrupted";
			try {
				boolean fevSucess = App.getInstance().makeFavorite(true);
				if (fevSucess) {
					MyApplication.favoriteVenues = App.getInstance().getFavorites();
				}
				Executed = "Executed";
			} catch (Exception e) {

			}
			return Executed;
		}
		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Picker rows for the media flows. A tap shows the tick, stores the row as the saved channel
	 * and in the static channelID, then after 100 ms closes the popup and starts the flow: 1
	 * camera, 2 gallery, 3 camera in talking mode. The camera and gallery results later send
	 * channelID with the post.
	 */
	private void initilizeListContntCamera(View layout,final int action) {
		ListView list = (ListView) layout.findViewById(R.id.list);
		adapter = new Channel_List_Adapter(this, Channel_list_Popup);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
				try {
					((ImageView) view.findViewById(R.id.selected_imag)).setVisibility(View.VISIBLE);
					App.getInstance().savedChanel = Channel_list_Popup.get(position);
					NewHomeActivity.channelID =Channel_list_Popup.get(position).getChannelId();
					if(action==1){
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							popup.dismiss();
							Intent intent = new Intent(NewHomeActivity.this, CameraActivity.class);
							intent.putExtra("id", channelID);
							intent.putExtra("talking", false);
							startActivityForResult(intent,CAMERA_ACTION_REQUEST_CODE);
						}
					}, 100);
					}else if(action==2){
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								popup.dismiss();
								Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
								galleryIntent.setType("image/*");
								startActivityForResult(galleryIntent,GALLERY_REQUEST_CODE);
							}
						}, 100);
						
					}else if(action==3){
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								popup.dismiss();
								Intent intent = new Intent(NewHomeActivity.this, CameraActivity.class);
								intent.putExtra("id", channelID);
								intent.putExtra("talking", true);
								startActivityForResult(intent,CAMERA_ACTION_REQUEST_CODE);
							}
						}, 100);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * Picker rows for a text post; only rows whose view has no id react, and the adapter decides
	 * which those are. The tick shows, and after 100 ms the popup closes, the saved conversation
	 * is cleared, the row becomes the saved channel and NewConversation starts with its id.
	 */
	private void initilizeListContnt(View layout) {
		ListView list = (ListView) layout.findViewById(R.id.list);
		adapter = new Channel_List_Adapter(this, Channel_list_Popup);
		list.setAdapter(adapter);
		list.setDivider(getResources().getDrawable(R.drawable.select_channel_line));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
				try {
					if (view.getId() != View.NO_ID) {
						((ImageView) view.findViewById(R.id.selected_imag)).setVisibility(View.VISIBLE);
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										popup.dismiss();
										App.getInstance().savedConversation = null;
										App.getInstance().savedChanel = Channel_list_Popup.get(position);
										Intent intent = new Intent(NewHomeActivity.this, NewConversation.class);
										intent.putExtra("calledFrom", 1);
										intent.putExtra("id", Channel_list_Popup.get(position).getChannelId());
										startActivityForResult(intent, ADD_CONVERSATION_CODE);
									}
								}, 100);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * Fetches on a worker thread, sending the venue password only for a password-protected venue,
	 * then merges on the UI thread. new inserts each item at its own index, keeping order at the
	 * top: feed [C, D] with result [A, B] becomes [A, B, C, D]; old appends, so [C, D] with [E, F]
	 * becomes [C, D, E, F]. For new it also ends the pull-to-refresh.
	 */
	private void refreshFeeds(final String newOld, final long timestamp) {
		new Thread() {
			@Override
			public void run() {
				final ArrayList<Conversation> temp = new ArrayList<Conversation>(App.getInstance().getVenueFeedConversations(
						App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId(), newOld, timestamp,
						App.getInstance().savedVenue.getIsPasswordProtected() ? App.getInstance().getVenuePassword(
								App.getInstance().savedVenue.getVenueId() + "") : null));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (newOld.equals("new")) {
							feedListview.onRefreshComplete();
						}
						if (temp != null && temp.size() > 0) {
							for (int indx = 0; indx < temp.size(); indx++) {
								if (newOld.equals("new")) {
									venueFeeds.add(indx, temp.get(indx));
								} else {
									venueFeeds.add(temp.get(indx));
								}
							}
							objFeedAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Same fetch and merge as refreshFeeds without ending the pull-to-refresh; used for newer
	 * items after a post and by the Update callback.
	 */
	private void refreshFeed(final String newOld, final long timestamp) {
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<Conversation> temp = new ArrayList<Conversation>(App.getInstance().getVenueFeedConversations(
						App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId(), newOld, timestamp,
						App.getInstance().savedVenue.getIsPasswordProtected() ? App.getInstance().getVenuePassword(
								App.getInstance().savedVenue.getVenueId() + "") : null));
				runOnUiThread(new Runnable() {
					public void run() {
						if (temp != null && temp.size() > 0) {
							for (int indx = 0; indx < temp.size(); indx++) {
								if (newOld.equals("new")) {
									venueFeeds.add(indx, temp.get(indx));
								} else {
									venueFeeds.add(temp.get(indx));
								}
							}
							objFeedAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * A first page of three channels or fewer uses channel_pages_1 and hides channel_pages_2; a
	 * larger one uses channel_pages_2. Two featured channels pick the first pager; eight give a
	 * first page of six and the second.
	 */
	private void initializePager(int childCount) {
		int min_child_count_for_single_page = 3;
		if(childCount<=min_child_count_for_single_page) {
			mViewPager = (ViewPager) findViewById(R.id.channel_pages_2);
			mViewPager.setVisibility(View.GONE);
			mViewPager = (ViewPager) findViewById(R.id.channel_pages_1);
			mViewPager.setVisibility(View.VISIBLE);
		}else {
			mViewPager = (ViewPager) findViewById(R.id.channel_pages_2);
		}
		mViewPager.setVisibility(View.VISIBLE);
		
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from taking over the touch so horizontal swipes reach the
				// pager.
				mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// This method will be invoked when a new page becomes selected.
			@Override
			public void onPageSelected(int position) {
				// While noOfPages is positive, every selected page ends with backward_arrow on the
				// left and fw_arrow on the right.
				if (position == 0 && noOfPages > 0) {
					fLeftArrow.setImageResource(R.drawable.backward_arrow);
					fRightArrow.setImageResource(R.drawable.fw_arrow);
				} else if (position > 0) {
					fLeftArrow.setImageResource(R.drawable.backward_arrow);
					fRightArrow.setImageResource(R.drawable.fw_arrow);
					if (position > noOfPages - 1) {
						fLeftArrow.setImageResource(R.drawable.backward_arrow);
						fRightArrow.setImageResource(R.drawable.fw_arrow);
					} else {
						fLeftArrow.setImageResource(R.drawable.backward_arrow);
						fRightArrow.setImageResource(R.drawable.fw_arrow);
					}
				} else if (position == noOfPages - 1) {
					fRightArrow.setImageResource(R.drawable.fw_arrow);
				} else if (position > 0) {
					fLeftArrow.setVisibility(View.VISIBLE);
					if (position > noOfPages - 1) {
						fRightArrow.setVisibility(View.VISIBLE);
					} else {
						fRightArrow.setVisibility(View.INVISIBLE);
					}
				} else if (position == noOfPages - 1) {
					fRightArrow.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			// This method will be invoked when the current page is scrolled,
			// either as part
			// of a programmatically initiated smooth scroll or a user initiated
			// touch scroll.
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			// Called when the scroll state changes.
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Stores the saved venue so onCreate can put it back into App when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (App.getInstance().savedVenue != null) {
			outState.putSerializable("venue", App.getInstance().savedVenue);
		}
	}

	/**
	 * The favourite request runs in the background while the Popup screen opens at once with fav
	 * 0, without waiting for the result.
	 */
	private void addToFav() {
		new Add_Tofav().execute();
		Intent popupintent = new Intent(this, Popup.class);
		popupintent.putExtra("fav", 0);
		startActivity(popupintent);
	}

	/**
	 * Switches the app to selectedVenue: a private venue or one without splash media rechecks
	 * access with VenueAccessStatus(true), any other shows its splash. This screen finishes in
	 * both cases, but only when a venue is saved.
	 */
	private void goToHome() {
		try {
			if (selectedVenue != null) {
				App.getInstance().savedVenue = selectedVenue;
			}
			if (App.getInstance().savedVenue != null) {
				App.getInstance().getProfile().setVenue(App.getInstance().savedVenue);
				if (App.getInstance().savedVenue.isPrivateVenue() || App.getInstance().savedVenue.getSplashMedia() == null) {
					new VenueAccessStatus(true).execute();
				} else {
					Intent splash = new Intent(this, SplashScreen.class);
					splash.putExtra("calledFrom", "NearBy");
					splash.putExtra("key", App.getInstance().savedVenue.getSplashMedia().getKeyname());
					startActivity(splash);
				}
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getHelpScreenStatus() {
		Venue vn = App.getInstance().savedVenue;
	}

	/**
	 * These helpers use this activity's own preferences file from getPreferences; saveArray,
	 * loadArray and onStop's venueId share it.
	 */
	private void saveHelpPreference(String key, boolean dontShowAgain) {
		SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean(key, dontShowAgain);
		ed.commit();
	}

	private void saveHelpFeedPreference(String key, boolean dontShowAgain) {
		SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean(key, dontShowAgain);
		ed.commit();
	}

	private boolean getHelpPreference_feed(String key, boolean myDefault) {
		SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
		return pref.getBoolean(key, myDefault);
	}

	private boolean getHelpPreference(String key, boolean myDefault) {
		SharedPreferences pref = this.getPreferences(Context.MODE_PRIVATE);
		return pref.getBoolean(key, myDefault);
	}

	/**
	 * Full-screen help overlay; the checkbox stores help, and a tap on the help area closes it.
	 * The local popup hides the field of the same name.
	 */
	private void showHelpPopup() {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popView = inflater.inflate(R.layout.help, (ViewGroup) findViewById(R.id.help_parent));
			final PopupWindow popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popup.setOutsideTouchable(false);
			popup.showAtLocation((View) findViewById(R.id.home_parent), Gravity.CENTER, 0, 0);
			LinearLayout help = (LinearLayout) popView.findViewById(R.id.help_parent);
			CheckBox donotShow = (CheckBox) popView.findViewById(R.id.donot);
			donotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					saveHelpPreference("help", isChecked);
				}
			});
			help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Feed help overlay; the checkbox stores help_feed, which getHelpScreenFeddStatus reads.
	 */
	private void showHelp_Fedd_Popup() {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popView = inflater.inflate(R.layout.feed_help, (ViewGroup) findViewById(R.id.help_parent));
			final PopupWindow popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popup.setOutsideTouchable(false);
			popup.showAtLocation((View) findViewById(R.id.home_parent), Gravity.CENTER, 0, 0);
			LinearLayout help = (LinearLayout) popView.findViewById(R.id.help_parent);
			CheckBox donotShow = (CheckBox) popView.findViewById(R.id.donot);
			donotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					saveHelpFeedPreference("help_feed", isChecked);
				}
			});
			help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setVnueName() {
		try {
			// The profile's venue wins over the saved venue; with neither, locName keeps its
			// previous value.
			if (App.getInstance().getProfile().getVenue() != null) {
				locName = App.getInstance().getProfile().getVenue().getName();
			} else if (App.getInstance().savedVenue != null) {
				locName = App.getInstance().savedVenue.getName();
			}
			// Names longer than 18 characters are cut to 18 and get "..." added. A 25-character
			// name becomes 21 characters. The venue area's toast shows the full name.
			fullLocName = locName;
			if (locName.length() > 18) {
				locName = locName.substring(0, 18);
				locName = locName + "...";
			}
			venue.setText(this.getString(R.string.urat) + " " + locName);
			venuenew.setText(this.getString(R.string.urat) + " " + locName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Rebuilds the user row: the create-channel tile first, tagged with a Channel at position -1,
	 * then one tile per user channel. Each tile is tagged with its Channel, whose position is set
	 * to its list index, and its view id is set to View.NO_ID.
	 */
	private void addUserChannels() {
		try {
			if (userChannelLayout != null) {
				userChannelLayout.removeAllViews();
			}
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 3, 0, 3);

			View ownChannel = inflater.inflate(R.layout.create_channel, null);
			LinearLayout ownChannelLayout = (LinearLayout) ownChannel.findViewById(R.id.channelCreation);
			ownChannelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Auto users are asked to sign in before creating a channel.
					if (!App.getInstance().getProfile().isAuto()) {
						Intent intent = new Intent(NewHomeActivity.this, CreateOrEditChannel.class);
						intent.putExtra("Operation", createChannel);
						intent.putExtra("venueName", locName);
						startActivity(intent);
					} else {
						showAlertForCreateChannel();
					}
				}
			});
			Channel placeholder = new Channel();
			placeholder.setPosition(-1);
			ownChannel.setTag(placeholder);
			userChannelLayout.addView(ownChannel, layoutParams);

			if (userChannelList != null && userChannelList.size() > 0) {
				int length = userChannelList.size();
				for (int indx = 0; indx < length; indx++) {
					View view = inflater.inflate(R.layout.user_channel_icon, null);
					TextView channelName = (TextView) view.findViewById(R.id.channelName);
					channelName.setText(userChannelList.get(indx).getName());
					LinearLayout channelLayoutBg = (LinearLayout) view.findViewById(R.id.channelLayoutBg);
					channelLayoutBg.setOnClickListener(NewHomeActivity.this);
					if (userChannelList.get(indx).getChannelBgHome() != null) {
						ImageView channelBg = (ImageView) view.findViewById(R.id.channelImage);
						objChannelImageLoader.DisplayImage(userChannelList.get(indx).getChannelBgHome().getKeyname(), channelBg);
					} else {
						Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_create_channel);
						ImageView channelBg = (ImageView) view.findViewById(R.id.channelImage);
						channelBg.setImageBitmap(getRoundedCornerBitmap(myBitmap, 10));
					}
					TextView msgCount = (TextView) view.findViewById(R.id.msgCount);
					msgCount.setText(userChannelList.get(indx).getNumMessages() + "");
					// The message count is hidden for link channels, whose URL is neither empty
					// nor the text "null" and which are not social streams, and for donation
					// channels.
					if(!userChannelList.get(indx).getUrl().equals("null")&&userChannelList.get(indx).getUrl().length()>0&&!userChannelList.get(indx).getSocialStream()){
						msgCount.setVisibility(View.GONE);
					}
					
					if (userChannelList.get(indx).isPasswordProtected() || userChannelList.get(indx).isPrivateChannel()) {
						ImageView lock = (ImageView) view.findViewById(R.id.lock_channel);
						lock.setVisibility(View.VISIBLE);
					}
					if (userChannelList.get(indx).ismDonnateChannel()) {
						ImageView donate = (ImageView) view.findViewById(R.id.donate_channel);
						donate.setVisibility(View.VISIBLE);
						msgCount.setVisibility(View.GONE);
					}
					if (userChannelList.get(indx).isReadOnly()) {
						
						ImageView read = (ImageView) view.findViewById(R.id.read_channel);
						read.setVisibility(View.VISIBLE);
					}

					LinearLayout.LayoutParams chLayoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					chLayoutParams.setMargins(3, 2, 0, 3);
					userChannelList.get(indx).setPosition(indx);
					view.setTag(userChannelList.get(indx));
					view.setId(View.NO_ID);
					userChannelLayout.addView(view, chLayoutParams);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds corners by drawing a grey rounded rectangle and then the bitmap with SRC_IN, so only
	 * pixels inside the shape keep the image. The rectangle is pixels taller than the bitmap: for
	 * 100x80 with 10 it spans 0 to 90, so the bottom corners fall off the 80-pixel canvas and only
	 * the top corners show rounded. The same two draws are then repeated.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() + pixels);	
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Sign-in alert; Sign in opens LoginActivity under LOGIN_CODE, Cancel just closes the dialog.
	 */
	private void showAlertForCreateChannel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alert));
		builder.setMessage(getString(R.string.logintocreatechnl)).setCancelable(false)
				.setPositiveButton(getString(R.string.signin), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivityForResult(new Intent(NewHomeActivity.this, LoginActivity.class), LOGIN_CODE);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.create().show();
	}

	/**
	 * Rebuilds the nearby row from trendingChannelList, skipping channels flagged as global
	 * trending, so the row may have fewer children than the list. Each tile is tagged with its
	 * Channel for the click handler.
	 */
	private void addNearByTrendingChannels() {
		try {
			LinearLayout channelLayoutBg;
			ImageView channelImage;
			TextView channelName, channelV, msgCount;
			int length = trendingChannelList.size();
			if (trendingChannelLayout != null)
				trendingChannelLayout.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			tempChannelList = new ArrayList<Channel>();
			for (int indx = 0; indx < length; indx++) {
				if (!trendingChannelList.get(indx).isGlobalTrnding()) {
					View view = inflater.inflate(R.layout.trending_channel_icon, null);
					channelName = (TextView) view.findViewById(R.id.channelName);
					channelName.setText(trendingChannelList.get(indx).getName());

					channelLayoutBg = (LinearLayout) view.findViewById(R.id.channelLayoutBg);
					channelLayoutBg.setOnClickListener(this);

					if (trendingChannelList.get(indx).getChannelBgHome() != null) {
						channelImage = (ImageView) view.findViewById(R.id.channelImage);
						objChannelImageLoader.DisplayImage(trendingChannelList.get(indx).getChannelBgHome()
								.getKeyname(), channelImage);
						channelImage.setScaleType(ImageView.ScaleType.FIT_XY);

					} else {
						Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_create_channel);
						channelImage = (ImageView) view.findViewById(R.id.channelImage);
						channelImage.setImageBitmap(getRoundedCornerBitmap(defaultBitmap, 10));
					}

					msgCount = (TextView) view.findViewById(R.id.msgCount);
					msgCount.setText("" + trendingChannelList.get(indx).getNumMessages());
					if (!trendingChannelList.get(indx).getUrl().equals("null")
							&& trendingChannelList.get(indx).getUrl().length() > 0
							&& !trendingChannelList.get(indx).getSocialStream())
						msgCount.setVisibility(View.GONE);

					channelV = (TextView) view.findViewById(R.id.channelVenue);
					channelV.setText("" + trendingChannelList.get(indx).getVenueName());

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(3, 3, 0, 3);
					view.setTag(trendingChannelList.get(indx));
					trendingChannelLayout.addView(view, layoutParams);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the popular row. Entries of tempChannelList go to the front, each removed first if
	 * already present, but length was taken before that, so only the first length entries are
	 * drawn: 5 channels plus one new entry make 6, and 5 are drawn.
	 */
	private void addGlobalTrendingChannels() {
		try {
			LinearLayout channelLayoutBg;
			ImageView channelImage;
			TextView channelName, channelV, msgCount;
			int length = globalTrendingChannelList.size();
			if (globalTrendingChannels != null)
				globalTrendingChannels.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			if (tempChannelList != null && tempChannelList.size() > 0) {
				for (int i = 0; i < tempChannelList.size(); i++) {

					if (globalTrendingChannelList.contains(tempChannelList.get(i)))
						globalTrendingChannelList.remove(tempChannelList.get(i));

					globalTrendingChannelList.add(0, tempChannelList.get(i));
				}
			}
			for (int indx = 0; indx < length; indx++) {

				View view = inflater.inflate(R.layout.trending_channel_icon, null);
				channelName = (TextView) view.findViewById(R.id.channelName);
				channelName.setText(globalTrendingChannelList.get(indx).getName());

				channelLayoutBg = (LinearLayout) view.findViewById(R.id.channelLayoutBg);
				channelLayoutBg.setOnClickListener(this);

				if (globalTrendingChannelList.get(indx).getChannelBgHome() != null) {
					channelImage = (ImageView) view.findViewById(R.id.channelImage);
					objChannelImageLoader.DisplayImage(globalTrendingChannelList.get(indx).getChannelBgHome()
							.getKeyname(), channelImage);
					channelImage.setScaleType(ImageView.ScaleType.FIT_XY);

				} else {
					Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_create_channel);
					channelImage = (ImageView) view.findViewById(R.id.channelImage);
					channelImage.setImageBitmap(getRoundedCornerBitmap(defaultBitmap, 10));
				}

				msgCount = (TextView) view.findViewById(R.id.msgCount);
				msgCount.setText("" + globalTrendingChannelList.get(indx).getNumMessages());
				if (!globalTrendingChannelList.get(indx).getUrl().equals("null")
						&& globalTrendingChannelList.get(indx).getUrl().length() > 0
						&& !globalTrendingChannelList.get(indx).getSocialStream())
					msgCount.setVisibility(View.GONE);

				channelV = (TextView) view.findViewById(R.id.channelVenue);
				channelV.setText("" + globalTrendingChannelList.get(indx).getVenueName());

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(3, 3, 0, 3);
				view.setTag(globalTrendingChannelList.get(indx));
				globalTrendingChannels.addView(view, layoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Venue id: profile venue, saved venue, then the id stored by onStop; 0 starts nothing. The
	 * feed and channel tasks run side by side.
	 */
	private void callHomeTask() {
		try {
			int venueId;
			if (App.getInstance().getProfile().getVenue() != null)
				venueId = App.getInstance().getProfile().getVenue().getVenueId();
			else if (App.getInstance().savedVenue != null)
				venueId = App.getInstance().savedVenue.getVenueId();
			else
				venueId = getPreferences(MODE_PRIVATE).getInt("venueId", 0);

			if (venueId != 0) {
				new FeedTask().execute(venueId);
				new HomeTask().execute(venueId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Stores the status keys in the preferences
	public boolean saveArray() {
		// Writes Status_size and entries Status_0 upward. Entries past a smaller new size stay in
		// the file: after saving 3 then 2, Status_2 remains but loadArray reads only two.
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("Status_size", sKey.size());

		for (int i = 0; i < sKey.size(); i++) {
			editor.remove("Status_" + i);
			editor.putString("Status_" + i, sKey.get(i));
		}
		return editor.commit();
	}

	// Restores the status keys from the preferences
	public List<String> loadArray(Context mContext) {

		// Clears and refills the shared sKey in place and returns that same list; a missing entry
		// comes back as null.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		sKey.clear();
		int size = prefs.getInt("Status_size", 0);
		for (int i = 0; i < size; i++) {
			sKey.add(prefs.getString("Status_" + i, null));
		}

		return sKey;
	}

	/**
	 * Same venue-id choice as callHomeTask; HomeTask_reset keeps current rows when a fetch comes
	 * back empty.
	 */
	private void callHomeTask_Rset() {
		try {
			int venueId;
			if (App.getInstance().getProfile().getVenue() != null)
				venueId = App.getInstance().getProfile().getVenue().getVenueId();
			else if (App.getInstance().savedVenue != null)
				venueId = App.getInstance().savedVenue.getVenueId();
			else
				venueId = getPreferences(MODE_PRIVATE).getInt("venueId", 0);

			if (venueId != 0) {
				new HomeTask_reset().execute(venueId);
				new FeedTask().execute(venueId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// A view without an id gets the current venue name, profile venue first, written into its
		// Channel tag before the click is handled; other views pass their tag unchanged.
		if (v.getId() == View.NO_ID) {
			Channel c = (Channel) v.getTag();
			if (App.getInstance().getProfile().getVenue() != null)
				c.setVenueName(App.getInstance().getProfile().getVenue().getName());
			else if (App.getInstance().savedVenue != null)
				c.setVenueName(App.getInstance().savedVenue.getName());
			handleChannelClick(c);

		} else
			handleChannelClick((Channel) v.getTag());
	}

	/**
	 * Routes a channel tap. Link channels, whose URL is non-empty, not the text "null" and not a
	 * social stream, open in WebViewActivity. Others check the channel password, then the
	 * channel's venue password, and the channel's creator skips both; with neither needed, the
	 * conversation screen opens with the matching channel list.
	 */
	private void handleChannelClick(Channel c) {
		try {
			boolean isChannelProtected, isChannelVenueProtected = true;

			selectedChannel = c;
			String url = selectedChannel.getUrl();
			int cid = selectedChannel.getChannelId();
			boolean donate = selectedChannel.ismDonnateChannel();
			boolean social = selectedChannel.getSocialStream();
			if (!url.equals("null") && url.length() > 0 && !social) {

				String url_value;
				// Except for URLs containing one of three listed substrings, the query is replaced
				// by the user and channel ids: page?a=1 becomes page?userId=7&channelId=3 for user
				// 7 and channel 3, and a URL without ? just gets them appended.
				if (!url.contains("youtube") && !url.contains("docs.google") && !url.contains("property.onesite")) {
					if (url.contains("?"))
						url_value = new StringBuilder(url.substring(0, url.indexOf("?"))).append("?userId=")
								.append(App.getInstance().getProfile().getUserId()).append("&channelId=")
								.append(selectedChannel.getChannelId()).toString();
					else
						url_value = new StringBuilder(url).append("?userId=")
								.append(App.getInstance().getProfile().getUserId()).append("&channelId=")
								.append(selectedChannel.getChannelId()).toString();
				} else {
					url_value = url;
					System.out.println("value: " + url_value);
				}

				Intent intent = new Intent(NewHomeActivity.this, WebViewActivity.class);
				intent.putExtra("keyname", url_value);
				intent.putExtra("donate", donate);
				intent.putExtra("cid", cid);
				startActivity(intent);
			} else {
				isChannelProtected = selectedChannel.isPasswordProtected();
				// The venue check is skipped when the channel's venue has no password or a
				// password for it is already stored.
				if (!selectedChannel.isChannelVenuePasswordProtected()
						|| (App.getInstance().getVenuePassword(selectedChannel.getChannelVenueId() + "") != null))
					isChannelVenueProtected = false;

				if (isChannelProtected
						&& selectedChannel.getCreatedUserId() != App.getInstance().getProfile().getUserId()) {
					Intent intent = new Intent(this, ProtectedChannelVerification.class);
					intent.putExtra("channelId", selectedChannel.getChannelId() + "");
					intent.putExtra("channelName", selectedChannel.getName());
					intent.putExtra("channelcreator", selectedChannel.getCreateNickname());
					intent.putExtra("creatoruid", selectedChannel.getCreatedUserId());
					intent.putExtra("customMessage", selectedChannel.getPrivateMessage());
					startActivityForResult(intent, PASSWORD_CHANNEL_REQUEST_CODE);
				} else if (isChannelVenueProtected
						&& selectedChannel.getCreatedUserId() != App.getInstance().getProfile().getUserId()) {

					Intent intent = new Intent(this, ProtectedVenueVerification.class);
					intent.putExtra("venueId", selectedChannel.getChannelVenueId() + "");
					intent.putExtra("venueName", selectedChannel.getVenueName());
					intent.putExtra("creatorName", selectedChannel.getCreatorUserVenueName());
					intent.putExtra("creatorId", selectedChannel.getCreatedUserIdVenue());

					startActivityForResult(intent, CHANNEL_VENUE_REQUEST_CODE);
				} else {
					App.getInstance().savedChanel = selectedChannel;
					initChannelList();
					if (channels != null) {
						Intent i = new Intent(this, ReadConversationsActivity.class);
						i.putExtra("channelId", App.getInstance().savedChanel.getChannelId());
						i.putExtra("venue", App.getInstance().savedChanel.getVenueName());
						i.putExtra("home", true);
						i.putExtra("Channels", channels);

						startActivityForResult(i, READ_CONVERSATION_REQUEST_CODE);
					}
				}
			}

		} catch (Exception t) {
			t.printStackTrace();
		}
	}

	/**
	 * Copies the source list matching the saved channel's type; an unknown type, or an exception
	 * such as from a null list, leaves channels unchanged.
	 */
	private void initChannelList() {
		try {
			if (App.getInstance().savedChanel.getChannelType().equals("featured"))
				channels = new ArrayList<Channel>(featuredChannelList);
			else if (App.getInstance().savedChanel.getChannelType().equals("user"))
				channels = new ArrayList<Channel>(userChannelList);
			else if (App.getInstance().savedChanel.getChannelType().equals("nearby"))
				channels = new ArrayList<Channel>(trendingChannelList);
			else if (App.getInstance().savedChanel.getChannelType().equals("popular"))
				channels = new ArrayList<Channel>(globalTrendingChannelList);
			else if (App.getInstance().savedChanel.getChannelType().equals(MYOWN_CHANNEL))
				channels = new ArrayList<Channel>(MyApplication.myOwnChannels);
			else if (App.getInstance().savedChanel.getChannelType().equals(SUBSCRIBED_CHANNEL))
				channels = new ArrayList<Channel>(MyApplication.subscribedChannels);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Grid and pager taps: the tapped view's tag is the Channel, stamped with the current
		// venue name before routing.
		Channel c = (Channel) arg1.getTag();

		if (App.getInstance().getProfile().getVenue() != null)
			c.setVenueName(App.getInstance().getProfile().getVenue().getName());
		else if (App.getInstance().savedVenue != null)
			c.setVenueName(App.getInstance().savedVenue.getName());

		handleChannelClick(c);

	}

	@Override
	public void getList(String newOld) {
		// Update callback; the argument is not used, and only items newer than the first row are
		// fetched.
		if (venueFeeds != null && venueFeeds.size() > 0) {
			refreshFeed("new", venueFeeds.get(0).getTimestamp());
		}

	}

	@Override
	public boolean isInFront() {
		return isInFront;
	}

	@Override
	public void update() {
		// Called by App; message 1 reaches the Handler's default branch on the UI thread.
		update.sendEmptyMessage(1);

	}

	/**
	 * Removes the loading tile and nulls the field, which lets the scroll listener request the
	 * next page.
	 */
	public void Remove_Userchannel_ProgressView() {

		if (loading_text != null) {
			userChannelLayout.removeView(loading_text);
			loading_text = null;
		}

	}

	/**
	 * Appends the loading tile at the row's end; while it is set, no other page request starts.
	 */
	public void add_Userchannel_ProgressView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 3, 0, 3);

		loading_text = inflater.inflate(R.layout.loading_view, null);

		userChannelLayout.addView(loading_text);

	}

	private void scheduleAppThreads() {
		App.getInstance().startThread();
		App.getInstance().startMessageThread();
		Logger.printLog(Log.WARN, "scheduleAppThreads start");
	}

	/**
	 * Rebuilds the picker rows from the featured list and the given user list, each under a
	 * name-only header. Only channels without a URL qualify; read-only ones need a super user, the
	 * saved channel's creator or the venue's creator. Password-protected or private ones are left
	 * out but trigger Channel_Acces with the venue id of the last one seen.
	 */
	public void filter_List(List<Channel> chaneel_lis) {

		Channel_list_Popup.clear();
		int id = 0;
		boolean isCall = false;
		Channel featuredHeader = new Channel();
		featuredHeader.setName("  " + getString(R.string.featured));
		Channel_list_Popup.add(featuredHeader);
		boolean isSuperUser = false;
		boolean isChannelOwner = false;
		boolean isVenueOwner = false;

		if (MyApplication.objUserInfo != null && MyApplication.objUserInfo.isSuperUser())
			isSuperUser = true;

		// The channel-owner test uses the saved channel, which is the last channel stored by a tap
		// or pick, not one of these lists.
		if (App.getInstance().getProfile() != null && App.getInstance().savedChanel != null
				&& App.getInstance().getProfile().getUserId() == App.getInstance().savedChanel.getCreatedUserId())
			isChannelOwner = true;

		if (App.getInstance().getProfile() != null && App.getInstance().savedVenue != null
				&& App.getInstance().getProfile().getUserId() == App.getInstance().savedVenue.getCreateUserId())
			isVenueOwner = true;

		for (int i = 0; i < featuredChannelList.size(); i++) {
			String url = featuredChannelList.get(i).getUrl();
			if (featuredChannelList.get(i).getUrl().equals("null") || featuredChannelList.get(i).getUrl().length() <= 0) {
				if (featuredChannelList.get(i).isPasswordProtected() || featuredChannelList.get(i).isPrivateChannel()) {
					id = featuredChannelList.get(i).getChannelVenueId();
					isCall = true;
				} else if (featuredChannelList.get(i).isReadOnly()) {
					if (isSuperUser || isChannelOwner || isVenueOwner)
						Channel_list_Popup.add(featuredChannelList.get(i));
				} else {
					if (url.equals("null") || url.length() <= 0)
						Channel_list_Popup.add(featuredChannelList.get(i));
				}

				// The featured header is dropped when it is the only row after a URL-less featured
				// channel has been examined.
				if (Channel_list_Popup.size() == 1)
					Channel_list_Popup.remove(featuredHeader);
			}
		}

		Channel userHeader = new Channel();
		userHeader.setName("  " + getString(R.string.usercreated));
		Channel_list_Popup.add(userHeader);

		for (int i = 0; i < chaneel_lis.size(); i++) {
			String url = chaneel_lis.get(i).getUrl();
			if (chaneel_lis.get(i).getUrl().equals("null") || chaneel_lis.get(i).getUrl().length() <= 0) {
				if (chaneel_lis.get(i).isPasswordProtected() || chaneel_lis.get(i).isPrivateChannel()) {
					id = chaneel_lis.get(i).getChannelVenueId();
					isCall = true;
				} else if (chaneel_lis.get(i).isReadOnly()) {
					if (isSuperUser || isChannelOwner || isVenueOwner)
						Channel_list_Popup.add(chaneel_lis.get(i));
				} else {
					if (url.equals("null") || url.length() <= 0)
						Channel_list_Popup.add(chaneel_lis.get(i));
				}
			}
		}
		if (isCall) {
			new Channel_Acces().execute(id);
		}

	}

	/**
	 * Stops a playing player, releases it and nulls the field, which also ends the progress thread
	 * of playsong.
	 */
	public void release() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();

			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	/**
	 * Adds the show-more footer and binds loadText and olderProgress, which the scroll listener
	 * shows when requesting older rows.
	 */
	private void addShowMoreOption() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.show_more, null);

		loadText = (TextView) footerView.findViewById(R.id.loadText);
		olderProgress = (ProgressBar) footerView.findViewById(R.id.loadProgress);
		feedListview.addFooterView(footerView);
	}

	/**
	 * Public with a View argument, the form an XML onClick attribute needs; opens PhotoSlider.
	 */
	public void handleHomeFloating(View view) {
		startActivity(new Intent(getApplicationContext(), PhotoSlider.class));
	}

	/**
	 * Drawer callbacks: a password venue goes to ProtectedVenueVerification, a protected channel
	 * to the channel or venue check, and LOGIN_CODE starts the Intent passed as obj.
	 */
	@Override
	public void handleLeftMenuClick(int action, Object obj) {

		switch (action) {
		case PASSWORD_VENUE_REQUEST_CODE:
			selectedVenue = (Venue) obj;
			Intent intent = new Intent(this, ProtectedVenueVerification.class);
			intent.putExtra("venueId", ((Venue) obj).getVenueId() + "");
			intent.putExtra("venueName", ((Venue) obj).getName());
			intent.putExtra("creatorName", ((Venue) obj).getCreateUserNickname());
			intent.putExtra("creatorId", ((Venue) obj).getCreateUserId());
			startActivityForResult(intent, PASSWORD_VENUE_REQUEST_CODE);
			break;

		case PASSWORD_CHANNEL_REQUEST_CODE:
			selectedChannel = (Channel) obj;
			// The drawer sends 3 also when only the channel's venue password is missing: that one is asked.
			if (!selectedChannel.isPasswordProtected()
					|| App.getInstance().getChannelPassword(selectedChannel.getChannelId() + "") != null) {
				// The result comes back under PASSWORD_CHANNEL_REQUEST_CODE, so a passed venue
				// check opens the channel the same way a passed channel check does.
				Intent venueIntent = new Intent(this, ProtectedVenueVerification.class);
				venueIntent.putExtra("venueId", selectedChannel.getChannelVenueId() + "");
				venueIntent.putExtra("venueName", selectedChannel.getVenueName());
				venueIntent.putExtra("creatorName", selectedChannel.getCreatorUserVenueName());
				venueIntent.putExtra("creatorId", selectedChannel.getCreatedUserIdVenue());
				startActivityForResult(venueIntent, PASSWORD_CHANNEL_REQUEST_CODE);
				break;
			}
			Intent channelIntent = new Intent(this, ProtectedChannelVerification.class);
			channelIntent.putExtra("channelId", ((Channel) obj).getChannelId() + "");
			channelIntent.putExtra("channelName", ((Channel) obj).getName());
			channelIntent.putExtra("channelcreator", ((Channel) obj).getCreateNickname());
			channelIntent.putExtra("creatoruid", ((Channel) obj).getCreatedUserId());
			channelIntent.putExtra("customMessage", ((Channel) obj).getPrivateMessage());
			startActivityForResult(channelIntent, PASSWORD_CHANNEL_REQUEST_CODE);
			break;

		case LOGIN_CODE:
			startActivityForResult((Intent) obj, LOGIN_CODE);
			break;

		default:
			break;
		}

	}

	/**
	 * Feed row adapter. getView indexes venueFeeds directly, so FeedTask and FollowUPAction build
	 * a new adapter whenever they replace that field, keeping row count and row data on one list.
	 */
	private class FeedAdapter extends ArrayAdapter<Conversation> implements TextLinkClickListener, android.view.View.OnClickListener {
		/**
		 * Key of the clip last started and whether it was paused, used to tell pause, resume and
		 * switch apart.
		 */
		String audiourl;
		boolean paused;
		public UpdatedProfileImageLoader objProfileImageLoader = null;
		private FullImageLoader mFullImageLoader = null;
		private NewsFeedImageLoader objNewsFeedImageLoader = null;
		public FeedAdapter(Context context, int textViewResourceId, List<Conversation> objects) {
			super(context, textViewResourceId, objects);

			try {
				objProfileImageLoader = new UpdatedProfileImageLoader(context, true, true);
				mFullImageLoader = new FullImageLoader(context, true, 1);
				objNewsFeedImageLoader = new NewsFeedImageLoader(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			try {
				FeedViewHolder viewHolder;

				// Rows are recycled: a new row builds a FeedViewHolder stored in its tag, a
				// recycled row reuses it.
				if (rowView == null) {
					rowView = getLayoutInflater().inflate(R.layout.feed_row,
							null);

					// Set up the ViewHolder
					viewHolder = new FeedViewHolder();
					viewHolder.userImage = (ImageView) rowView
							.findViewById(R.id.fd_user_image);
					viewHolder.linkTextView = (TextView) rowView
							.findViewById(R.id.text_name);
					viewHolder.venue = (TextView) rowView
							.findViewById(R.id.fd_venue);
					viewHolder.channel = (TextView) rowView
							.findViewById(R.id.fd_channel);
					viewHolder.picture = (ImageView) rowView
							.findViewById(R.id.fd_posted_image);
					viewHolder.newsBox = (RelativeLayout) rowView
							.findViewById(R.id.news_box);
					viewHolder.pw = (ProgressWheel) rowView
							.findViewById(R.id.progressBar);
					viewHolder.newsImage = (ImageView) rowView
							.findViewById(R.id.fd_news_image);
					viewHolder.newsTitle = (TextView) rowView
							.findViewById(R.id.fd_news);
					viewHolder.newsURL = (TextView) rowView
							.findViewById(R.id.fd_news_url);
					viewHolder.comment = (TextView) rowView
							.findViewById(R.id.fd_comments);
					viewHolder.parent_row = (LinearLayout) rowView
							.findViewById(R.id.parent_row);
					viewHolder.commentImg = (ImageView) rowView
							.findViewById(R.id.fd_comment_image);
					viewHolder.likeImg = (ImageView) rowView
							.findViewById(R.id.fd_like_img);
					viewHolder.likes = (TextView) rowView
							.findViewById(R.id.fd_likes);
					viewHolder.fd_timestamp = (TextView) rowView
							.findViewById(R.id.fd_timestamp);
					viewHolder.mid_row = (LinearLayout) rowView.findViewById(R.id.middlelay);
					rowView.setTag(viewHolder);
				} else {
					// Get the ViewHolder back to get fast access to the
					// TextViews
					viewHolder = (FeedViewHolder) rowView.getTag();
				}
				if (venueFeeds.get(position).getObjProfileImageMedia() != null) {// profile
					viewHolder.userImage
							.setImageResource(R.drawable.default_user);
					objProfileImageLoader
							.DisplayImage(
									"" + venueFeeds.get(position)
											.getObjProfileImageMedia()
											.getKeyname(),
									viewHolder.userImage,
									MyApplication.PROFILE_PIC_SIZE,
									R.drawable.default_profile_pic);

				} else {
					viewHolder.userImage
							.setImageResource(R.drawable.default_user);
				}
				// Tag read by handleUserProfileClick: index 0 the poster's user id, index 1 the
				// conversation id.
				viewHolder.userImage
						.setTag(new int[] {
								venueFeeds.get(position).getUserid(),
								venueFeeds.get(position).getConversationId() });
				viewHolder.userImage.setOnClickListener(this);
				
				viewHolder.linkTextView.setTypeface(Typeface.SANS_SERIF);
				
				LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutparams.setMargins(5, 0, 0, 0);
				viewHolder.linkTextView.setTextSize(15);

				// A description starting with http becomes a link whose trimmed text is the tag
				// that opens WebViewActivity; other rows drop the listener, so a recycled row does
				// not keep a link click.
				if (venueFeeds.get(position).getDescription() != null) {
					if (venueFeeds.get(position).getDescription()
							.startsWith("http")) {
						viewHolder.linkTextView.setText(Html.fromHtml("<b>"
								+ venueFeeds.get(position).getUsername()
								+ ":</b>" + " <a href=\"#\">"
								+ venueFeeds.get(position).getDescription().trim()
								+ "</a> "));
						viewHolder.linkTextView.setTag(venueFeeds.get(position).getDescription().trim());
						viewHolder.linkTextView.setOnClickListener(this);
					} else {
						viewHolder.linkTextView.setText(Html.fromHtml("<b>"
								+ venueFeeds.get(position).getUsername()
								+ ":</b>" + " "
								+ venueFeeds.get(position).getDescription().trim()));
						viewHolder.linkTextView.setOnClickListener(null);
						viewHolder.linkTextView.setClickable(false);
					}

				} else {
					viewHolder.linkTextView.setText(Html.fromHtml("<b>"
							+ venueFeeds.get(position).getUsername() + ":</b>"));
					viewHolder.linkTextView.setOnClickListener(null);
					viewHolder.linkTextView.setClickable(false);
				}
				viewHolder.linkTextView.setTextColor(Color.BLACK);

				viewHolder.venue.setText(venueFeeds.get(position)
						.getVenueName());
				viewHolder.channel.setText(venueFeeds.get(position)
						.getChannelName());
				// Hidden first because a recycled row may still show the media or news of its
				// previous item.
				viewHolder.picture.setVisibility(View.GONE);
				viewHolder.newsBox.setVisibility(View.GONE);

				if (venueFeeds.get(position).getObjMediaListBean() != null) {
					viewHolder.picture.setVisibility(View.VISIBLE);
					viewHolder.picture.setImageBitmap(null);
					mFullImageLoader.DisplayImage(venueFeeds.get(position)
							.getObjMediaListBean().getKeyname(),
							viewHolder.picture, "Full");
					viewHolder.picture.setTag(venueFeeds.get(position));
					viewHolder.picture.setOnClickListener(this);

					// An audio key shows the progress wheel, tagged with the media bean and
					// labelled with the clip length.
					if (venueFeeds.get(position).getObjMediaListBean()
							.getAudiokey() != null) {
						viewHolder.pw.setVisibility(View.VISIBLE);
						viewHolder.pw.setText(venueFeeds.get(position)
								.getObjMediaListBean().getLengthSecs());
						viewHolder.pw.setTag(venueFeeds.get(position)
								.getObjMediaListBean());
						viewHolder.pw.setOnClickListener(this);
					} else {
						viewHolder.pw.setVisibility(View.GONE);
					}
				} else if (venueFeeds.get(position).getObjNewsFeed() != null) {
					viewHolder.pw.setVisibility(View.GONE);
					viewHolder.newsBox.setVisibility(View.VISIBLE);
					viewHolder.newsImage.setVisibility(View.GONE);
					if (venueFeeds.get(position).getObjNewsFeed()
							.getImageURL() != null) {
						viewHolder.newsImage.setVisibility(View.VISIBLE);
						objNewsFeedImageLoader.DisplayImage(venueFeeds
								.get(position).getObjNewsFeed().getImageURL(),
								viewHolder.newsImage,
								60);
					} else {
						viewHolder.newsImage.setVisibility(View.GONE);
					}
					if (venueFeeds.get(position).getObjNewsFeed().getTitle() != null)
						viewHolder.newsTitle.setText(venueFeeds.get(position)
								.getObjNewsFeed().getTitle());
					else if (venueFeeds.get(position).getObjNewsFeed()
							.getContentUrl() != null)
						viewHolder.newsTitle.setText(venueFeeds.get(position)
								.getObjNewsFeed().getContentUrl());
					viewHolder.newsURL.setText(venueFeeds.get(position)
							.getObjNewsFeed().getContentUrl());
					viewHolder.newsURL.setTag(venueFeeds.get(position)
							.getObjNewsFeed().getContentUrl());
					viewHolder.newsURL.setOnClickListener(this);

				} else {
					viewHolder.pw.setVisibility(View.GONE);
				}

				if (venueFeeds.get(position).getNumMessages() > 1) {
					viewHolder.comment.setText(" " + venueFeeds.get(position).getNumMessages());
				} else {
					viewHolder.comment.setText(" " + venueFeeds.get(position).getNumMessages());
				}
				// Comment views carry two tags: the plain tag is the row position, which
				// showComments sends as the position extra, and the keyed tag is the Conversation.
				viewHolder.comment.setTag(position);
				viewHolder.comment
						.setTag(R.string.position, venueFeeds.get(position));
				viewHolder.comment.setOnClickListener(this);
				
				viewHolder.commentImg.setTag(position);
				viewHolder.commentImg
						.setTag(R.string.position, venueFeeds.get(position));
				viewHolder.commentImg.setOnClickListener(this);
				
				
				viewHolder.mid_row.setTag(position);
				viewHolder.mid_row
						.setTag(R.string.position, venueFeeds.get(position));
				viewHolder.mid_row.setOnClickListener(this);

				if (venueFeeds.get(position).getNumLikes() > 1) {
					viewHolder.likes.setText(" " + venueFeeds.get(position).getNumLikes());
				} else {
					viewHolder.likes.setText(" " + venueFeeds.get(position).getNumLikes());
				}

				if (venueFeeds.get(position).isLike()) {
					viewHolder.likeImg.setImageResource(R.drawable.like_selected);
					viewHolder.likes.setTextColor(Color.parseColor("#007CCD"));
				}else {
					viewHolder.likeImg.setImageResource(R.drawable.like);
					viewHolder.likes.setTextColor(Color.parseColor("#7A7A7A"));
				}
				
				// Like views carry the holder as plain tag and the position under a key, the two
				// arguments of LikeDislikeTask.
				viewHolder.likeImg.setTag(viewHolder);
				viewHolder.likeImg.setTag(R.string.position, position);
				viewHolder.likeImg.setOnClickListener(this);
				
				viewHolder.likes.setTag(viewHolder);
				viewHolder.likes.setTag(R.string.position, position);
				viewHolder.likes.setOnClickListener(this);

				viewHolder.fd_timestamp.setText(getTimeStamp(venueFeeds
						.get(position).getAgeInSec()));

			} catch (Exception e) {
				e.printStackTrace();
			}

			return rowView;
		}

		/**
		 * Age in seconds to a short label: 45 gives 45s, 150 gives 2m, 7200 gives 2h. A day count
		 * from 1 to 7 gives the date that many days ago as MMM dd; more gives whole weeks, so 20
		 * days gives 2, the week string and +.
		 */
		private String getTimeStamp(int ages) {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
			String date = null;
			int minutes = 0;
			int age = ages;
			int hours = 0;

			minutes = ages / 60;
			hours = ages / 3600;
			ages = (ages / 86400);

			if (ages != 0) {
				if (ages > 7) {
					date = "" + (ages / 7) + " " + getString(R.string.week)
							+ "+";
				} else {
					cal.add(Calendar.DATE, -ages);
					Date d = cal.getTime();
					date = sdf.format(d);
				}

			} else if (hours != 0) {
				date = "" + hours + "h";
			} else if (minutes != 0) {
				date = "" + minutes + "m";
			} else {
				date = "" + age + "s";
			}

			return date;
		}

		/**
		 * Opens a link from the row text in WebViewActivity; a tap on a link row also ends here.
		 */
		@Override
		public void onTextLinkClick(View textView, String clickedString) {

			Intent intent = new Intent(NewHomeActivity.this,
					WebViewActivity.class);
			intent.putExtra("keyname", clickedString);
			startActivity(intent);
		}

		/**
		 * Dispatches on the clicked view's id; the comment count, comment icon, middle area and
		 * parent row all open the comments screen.
		 */
		@Override
		public void onClick(View view) {

			int id = view.getId();
			switch (id) {

			case R.id.fd_user_image:
				
				handleUserProfileClick(view);

				break;


			case R.id.fd_posted_image:
				
				handlePictureClick(view);

				break;

			case R.id.progressBar:
				
				handleProgresWheelClick(view);

				break;
			case R.id.fd_news_url:
				
				handleNewsURLClick(view);

				break;

			case R.id.text_name:
				onTextLinkClick(view, (String) view.getTag());
				break;
				
			case R.id.fd_comments:
				showComments(view);

				break;

			case R.id.fd_comment_image:
				showComments(view);
				break;
				
				 
			case R.id.middlelay:
				 showComments(view);
				 break;
				 
			case R.id.fd_like_img:
				new LikeDislikeTask((Integer) view.getTag(R.string.position), view.getTag()).execute();
				break;
				
			case R.id.fd_likes:
				new LikeDislikeTask((Integer) view.getTag(R.string.position), view.getTag()).execute();
				break;
				 
			 case R.id.parent_row:
				 showComments(view);
				 break;
			}

		}

		/**
		 * Opens ProfileActivity for the poster from the int pair tag, flagged as another user's
		 * profile.
		 */
		private void handleUserProfileClick(View view) {
			int[] ids = (int[]) view.getTag();
			
			Intent intent = new Intent(NewHomeActivity.this,
					ProfileActivity.class);
			intent.putExtra("userId", ids[0]);
			intent.putExtra("conversationId", ids[1]);
			intent.putExtra("otheruser", true);
			
			startActivity(intent);
		}

		/**
		 * Opens ShowImage with the media keys, length and full-size flag plus the whole
		 * Conversation.
		 */
		private void handlePictureClick(View view) {
			Conversation objConversation = (Conversation) view.getTag();

			Intent intent = new Intent(NewHomeActivity.this, ShowImage.class);
			intent.putExtra("audiokey", objConversation.getObjMediaListBean()
					.getAudiokey());
			intent.putExtra("length", objConversation.getObjMediaListBean()
					.getLengthSecs());
			intent.putExtra("keyname", objConversation.getObjMediaListBean()
					.getKeyname());
			intent.putExtra("full", objConversation.getObjMediaListBean()
					.getFullLocal());
			intent.putExtra("conversation", objConversation);

			startActivity(intent);
		}

		/**
		 * Audio tap states: playing this clip pauses it; playing another switches; stopped and not
		 * paused starts this clip; paused on this clip resumes; paused on another switches.
		 * Switching resets the wheel and records the new key.
		 */
		private void handleProgresWheelClick(View view) {
			try {
				MediaListBean objMediaListBean = (MediaListBean) view.getTag();
				String audiokeyName = objMediaListBean.getAudiokey();
				String length = objMediaListBean.getLengthSecs();

				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					if (audiourl.equals(audiokeyName)) {
						mediaPlayer.pause();
						paused = true;
					} else {
						((ProgressWheel) view).resetCount();
						playsong(Client.FULL_API + audiokeyName,
								((ProgressWheel) view), length);
						audiourl = audiokeyName;
					}
				} else {
					if (!paused) {
						((ProgressWheel) view).resetCount();
						playsong(Client.FULL_API + audiokeyName,
								((ProgressWheel) view), length);
						audiourl = audiokeyName;
					} else {
						if (mediaPlayer != null) {
							if (audiourl.equals(audiokeyName)) {
								mediaPlayer.start();
								paused = false;
							} else {
								((ProgressWheel) view).resetCount();
								playsong(Client.FULL_API + audiokeyName,
										((ProgressWheel) view), length);
								audiourl = audiokeyName;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Opens the news item's content URL, held in the view tag, in WebViewActivity.
		 */
		private void handleNewsURLClick(View view) {
			Intent intent = new Intent(NewHomeActivity.this, WebViewActivity.class);
			intent.putExtra("keyname", (String) view.getTag());
			startActivity(intent);
		}

		
		/**
		 * The conversation from the keyed tag becomes the saved one and its ids, media keys and
		 * profile key go as extras; NA marks missing media or a profile image whose category is
		 * not profile. The OK result updates this row by position.
		 */
		private void showComments(View view) {
			App.getInstance().savedConversation = (Conversation) view.getTag(R.string.position);
			Intent intent = new Intent(NewHomeActivity.this,
					CommentsActivity.class);
			intent.putExtra("conversation", App.getInstance().savedConversation);
			intent.putExtra("conversationId", App.getInstance().savedConversation
					.getConversationId());
			intent.putExtra("channelId", App.getInstance().savedConversation.getChannelId()
					+ "");
			intent.putExtra("venueId", App.getInstance().savedConversation.getVenueId()
					+ "");
			if (App.getInstance().savedConversation.getObjMediaListBean() != null) {
				intent.putExtra("mediakey", App.getInstance().savedConversation
						.getObjMediaListBean().getKeyname());
				intent.putExtra("full", App.getInstance().savedConversation
						.getObjMediaListBean().getFullLocal());
				intent.putExtra("audiokey", App.getInstance().savedConversation
						.getObjMediaListBean().getAudiokey());
				intent.putExtra("length", App.getInstance().savedConversation
						.getObjMediaListBean().getLengthSecs());
			} else {
				intent.putExtra("mediakey", "NA");
			}
			if (App.getInstance().savedConversation
					.getObjProfileImageMedia() != null
					&& App.getInstance().savedConversation
							.getObjProfileImageMedia().getCategory()
							.equalsIgnoreCase("profile")) {
				intent.putExtra("profilekey", App.getInstance().savedConversation
						.getObjProfileImageMedia().getKeyname());
			} else {
				intent.putExtra("profilekey", "NA");
			}

			intent.putExtra("calledfrom", false);
			intent.putExtra("position", (Integer) view.getTag());

			startActivityForResult(intent, VENUE_REFRESH_REQUEST_CODE);
		}

		/**
		 * Plays a clip from the given URL, replacing any current player; completion and release
		 * reset the wheel to the clip length.
		 */
		public void playsong(String uri, final ProgressWheel pwaud,
				final String length) {
			
			if(mediaPlayer != null) {
				release();
			}
			
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(uri);
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(android.media.MediaPlayer mp) {

						pwaud.resetCount();
						pwaud.setText(length);
						release();
					}
				});
				mediaPlayer.setOnReleaseLintner(new MediaPlayer.onReleaseLinstner() {
					@Override
					public void onRelease(MediaPlayer mp) {
						pwaud.resetCount();
						pwaud.setText(length);
					}
				});
				mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(final android.media.MediaPlayer mp) {

						// Advances the wheel while this player stays the current one
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									while (mp == mediaPlayer) {
										if (mp.isPlaying()
												&& mp.getCurrentPosition() < mp
														.getDuration()) {

											pwaud.incrementProgress();
											int time = 0;

											int lengthSecs = Integer.parseInt(length);
											int currentDuration = mp.getCurrentPosition() / 1000;
											pwaud.setText("" + currentDuration);

											if (lengthSecs == 20) {
												time = 54;
											} else if (lengthSecs == 19) {
												time = 52;
											} else if (lengthSecs == 18) {
												time = 49;
											} else if (lengthSecs == 17) {
												time = 46;
											} else if (lengthSecs == 16) {
												time = 42;
											} else if (lengthSecs == 15) {
												time = 39;
											} else if (lengthSecs == 14) {
												time = 37;
											} else if (lengthSecs == 13) {
												time = 33;
											} else if (lengthSecs == 12) {
												time = 30;
											} else if (lengthSecs == 11) {
												time = 27;
											} else if (lengthSecs == 10) {
												time = 25;
											} else if (lengthSecs == 9) {
												time = 23;
											} else if (lengthSecs == 8) {
												time = 22;
											} else if (lengthSecs == 7) {
												time = 20;
											} else if (lengthSecs == 6) {
												time = 17;
											} else if (lengthSecs == 5) {
												time = 16;
											} else if (lengthSecs == 4) {
												time = 14;
											} else if (lengthSecs == 3) {
												time = 10;
											} else if (lengthSecs == 2) {
												time = 7;
											} else if (lengthSecs == 1) {
												time = 7;
											} else {
												time = 54;
											}
											try {
												Thread.sleep(time);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
								} catch (Exception e1) {
								}
							}
						}).start();
					}
				});
				mediaPlayer
						.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {

							@Override
							public void onBufferingUpdate(android.media.MediaPlayer mp,
									int percent) {

							}
						});
				// A newly started clip is not paused.
				paused = false;

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onSpanClick(View widget) {
			
		}

		/**
		 * Toggles the like at once: liking adds one, unliking subtracts one but not below 0, and
		 * the views update before the server call. The background call's outcome is not checked,
		 * so the change stays on screen.
		 */
		private class LikeDislikeTask extends AsyncTask<Void, Void, Integer> {

			int pos;
			FeedViewHolder holder = null;

			public LikeDislikeTask(int position, Object obj) {
				this.pos = position;
				holder = (FeedViewHolder) obj;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (!venueFeeds.get(pos).isLike()) {
					venueFeeds.get(pos).setNumLikes(
							venueFeeds.get(pos).getNumLikes() + 1);
					venueFeeds.get(pos).setLike(true);
				} else {
					venueFeeds.get(pos).setLike(false);
					if (venueFeeds.get(pos).getNumLikes() != 0) {
						venueFeeds.get(pos).setNumLikes(
								venueFeeds.get(pos).getNumLikes() - 1);
					}
				}
				if (venueFeeds.get(pos).isLike()) {
					holder.likeImg.setImageResource(R.drawable.like_selected);
					holder.likes.setTextColor(Color.parseColor("#007CCD"));

				} else {
					holder.likeImg.setImageResource(R.drawable.like);
					holder.likes.setTextColor(Color.parseColor("#7A7A7A"));

				}
				// Redrawing the rows makes the count text follow the updated item.
				objFeedAdapter.notifyDataSetChanged();

			}

			@Override
			protected Integer doInBackground(Void... arg0) {
				App.getInstance().flagMessageAsLike(
						venueFeeds.get(pos).getStartMessageId());
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
			}

		}
	}

	/**
	 * Grid of all featured channels, used when the venue hides user channels; each cell is
	 * inflated anew on every call and tagged with its Channel for onItemClick.
	 */
	private class ChannelGridAdapter extends ArrayAdapter<Channel> {

		private List<Channel> channelList = null;

		public ChannelGridAdapter(Context context, int textViewResourceId, List<Channel> objects) {

			super(context, textViewResourceId, objects);
			channelList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.new_channel_icon, null);
			TextView channelName = (TextView) view.findViewById(R.id.channelName);
			channelName.setText(channelList.get(position).getName());
			ImageView imageView = (ImageView) view.findViewById(R.id.channelImage);
			if (channelList.get(position).getChannelBgHome() != null) {
				Logger.printLog(Log.DEBUG, channelList.get(position).getName() + " " + channelList.get(position).getChannelBgHome().getKeyname());
				objChannelImageLoader.DisplayImage(channelList.get(position).getChannelBgHome().getKeyname(), imageView);
			} else {
				imageView.setImageBitmap(NewHomeActivity.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_create_channel), 10));

			}

			if (channelList.get(position).isPasswordProtected() || channelList.get(position).isPrivateChannel()) {
				ImageView lockChannel = (ImageView) view.findViewById(R.id.lock_channel);
				lockChannel.setVisibility(View.VISIBLE);
			}
			if (channelList.get(position).ismDonnateChannel()) {
				ImageView donateChannel = (ImageView) view.findViewById(R.id.donate_channel);
				donateChannel.setVisibility(View.VISIBLE);
			}
			if (channelList.get(position).isReadOnly()) {
				ImageView readChannel = (ImageView) view.findViewById(R.id.read_channel);
				readChannel.setVisibility(View.VISIBLE);
			}

			try {
				TextView msgCount = (TextView) view.findViewById(R.id.msgCount);
				msgCount.setText("" + channelList.get(position).getNumMessages());
				if (!channelList.get(position).getUrl().equals("null") && channelList.get(position).getUrl().length() > 0) {
					if (!channelList.get(position).getSocialStream())
						msgCount.setVisibility(View.GONE);

				}
				view.setTag(channelList.get(position));

			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

	}

	/**
	 * Pages of featuredChannelMap, six channels each. POSITION_NONE makes every page rebuild on a
	 * data change, and getCount writes the page total into noOfPages for the arrow listener.
	 */
	private class ChannelPagerAdapter extends PagerAdapter {
		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			if (featuredChannelMap != null)
				noOfPages = featuredChannelMap.size();
			return noOfPages;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			View thumnailView = null;
			try {
				// A page missing from the map adds nothing and returns null.
				if (featuredChannelMap != null && featuredChannelMap.get(position) != null) {
					thumnailView = getLayoutInflater().inflate(R.layout.featured_grid, null);
					GridView grid = (GridView) thumnailView.findViewById(R.id.featured_channel_grid);
					grid.setAdapter(new FeaturedChannelAdapter(NewHomeActivity.this, R.layout.new_channel_icon, featuredChannelMap.get(position)));
					grid.setOnItemClickListener(NewHomeActivity.this);
					((ViewPager) view).addView(thumnailView);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return thumnailView;
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Pages are removed from the pager as it discards them.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}

	/**
	 * Fetches the channels this user may open in the given venue and adds those without a URL to
	 * the picker.
	 */
	private class Channel_Acces extends AsyncTask<Integer, Integer, Integer> {

		List<Channel> Channel_List = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				Channel_List = new ArrayList<Channel>(App.getInstance().getChannels_Acess(params[0], App.getInstance().getProfile().getUserId()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			try {
				// Already on the UI thread, runOnUiThread runs this at once, so the rows are in
				// place before the header check below.
				runOnUiThread(new Runnable() {
					public void run() {
						// only channels without an external url go into the popup list
						for (Channel c : Channel_List) {
							if (c.getUrl().equals("null") || c.getUrl().length() <= 0) {
								Channel_list_Popup.add(c);
							}
						}
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				});
				// When anything was fetched and the first row's name is not the literal Featured
				// header text, a header row is inserted at the top.
				if (Channel_List.size() > 0) {
					if (!Channel_list_Popup.get(0).getName().equals("  Featured")) {
						Channel c = new Channel();
						c.setName("  Featured");
						Channel_list_Popup.add(0, c);
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Rechecks access: a super user or venue owner, per the fragment's flags, counts as accepted
	 * without a server call. Accepted builds the full screen and loads members; any other status
	 * shows the request-access screen again.
	 */
	private class CheckAccessStatusTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showAlertProgress();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (VenueFragment.isSuperUser || VenueFragment.isVenueOwner)
				accessStatus = MyApplication.REQUEST_ACCEPTED;
			else
				accessStatus = App.getInstance().getVenueAccessStatus(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			closeAlertProgress();
			if (accessStatus == MyApplication.REQUEST_ACCEPTED) {
				normalVenue();
				mVenueFragment.updateData();
				(new PrivateVenueMemberTask()).execute();
			} else {
				requestVenue(accessStatus);
			}
		}
	}

	/**
	 * Cell adapter for one featured page; same as ChannelGridAdapter except donation channels also
	 * hide the message count.
	 */
	private class FeaturedChannelAdapter extends ArrayAdapter<Channel> {

		private List<Channel> channelList = null;

		public FeaturedChannelAdapter(Context context, int textViewResourceId, List<Channel> objects) {

			super(context, textViewResourceId, objects);
			channelList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.new_channel_icon, null);
			TextView channelName = (TextView) view.findViewById(R.id.channelName);
			channelName.setText(channelList.get(position).getName());
			ImageView imageView = (ImageView) view.findViewById(R.id.channelImage);
			if (channelList.get(position).getChannelBgHome() != null) {
				Logger.printLog(Log.DEBUG, channelList.get(position).getName() + " " + channelList.get(position).getChannelBgHome().getKeyname());
				objChannelImageLoader.DisplayImage(channelList.get(position).getChannelBgHome().getKeyname(), imageView);
			} else {
				imageView.setImageBitmap(NewHomeActivity.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_create_channel), 10));
			}

			if (channelList.get(position).isPasswordProtected() || channelList.get(position).isPrivateChannel()) {
				ImageView lockChannel = (ImageView) view.findViewById(R.id.lock_channel);
				lockChannel.setVisibility(View.VISIBLE);
			}
			TextView msgCount = (TextView) view.findViewById(R.id.msgCount);
			if (channelList.get(position).ismDonnateChannel()) {
				ImageView donateChannel = (ImageView) view.findViewById(R.id.donate_channel);
				donateChannel.setVisibility(View.VISIBLE);
				msgCount.setVisibility(View.GONE);
			}
			if (!channelList.get(position).getUrl().equals("null") && channelList.get(position).getUrl().length() > 0
					&& !channelList.get(position).getSocialStream()) {
				msgCount.setVisibility(View.GONE);
			}
			if (channelList.get(position).isReadOnly()) {
				ImageView readChannel = (ImageView) view.findViewById(R.id.read_channel);
				readChannel.setVisibility(View.VISIBLE);
			}

			try {
				msgCount.setText("" + channelList.get(position).getNumMessages());
				view.setTag(channelList.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

	}

	/**
	 * Removes the saved venue from favourites and, on success, reloads favoriteVenues.
	 */
	private class Remove_Tofav extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected String doInBackground(String... params) {
			String status = "Interrupted";
			try {

				boolean operation = App.getInstance().makeFavorite(false, App.getInstance().savedVenue.getVenueId());

				if (operation)
					MyApplication.favoriteVenues = App.getInstance().getFavorites();
				status = "Executed";
			} catch (Exception e) {
			}
			return status;
		}
	}

	/**
	 * The fragment's access response restarts the screen through App with the new status.
	 */
	@Override
	public void handleAccessVenueResponse(int accessStatus) {
		App.getInstance().restart(this, accessStatus);
	}

	/**
	 * Loads the private venue's members into the static list; the slider is updated only when at
	 * least one came back.
	 */
	private class PrivateVenueMemberTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			membersOfVenue = App.getInstance().getPrivateVenueUsers(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
			return membersOfVenue != null && membersOfVenue.size() > 0 ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result)
				mVenueFragment.updateMembers();
		}
	}

	/**
	 * Fragment actions. Accept and deny call the server on a worker thread with the requestId from
	 * the kept bundle; on success the member list reloads, the slider refreshes on the UI thread
	 * and the notification history reloads from 0. Failures close the progress dialog, and a
	 * failed deny also shows a toast.
	 */
	@Override
	public void handleVenueFragmentClick(int action, Bundle data) {
		switch (action) {

			case VenueFragment.ACCEPT_REQUEST: {
				requestData = data;
				showAlertProgress();
				(new Thread(new Runnable() {
					@Override
					public void run() {
						// getInt gives 0 when the bundle holds no requestId.
						boolean response = App.getInstance().acceptVenueAccessRequest(App.getInstance().getProfile().getUserId(), requestData.getInt("requestId"));
						if (response) {
							membersOfVenue = App.getInstance().getPrivateVenueUsers(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeAlertProgress();
									mVenueFragment.updateMembers();
									mVenueFragment.updateData();
								}
							});
							// The notification history is refreshed on this worker thread after
							// the UI work is posted.
							MyApplication.notificationHistory = App.getInstance().getNotificationHistory(App.getInstance().getProfile().getUserId(), 0l);
						} else
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeAlertProgress();
								}
							});
					}
				})).start();
				break;
			}

			case VenueFragment.DENY_REQUEST: {
				requestData = data;
				showAlertProgress();
				(new Thread(new Runnable() {
					@Override
					public void run() {
						boolean response = App.getInstance().denyVenueAccessRequest(App.getInstance().getProfile().getUserId(), requestData.getInt("requestId"));
						if (response) {
							membersOfVenue = App.getInstance().getPrivateVenueUsers(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeAlertProgress();
									mVenueFragment.updateMembers();
									mVenueFragment.updateData();
								}
							});
							MyApplication.notificationHistory = App.getInstance().getNotificationHistory(App.getInstance().getProfile().getUserId(), 0l);
						} else
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeAlertProgress();
									Toast.makeText(getApplicationContext(), "Error in Denying Request", Toast.LENGTH_LONG).show();
								}
							});
					}
				})).start();
				break;
			}

			// reload the venue members
			case VenueFragment.MEMBER_EDITING_DONE: {
				showAlertProgress();
				(new Thread(new Runnable() {
					@Override
					public void run() {
						membersOfVenue = App.getInstance().getPrivateVenueUsers(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeAlertProgress();
								mVenueFragment.updateMembers();
							}
						});
					}
				})).start();
				break;
			}


			// toggle the venue as favourite
			case VenueFragment.FAVORITE_VENUE:
				// The flag and the slider change at once; the server call runs afterwards, and its
				// result does not change them back.
				if (isFav) {
					isFav = false;
					new Remove_Tofav().execute();
				} else {
					isFav = true;
					addToFav();
				}
				mVenueFragment.favorite(isFav);
				break;

			default:
				break;

		}
	}

	/**
	 * Row views cached per recycled feed row.
	 */
	static class FeedViewHolder {

		ImageView userImage;
		ImageView picture;
		TextView venue;
		TextView channel;
		TextView linkTextView;
		TextView comment;
		LinearLayout parent_row, mid_row;
		TextView likes;
		TextView fd_timestamp;
		ImageView likeImg;
		ImageView commentImg;
		RelativeLayout newsBox;
		ImageView newsImage;
		TextView newsTitle;
		TextView newsURL;
		ProgressWheel pw;

	}

	/**
	 * On a follow-up broadcast with a non-empty feed, reloads the whole feed on a worker thread
	 * and, on the UI thread, swaps in the new list together with a new adapter.
	 */
	private class FollowUPAction extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

				   if (venueFeeds!=null && venueFeeds.size()>0 ) {

						 new Thread(new Runnable() {

							@Override
							public void run() {
								final ArrayList<Conversation> feeds = new ArrayList<Conversation>(
										App.getInstance()
												.getVenueFeedConversations(
														App.getInstance()
																.getProfile()
																.getUserId(),
														App.getInstance().savedVenue
																.getVenueId(),
														"",
														0L,
														App.getInstance().savedVenue
																.getIsPasswordProtected() ? App
																.getInstance()
																.getVenuePassword(
																		App.getInstance().savedVenue
																				.getVenueId()
																				+ "")
																: null));
								// An empty result (a failed fetch) keeps the feed that the list shows.
								if (feeds.size()>0 ){
									
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											venueFeeds = feeds;
											objFeedAdapter = new FeedAdapter(
													getApplicationContext(),
													R.layout.feed_row, venueFeeds);
								
									     	feedListview.setAdapter(objFeedAdapter);
												
										}
									});
										
								}
							}
						}).start();   
				   }				
		}

		
	}

	/**
	 * Loads the whole feed. The token is the stored venue password, else the profile's auth token,
	 * and it is sent only for a password-protected venue. Progress 5 moves display to the UI
	 * thread; if the fetch throws, no progress is published and the spinner stays, while
	 * onPostExecute still ends the pull-to-refresh.
	 */
	private class FeedTask extends AsyncTask<Integer, Integer, Integer> {

		String authtoken;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}


		@Override
		protected Integer doInBackground(Integer... arg0) {

			try {
				
				if (App.getInstance().savedVenue != null) {

					authtoken = App.getInstance().getVenuePassword(
							App.getInstance().savedVenue.getVenueId() + "");

					if (authtoken == null) {
						authtoken = App.getInstance().getProfile()
								.getAuthenToken();
					}

					// venueFeeds is assigned on this worker thread; the adapter over it is built
					// on the UI thread in onProgressUpdate.
					venueFeeds = new ArrayList<Conversation>(
							 App.getInstance().getVenueFeedConversations(
									App.getInstance().getProfile().getUserId(),
									App.getInstance().savedVenue.getVenueId(),
									"", 0L,
									App.getInstance().savedVenue
											.getIsPasswordProtected() ? authtoken
											: null));

					publishProgress(5);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// The badge is only shown here; hiding it is left to onResume and
			// HomeTask.onPostExecute.
			if (DrawerBaseActivity.COUNT_BAGES != null
					&& !DrawerBaseActivity.COUNT_BAGES.startsWith("0")) {

				bages.setVisibility(View.VISIBLE);
				bages.setText(DrawerBaseActivity.COUNT_BAGES);
			}
			if (values[0] == 5) {

				objFeedAdapter = new FeedAdapter(getApplicationContext(),
						R.layout.feed_row, venueFeeds);
				feedListview.setAdapter(objFeedAdapter);

				fd_Progress.setVisibility(View.GONE);
				feedListview.setVisibility(View.VISIBLE);
				if (venueFeeds != null && venueFeeds.size() > 0) {

					// A full page means more may exist, so the show-more footer is added, once.
					if (venueFeeds.size() == MyApplication.MAX_COUNT) {
						if (footerView == null) {

							addShowMoreOption();

						}

					}
				}

			}

		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			feedListview.onRefreshComplete();

		}

	}

	/**
	 * Loads the four channel groups in order and publishes each as a stage: 1 featured, 2 user, 3
	 * nearby, 4 popular. Each stage is drawn on the UI thread as soon as its data is ready.
	 */
	@SuppressLint("UseSparseArrays")
	private class HomeTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isFirstTime)
				showAlertProgress();

		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			try {

				// ** Featured Channels
				if(featuredChannelList != null)
					featuredChannelList.clear();
				if(userChannelList != null)
					userChannelList.clear();
				featuredChannelList = new ArrayList<Channel>(App.getInstance()
						.getChannels(arg0[0], "featured"));
				
				List<Channel> tempList = new ArrayList<Channel>();
				
				featuredChannelMap = new HashMap<Integer, List<Channel>>();
				
				// Splits the featured channels into pages of six keyed from 0: 14 channels give
				// pages 0 and 1 of six and page 2 of two. Each is flagged as featured.
				if(featuredChannelList != null && featuredChannelList.size() > 0) {
					int pageCount = 0;
					int count = 0;
					int length = featuredChannelList.size();
					Channel objChannel = null;
					for (int indx = 0; indx < length; indx++) {
						
						objChannel = featuredChannelList.get(indx);
						objChannel.setFeaturedChannel(true);
						tempList.add(objChannel);
						count++;
						
						if(count == 6) {
							
							count = 0;
							featuredChannelMap.put(pageCount, new ArrayList<Channel>(tempList));
							tempList.clear();
							pageCount ++;
						}
					}
					
					if(tempList.size() > 0) {
						
						featuredChannelMap.put(pageCount, new ArrayList<Channel>(tempList));
					}
				}
				
				if (featuredChannelMap != null && featuredChannelMap.size() > 0) {

					// Stage 1 is published only when at least one featured page exists, so a venue
					// without featured channels leaves the featured area untouched.
					publishProgress(1);
				}

				// ** User Channels
				userChannelList = new ArrayList<Channel>(App.getInstance()
						.getChannels(arg0[0], "user"));

				if (userChannelList != null) {
					int size = userChannelList.size();
				}

				publishProgress(2);

				// ** Trending Channels - NearBy

				tempList.clear();
				
				if (channels != null) {
					channels.clear();
					channels = null;
				}
				
				if (trendingChannelList != null)
					trendingChannelList.clear();
				
				if(globalTrendingChannelList != null)
					globalTrendingChannelList.clear();

				   // A nearby fetch failure is caught here, so stage 3 still runs with the list
				   // cleared above, or still null, and hides the nearby row; a popular fetch
				   // failure skips stage 4.
				   try{
				
					trendingChannelList = new ArrayList<Channel>(App.getInstance()
						 .getNearbyTrendingChannels(App.getInstance().savedVenue.getLatitude(), App.getInstance().savedVenue.getLongitude(), arg0[0], "nearby"));
					
				   }catch (Exception e) {
					e.printStackTrace();
				}
 
				publishProgress(3);

				// ** Trending Channels - Global

				globalTrendingChannelList = new ArrayList<Channel>(
						App.getInstance().getNearbyTrendingChannels(App.getInstance().savedVenue.getLatitude(), App.getInstance().savedVenue.getLongitude(),arg0[0], "popular"));

				publishProgress(4);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if (DrawerBaseActivity.COUNT_BAGES != null
					&& !DrawerBaseActivity.COUNT_BAGES.startsWith("0")) {

				bages.setVisibility(View.VISIBLE);
				bages.setText(DrawerBaseActivity.COUNT_BAGES);
			}

			// Any stage closes the progress dialog shown in onPreExecute.
			closeAlertProgress();

			if (values[0] == 1) {

				if (featuredChannelMap != null && featuredChannelMap.size() > 0) {
					
					// Three pages or fewer hide both featured arrows. A venue hiding user channels
					// shows all featured channels in the grid instead of the pager; otherwise the
					// pager is chosen by the size of the first page.
					if(featuredChannelMap.size() <= 3) {
						
						fLeftArrow.setVisibility(View.INVISIBLE);
						fRightArrow.setVisibility(View.INVISIBLE);
					}
					selectedVenue = App.getInstance().savedVenue;
					if (selectedVenue != null
							&& selectedVenue.isHideUserChannels()) {
						
						fRightArrow.setVisibility(View.GONE);
						fLeftArrow.setVisibility(View.GONE);

						mViewPager = (ViewPager) findViewById(R.id.channel_pages_2);
						mViewPager.setVisibility(View.GONE);

						ChannelgridAdapter = new ChannelGridAdapter(
								getApplicationContext(), R.layout.grid_item,
								featuredChannelList);
						if (featuredChannelList != null) {
							channelgrid.setAdapter(ChannelgridAdapter);
							channelgrid.setOnItemClickListener(NewHomeActivity.this);
						}
					} else {

						initializePager(featuredChannelMap.get(0).size());

						mViewPager.setAdapter(new ChannelPagerAdapter());
						
						if(featuredChannelMap.size() > 1)
							fRightArrow.setVisibility(View.VISIBLE);
					}
				}

			} else if (values[0] == 2) {

				selectedVenue = App.getInstance().savedVenue;
				if (selectedVenue != null
						&& selectedVenue.isHideUserChannels()) {

					userChannelLayout.setVisibility(View.GONE);
					usercreatedLayout.setVisibility(View.GONE);
					userchannelscroll.setVisibility(View.GONE);
				} else {
					userChannelLayout.setVisibility(View.VISIBLE);
					usercreatedLayout.setVisibility(View.VISIBLE);
					userchannelscroll.setVisibility(View.VISIBLE);
					addUserChannels();

					
					if(userChannelList != null && userChannelList.size()>2)
					{
					uRightArr.setVisibility(View.VISIBLE);
					}
				}

				// Three user channels or fewer hide both arrows; the picker rows are rebuilt from
				// the new list either way.
				if (userChannelList != null && userChannelList.size() <= 3) {

					uLeftArr.setVisibility(View.INVISIBLE);
					uRightArr.setVisibility(View.INVISIBLE);
				}

				filter_List(userChannelList);
			} else if (values[0] == 3) {
				// An empty list, or a venue that hides nearby channels, hides the row; the right
				// arrow shows for more than three channels.
				if (trendingChannelList != null
						&& trendingChannelList.size() > 0) {
					selectedVenue = App.getInstance().savedVenue;
					if (selectedVenue.getIsHideNearBy()) {
						trendingLayout.setVisibility(View.GONE);
						trendingScroll.setVisibility(View.GONE);
					} else {
						trendingLayout.setVisibility(View.VISIBLE);
						trendingScroll.setVisibility(View.VISIBLE);
						addNearByTrendingChannels();
						if(trendingChannelList.size()>3)
							tRightArr.setVisibility(View.VISIBLE);
					}
				} else {
					trendingLayout.setVisibility(View.GONE);
					trendingScroll.setVisibility(View.GONE);
				}
			} else if (values[0] == 4) {
				if (globalTrendingChannelList != null
						&& globalTrendingChannelList.size() > 0) {
					selectedVenue = App.getInstance().savedVenue;
					if (selectedVenue.isHideGlobalChannels()) {
						globalTrendingLayout.setVisibility(View.GONE);
						globalTrendingScroll.setVisibility(View.GONE);
					} else {
						globalTrendingLayout.setVisibility(View.VISIBLE);
						globalTrendingScroll.setVisibility(View.VISIBLE);
						addGlobalTrendingChannels();
						if(globalTrendingChannelList.size()>3)
							gtArrow.setVisibility(View.VISIBLE);
					}
				} else {
					globalTrendingLayout.setVisibility(View.GONE);
					globalTrendingScroll.setVisibility(View.GONE);
				}
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Final badge state: shown with COUNT_BAGES unless the count text starts with 0.
			if (getCountUpdates() != null
					&& !getCountUpdates().startsWith("0")) {

				bages.setVisibility(View.VISIBLE);
				bages.setText(DrawerBaseActivity.COUNT_BAGES);
			} else {

				bages.setVisibility(View.GONE);
			}
			selectedVenue = App.getInstance().savedVenue;

			if (isFirstTime) {

				isFirstTime = false;
			}
			
			
		}

	}

	/**
	 * Fetches the next page of user channels only when the list size is a multiple of
	 * MyApplication.MAX_COUNT; a shorter last page means the end was reached. With a MAX_COUNT of
	 * 20 and 40 channels, start is 2.
	 */
	private class HomeTask_pagignation extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			add_Userchannel_ProgressView();
			
		}
		 
		List<Channel> moreUserChannels;
		@Override
		protected Integer doInBackground(Integer... arg0) {
			try {

				// ** User Channels
				if( userChannelList.size()%MyApplication.MAX_COUNT==0  )
				{
				     start=userChannelList.size()/MyApplication.MAX_COUNT;
					moreUserChannels = new ArrayList<Channel>(App.getInstance()
							.getChannels_more(arg0[0], "user",start+""));
	
					if (moreUserChannels != null) {
						int size = moreUserChannels.size();
					}
	
					publishProgress(2);
				}
				else
				{
					publishProgress(2);
				}

				

			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			
			 if (values[0] == 2) {
				

				// Stage 2 is published on both paths, so the loading tile goes whether or not a
				// page was requested.
				Remove_Userchannel_ProgressView();
				
				// moreUserChannels stays null when no page was requested or the fetch threw, so
				// only the progress view is removed in that case.
				if(moreUserChannels != null && moreUserChannels.size()>0)
				{
					// The new page is appended and the whole row rebuilt, create tile included.
					userChannelList.addAll(moreUserChannels);
					addUserChannels();
					if(userChannelList != null && userChannelList.size()>2)
					{
					uRightArr.setVisibility(View.VISIBLE);
					}
				}

				
				 
			} 

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			selectedVenue = App.getInstance().savedVenue;
			
		}

	}

   /**
    * Reload after a restart: each group is fetched again and copied into the existing list in
    * place, and an empty result keeps the current rows. Only stage 1 closes the progress dialog.
    */
   private class HomeTask_reset extends AsyncTask<Integer, Integer, Integer> 
   {
       @Override
       protected void onPreExecute() 
       {
           super.onPreExecute();
       }

       @Override
       protected Integer doInBackground(Integer... args) 
       {
           try
           {
        	   // Featured channels are replaced only when the server returns any, then paged again
        	   // into featuredChannelMap.
        	   List<Channel> objTempList=new ArrayList<Channel>(App.getInstance().getChannels(args[0], "featured"));
        	   
				if(objTempList!=null && objTempList.size()!=0)
				{
					featuredChannelList.clear();
					featuredChannelList.addAll(objTempList);
				}
				List<Channel> channelMapList=new ArrayList<Channel>();
				featuredChannelMap = new HashMap<Integer, List<Channel>>();
				if(featuredChannelList != null && featuredChannelList.size() > 0)
				{
					// split the featured channels into pages of six
					int count=0;
					int pageCount=0;
					Channel objChannel;
					for(int indx=0,length=featuredChannelList.size();indx<length;indx++)
					{
						objChannel=featuredChannelList.get(indx);
						objChannel.setFeaturedChannel(true);
						channelMapList.add(objChannel);
						count++;
						if(count==6)
						{
							count=0;
							featuredChannelMap.put(pageCount, new ArrayList<Channel>(channelMapList));
							channelMapList.clear();
							pageCount++;
						}
					}
					if(channelMapList.size()>0)
					featuredChannelMap.put(pageCount, new ArrayList<Channel>(channelMapList));
				}
				if(featuredChannelMap != null && featuredChannelMap.size() > 0)
					publishProgress(1);
			
				objTempList = new ArrayList<Channel>(App.getInstance().getChannels(args[0], "user"));
				if(objTempList != null && objTempList.size() > 0)
				{
					userChannelList.clear();
					userChannelList.addAll(objTempList);
				}
				publishProgress(2);
				   //clear array
				   channelMapList.clear();
				   if(channels!=null)
			       {
						channels.clear();
						channels=null;
			       }
				
				objTempList = new ArrayList<Channel>(App.getInstance().getNearbyTrendingChannels(App.getInstance().savedVenue.getLatitude(), App.getInstance().savedVenue.getLongitude(), args[0], "nearby"));
				if(objTempList!=null && objTempList.size()!=0)
				{
					trendingChannelList.clear();
					trendingChannelList.addAll(objTempList);
				}
				publishProgress(3);
				objTempList = new ArrayList<Channel>(App.getInstance().getNearbyTrendingChannels(App.getInstance().savedVenue.getLatitude(), App.getInstance().savedVenue.getLongitude(), args[0], "popular"));
				if(objTempList!=null && objTempList.size()!=0 )
				{
					globalTrendingChannelList.clear();
					globalTrendingChannelList.addAll(objTempList);
				}
				publishProgress(4);
			} 
           catch (Exception e) 
           {
				e.printStackTrace();
		   }
          return 1;
      }

      @Override
      protected void onProgressUpdate(Integer... values) 
      {
     	 super.onProgressUpdate(values);
     	 
     	 if(values[0] == 1)
     	 {
     		selectedVenue=App.getInstance().savedVenue;
     		if(selectedVenue != null && selectedVenue.isHideUserChannels())
     		{
     			fRightArrow.setVisibility(View.GONE);
     			fLeftArrow.setVisibility(View.GONE);
     			mViewPager=(ViewPager) findViewById(R.id.channel_pages_2);
     			mViewPager.setVisibility(View.GONE);
     			ChannelgridAdapter=new ChannelGridAdapter(getApplicationContext(),R.layout.grid_item, featuredChannelList);
   			
     			if(featuredChannelList!=null)
     			{
     				channelgrid.setAdapter(ChannelgridAdapter);
     				channelgrid.setOnItemClickListener(NewHomeActivity.this);
     			}
     		}
     		else
     		{
     			// Same pager setup as HomeTask stage 1, except the featured arrows are not hidden
     			// here for three pages or fewer.
     			initializePager(featuredChannelMap.get(0).size());
     			mViewPager.setAdapter(new ChannelPagerAdapter());
     			
     			if(featuredChannelMap.size() > 1)
     				fRightArrow.setVisibility(View.VISIBLE);
     		}
     		 closeAlertProgress();
     	 }
     	 else if(values[0] == 2)
     	 {
     		selectedVenue=App.getInstance().savedVenue;
     		// for user channel
     		if(selectedVenue.isHideUserChannels())
     		{
     			userChannelLayout.setVisibility(View.GONE);
         		usercreatedLayout.setVisibility(View.GONE);
         		userchannelscroll.setVisibility(View.GONE); 
     		}
     		else
     		{
     			userChannelLayout.setVisibility(View.VISIBLE);
         		usercreatedLayout.setVisibility(View.VISIBLE);
         		userchannelscroll.setVisibility(View.VISIBLE); 
         		addUserChannels();
         		if(userChannelList!=null && userChannelList.size()>2)
					uRightArr.setVisibility(View.VISIBLE);
     		}
     	 }
     	 else if(values[0] == 3)
     	 {
     		if(trendingChannelList!=null && trendingChannelList.size() > 0)
			{
				selectedVenue=App.getInstance().savedVenue;
				// Turning the boolean into text and comparing with true gives the same test as
				// HomeTask's plain check.
				if(new StringBuilder().append(selectedVenue.getIsHideNearBy()).toString().equals("true"))
				{
					trendingLayout.setVisibility(View.GONE);
					trendingScroll.setVisibility(View.GONE); 
				}
				else
				{
					trendingLayout.setVisibility(View.VISIBLE);
					trendingScroll.setVisibility(View.VISIBLE);
					addNearByTrendingChannels();
					if(trendingChannelList.size()>3)
						tRightArr.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				trendingLayout.setVisibility(View.GONE);
				trendingScroll.setVisibility(View.GONE); 
			}
     	 }
     	 else if(values[0] == 4)
     	 {
     		if(globalTrendingChannelList != null && globalTrendingChannelList.size() > 0 )
			{			
				selectedVenue=App.getInstance().savedVenue;
				if(selectedVenue.isHideGlobalChannels())
				{		
					globalTrendingLayout.setVisibility(View.GONE);
					globalTrendingScroll.setVisibility(View.GONE);
				}
				else
				{
					globalTrendingLayout.setVisibility(View.VISIBLE);
					globalTrendingScroll.setVisibility(View.VISIBLE); 
					addGlobalTrendingChannels();
					if(globalTrendingChannelList.size()>3)
						gtArrow.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				globalTrendingLayout.setVisibility(View.GONE);
				globalTrendingScroll.setVisibility(View.GONE); 
			}
     	 }
      }
      
      @Override
      protected void onPostExecute(Integer result) 
      {
          super.onPostExecute(result);
          selectedVenue=App.getInstance().savedVenue;
      }
   }
}
