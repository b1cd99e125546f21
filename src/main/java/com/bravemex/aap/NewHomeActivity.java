package com.bravemex.aap;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;
import com.bravemex.aap.adapter.Channel_List_Adapter;
import com.bravemex.aap.adapter.PullToRefreshListView;
import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.DrawerItem;
import com.bravemex.aap.object.UserInfo;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.sliders.LeftSliderMenu;
import com.bravemex.aap.sliders.SliderBaseActivity;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.AppPrefrences;
import com.bravemex.aap.util.ChannelImageLoader;
import com.bravemex.aap.util.FullImageLoader;
import com.bravemex.aap.util.Logger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/*
 * Home screen of the selected venue.
 */
public class NewHomeActivity extends SliderBaseActivity implements com.bravemex.aap.util.Update,
		LeftSliderMenu.LeftMenuClickHandler, View.OnClickListener, AdapterView.OnItemClickListener,
		VenueFragment.VenueFragmentHandler {

	PopupWindow popup = null;
	PopupWindow popup1 = null;

	public static final String SUBSCRIBED_CHANNEL = "subscribed";
	public static final String MYOWN_CHANNEL = "myown";
	public static final String FEATURED_CHANNEL = "featured";
	public static final String POPULAR_CHANNEL = "popular";
	public static final String NEARBY_CHANNEL = "nearby";
	public static final String USER_CHANNEL = "user";
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 6;
	public static final int CAMERA_ACTION_REQUEST_CODE = 13;
	public static String Venue_Name;
	public static final int READ_CONVERSATION_REQUEST_CODE = 105;
	public static final int CHANNEL_VENUE_REQUEST_CODE = 11;
	public static final int VENUE_REFRESH_REQUEST_CODE = 103;
	private static final int ADD_CONVERSATION_CODE = 91;
	public static int MY_POST_COUNT = 20;
	public static int MY_INBOX_COUNT = 20;
	public static int MY_START_CONV_COUNT = 20;
	public static int MY_ADD_CONV_COUNT = 20;
	public static Map<Integer, List<Channel>> featuredChannelMap = null;
	public static long CHANNEL_ID_OF_CONVERSATION = 0;
	private static int channelID = -1;
	public static int reload = 0;
	private static final int SHOW_FEED_HELP_POPUP = 5;
	private static final int UPDATE_VENUE_RIGHT_SLIDER = 6;
	public static boolean isFav = false;
	static List<String> sKey = new ArrayList<String>();
	public static int accessStatus = -1;
	public static ArrayList<UserInfo> membersOfVenue = null;

	private String imageName;
	private ArrayList<Channel> channels = null;
	private TextView userName;
	private TextView venue;
	private TextView venuenew;
	private ImageView venueBgnew;
	private ImageView venuelogonew;
	private ImageView venueBg;
	private ImageView venueLogo;
	private FullImageLoader objFullImageLoader = null;
	private Venue selectedVenue = null;
	private Channel selectedChannel = null;
	private boolean isFirstTime = true;
	private Timer settingTimer = null;
	private NotificationTask objNotificationTask = null;
	private boolean isFromNotificationScreen = false;
	private TextView userNamenew;
	private ChannelImageLoader objChannelImageLoader = null;

	private ViewPager mViewPager;
	public TextView titletxt;

	private LinearLayout userChannelLayout = null;
	private LinearLayout usercreatedLayout = null;

	private List<Channel> userChannelList = null;

	private LinearLayout trendingChannelLayout = null;

	private LinearLayout globalTrendingChannels = null;

	private List<Channel> trendingChannelList = null;

	private List<Channel> globalTrendingChannelList = null;

	private List<Channel> tempChannelList = null;

	private List<Channel> featuredChannelList = null;

	private LinearLayout trendingLayout = null;

	private LinearLayout globalTrendingLayout = null;

	private ScrollViewCustom trendingScroll;

	private ScrollViewCustom globalTrendingScroll;
	ScrollViewCustom userchannelscroll;
	View loading_text = null;

	private int start = 0;

	private int createChannel = 1;

	int noOfPages = 1;
	String locName = "";

	private ImageView fLeftArrow = null;
	private ImageView fRightArrow = null;
	private ImageView uRightArr = null;
	private ImageView uLeftArr = null;

	private ImageView tRightArr = null;
	private ImageView gtArrow = null;

	private ImageView tleftArr = null;
	private ImageView gtleftArr = null;

	private TextView loadText;
	private ToggleButton feedChannelTgl = null;
	private ViewSwitcher feedCHannelViewSwitcher = null;

	private ArrayList<Conversation> venueFeeds = null;
	private PullToRefreshListView feedListview = null;
	private FeedAdapter objFeedAdapter = null;
	private ProgressBar fd_Progress = null;
	private FollowUPAction objFollowUPAction = null;
	private View footerView = null;
	private ProgressBar olderProgress = null;
	private TextView startYakking = null;
	public TextView bages=null;

	// Popup screen
	public List<Channel> Channel_list_Popup = new ArrayList<Channel>();

	private Channel_List_Adapter adapter = null;

	private boolean isInFront = false;
	/**
	 * This handler is created on the UI thread, so its messages may touch views.
	 * SHOW_FEED_HELP_POPUP (5) does nothing, UPDATE_VENUE_RIGHT_SLIDER (6) refreshes the venue
	 * fragment, and any other what value reloads the list with "new".
	 */
	Handler update = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == NewHomeActivity.SHOW_FEED_HELP_POPUP) {
				// No action for the feed help popup
			} else if (msg.what == UPDATE_VENUE_RIGHT_SLIDER) {
				mVenueFragment.updateData();
				// Members are pushed to the fragment only when the shared list holds at least one
				// entry.
				if (NewHomeActivity.membersOfVenue != null
						&& NewHomeActivity.membersOfVenue.size() > 0)
					mVenueFragment.updateMembers();
			} else {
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
	private Uri image = null;
	private String currentFileName = null;

	public boolean isFirstTime_Venue = false;
	MediaPlayer mediaPlayer = null;
	private ChannelGridAdapter ChannelgridAdapter = null;
	private ExpandableHeightGridView channelgrid = null;
	private VenueFragment mVenueFragment = null;
	private boolean isBack = false;
	private ImageView ltSlider = null;
	private ImageView rtSlider = null;
	private Bundle requestData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("NewHomeActivity","OnCreate");
		try {
			getSlidingMenu().setMode(2);
			getSlidingMenu().setTouchModeAbove(2);

			App.getInstance().setAppContext(this);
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

			mVenueFragment = new VenueFragment();
			initRightSLider(mVenueFragment);
			if (App.getInstance().savedVenue.isPrivateVenue()) {
				// Bundle.getInt gives 0 when the extra is missing, so that case goes to the
				// request screen without the pending text. Only 2 counts as granted, and only 1
				// shows the pending text.
				accessStatus = getIntent().getExtras().getInt("accessStatus");
				if (accessStatus == 2) { // joined/ Accepted the venue
					Logger.printLog(Log.DEBUG,"Private venue with access");
					normalVenue();
					// The venue fragment is refreshed one second later, not at once.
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

	private void normalVenue() {
		if (!isHighResolutionDevice())
			setContentView(R.layout.new_home2);
		else
			setContentView(R.layout.new_home3);
		// The profile is set up before the background loaders below read getProfile().
		App.getInstance().initProfile();
		initallVenues();
		// Views must exist before getHomeMedia, which loads images into venueBg, venueLogo and
		// their "new" twins.
		initalizeViews();

		callHomeTask();
		getHomeMedia();

		setupTimerReceiver();
	}

	private void requestVenue(int accessStatus) {
		setContentView(R.layout.request_access);
		ImageView dbutton = (ImageView) findViewById(R.id.lt_button);
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("calledFrom")) {
			// The button becomes Back only when the screen opens from FeedVenueActivity or
			// NewSearch. From anywhere else it opens the menu.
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
		if (App.getInstance().savedVenue.getSplashMedia() != null) {
			objFullImageLoader.DisplayImage(App.getInstance().savedVenue
					.getSplashMedia().getKeyname(), splashImage, "Full");
		} else {
			// Without splash media there is nothing loading, so the progress bar is hidden.
			ProgressBar pgb = (ProgressBar) findViewById(R.id.progress);
			pgb.setVisibility(View.INVISIBLE);
		}
		TextView reqAccess = (TextView) findViewById(R.id.request_access);
		TextView reqAccessDetail = (TextView) findViewById(R.id.request_access_detail);
		reqAccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Auto profiles must log in first (request code 115) before access can be
				// requested.
				if (!App.getInstance().getProfile().isAuto())
					handleRequestAccessClick();
				else
					startActivityForResult(new Intent(NewHomeActivity.this,
							LoginActivity.class),
							115);
			}
		});
		// request pending
		if (accessStatus == 1) {
			reqAccess.setText(R.string.requestpending);
			reqAccessDetail.setText(R.string.venue_req_sent_for_approval);
		}
	}

	private void handleRequestAccessClick() {

		com.bravemex.aap.object.Message sendMessage = new com.bravemex.aap.object.Message();
		sendMessage.setUserId(App.getInstance().getProfile().getUserId());
		sendMessage.setReferVenueId(App.getInstance().savedVenue.getVenueId());
		String message = null;
		// With implicit access the request goes straight to the server. Otherwise the user writes
		// the message in PrivateMessage (request code 111). Both paths pass the message through
		// App.sendMessage.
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
			startActivityForResult(intent, 111);
		}
	}

	private class ImplicitVenueAccessTask extends
			AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showAlertProgress();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = App
					.getInstance()
					.requestVenueAccess(
							App.getInstance().getProfile().getUserId(),
							App.getInstance().savedVenue.getVenueId());
			// The inbox message is sent only after the access request succeeds.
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
			// The access status is checked again whether or not the request succeeded.
			new CheckAccessStatusTask().execute();

		}
	}

	private boolean isHighResolutionDevice() {
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		// Both bounds are strict and use the current orientation. 720x1280 gets new_home3, while
		// 640x1136 or a landscape 1280x720 gets new_home2.
		return width > 650 && height > 1024;
	}

	private void initallVenues() {
		try {
			if (App.getInstance().savedVenue != null) {
				if (MyApplication.recentVenues == null) {
					MyApplication.recentVenues = new Vector<Venue>();
				}
				// Removing and then inserting at index 0 moves the current venue to the front with
				// no duplicate. This relies on Venue equality: selecting C in [A, B, C] gives [C,
				// A, B].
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

	private void getHomeMedia() {
		// A welcome screen image stands in as the logo only when there is no home background.
		// Otherwise the logo is shown only if the venue has one.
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
			FullImageLoader objFullImageLoader = new FullImageLoader(
					getApplicationContext(), true, 0);
			objFullImageLoader.DisplayImage(App.getInstance().savedVenue
					.getWelcomeScreen().getKeyname(), venueLogo, "Full");
			venuelogonew.setVisibility(View.VISIBLE);
			FullImageLoader objFullImageLoader1 = new FullImageLoader(
					getApplicationContext(), true, 0);
			objFullImageLoader1.DisplayImage(App.getInstance().savedVenue
					.getWelcomeScreen().getKeyname(), venuelogonew, "Full");
		}
	}

	private void setupTimerReceiver() {
		settingTimer = new Timer();
		this.objNotificationTask = new NotificationTask();
		// The first run starts at once (delay 0), then repeats every (1000 * 60) * 5 = 300000 ms,
		// which is five minutes. The task runs on the Timer's own thread, not the UI thread.
		settingTimer.schedule(this.objNotificationTask, 0L, (1000 * 60) * 5);

		if (App.getInstance().savedVenue != null)
			saveActualVenueName(App.getInstance().savedVenue.getName());
		App.getInstance().setUpdate(this);

		scheduleAppThreads();

		objFollowUPAction = new FollowUPAction();
		registerReceiver(objFollowUPAction, new IntentFilter(
				ReadConversationsActivity.FOLLOW_UP_ACTION));
		isFav = MyApplication.favoriteVenues.contains(App.getInstance().savedVenue);

		System.gc();
	}

	private void getRecentVenues() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The server is asked only when the list is empty. initallVenues has already put
				// any saved venue at index 0, so this call is skipped whenever a venue is saved.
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

					// Follow counts are fetched whenever a profile exists, even with no own
					// channels.
					App.getInstance()
							.getTotalFollowChannelNewMessageCounts(
									App.getInstance().getProfile().getUserId());
				}
			}
		}).start();
	}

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
			if (popup != null) {
				popup.dismiss();
			}
			if (popup1 != null) {
				popup1.dismiss();
			}

			// A reload value of 1 skips the rest of this resume once and clears the flag.
			if (reload == 1) {
				reload = 0;
				return;
			}
			if (bages != null) {
					// The badge shows unless the count text starts with "0". "3" shows it, while
					// "0" hides it (8 is View.GONE).
					if(getCountUpdates()!=null && !getCountUpdates().startsWith("0")){
					bages.setVisibility(View.VISIBLE);
					bages.setText(DrawerBaseActivity.COUNT_BAGES);
					}else {
						bages.setVisibility(8);
					}
				}
			if (App.getInstance().getProfile() != null && startYakking != null) {
				String name = null;
				if (App.getInstance().getProfile().getUserName() != null
						&& App.getInstance().getProfile().getUserName().length() > 15) {
					// Names longer than 15 characters keep the first 15 plus ".....". A
					// 20-character name becomes 15 + 5 = 20 characters. An empty or null user name
					// falls back to the nickname.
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
			// Every resume that isn't skipped resets these page counts to 20 and clears the saved
			// states of the conversation screens.
			MY_POST_COUNT = 20;
			PublicConversationActivity.state = null;
			MY_INBOX_COUNT = 20;
			PrivateConversationActivity.state = null;
			MY_START_CONV_COUNT = 20;
			ReadConversationsActivity.state = null;

			handleNotifications();
			// toggle() flips the current state, so each resume while the intent carries this extra
			// switches the view again.
			if(getIntent().getBooleanExtra("showChannel", false))
				feedChannelTgl.toggle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleNotifications() { // from notifications screen
		try {
			// The flag is cleared first so the notification extras are handled once per intent. A
			// missing autoUser extra counts as true.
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
				// Here the device profile is auto but the notification is for a manual user. The
				// profile is reset and the login screen opens with the nickname, under request
				// code 115.
				if (App.getInstance().getProfile().isAuto() && !autoUser) {
					App.getInstance().resetProfile();
					App.getInstance().setProfile(null);
					App.getInstance().getProfile().setAuto(true);
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("nickname", nickname);

					startActivityForResult(intent, 115);
				} else if (!App.getInstance().getProfile().isAuto()
						&& autoUser) { // manual user on the device, auto user in the notification
					// Here the device has a manual user but the notification is for an auto user.
					// The access status is checked before switching to an auto profile.
					App.getInstance().resetProfile();
					new VenueAccessStatus(false).execute();
					App.getInstance().setProfile(null);
					App.getInstance().getProfile().setAuto(true);
				} else if (!App.getInstance().getProfile().isAuto()
						&& !autoUser && userId != 0) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("nickname", nickname);
					startActivityForResult(intent, 115);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The player is released only while it is playing.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			release();
		}

	}

	private class NotificationTask extends TimerTask {

		@Override
		public void run() {
			try {
                // objUserInfo is reset to an empty UserInfo before the fetch. Readers see that
                // empty object while the fetch runs, and keep it when isProfileNull() returns null
                // or the fetch throws.
                MyApplication.objUserInfo = new UserInfo();
				if (App.getInstance().isProfileNull() != null)
                    MyApplication.objUserInfo = App.getInstance().getUserInfo(App.getInstance().getProfile().getUserId());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
