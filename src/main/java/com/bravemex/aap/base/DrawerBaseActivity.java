/*
 * onCreate builds a SlidingMenu and makes it the content view, so a subclass calls setLayout after
 * super.onCreate and createSlideMenue before showMenu can refresh the drawer. The rows live in the
 * static items, built once by initItems from the parallel TITLES and ICONS arrays and shared by
 * every screen. handleLeftMenuClick receives the drawer's actions, keeps the chosen venue or
 * channel, and starts a password or sign-in screen for result under the action's code.
 */
package com.bravemex.aap.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.bravemex.aap.ProtectedChannelVerification;
import com.bravemex.aap.ProtectedVenueVerification;
import com.bravemex.aap.R;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.DrawerCategory;
import com.bravemex.aap.object.DrawerItem;
import com.bravemex.aap.object.Notifications;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.sliders.LeftSliderMenu;
import com.bravemex.aap.sliders.SlidingMenu;
import com.bravemex.aap.util.App;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A screen with the left drawer (LeftSliderMenu) behind its layout. The subclass sets its layout
 * with setLayout, builds the drawer with createSlideMenue and opens it with showMenu. A drawer
 * venue or channel that needs a password is kept in selectedVenue or selectedChannel while
 * ProtectedVenueVerification (request 4) or ProtectedChannelVerification (request 3) asks for it.
 */
public abstract class DrawerBaseActivity extends NewBaseActivity implements LeftSliderMenu.LeftMenuClickHandler {

	/**
	 * The drawer's rows, shared by every drawer; MenuAdapter and LeftSliderMenu find each row by
	 * its position. Filled by initItems when the app starts.
	 */
	public static Items items = null;
	/**
	 * New inbox plus new post messages, as text; App's message thread keeps the three current.
	 */
	public static String COUNT_BAGES = "0";
	public static int TOTAL_NEW_INBOX_MESSAGE_COUNT = 0;
	public static int TOTAL_NEW_POST_MESSAGE_COUNT = 0;

	/**
	 * Holds the drawer's last venue or channel choice; nothing here clears it once the password
	 * screen returns.
	 */
	protected Venue selectedVenue = null;
	protected Channel selectedChannel = null;

	/**
	 * Null until onCreate; setLayout, showMenu, isDrawerVisible and closeMenu all need it.
	 */
	private SlidingMenu drawer = null;
	/**
	 * Null until createSlideMenue; until then showMenu opens the drawer without refreshing it.
	 */
	private LeftSliderMenu leftSliderMenu = null;

	/**
	 * Rows of the drawer, each a DrawerItem, so get needs no cast.
	 */
	public static class Items extends ArrayList<Object> {
		private static final long serialVersionUID = 1L;

		@Override
		public DrawerItem get(int index) {
			// The cast happens on every read, so a row that is not a DrawerItem fails here rather
			// than when it was added.
			return (DrawerItem) super.get(index);
		}
	}

	// Titles and icons by position; an icon of 0 makes a section header.
	private static final int[] TITLES = { R.string.drawer_home, R.string.drawer_venue, R.string.drawer_invite,
			R.string.drawer_channels, R.string.drawer_my_channels, R.string.drawer_subscribed,
			R.string.drawer_venues, R.string.drawer_favorites, R.string.drawer_recent, R.string.drawer_account,
			R.string.drawer_posts, R.string.drawer_inbox, R.string.drawer_profile, R.string.drawer_sign_in,
			R.string.drawer_notifications, R.string.drawer_explore, R.string.drawer_discover,
			R.string.drawer_nearby, R.string.drawer_popular };
	/**
	 * Must match TITLES in length and order; the zeros at 3, 6, 9, 15 and 16 make those rows
	 * headers.
	 */
	private static final int[] ICONS = { R.drawable.drawer_home, R.drawable.drawer_venue, R.drawable.drawer_invite,
			0, R.drawable.drawer_my_channels, R.drawable.drawer_subscribed,
			0, R.drawable.drawer_favorites, R.drawable.drawer_recent, 0,
			R.drawable.drawer_posts, R.drawable.drawer_inbox, R.drawable.drawer_profile, R.drawable.drawer_sign_in,
			R.drawable.drawer_notifications, 0, 0,
			R.drawable.drawer_nearby, R.drawable.drawer_popular };

