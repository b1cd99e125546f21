package com.bravemex.aap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.bravemex.aap.adapter.PullToRefreshListView;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.sliders.LeftSliderMenu;
import com.bravemex.aap.sliders.SliderBaseActivity;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.ChannelImageLoader;
import com.bravemex.aap.util.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lists featured, user, nearby and popular channels plus the venue feed, and routes
 * channel taps to a web page, a password check or the conversation view.
 */
public class NewHomeActivity extends SliderBaseActivity implements com.bravemex.aap.util.Update,
		LeftSliderMenu.LeftMenuClickHandler, View.OnClickListener, AdapterView.OnItemClickListener,
		VenueFragment.VenueFragmentHandler {
	/**
	 * Static, so every instance of this activity shares one key list; loadArray refills this same
	 * object and returns it.
	 */
	static List<String> sKey = new ArrayList<String>();
	private TextView loadText;
	private ArrayList<Channel> channels = null;
	private Channel selectedChannel = null;
	private ChannelImageLoader objChannelImageLoader = null;
	private LinearLayout userChannelLayout = null;
	private List<Channel> userChannelList = null;
	private LinearLayout trendingChannelLayout = null;
	private LinearLayout globalTrendingChannels = null;
	private List<Channel> trendingChannelList = null;
	private List<Channel> globalTrendingChannelList = null;
	private List<Channel> tempChannelList = null;
	private List<Channel> featuredChannelList = null;
	View loading_text = null;
	private ArrayList<Conversation> venueFeeds = null;
	private PullToRefreshListView feedListview = null;
	private View footerView = null;
	private ProgressBar olderProgress = null;
	public List<Channel> Channel_list_Popup = new ArrayList<Channel>();
	private boolean isInFront = false;
	private Button cancel = null;
    MediaPlayer mediaPlayer = null;

	private void showAlertForCreateChannel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alert));
		// Not cancelable, so the user must choose. Sign in returns with request code 115.
		builder.setMessage(getString(R.string.logintocreatechnl)).setCancelable(false)
				.setPositiveButton(getString(R.string.signin), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivityForResult(new Intent(NewHomeActivity.this, LoginActivity.class), 115);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Rebuilds the nearby row from trendingChannelList, showing only channels not marked global
	 * trending. It also resets tempChannelList to a new empty list. Any exception stops the build,
	 * leaving the rows added so far.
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
						Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.default_create_channel);
						channelImage = (ImageView) view.findViewById(R.id.channelImage);
						channelImage.setImageBitmap(getRoundedCornerBitmap(b1, 10));
					}

					msgCount = (TextView) view.findViewById(R.id.msgCount);
					msgCount.setText("" + trendingChannelList.get(indx).getNumMessages());
					// The message count is hidden for web-link channels, using the same test that
					// sends a tap to the web view.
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
	 * Rebuilds the popular row after moving every entry of tempChannelList to the front of
	 * globalTrendingChannelList, removing any earlier copy first. length is read before that move,
	 * so the loop shows only the first length entries of the reordered list. Any exception stops
	 * the build, leaving the rows added so far.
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
			// Each tile is tagged with its channel so the click handler can recover it.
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
					Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.default_create_channel);
					channelImage = (ImageView) view.findViewById(R.id.channelImage);
					channelImage.setImageBitmap(getRoundedCornerBitmap(b1, 10));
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
	 * Venue id comes from the profile venue, then the saved venue, then the stored "venueId". 0
	 * means no venue, and then no task starts.
	 */
	private void callHomeTask() {
		try {
			int venueId;
			if (App.getInstance().getProfile().getVenue() != null)
				venueId = App.getInstance().getProfile().getVenue().getVenueId();
			else if (App.getInstance().savedVenue != null)
				venueId = App.getInstance().savedVenue.getVenueId();
			else
				venueId = getPreferences(0).getInt("venueId", 0);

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
		// Entries are stored as "Status_size" plus "Status_0".."Status_n-1". Older entries past
		// the new size stay stored but are never read back, since loading stops at the size.
		SharedPreferences sp = getPreferences(0);
		SharedPreferences.Editor mEdit1 = sp.edit();
		mEdit1.putInt("Status_size", sKey.size());

		for (int i = 0; i < sKey.size(); i++) {
			mEdit1.remove("Status_" + i);
			mEdit1.putString("Status_" + i, sKey.get(i));
		}
		// commit writes at once and returns false if the write failed.
		return mEdit1.commit();
	}

	// Restores the status keys from the preferences
	public List<String> loadArray(Context mContext) {

		SharedPreferences mSharedPreference1 = getPreferences(0);
		sKey.clear();
		int size = mSharedPreference1.getInt("Status_size", 0);
		// A missing index comes back as null and is still added, keeping positions aligned.
		for (int i = 0; i < size; i++) {
			sKey.add(mSharedPreference1.getString("Status_" + i, null));
		}

		return sKey;
	}

	/**
	 * Same venue lookup as callHomeTask, but starts the reset home task before the feed task.
	 */
	private void callHomeTask_Rset() {
		try {
			int venueId;
			if (App.getInstance().getProfile().getVenue() != null)
				venueId = App.getInstance().getProfile().getVenue().getVenueId();
			else if (App.getInstance().savedVenue != null)
				venueId = App.getInstance().savedVenue.getVenueId();
			else
				venueId = getPreferences(0).getInt("venueId", 0);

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
		// View.NO_ID is -1; for such views the current venue name is written onto the channel
		// before it is handled. Profile venue wins over the saved venue; with neither, the name is
		// left as is.
		if (v.getId() == -1) {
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
	 * A channel with a real URL and no social stream opens in the web view. Otherwise the channel
	 * password is checked first, then the venue password, then the conversation list opens. The
	 * creator skips both checks.
	 */
	private void handleChannelClick(Channel c) {
		try {
			boolean isChannelProtected, isChannelVenueProtected = true;

			selectedChannel = c;
			String url = selectedChannel.getUrl();
			int cid = selectedChannel.getChannelId();
			boolean donate = selectedChannel.ismDonnateChannel();
			boolean social = selectedChannel.getSocialStream();
			// The URL arrives as the literal text "null" when there is none, so both that and an
			// empty string mean no link.
			if (!url.equals("null") && url.length() > 0 && !social) {

				String url_value;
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
				// Venue protection is waived once a password is stored for this venue id.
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
					startActivityForResult(intent, 3);
				} else if (isChannelVenueProtected
						&& selectedChannel.getCreatedUserId() != App.getInstance().getProfile().getUserId()) {

					Intent intent = new Intent(this, ProtectedVenueVerification.class);
					intent.putExtra("venueId", selectedChannel.getChannelVenueId() + "");
					intent.putExtra("venueName", selectedChannel.getVenueName());
					intent.putExtra("creatorName", selectedChannel.getCreatorUserVenueName());
					intent.putExtra("creatorId", selectedChannel.getCreatedUserIdVenue());

					startActivityForResult(intent, 11);
				} else {
					App.getInstance().savedChanel = selectedChannel;
					// The conversation view opens only if initChannelList gave channels a value;
					// an unknown channel type keeps the list from the previous tap.
					initChannelList();
					if (channels != null) {
						Intent i = new Intent(this, ReadConversationsActivity.class);
						i.putExtra("channelId", App.getInstance().savedChanel.getChannelId());
						i.putExtra("venue", App.getInstance().savedChanel.getVenueName());
						i.putExtra("home", true);
						i.putExtra("Channels", channels);

						startActivityForResult(i, 105);
					}
				}
			}

		} catch (Exception t) {
			t.printStackTrace();
		}
	}

	/**
	 * Copies the list matching the saved channel's type, so later changes to the source list do
	 * not alter what was passed on.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Channel c = (Channel) arg1.getTag();

		if (App.getInstance().getProfile().getVenue() != null)
			c.setVenueName(App.getInstance().getProfile().getVenue().getName());
		else if (App.getInstance().savedVenue != null)
			c.setVenueName(App.getInstance().savedVenue.getName());

		handleChannelClick(c);

	}

	@Override
	public void getList(String newOld) {
		// Asks only for items newer than the first feed entry's timestamp. An empty or null feed
		// does nothing, and the argument is not used.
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
		// Defers the work to the update handler as message 1.
		update.sendEmptyMessage(1);

	}

	public void Remove_Userchannel_ProgressView() {

		// The null check lets this run more than once; the field is cleared so a later add starts
		// fresh.
		if (loading_text != null) {
			userChannelLayout.removeView(loading_text);
			loading_text = null;
		}

	}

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
		Logger.printLog(5, "scheduleAppThreads start");
	}

	/**
	 * Builds the popup list: a featured header, the usable featured channels, a user-created
	 * header, then the usable channels passed in. Channels with a link are never listed. Header
	 * names start with two spaces.
	 */
	public void filter_List(List<Channel> chaneel_lis) {

		Channel_list_Popup.clear();
		int id = 0;
		boolean isCall = false;
		Channel c = new Channel();
		c.setName("  " + getString(R.string.featured));
		Channel_list_Popup.add(c);
		boolean isSuperUser = false;
		boolean isChannelOwner = false;
		boolean isVenueOwner = false;

		if (MyApplication.objUserInfo != null && MyApplication.objUserInfo.isSuperUser())
			isSuperUser = true;

		if (App.getInstance().getProfile() != null && App.getInstance().savedChanel != null
				&& App.getInstance().getProfile().getUserId() == App.getInstance().savedChanel.getCreatedUserId())
			isChannelOwner = true;

		if (App.getInstance().getProfile() != null && App.getInstance().savedVenue != null
				&& App.getInstance().getProfile().getUserId() == App.getInstance().savedVenue.getCreateUserId())
			isVenueOwner = true;

		for (int i = 0; i < featuredChannelList.size(); i++) {
			String url = featuredChannelList.get(i).getUrl();
			if (featuredChannelList.get(i).getUrl().equals("null") || featuredChannelList.get(i).getUrl().length() <= 0) {
				// Protected or private channels are not listed; only the venue id of the last one
				// is kept, and a single access task runs with it after both loops.
				if (featuredChannelList.get(i).isPasswordProtected() || featuredChannelList.get(i).isPrivateChannel()) {
					id = featuredChannelList.get(i).getChannelVenueId();
					isCall = true;
				} else if (featuredChannelList.get(i).isReadOnly()) {
					// Read-only channels are listed only for a super user, the saved channel's
					// creator or the saved venue's creator.
					if (isSuperUser || isChannelOwner || isVenueOwner)
						Channel_list_Popup.add(featuredChannelList.get(i));
				} else {
					if (url.equals("null") || url.length() <= 0)
						Channel_list_Popup.add(featuredChannelList.get(i));
				}

				// When nothing has been added after the featured header yet, the header is
				// dropped. Later featured entries are then listed without it.
				if (Channel_list_Popup.size() == 1)
					Channel_list_Popup.remove(c);
			}
		}

		Channel c1 = new Channel();
		c1.setName("  " + getString(R.string.usercreated));
		Channel_list_Popup.add(c1);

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

	public void release() {
		// Stops only while playing, then releases and clears the field so a repeated call does
		// nothing.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();

			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	/**
	 * The footer's text and progress views are kept in fields so that older-feed loading can
	 * update them.
	 */
	private void addShowMoreOption() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.show_more, null);

		loadText = (TextView) footerView.findViewById(R.id.loadText);
		olderProgress = (ProgressBar) footerView.findViewById(R.id.loadProgress);
		feedListview.addFooterView(footerView);
	}

	public void handleHomeFloating(View view) {
		startActivity(new Intent(getApplicationContext(), PhotoSlider.class));
	}

	@Override
	public void handleLeftMenuClick(int action, Object obj) {

		// The action code is also the request code, and obj is a Venue for 4, a Channel for 3 and
		// a ready Intent for 115. Other codes are ignored.
		switch (action) {
		case 4:
			Intent intent = new Intent(this, ProtectedVenueVerification.class);
			intent.putExtra("venueId", ((Venue) obj).getVenueId() + "");
			intent.putExtra("venueName", ((Venue) obj).getName());
			intent.putExtra("creatorName", ((Venue) obj).getCreateUserNickname());
			intent.putExtra("creatorId", ((Venue) obj).getCreateUserId());
			startActivityForResult(intent, 4);
			break;

		case 3:
			Intent intent1 = new Intent(this, ProtectedChannelVerification.class);
			intent1.putExtra("channelId", ((Channel) obj).getChannelId() + "");
			intent1.putExtra("channelName", ((Channel) obj).getName());
			intent1.putExtra("channelcreator", ((Channel) obj).getCreateNickname());
			intent1.putExtra("creatoruid", ((Channel) obj).getCreatedUserId());
			intent1.putExtra("customMessage", ((Channel) obj).getPrivateMessage());
			startActivityForResult(intent1, 3);
			break;

		case 115:
			Intent intentLogin = (Intent) obj;
			startActivityForResult(intentLogin, 115);
			break;

		default:
			break;
		}

	}

}