	/**
	 * Makes the drawer's rows. The channel, venue and notification groups start with the single
	 * "None" row that shows them empty.
	 */
	public static void initItems(Context context) {
		Resources res = context.getResources();
		Items rows = new Items();
		for (int i = 0; i < TITLES.length; i++) {
			String title = res.getString(TITLES[i]);
			// Row 1 alone gets its icon as a decoded Bitmap with icon id 0; every other item
			// passes the resource id and no bitmap.
			if (ICONS[i] == 0)
				rows.add(new DrawerCategory(title));
			else if (i == 1)
				rows.add(new DrawerItem(title, 0, BitmapFactory.decodeResource(res, ICONS[i])));
			else
				rows.add(new DrawerItem(title, ICONS[i], null));
		}
		// One placeholder per kind, shared: the same noChannel instance sits under rows 4 and 5,
		// and the same noVenue under four rows.
		Channel noChannel = new Channel();
		noChannel.setName("None");
		Venue noVenue = new Venue();
		noVenue.setName("None");
		Notifications noNotification = new Notifications();
		noNotification.setNotification_Message("None");
		// Positions are fixed by TITLES: 4 and 5 are channel groups, 14 is notifications, and 7,
		// 8, 17 and 18 are venue groups, so reordering TITLES means changing these numbers too.
		rows.get(4).setChildItem(Arrays.asList(noChannel));
		rows.get(5).setChildItem(Arrays.asList(noChannel));
		rows.get(14).setChildItem(Arrays.asList(noNotification));
		for (int i : new int[] { 7, 8, 17, 18 })
			rows.get(i).setChildItem(Arrays.asList(noVenue));
		// Assigned once filled; a later call replaces the whole list.
		items = rows;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sliding menu is the content view, so subclass layouts go inside it through
		// setLayout, not setContentView.
		drawer = new SlidingMenu(this);
		drawer.setShadowWidthRes(R.dimen.shadow_width);
		drawer.setShadowDrawable(R.drawable.shadow);
		drawer.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		drawer.setFadeDegree(0.35f);
		setContentView(drawer);
	}

	/**
	 * Puts the layout above the drawer.
	 */
	protected void setLayout(int layoutResId) {
		// Inflated without a parent, so the root's own layout params are replaced by MATCH_PARENT
		// in both directions.
		drawer.setContent(getLayoutInflater().inflate(layoutResId, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected void createSlideMenue() {
		drawer.setMenu(R.layout.base_frame);
		leftSliderMenu = new LeftSliderMenu();
		// base_frame must contain menu_frame for this replace; commit is asynchronous, so the
		// fragment may not be attached yet when this returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, leftSliderMenu).commit();
	}

	/**
	 * Opens the drawer, brought up to date, for the screen named by from.
	 */
	public void showMenu(View anchor, String from) {
		drawer.showMenu();
		// Refreshes the drawer's contents through leftMenuClicked only once createSlideMenue has
		// made the menu.
		if (leftSliderMenu != null)
			leftSliderMenu.leftMenuClicked();
	}

	public boolean isDrawerVisible() {
		return drawer.isMenuShowing();
	}

	public void closeMenu() {
		drawer.showContent();
	}

	public abstract void closeActivity();

	/**
	 * The drawer's requests: 4 a Venue's password, 3 a Channel's, 115 signing in with the Intent
	 * given; each result comes back under that request code.
	 */
	@Override
	public void handleLeftMenuClick(int action, Object obj) {
		switch (action) {
		case 4:
			selectedVenue = (Venue) obj;
			// The password screen gets the venue's own id, name, creator nickname and creator id.
			askVenuePassword(selectedVenue.getVenueId(), selectedVenue.getName(), selectedVenue.getCreateUserNickname(),
					selectedVenue.getCreateUserId(), 4);
			break;
		case 3:
			selectedChannel = (Channel) obj;
			// The drawer sends 3 also when only the channel's venue password is missing: that one is asked.
			if (!selectedChannel.isPasswordProtected()
					|| App.getInstance().getChannelPassword(selectedChannel.getChannelId() + "") != null) {
				// Request code 3 is reused, so a venue password asked for on a channel's behalf
				// comes back as a channel result with selectedChannel set.
				askVenuePassword(selectedChannel.getChannelVenueId(), selectedChannel.getVenueName(),
						selectedChannel.getCreatorUserVenueName(), selectedChannel.getCreatedUserIdVenue(), 3);
				break;
			}
			// Otherwise the channel's own password is asked; customMessage carries the channel's
			// private message to the prompt.
			Intent channelIntent = new Intent(this, ProtectedChannelVerification.class);
			// Ids travel as strings ("12" for 12), the same form ProtectedVenueVerification passes
			// on as channelId.
			channelIntent.putExtra("channelId", selectedChannel.getChannelId() + "");
			channelIntent.putExtra("channelName", selectedChannel.getName());
			channelIntent.putExtra("channelcreator", selectedChannel.getCreateNickname());
			channelIntent.putExtra("creatoruid", selectedChannel.getCreatedUserId());
			channelIntent.putExtra("customMessage", selectedChannel.getPrivateMessage());
			startActivityForResult(channelIntent, 3);
			break;
		case 115:
			// obj must be an Intent; it is started as given.
			startActivityForResult((Intent) obj, 115);
			break;
		// Any other action is ignored.
		default:
			break;
		}
	}

	private void askVenuePassword(int venueId, String venueName, String creatorName, int creatorId, int requestCode) {
		Intent venueIntent = new Intent(this, ProtectedVenueVerification.class);
		// venueId goes as a String but creatorId as an int, matching the getString and getInt
		// reads in ProtectedVenueVerification.
		venueIntent.putExtra("venueId", venueId + "");
		venueIntent.putExtra("venueName", venueName);
		venueIntent.putExtra("creatorName", creatorName);
		venueIntent.putExtra("creatorId", creatorId);
		startActivityForResult(venueIntent, requestCode);
	}
}
