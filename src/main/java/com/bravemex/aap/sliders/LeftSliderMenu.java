/*
 * Runs the app's left navigation drawer. It shows an expandable list of groups backed by the
 * shared DrawerBaseActivity.items list through a MenuAdapter, plus an explore mode that searches
 * venues or channels by name. Group and child clicks are routed by position: some open a screen
 * directly, some hand a password or login request to the host activity through
 * LeftMenuClickHandler, and some start an AsyncTask or thread that fetches data first and then
 * opens a screen. Background loaders fill static lists in MyApplication, copy them into fixed
 * drawer groups (4, 5, 7, 8, 14, 17, 18) and then call notifyDataSetChanged on the UI thread.
 * onAttach must set the handler and onCreate the messenger before onCreateView builds the list,
 * and onResume then rebuilds the adapter.
 */
package com.bravemex.aap.sliders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bravemex.aap.CommentsActivity;
import com.bravemex.aap.FeedVenueActivity;
import com.bravemex.aap.InviteFriend;
import com.bravemex.aap.LoginActivity;
import com.bravemex.aap.MyApplication;
import com.bravemex.aap.NewHomeActivity;
import com.bravemex.aap.PrivateConversationActivity;
import com.bravemex.aap.ProfileActivity;
import com.bravemex.aap.PublicConversationActivity;
import com.bravemex.aap.R;
import com.bravemex.aap.ReadConversationsActivity;
import com.bravemex.aap.SplashScreen;
import com.bravemex.aap.WebViewActivity;
import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.DrawerItem;
import com.bravemex.aap.object.Notifications;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.slidingmenu.MenuAdapter;
import com.bravemex.aap.slidingmenu.MenuExpandableListView;
import com.bravemex.aap.slidingmenu.MenuListView;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.FullImageLoader;
import com.bravemex.aap.util.Logger;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Drawer fragment. The host activity must implement LeftMenuClickHandler, because onAttach casts
 * it. Most state is shared through statics in MyApplication, App and DrawerBaseActivity rather
 * than held here, so other screens see the lists this class reloads.
 */
public class LeftSliderMenu extends Fragment {
	
	/**
	 * Root of the inflated layout. Every findViewById in this class goes through it, so it is null
	 * until onCreateView has run.
	 */
	private View view = null;
	
	/**
	 * Replaced by a new MenuAdapter on each addSliderContent call. Loaders that finish later
	 * notify whichever adapter this field holds at that moment.
	 */
	public  MenuAdapter mAdapter;
	private MenuExpandableListView mList;

	/**
	 * Holds only the most recently shown dialog. closeProgressDialog dismisses that one instance.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Static, so the venue picked last is visible across instances. It is set by drawer child
	 * clicks, explore clicks and Accept_Reject_Venue_Task.
	 */
	public static Venue selectedVenue = null;
	private Channel selectedChannel = null;
	
	private EditText exploreBoxVenue = null;
	private EditText exploreBoxChannel = null;
	private TextView srchCancel = null;
	private TextView exploreTxt = null;
	private TextView loadingTx = null;	
	private MenuListView exploredList = null;
	/**
	 * Current keywords of the two search boxes. The debounced runnables read these fields when
	 * they fire, not when they are posted, so the newest text is the one searched.
	 */
	private String searchVenueName = "";
	private String searchChannelName = "";
	private ExploreVenueAdapter mExploreVenueAdapter;
	private ExploreChannelAdapter mExploreChannelAdapter;
	/**
	 * Used only to delay and cancel the two search runnables. Created with the fragment, so they
	 * run on the thread that constructed it.
	 */
	private Handler mMessageHandler = new Handler();
	private InputMethodManager imm = null; 
	/**
	 * Holds either "Loading..." or the no-results sentence. The tab buttons compare against that
	 * sentence to decide whether to show it again after a tab switch.
	 */
	private String venueSearchResult = "Loading...";
	private String channelSearchResult = "Loading...";
	/**
	 * Backing lists of the explore adapters. The search tasks replace these references with server
	 * results and then hand the new vectors to the adapters through setNewList.
	 */
	private Vector<Venue> venueVector;
	private Vector<Channel> channelVector;
	/**
	 * Set when group 4 or group 5 expands. The next expansion of any group clears it and marks all
	 * followed channels read on a background thread.
	 */
	private boolean isSubsOrMyOwnOpen = false;
	
	/**
	 * Searching the venue.
	 */
	private Runnable mSearchVenueRunnable = new Runnable() {

		// Fires 1 second after the last edit, because searchVenue removes any pending post before
		// posting again. Example: typing four letters quickly posts and cancels three times, and
		// only the last post runs, with the full keyword.
		public void run() {
			
			if(venueVector != null && venueVector.size() >0){
				venueVector.removeAllElements();
			}
			
			// Runs the network search off the UI thread. SearchVenueTask then replaces venueVector
			// with the server result.
			new SearchVenueTask().execute(new String[]{searchVenueName});

		}
	};
	
	/**
	 * Searching the channel.
	 */
	private Runnable mSearchChannelRunnable = new Runnable() {

		// Channel counterpart of the venue runnable, with the same one-second debounce driven by
		// searchChannels.
		public void run() {
			
			if(channelVector != null && channelVector.size() >0){
				channelVector.removeAllElements();
			}
			
			Logger.printLog(Log.WARN,"search keyword " +  searchChannelName);
			
			new SearchChannelTask().execute(new String[]{searchChannelName});

		}
	};
	
	private LinearLayout venueChannelLayout = null;
	private LinearLayout venueExplore = null;
	private LinearLayout channelExplore = null;
	
	private TextWatcher channelTxtWatcher = null;
	
	/**
	 * Receives messages from MenuAdapter through the messenger built in onCreate. A message with
	 * what == 1 refreshes notification group 14 from MyApplication.notificationHistory and
	 * forwards code 120 to the host activity. Other message codes are ignored.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			//Regular slider callback
			if(msg.what == 1){
				
				// The drawer item gets a new ArrayList built from the shared Vector. Later
				// additions to the Vector therefore show up only after the next refresh like this
				// one.
				DrawerBaseActivity.items.get(14).setChildItem(new ArrayList<Notifications>(MyApplication.notificationHistory));
				mAdapter.notifyDataSetChanged();
				leftMenuClicked.handleLeftMenuClick(120, null);
				
			}
			
		}
		
	};
	
	/**
	 * Wraps the handler in onCreate. It is passed to every MenuAdapter that addSliderContent
	 * builds, so the adapter can post back to this fragment.
	 */
	private Messenger messenger = null;
	/**
	 * Callback into the host activity. The int is a request code such as a password or login code,
	 * and the object carries the venue, channel or Intent that code needs.
	 */
	public interface LeftMenuClickHandler {
		public void handleLeftMenuClick(int position, Object object);
	}

	private LeftMenuClickHandler leftMenuClicked;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement LeftMenuClickHandler. Every
		// later call to leftMenuClicked depends on this assignment.
		leftMenuClicked = (LeftMenuClickHandler)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which the fragment lifecycle ensures, because
		// addSliderContent passes this messenger to the adapter.
		messenger = new Messenger(handler);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Any exception while building the menu is printed and the view is still returned, so the
		// drawer may come up only partly wired.
		try {
			
			view = inflater.inflate(R.layout.lt_drawer_search, null);
			
			createSlideMenue();
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}

		return view;
	}
	
	@Override
	public void onResume() {
		// Rebuilds the adapter on every resume, so counts and lists changed by other screens show
		// up. The notification group is then expanded again.
		super.onResume();
		
		// Add content in slider menu from main activity
		addSliderContent();
		
		// Expanding group 14 calls mItemGroupExpandListener. If group 4 or 5 was open, that call
		// starts the mark-all-read thread.
		mList.expandGroup(14);
		
	}
	
	/**
	 * Create the custome sliding menu with custom adapter.
	 */
	private void createSlideMenue() {

		// Order matters. The list must exist before addSliderContent sets its adapter, and explore
		// views are bound last. An exception in any step skips the steps after it.
		try {

			initSliderExpandableList();
			
			// Add content in slider menu from main activity
			addSliderContent();
			
			//Slider explore views
			initExploreViews();

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Custom expandable list menu and its listeners.
	 */
	private void initSliderExpandableList() {

		// Applies styling, then registers the click, expand and scroll listeners declared below.
		mList = (MenuExpandableListView) view.findViewById(R.id.slider_menu_list);
		
		mList.setGroupIndicator(null);
		mList.setChildIndicator(null);
		mList.setCacheColorHint(Color.TRANSPARENT);
		mList.setSelector(R.drawable.leftnav_bar_big_pressed);
		mList.setSmoothScrollbarEnabled(true);
		mList.setFastScrollEnabled(true);
		
		mList.setOnGroupExpandListener(mItemGroupExpandListener);
		mList.setOnGroupCollapseListener(mItemGroupCollapseListener);
		
		mList.setOnGroupClickListener(mItemGroupClickListener);
		mList.setOnChildClickListener(mItemChildClickListener);
		
		mList.setOnScrollChangedListener(mMenuScrollListener);
		
		// Endless paging for notifications. It fetches the next page when the bottom row comes
		// within visibleThreshold of view, and loading blocks repeat requests until the row count
		// grows. totalItemCount counts every group and child row, not only notification rows.
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			private int previousTotal = 0;
			private boolean loading = true;
			private int visibleThreshold = 1;

			// Scroll-state changes need no handling. Paging is decided in onScroll alone.
			public void onScrollStateChanged(final AbsListView view,
					final int scrollState) {
			}

			public void onScroll(final AbsListView view, final int firstVisibleItem,
					final int visibleItemCount, final int totalItemCount) {

				try {
					// A refresh leaves fewer rows than were paged: the paging starts again.
					if (totalItemCount < previousTotal) {
						previousTotal = 0;
						loading = true;
					}
					// A request is in flight until the list reports more rows than before. The new
					// total then becomes the baseline for the next page.
					if (loading) {
						if (totalItemCount > previousTotal) {
							loading = false;
							previousTotal = totalItemCount;
						}
					}
					
					// Example: total 20, visible 8, first visible 11. Then 20 - 8 = 12 <= 11 + 1 =
					// 12, so the next page is requested and loading goes back to true.
					if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
						// Load the next page of notifications
						if(MyApplication.notificationHistory != null && MyApplication.notificationHistory.size() >0){
							// Uses the timestamp of the last held notification as the paging
							// cursor. getNotificationHistory appends older entries when the
							// timestamp is non-zero.
							getNotificationHistory(MyApplication.notificationHistory.get(MyApplication.notificationHistory.size()-1).getTimestamp());	
						}
						
						loading = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * The adapter side tags each child view with a kind code under key R.string.position and with
	 * the item object as its plain tag. This listener dispatches on that kind code.
	 */
	private ExpandableListView.OnChildClickListener mItemChildClickListener = new ExpandableListView.OnChildClickListener() {

		public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long id) {
			
			Integer position = (Integer)v.getTag(R.string.position);
			// Kind 6 carries a Venue and kind 3 a Channel. Kind 14 carries a Notifications entry,
			// which is dispatched on its type string.
			if(position == 6){
				
				selectedVenue = (Venue)v.getTag();
				handleChildClick(selectedVenue);
				
			}else if(position == 3){
				
				selectedChannel   = (Channel)v.getTag();
				
				// Which group the channel was clicked in decides the sibling list passed on as
				// "Channels": own channels for group 4, subscribed channels for group 5. Only
				// own-channel clicks also clear the follow count.
				if(groupPosition == 4){
					handleMyChannelClick(selectedChannel,new ArrayList<Channel>(MyApplication.myOwnChannels)) ;
					unmarkMyOwnCHannelCount();
				}else if(groupPosition == 5){
					handleMyChannelClick(selectedChannel,new ArrayList<Channel>(MyApplication.subscribedChannels)) ;
				}
				
				
			}else if (position == 14) {
				
				Notifications objNotifications = (Notifications) v.getTag();
				
				// Notification types that match none of these strings do nothing.
				if (objNotifications.getNotifyType().equals(
						"myposts")) {

					handleMyPostNotifications();

				} else if (objNotifications.getNotifyType().equals(
						"myinbox")) {
					handleMyInboxNotifications();
				} else if (objNotifications.getNotifyType().equals(
						"mychannel")) {

					// Fetches the conversation by id and then opens CommentsActivity.
					new GetMessageTask().execute(new Notifications[] { objNotifications });
				} else if (objNotifications.getNotifyType().equals(
						"myinbox_ch_accept")
						|| objNotifications
								.getNotifyType()
								.equals("myinbox_ch_reject")) {

					new Accept_Reject_Channel_Task().execute(new Notifications[] { objNotifications });
				} else if (objNotifications.getNotifyType().equals(
						"myinbox_ven_accept")
						|| objNotifications
								.getNotifyType()
								.equals("myinbox_ven_reject")) {

					new Accept_Reject_Venue_Task().execute(new Notifications[] { objNotifications });
				}

			}

			// Returning false leaves the list's own click handling in place.
			return false;
		}
	};

	private ExpandableListView.OnGroupClickListener mItemGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
			// The listed groups are left to the list's own expand and collapse. A click on any
			// other group is treated as a menu action by handleMenuClick. Returning false keeps
			// the default handling for every group.
			if (groupPosition != 6
					&& groupPosition != 9
					&& groupPosition != 7
					&& groupPosition != 8
					&& groupPosition != 17
					&& groupPosition != 18
					&& groupPosition != 4
					&& groupPosition != 5
					&& groupPosition != 14) {

				handleMenuClick(groupPosition);

			}

			return false;
		}
	};

	private ExpandableListView.OnGroupExpandListener mItemGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		// Keeps groups 4, 5, 7, 8, 17 and 18 mutually exclusive: expanding one collapses the other
		// five. Groups 6, 9 and 14 collapse nothing.
		public void onGroupExpand(int groupPosition) {

			try {

				Logger.printLog(Log.DEBUG, "onGroupExpand LeftSliderMenu " + isSubsOrMyOwnOpen);
				
				// The flag was set by an earlier expansion of group 4 or 5. Expanding any group
				// afterwards treats those channels as seen and marks them all read on the server.
				if(isSubsOrMyOwnOpen){
					isSubsOrMyOwnOpen = false;
					
					// The network call runs off the UI thread. Only a successful call triggers the
					// UI refresh.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							boolean isSuccess = App.getInstance().markAllFollowChannelAsRead(App.getInstance().getProfile().getUserId());
							if(isSuccess)
							{
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										mAdapter.notifyDataSetChanged();
									}
								});
								
								
							}
							
						}
					}).start();
					
				}
				
				if (groupPosition == 6) {

					

				} else if (groupPosition == 9) {

					

				} else if (groupPosition == 7) {

					mList.collapseGroup(4);
					mList.collapseGroup(8);
					mList.collapseGroup(17);
					mList.collapseGroup(18);
					mList.collapseGroup(5);

				} else if (groupPosition == 8) {

					mList.collapseGroup(4);
					mList.collapseGroup(7);
					mList.collapseGroup(17);
					mList.collapseGroup(18);
					mList.collapseGroup(5);

				} else if (groupPosition == 17) {

					
					mList.collapseGroup(8);
					mList.collapseGroup(7);
					mList.collapseGroup(5);
					mList.collapseGroup(18);
					mList.collapseGroup(4);

				} else if (groupPosition == 18) {

					mList.collapseGroup(8);
					mList.collapseGroup(7);
					mList.collapseGroup(5);
					mList.collapseGroup(17);
					mList.collapseGroup(4);

				} else if (groupPosition == 4) {

					mList.collapseGroup(8);
					mList.collapseGroup(7);
					mList.collapseGroup(17);
					mList.collapseGroup(18);
					mList.collapseGroup(5);
					
					// Arms the mark-all-read step for the next group expansion.
					isSubsOrMyOwnOpen = true;
					
				} else if (groupPosition == 5) {

					mList.collapseGroup(8);
					mList.collapseGroup(7);
					mList.collapseGroup(17);
					mList.collapseGroup(18);
					mList.collapseGroup(4);
					
					isSubsOrMyOwnOpen = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private ExpandableListView.OnGroupCollapseListener mItemGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

		public void onGroupCollapse(int groupPosition) {

		}
	};
	
	private MenuExpandableListView.OnScrollChangedListener mMenuScrollListener = new  MenuExpandableListView.OnScrollChangedListener() {
		
		@Override
		public void onScrollChanged() {
			
		}
	};

	/**
	 * Set the drawer items adapter on the menu list.
	 */
	private void addSliderContent() {

		/********Left slide menu******/
		mAdapter = new MenuAdapter(DrawerBaseActivity.items,getActivity(),messenger);
		// The adapter wraps the static DrawerBaseActivity.items list, so loaders that change those
		// items only need notifyDataSetChanged on this adapter.
		mList.setAdapter(mAdapter);

	}
	
	/**
	 * Binds the explore mode. Explore hides the drawer list and shows a search box, a
	 * venue/channel tab strip and a results list that starts on the venue tab.
	 */
	private void initExploreViews(){
		
		//Edit Text box for Venue
		exploreBoxVenue = (EditText)view.findViewById(R.id.slider_venue_search);
		//Edit Text box for Channel
		exploreBoxChannel = (EditText)view.findViewById(R.id.slider_channel_search);
		srchCancel = (TextView)view.findViewById(R.id.slider_search_cancel);
		exploredList = (MenuListView)view.findViewById(R.id.slider_explore_list);
		exploreTxt = (TextView)view.findViewById(R.id.explore_txt);
		loadingTx = (TextView)view.findViewById(R.id.loading_tx);
		venueChannelLayout = (LinearLayout)view.findViewById(R.id.venue_channel_exp);
		venueExplore = (LinearLayout)view.findViewById(R.id.venue_explore);
		channelExplore = (LinearLayout)view.findViewById(R.id.channel_explore);
		// Fresh empty vectors so both adapters have a non-null list before any search runs.
		venueVector = new Vector<Venue>();
		channelVector = new Vector<Channel>();
		mExploreVenueAdapter = new ExploreVenueAdapter(getActivity(), venueVector);
		mExploreChannelAdapter = new ExploreChannelAdapter(getActivity(), channelVector);
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		searchChannelName = new String();
		searchVenueName = new String();
		
		//Explored option selected
		exploreTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Entering explore mode hides the drawer list and shows the venue search, then
				// focuses the box and brings up the soft keyboard.
				exploreTxt.setVisibility(View.GONE);
				mList.setVisibility(View.GONE);
				
				exploreBoxVenue.setVisibility(View.VISIBLE);				
				srchCancel.setVisibility(View.VISIBLE);
				exploredList.setVisibility(View.VISIBLE);
				venueChannelLayout.setVisibility(View.VISIBLE);
				exploredList.setAdapter(mExploreVenueAdapter);
				exploreBoxVenue.requestFocus();
				imm.toggleSoftInputFromWindow(exploreBoxVenue.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
		
		//On click on cancel search
		srchCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Leaving explore mode restores the drawer list. Clearing the venue box fires its
				// watcher, and searchVenue with empty text cancels any pending search and empties
				// the results.
				exploreTxt.setVisibility(View.VISIBLE);
				mList.setVisibility(View.VISIBLE);
				exploreBoxVenue.setText("");
				exploreBoxVenue.setVisibility(View.GONE);			
				// The channel box's watcher is attached only after the channel tab has been used,
				// so clearing it may not trigger a search reset.
				exploreBoxChannel.setText("");
				exploreBoxChannel.setVisibility(View.GONE);
				srchCancel.setVisibility(View.GONE);
				exploredList.setVisibility(View.GONE);
				venueChannelLayout.setVisibility(View.GONE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				loadingTx.setVisibility(View.GONE);
				// Resets the message text so the next search starts from "Loading...".
				loadingTx.setText("Loading...");
			}
		});
		
		
		//Search listener for venue 
		exploreBoxVenue.addTextChangedListener(new TextWatcher(){

			// Every edit calls searchVenue, which debounces the actual network search by one
			// second.
			public void afterTextChanged(Editable s) 
			{
				searchVenue();
				
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}});
		
		//Search listener for channel
		channelTxtWatcher = new TextWatcher(){

			public void afterTextChanged(Editable s) 
			{
				
				searchChannels();
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}};
			
			
			//On Click explored venue or channels
			exploredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapter, View view , int position,
						long rowId) {
					
					// The explore adapters tag each row with its Venue or Channel. A venue follows
					// the same path as a drawer venue click, while a channel is fetched again by
					// id before its screen opens.
					Object mObject = view.getTag(); 
					if(mObject instanceof Venue){
						
						selectedVenue = (Venue)mObject;
						handleChildClick(selectedVenue);
						
					}else if(mObject instanceof Channel){
						
						selectedChannel = (Channel)mObject;
						new OpenChannelScreen().execute(new Integer[]{selectedChannel.getChannelId()});
						
					}
					
				}
			});
			
			//On Click venue explored Button
			venueExplore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The no-results sentence comes back only when there is a keyword, the result
					// list is empty and the last venue search actually ended with no results.
					// Otherwise the message row is hidden.
					if(searchVenueName != null && searchVenueName.length() != 0){
						if(!(venueVector != null && venueVector.size()>0)){
							if(venueSearchResult.equals("Sorry, we couldn't find any results for this search") && searchVenueName != null && searchVenueName.length() > 0){
								
								loadingTx.setText(venueSearchResult);
								loadingTx.setVisibility(View.VISIBLE);
							}
							
						}else{
							loadingTx.setVisibility(View.GONE);
						}

					}else{
						loadingTx.setVisibility(View.GONE);
					}
					
					// Switches the tab to venues and shows the venue adapter's list.
					exploreBoxVenue.setVisibility(View.VISIBLE);			
					exploreBoxChannel.setVisibility(View.GONE);
					venueChannelLayout.setBackgroundResource(R.drawable.explore_tab_venues);
					exploredList.setAdapter(mExploreVenueAdapter);
					
					// Carries the channel keyword over to the venue box. Setting the text fires
					// the venue watcher, so a venue search for that keyword starts. Example:
					// channel search "jazz", then venue tab: the venue box gets "jazz" and
					// searches after one second.
					if(!searchVenueName.equals(searchChannelName)){
						exploreBoxVenue.setText(searchChannelName);
						// Places the cursor after the copied text.
						exploreBoxVenue.setSelection(searchChannelName.length());
					}
					
				}
			});
			
			//On click Channel explored button 
			channelExplore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
	                  // Same rule as the venue tab, applied to the channel keyword, channel
	                  // results and the last channel outcome.
	                  if(searchChannelName != null && searchChannelName.length() != 0){
						if(!(channelVector != null && channelVector.size()>0)){
							if(channelSearchResult.equals("Sorry, we couldn't find any results for this search") && searchChannelName != null && searchChannelName.length() > 0){
								
								loadingTx.setText(channelSearchResult);
								loadingTx.setVisibility(View.VISIBLE);
							}
							
						}else{
							loadingTx.setVisibility(View.GONE);
						}

					}else{
						loadingTx.setVisibility(View.GONE);
					}
	                  
					exploreBoxChannel.setVisibility(View.VISIBLE);
					// The same watcher is added again on each click of the channel tab.
					exploreBoxChannel.addTextChangedListener(channelTxtWatcher);
					exploreBoxVenue.setVisibility(View.GONE);
					venueChannelLayout.setBackgroundResource(R.drawable.explore_tab_channel);
					exploredList.setAdapter(mExploreChannelAdapter);
					
					// Mirror of the venue tab: the venue keyword is copied into the channel box,
					// which starts a channel search.
					if(!searchChannelName.equals(searchVenueName)){
						exploreBoxChannel.setText(searchVenueName);
						exploreBoxChannel.setSelection(searchVenueName.length());
					}
					
				}
			});
		
	}
	
	/**
	 * Search the venue 
	 */
	private void searchVenue(){
		
		
		// Each call cancels the pending search and resets the message to "Loading...". A non-empty
		// keyword empties the old results at once and schedules a new search; an empty keyword
		// just empties the results and hides the message.
		searchVenueName = exploreBoxVenue.getText().toString();
		mMessageHandler.removeCallbacks(mSearchVenueRunnable);
		venueSearchResult = "Loading...";
		loadingTx.setText(venueSearchResult);
		
		if (searchVenueName.length() > 0) {

			// Empties the current vector in place. SearchVenueTask later swaps in a different
			// vector, so this clears only what is shown now.
			venueVector.removeAllElements();
			mExploreVenueAdapter.setNewList(venueVector);
			mExploreVenueAdapter.notifyDataSetChanged();

			loadingTx.setVisibility(View.VISIBLE);
			// 1 * 1000 ms, so the search runs one second after the last edit.
			mMessageHandler.postDelayed(mSearchVenueRunnable, 1 * 1000);

		} else {

			if (venueVector != null && venueVector.size() > 0) {
				venueVector.removeAllElements();
				mExploreVenueAdapter.setNewList(venueVector);
				mExploreVenueAdapter.notifyDataSetChanged();

			}

			if (loadingTx.getVisibility() == View.VISIBLE) {
				loadingTx.setVisibility(View.GONE);
			}
			
		}
		
	}
	
	/**
	 * Search the channel.
	 */
	private void searchChannels(){
		
		// Channel counterpart of searchVenue with the same cancel, reset and one-second schedule,
		// plus a log line of the keyword.
		searchChannelName = exploreBoxChannel.getText().toString();
		Logger.printLog(Log.WARN,"Search channel key " +searchChannelName);
		mMessageHandler.removeCallbacks(mSearchChannelRunnable);
		channelSearchResult = "Loading...";
		loadingTx.setText(channelSearchResult);
		
		if (searchChannelName.length() > 0) {

			channelVector.removeAllElements();
			mExploreChannelAdapter.setNewList(channelVector);
			mExploreChannelAdapter.notifyDataSetChanged();

			loadingTx.setVisibility(View.VISIBLE);			
			mMessageHandler.postDelayed(mSearchChannelRunnable, 1 * 1000);

		} else {

			if (channelVector != null && channelVector.size() > 0) {
				channelVector.removeAllElements();
				mExploreChannelAdapter.setNewList(channelVector);
				mExploreChannelAdapter.notifyDataSetChanged();

			}

			if (loadingTx.getVisibility() == View.VISIBLE) {
				loadingTx.setVisibility(View.GONE);
			}
			
		}
		
	}
	
	
	
	/**
	 * Update the notification count.
	 */
    public void updateCount(){
    	
    	// The inbox count is always refreshed. The public post count is refreshed only when user
    	// info exists, allows message notifications and a profile is present.
    	try {
    		    		
    		new GetPrivateConversationCountTask().execute();
			
             if(MyApplication.objUserInfo != null && MyApplication.objUserInfo.isMessageNotfApp() && App.getInstance().getProfile() != null){
     	    	new GetPublicConversationCountTask().execute();	
             }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
	
    /**
     * Update the sign in item, the venue menus and the notification counts on the slider.
     * 
     */
    public void leftMenuClicked(){
    	
    	// Refreshes the sign-in item, then reloads favorites and recents, nearby and popular
    	// venues, then the counts. An exception at any step skips every step after it.
    	try {
	    	
			if(DrawerBaseActivity.items != null){
				
				// Group 13 is the sign-in/sign-out entry that handleMenuClick also treats
				// specially.
				DrawerItem item = DrawerBaseActivity.items.get(13);
				
				if(item != null){
					
					// An auto profile is shown as not signed in, so it gets the sign-in label. Any
					// other profile gets "Sign Out".
					if(App.getInstance().getProfile().isAuto()){
						item.setmTitle("Sign In/Register");
					}else{
						item.setmTitle("Sign Out");
					}
					
					DrawerBaseActivity.items.set(13, item);
					mAdapter.notifyDataSetChanged();
					
				}
				
			}
			
			new UpdateMenuTask().execute();
			// Nearby and popular fetch from the server only while their cached lists are empty.
			// Otherwise these calls just copy the cache into the drawer.
			getNearbyVenues();
			getPopularVenues();
			
			
			new GetPrivateConversationCountTask().execute();
			
			if(MyApplication.objUserInfo != null && MyApplication.objUserInfo.isMessageNotfApp() && App.getInstance().getProfile() != null){
				new GetPublicConversationCountTask().execute();	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    	
    }
	
	/**
	 * Handle the venue item click .
	 * @param venue
	 */
	private void handleChildClick(Venue venue){
	
		// Clears App.superVenueParent and MyApplication.appVenue before opening, so the new venue
		// starts without them. A password-protected venue with no stored password is handed to the
		// host as PASSWORD_VENUE_REQUEST_CODE; every other venue goes to goToHome.
		try {
			
			if(App.getInstance().superVenueParent != null){
				App.getInstance().superVenueParent = null;
			}
			
			if(MyApplication.appVenue != null)
			{
				MyApplication.appVenue = null;
			}
			
			selectedVenue  = venue;
			
			if(selectedVenue.getIsPasswordProtected()){
				
				// Stored passwords are looked up by the venue id as a string. null means none has
				// been stored yet.
				String password = App.getInstance().getVenuePassword(""+selectedVenue.getVenueId());
				if(password == null){
					
					leftMenuClicked.handleLeftMenuClick(SliderBaseActivity.PASSWORD_VENUE_REQUEST_CODE, selectedVenue);
					
				}else{
					goToHome();
				}
				
			}else{
				goToHome();
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Handle the channel item click.
	 * @param c
	 */
	private void handleMyChannelClick(Channel c , ArrayList<Channel> chList){
		
	 
		// Three outcomes. A channel with a URL opens in WebViewActivity; a channel whose own or
		// venue password is missing is handed to the host as PASSWORD_CHANNEL_REQUEST_CODE;
		// otherwise ReadConversationsActivity opens with the clicked channel's siblings as
		// "Channels".
		try {
			selectedChannel  = c;
			
		 
			String url = selectedChannel.getUrl();
			// The literal string "null" and an empty string both mean the channel has no web page.
			if(!url.equals("null") && url.length() > 0){
				String url_value = "";
				// Any existing query is dropped and replaced. Example: "page?a=1" for user 7 and
				// channel 3 becomes "page?userId=7&channelId=3", while "page" alone becomes the
				// same with "?userId=7&channelId=3" appended.
				if(url.contains("?")){
					 url_value =url.substring(0, url.indexOf("?"))+"?userId="+App.getInstance().getProfile().getUserId()+"&channelId="+selectedChannel.getChannelId();
				}else{
					 url_value =url+"?userId="+App.getInstance().getProfile().getUserId()+"&channelId="+selectedChannel.getChannelId();
				}
				
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				//Data sending to web view Activity 
				intent.putExtra("keyname", url_value);
				startActivity(intent);
				
			}else{
				
				// A protected channel needs its own stored password and, when its venue is also
				// protected, the venue's stored password too. A missing one of either kind sends
				// the same PASSWORD_CHANNEL_REQUEST_CODE.
				if(selectedChannel.isPasswordProtected()){
					
					String channelPassword = App.getInstance().getChannelPassword(""+selectedChannel.getChannelId());
					//If password not available yet
					if(channelPassword == null){
						leftMenuClicked.handleLeftMenuClick(SliderBaseActivity.PASSWORD_CHANNEL_REQUEST_CODE, selectedChannel);
						
					}else{
						if(selectedChannel.isChannelVenuePasswordProtected()){
							String venuePassword = App.getInstance().getVenuePassword(""+selectedChannel.getChannelVenueId());
							if(venuePassword == null){
								leftMenuClicked.handleLeftMenuClick(SliderBaseActivity.PASSWORD_CHANNEL_REQUEST_CODE, selectedChannel);
							}else{
								// savedChanel is set before the Intent is built, because the
								// extras are read back from it.
								App.getInstance().savedChanel = selectedChannel;
								Intent intent = new Intent(getActivity(), ReadConversationsActivity.class);
								// CLEAR_TOP reuses a ReadConversationsActivity already in the task
								// and removes the activities above it.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("channelId", App.getInstance().savedChanel.getChannelId());
								intent.putExtra("venue", App.getInstance().savedChanel.getVenueName());
								intent.putExtra("Channels", chList);
								startActivity(intent);
							}
						}else{
							App.getInstance().savedChanel = selectedChannel;
							Intent intent = new Intent(getActivity(), ReadConversationsActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("channelId", App.getInstance().savedChanel.getChannelId());
							intent.putExtra("venue", App.getInstance().savedChanel.getVenueName());
							intent.putExtra("Channels", chList);
							startActivity(intent);
						}
					}
					
				}else if(selectedChannel.isChannelVenuePasswordProtected()){
					String venuePassword = App.getInstance().getVenuePassword(""+selectedChannel.getChannelVenueId());
					if(venuePassword == null){
						leftMenuClicked.handleLeftMenuClick(SliderBaseActivity.PASSWORD_CHANNEL_REQUEST_CODE, selectedChannel);
					}else{
						App.getInstance().savedChanel = selectedChannel;
						Intent intent = new Intent(getActivity(), ReadConversationsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("channelId", App.getInstance().savedChanel.getChannelId());
						intent.putExtra("venue", App.getInstance().savedChanel.getVenueName());
						intent.putExtra("Channels", chList);
						startActivity(intent);
					}
				}else{
					
					App.getInstance().savedChanel = selectedChannel;
					Intent intent = new Intent(getActivity(), ReadConversationsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("channelId", App.getInstance().savedChanel.getChannelId());
					intent.putExtra("venue", App.getInstance().savedChanel.getVenueName());
					intent.putExtra("Channels", chList);
					startActivity(intent);
				}
				
			}
			
			
		} catch (Exception t) {
			t.printStackTrace();
		}
		
		
	}
	
	private void unmarkMyOwnCHannelCount(){
		
		// Does nothing when the clicked channel has no follow notifications.
		if(selectedChannel.getFollowNotificationCount() != 0){
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						
						// Runs on a background thread. Only on success does it refetch own
						// channels and the follow-count totals, then refresh group 4 on the UI
						// thread.
						boolean isSuccess =  App.getInstance().markFollowChannelAsRead(App.getInstance().getProfile().getUserId(), selectedChannel.getChannelId());
						
						if(isSuccess){
							
							MyApplication.myOwnChannels  =  App.getInstance().getMyOwnChannels(App.getInstance().getProfile().getUserId());
							App.getInstance().getTotalFollowChannelNewMessageCounts(App.getInstance().getProfile().getUserId());
							
							
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									
									// An empty refetch leaves group 4 showing its previous
									// children.
									if(MyApplication.myOwnChannels != null && MyApplication.myOwnChannels.size() >0)
									{
										DrawerItem item = DrawerBaseActivity.items.get(4);
										item.setChildItem(new ArrayList<Channel>(MyApplication.myOwnChannels));
										
										mAdapter.notifyDataSetChanged();
									}

								}
							});
						
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					

					
				
				}
			}).start();
			
		}
		
		
	}
    
    /**
     * Handle the MyPostNotifications item click.
     */
    private void handleMyPostNotifications(){
    	
    	// A "myposts" notification opens the public conversation screen.
    	Intent intent = new Intent(getActivity(), PublicConversationActivity.class);
		startActivity(intent);
    	
    }
    
    /**
     * Handle the MyInboxNotifications item click.
     */
    private void handleMyInboxNotifications(){
    	
    	// A "myinbox" notification opens the private conversation screen.
    	Intent intent = new Intent(getActivity(), PrivateConversationActivity.class);
		startActivity(intent);
    	
    }
	
	/**
	 * Makes the selected venue current in both App.savedVenue and the profile. A public venue with
	 * splash media opens SplashScreen; every other venue goes through CheckVenueAccessStatus. The
	 * recent-venue update runs in both cases.
	 */
	private void goToHome(){
		
		try {
			
			App.getInstance().savedVenue = selectedVenue;
			App.getInstance().getProfile().setVenue(App.getInstance().savedVenue);        
			
			if(!App.getInstance().savedVenue.isPrivateVenue()  && App.getInstance().savedVenue.getSplashMedia() != null)
			{
				Intent splash = new Intent(getActivity(), SplashScreen.class);
				splash.putExtra("calledFrom", "fav");
				// The splash screen gets the media key name, and "fav" as calledFrom.
				splash.putExtra("key", App.getInstance().savedVenue.getSplashMedia().getKeyname());
				startActivity(splash);
			}
			else
			{
				new CheckVenueAccessStatus().execute();
			}
			
			setRecentVenue();
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * After the server accepts the venue as current, moves it to the front of
	 * MyApplication.recentVenues. Remove-then-insert keeps a single entry per equal venue;
	 * example: [A, B, C] with C opened becomes [C, A, B].
	 */
	private void setRecentVenue() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				boolean result = App.getInstance().setCurrentVenue(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
				
				if(result)
				{
					
					if(MyApplication.recentVenues.contains(App.getInstance().savedVenue)){
						
						MyApplication.recentVenues.remove(App.getInstance().savedVenue);
						
					}
					
					MyApplication.recentVenues.add(0, App.getInstance().savedVenue);
					
				}
				
			}
		}).start();
		
	}
	
	/**
	 * Handle click based on the slider user choice.
	 * @param position
	 */
	private void handleMenuClick(int position) {

		// Maps a group position to a screen: 0 feed, 2 invite (operation 1), 10 public and 11
		// private conversations, 12 profile, 13 sign-in/sign-out. Every screen Intent carries
		// CLEAR_TOP.
		try {

			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			switch (position) {

			case 0:
				intent.setClass(getActivity(), FeedVenueActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;

			case 2:
				intent.setClass(getActivity(), InviteFriend.class);
				intent.putExtra("operation", 1);
				break;

			case 10:
				intent.setClass(getActivity(),
						PublicConversationActivity.class);
				break;

			case 11:
				intent.setClass(getActivity(),
						PrivateConversationActivity.class);
				break;

			case 12:
				intent.setClass(getActivity(), ProfileActivity.class);
				break;
				
			case 13:

				// Badge counts and the cached venue and channel lists are cleared before the
				// branch below, so this happens whether or not the sign-out dialog is later
				// confirmed.
				DrawerBaseActivity.TOTAL_NEW_INBOX_MESSAGE_COUNT = 0;
				DrawerBaseActivity.TOTAL_NEW_POST_MESSAGE_COUNT = 0;
				MyApplication.favoriteVenues.clear();
				MyApplication.recentVenues.clear();
				MyApplication.myOwnChannels.clear();
				MyApplication.subscribedChannels.clear();
				intent.setClass(getActivity(), LoginActivity.class);
				break;

			}

			// A signed-in (non-auto) user gets the sign-out confirmation. An auto user's
			// LoginActivity Intent goes to the host under LOGIN_CODE instead of being started
			// here.
			if (position == 13
					&& !App.getInstance().getProfile().isAuto()) {
				showLogoutAlert();
			} else if (position == 13) {
				leftMenuClicked.handleLeftMenuClick(SliderBaseActivity.LOGIN_CODE, intent);
			} else {
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Generate the alert for when signout.
	 */
	private void showLogoutAlert()
    {
    	// The dialog cannot be dismissed with back. Only "sign out" runs doLogout; cancel just
    	// closes the dialog.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.suresignout);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.signout,new DialogInterface.OnClickListener()
        {
           public void onClick(DialogInterface dialog, int id)
           {
               dialog.dismiss();
               // The dialog is dismissed first, so it is gone before the reloads start.
               doLogout();
           }
        });
	         
        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener()
	    {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
	
	/**
	 * User autologin after signout.
	 */
	private void doLogout(){
		
		try {
			
			// The profile is reset and marked auto, so leftMenuClicked will again show the sign-in
			// label.
			App.getInstance().resetProfile();
			App.getInstance().setProfile(null);
			App.getInstance().getProfile().setAuto(true);
			// The drawer's groups show "None" again until the reloads below fill them.
			DrawerBaseActivity.initItems(getActivity());
			
			//Reload Data from server
			
			getFavoriteVenues();
			
			getRecentVenues();
			
			getNearbyVenues();
			
			getPopularVenues();
			
			getMyOwnChannels();
			
			getSubscribedChannels();
			
			// Timestamp 0 makes getNotificationHistory replace the notification list with the
			// first page rather than append to it.
			getNotificationHistory(0);
			
			App.getInstance().restartConver(getActivity());
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Get the favorite venue for user.
	 */
	private void getFavoriteVenues(){
		
		
		// Fetches favorites only when a profile exists. A null or empty result leaves group 7
		// unchanged, and a non-empty one replaces its children before the UI refresh.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
				
					if(App.getInstance().getProfile() != null){
						MyApplication.favoriteVenues = App.getInstance().getFavorites();
					}
						
					
					if(MyApplication.favoriteVenues != null && MyApplication.favoriteVenues.size() >0)
					{
						// The drawer item is changed on this background thread. Only the adapter
						// notification is posted to the UI thread.
						DrawerItem item = DrawerBaseActivity.items.get(7);
						item.setChildItem(new ArrayList<Venue>(MyApplication.favoriteVenues));
						
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								mAdapter.notifyDataSetChanged();
								
							}
						});
						
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
			}
		}).start();
		
	}
	
	private void getRecentVenues(){
		
		// Same pattern as favorites: recent venues for the profile's user fill group 8 when the
		// result is non-empty.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					if(App.getInstance().getProfile() != null){
						MyApplication.recentVenues = App.getInstance().getRecentVenue(App.getInstance().getProfile().getUserId());
					}
					
					if(MyApplication.recentVenues != null && MyApplication.recentVenues.size() >0)
					{
						DrawerItem item = DrawerBaseActivity.items.get(8);
						
						
						item.setChildItem(new ArrayList<Venue>(MyApplication.recentVenues));
						
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								mAdapter.notifyDataSetChanged();
								
							}
						});
						
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			
			}
		}).start();
		
	}
	
	/**
	 * Get the Nearby venue for user.
	 */
	private void getNearbyVenues(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			
				try {
					
					// Hits the server only while the nearby cache is null or empty. Otherwise the
					// cached list is shown again.
					if(MyApplication.nearbyVenue == null || MyApplication.nearbyVenue.size() == 0){
						
						MyApplication.nearbyVenue = App.getInstance().getVanues(true, 10, MyApplication.MAX_COUNT);
					
					}
							
						
					
					if(MyApplication.nearbyVenue != null && MyApplication.nearbyVenue.size() >0)
					{
						// Group 17 holds nearby venues.
						DrawerItem item = DrawerBaseActivity.items.get(17);
						item.setChildItem(new ArrayList<Venue>(MyApplication.nearbyVenue));
						
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								mAdapter.notifyDataSetChanged();
								
							}
						});
						
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}
	
	
	/** 
	 * Get the popular venues.
	 */
	public void getPopularVenues(){
		
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					
					// Cached like nearby venues: popular venues are fetched only when the cache is
					// null or empty, then shown in group 18.
					if(MyApplication.popularVenue == null || MyApplication.popularVenue.size() == 0){
						
						//Popular venue
						MyApplication.popularVenue =  App.getInstance().getPopular();
					}
					
					
					if(MyApplication.popularVenue != null && MyApplication.popularVenue.size() >0)
					{
						DrawerItem item = DrawerBaseActivity.items.get(18);
						item.setChildItem(new ArrayList<Venue>(MyApplication.popularVenue));
						
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								mAdapter.notifyDataSetChanged();
								
							}
						});
						
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}).start();
		
	}
	
	
	/**
	 * Get myown channel list.
	 */
	protected void getMyOwnChannels(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					
					if(App.getInstance().getProfile() != null){
						
						// Always refetches own channels when a profile exists. Group 4 is updated
						// only when the result is non-empty.
						MyApplication.myOwnChannels = App.getInstance().getMyOwnChannels(App.getInstance().getProfile().getUserId());
						
					}

					if(MyApplication.myOwnChannels != null && MyApplication.myOwnChannels.size() >0)
					{
						DrawerItem item = DrawerBaseActivity.items.get(4);
						item.setChildItem(new ArrayList<Channel>(MyApplication.myOwnChannels));
						
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								mAdapter.notifyDataSetChanged();
								
							}
						});
						
					}

					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}).start();
		
	}
	
	
	
	/**
	 * Get subscribe channel list.
	 */
	public void getSubscribedChannels() {
		
		new Thread(new Runnable() {
		
			@Override
			public void run() {
			
				try {
					
					if(App.getInstance().getProfile() != null){
						
						// Subscribed channels fill group 5 under the same rules as own channels.
						MyApplication.subscribedChannels = App.getInstance().getSubscribedChannels(App.getInstance().getProfile().getUserId());
						
					}
	
					if(MyApplication.subscribedChannels != null && MyApplication.subscribedChannels.size() >0)
					{
						DrawerItem item = DrawerBaseActivity.items.get(5);
						item.setChildItem(new ArrayList<Channel>(MyApplication.subscribedChannels));
						
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								mAdapter.notifyDataSetChanged();
								
							}
						});
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}).start();
		
		
	}
	
	
	/**
	 * timestamp works as a paging cursor. 0 loads the first page and replaces the shared list; a
	 * non-zero value loads older entries and appends them. An empty or null page changes nothing.
	 */
	private void getNotificationHistory(final long timestamp) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				
				Vector<Notifications> page = null;

				if (App.getInstance().getProfile() != null) {

					page = App.getInstance().getNotificationHistory(App.getInstance().getProfile().getUserId(), timestamp);

				}
				
				if(timestamp != 0){
	
					
					if(page != null && page.size() >0){
						
						for (int indx = 0; indx < page.size(); indx++) 
						{
							// Appends page by page, keeping the server order, so the last element
							// stays the oldest and becomes the next cursor.
							MyApplication.notificationHistory.add(page.get(indx));
						}
						
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if(MyApplication.notificationHistory != null && MyApplication.notificationHistory.size() >0){
									
									DrawerItem item = DrawerBaseActivity.items.get(14);
									item.setChildItem(new ArrayList<Notifications>(MyApplication.notificationHistory));

								}
								
								
								mAdapter.notifyDataSetChanged();
								
							}
						});
						
					}
					
					
				}else{
					
					
					if(page != null && page.size() >0){
						
						try { 
							
							// The first page replaces the shared list with a new Vector rather
							// than clearing the old one.
							MyApplication.notificationHistory = new Vector<Notifications>(page);
							
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									
									if(MyApplication.notificationHistory != null && MyApplication.notificationHistory.size() >0){
										
										DrawerItem item = DrawerBaseActivity.items.get(14);
										item.setChildItem(new ArrayList<Notifications>(MyApplication.notificationHistory));

									}
									
									
									mAdapter.notifyDataSetChanged();
									
								}
							});
							
	
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						
					}
					
					
				}
				


			}
		}).start();

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Private function to show progress dialog.
	 */
	public void showProgressDialog() {

		// Shows an indeterminate dialog that back cannot cancel. The key listener consumes the
		// first press of the search key so it has no effect while the dialog is up.
		try {

			progressDialog = ProgressDialog.show(getActivity(), "","Loading. Please wait...", true, true);
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
				}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	/**
	 * Private function to hide progress dialog.
	 */
	public void closeProgressDialog() {

		try {

			// Safe to call before any dialog was shown, because of the null check.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads full channel info by id on a background thread, then opens ReadConversationsActivity
	 * with just that channel as "Channels" and home=false, and finishes the host activity.
	 */
	private class OpenChannelScreen extends
	AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Replaces App.savedChanel with the fetched channel, because onPostExecute builds the
			// Intent from it.
			App.getInstance().savedChanel = App.getInstance().getChannelInfo(params[0]);
			selectedChannel = App.getInstance().savedChanel;
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			closeProgressDialog();
			ArrayList<Channel> channels =  new ArrayList<Channel>();
			channels.add(App.getInstance().savedChanel);
			Intent intent = new Intent(getActivity(), ReadConversationsActivity.class);
			intent.putExtra("channelId", App.getInstance().savedChanel.getChannelId());
			intent.putExtra("Channels", channels);
			intent.putExtra("home", false);
			startActivity(intent);
			getActivity().finish();
		}

	}

	
	/**
	 * The keyword is passed in as arg0[0]. The result replaces the venueVector field, and the
	 * adapter is re-pointed at it in onPostExecute.
	 */
	private class SearchVenueTask extends AsyncTask<String, String, String> {

		String keyword = "";

		@Override
		protected String doInBackground(String... arg0) {

			keyword = arg0[0];
			// The search uses the device position from App as well as the keyword.
			venueVector = App.getInstance().getSearchVanues(keyword,App.getInstance().getLatitude(), App.getInstance().getLongitude());

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Results hide the message row. No results swaps in the no-results sentence, which
			// stays visible because searchVenue already showed the row.
			if(venueVector != null && venueVector.size() >0){
				loadingTx.setVisibility(View.GONE);
			}else{
				venueSearchResult = "Sorry, we couldn't find any results for this search";
				loadingTx.setText(venueSearchResult);
			}
			
			// setNewList only swaps the reference, so the explicit notify is what redraws the
			// list.
			mExploreVenueAdapter.setNewList(venueVector);
			mExploreVenueAdapter.notifyDataSetChanged();
			
		}

	}
	
	
	private class SearchChannelTask extends AsyncTask<String, String, String> {

		String keyword = "";
		
		@Override
		protected String doInBackground(String... arg0) {
			
			keyword = arg0[0];

			// Channel search by name near the same App latitude and longitude used for venues.
			channelVector = App.getInstance().getChannelsByName(keyword,App.getInstance().getLatitude(), App.getInstance().getLongitude());

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(channelVector != null && channelVector.size() >0){
				loadingTx.setVisibility(View.GONE);
			}else{
				channelSearchResult = "Sorry, we couldn't find any results for this search";
				loadingTx.setText(channelSearchResult);
			}
			mExploreChannelAdapter.setNewList(channelVector);
			mExploreChannelAdapter.notifyDataSetChanged();

		}

	}
	
	
	/**
	 * Fills favorites (group 7) and recents (group 8) from the cache, or from the server when the
	 * cache is empty. Favorites get a single placeholder venue named "None" when there are none;
	 * recents are left alone when empty.
	 */
	private class UpdateMenuTask extends AsyncTask<Void, Integer, Integer> {

		Vector<Venue> tempVenue = null;

		@Override
		protected Integer doInBackground(Void... params) {

			if (MyApplication.favoriteVenues != null
					&& MyApplication.favoriteVenues.size() != 0) {
				tempVenue = MyApplication.favoriteVenues;

			} else {
				tempVenue = App.getInstance().getFavorites();
				MyApplication.favoriteVenues = tempVenue;
			}

			if (tempVenue != null && tempVenue.size() > 0) {

				DrawerItem item = DrawerBaseActivity.items.get(7);
				item.setChildItem(new ArrayList<Venue>(tempVenue));

			} else {
				Venue venue = new Venue();
				venue.setName("None");
				tempVenue = new Vector<Venue>();
				tempVenue.add(venue);
				DrawerItem item = DrawerBaseActivity.items.get(7);
				item.setChildItem(new ArrayList<Venue>(tempVenue));

			}
			
			// Lets the UI redraw favorites before the recents request finishes. onProgressUpdate
			// runs on the UI thread.
			publishProgress(1);

			if (MyApplication.recentVenues != null&& MyApplication.recentVenues.size() != 0) {
				tempVenue = MyApplication.recentVenues;

			} else {
				tempVenue = App.getInstance().getRecentVenue(App.getInstance().getProfile().getUserId());
				MyApplication.recentVenues = tempVenue;
			}

			if (tempVenue != null && tempVenue.size() > 0) {
				
				DrawerItem item = DrawerBaseActivity.items.get(8);
				item.setChildItem(new ArrayList<Venue>(tempVenue));
				// Progress is published only when recents changed, so an empty result causes no
				// second redraw.
				publishProgress(2);
			}

			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			mAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Used for channel accept and reject notifications alike. It fetches the channel by the
	 * notification's channel id, opens its conversations with an empty "Channels" list, and
	 * finishes the host activity.
	 */
	private class Accept_Reject_Channel_Task extends AsyncTask<Notifications, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(Notifications... params) {
			App.getInstance().savedChanel = App.getInstance().getChannelInfo(params[0].getChannelId());
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			closeProgressDialog();
			
			Intent intent = new Intent(getActivity(), ReadConversationsActivity.class);
			intent.putExtra("channelId", App.getInstance().savedChanel.getChannelId());
			intent.putExtra("Channels",new ArrayList<Channel>());
			startActivity(intent);
			getActivity().finish();

		}
	
	}
	
	
	private class GetPrivateConversationCountTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {

				// Stores the inbox count in the static field MenuAdapter renders. Returns 1 when
				// it is positive and 0 otherwise, including after an exception.
				DrawerBaseActivity.TOTAL_NEW_INBOX_MESSAGE_COUNT = App.getInstance().getPrivateConversationCount();

				if (DrawerBaseActivity.TOTAL_NEW_INBOX_MESSAGE_COUNT > 0) {
					return 1;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Refreshed for every count, so a drop to zero hides the badge too.
			mAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Refreshes the public post count. 1 means a positive count, 0 a zero count, and -1 a failed
	 * request, which leaves the total badge as it was.
	 */
	private class GetPublicConversationCountTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {

				DrawerBaseActivity.TOTAL_NEW_POST_MESSAGE_COUNT = App.getInstance().getPublicConversationCount();

				if (DrawerBaseActivity.TOTAL_NEW_POST_MESSAGE_COUNT > 0) {
					return 1;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				
				// The total badge is the sum of both counts; example: inbox 2 and posts 3 give 5.
				MyApplication.Total_Bages = DrawerBaseActivity.TOTAL_NEW_INBOX_MESSAGE_COUNT + DrawerBaseActivity.TOTAL_NEW_POST_MESSAGE_COUNT;
				
				if (DrawerBaseActivity.TOTAL_NEW_POST_MESSAGE_COUNT > 0) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	}
	
	/**
	 * Used for venue accept and reject notifications. It loads the venue, sets the VenueFragment
	 * access flags, resolves private-venue access, then opens NewHomeActivity and finishes the
	 * host activity.
	 */
	private class Accept_Reject_Venue_Task extends AsyncTask<Notifications, Void, Integer> {
		
		int accessStatus = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(Notifications... params) {
			// A failed lookup (null) returns -1: no screen opens and the current venue stays.
			Venue venue = App.getInstance().getVenueInfo(params[0].getVenueId());
			if (venue == null)
				return -1;
			App.getInstance().savedVenue = venue;
			
			selectedVenue = App.getInstance().savedVenue;
			// These static flags are read by VenueFragment, so they must be set before the home
			// screen opens.
			VenueFragment.isPrivateVenue = App.getInstance().savedVenue.isPrivateVenue();
			
			if(MyApplication.objUserInfo != null && MyApplication.objUserInfo.isSuperUser()){
				VenueFragment.isSuperUser = true;
			}else{
				VenueFragment.isSuperUser = false;
			}
			
			// The creator of the venue, and any super user, count as owner.
			if(App.getInstance().getProfile() != null && App.getInstance().savedVenue != null && App.getInstance().getProfile().getUserId() == App.getInstance().savedVenue.getCreateUserId()){
				VenueFragment.isVenueOwner = true;
			}else if(VenueFragment.isSuperUser) {
				VenueFragment.isVenueOwner = true;
			}else{
				VenueFragment.isVenueOwner = false;
			}
			
			if(VenueFragment.isPrivateVenue){

                // Owners and super users are accepted without asking the server. Everyone else
                // gets their status from the server.
                if(VenueFragment.isSuperUser || VenueFragment.isVenueOwner){
                	accessStatus = MyApplication.REQUEST_ACCEPTED;
                }else{
                	accessStatus = App.getInstance().getVenueAccessStatus(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
                }


                // The member list is loaded only once access is accepted.
                if(accessStatus == MyApplication.REQUEST_ACCEPTED){
                	
                	NewHomeActivity.membersOfVenue = App.getInstance().getPrivateVenueUsers(App.getInstance().getProfile().getUserId() , App.getInstance().savedVenue.getVenueId());
                }
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result == -1)
				return;
			
			Intent home = new Intent(getActivity(), NewHomeActivity.class);
			home.putExtra("calledFrom", "LeftSlider");
			
			// Only private venues carry accessStatus. Public ones leave the home screen to its
			// default.
			if(App.getInstance().savedVenue.isPrivateVenue()){
				home.putExtra("accessStatus", accessStatus);
			}
			startActivity(home);
			getActivity().finish();

		}
	
	}
	
	private class GetMessageTask extends AsyncTask<Notifications, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(Notifications... params) {

			// Builds a minimal Channel carrying only the id and name from the conversation, then
			// keeps the conversation in App.savedConversation for onPostExecute.
			Conversation objConversation = App.getInstance().getConversationInfo(params[0].getConversationId());
			if(objConversation != null){
			
				Channel objChannel = new Channel();
				objChannel.setChannelId(objConversation.getChannelId());
				objChannel.setName(objConversation.getChannelName());
				objConversation.setObjChannel(objChannel);
				App.getInstance().savedConversation = objConversation;
				return 1;
			}
			else
			{
				// -1 means the lookup failed. onPostExecute then only closes the dialog and opens
				// nothing.
				return -1;
			}
			
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			closeProgressDialog();
			
			if(result != -1)
			{
				Intent intent = new Intent(getActivity(), CommentsActivity.class);
				intent.putExtra("conversation", App.getInstance().savedConversation);
				intent.putExtra("conversationId", App.getInstance().savedConversation.getConversationId());
				// Channel and venue ids are sent as strings.
				intent.putExtra("channelId", ""+ App.getInstance().savedConversation.getChannelId());
				intent.putExtra("venueId", ""+ App.getInstance().savedConversation.getVenueId());
				
				if(App.getInstance().savedConversation.getObjMediaListBean() != null) {
					intent.putExtra("mediakey", App.getInstance().savedConversation.getObjMediaListBean().getKeyname());
					intent.putExtra("full", App.getInstance().savedConversation.getObjMediaListBean().getFullLocal());
				} else {
					// "NA" marks a conversation without media. The profile key below uses the same
					// marker.
					intent.putExtra("mediakey", "NA");
				}


				// The profile key is passed only for media whose category is "profile", compared
				// ignoring case.
				if(App.getInstance().savedConversation.getObjProfileImageMedia() != null && App.getInstance().savedConversation.getObjProfileImageMedia().getCategory().equalsIgnoreCase("profile")) {
					intent.putExtra("profilekey", App.getInstance().savedConversation.getObjProfileImageMedia().getKeyname());
				} else {
					intent.putExtra("profilekey", "NA");
				}

				intent.putExtra("calledfrom", false);	
				startActivity(intent);
				getActivity().finish();
			}
			
		}

	}
	
    /**
     * Task for check user active in the venue or not.
     */
    public class CheckVenueAccessStatus extends AsyncTask<Void,Void,Boolean> 
    {

    	/**
    	 * Stays 0 for public venues, because only the private branch assigns it. App.restart
    	 * receives it either way.
    	 */
    	int accessStatus = 0;
 
        @Override  
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressDialog();
        }
 
 
        @Override 
		protected Boolean doInBackground(Void... values)
        {
		
        	// Refetches the venue and replaces savedVenue. The flags below are set from this fresh
        	// copy, or from the venue as it was when the lookup fails (null).
        	Venue venue = App.getInstance().getVenueInfo(App.getInstance().savedVenue.getVenueId());
        	if (venue != null)
        		App.getInstance().savedVenue = venue;
			
			// Flags are set from the fresh copy, or from the old one if the lookup failed.
			VenueFragment.isPrivateVenue = App.getInstance().savedVenue.isPrivateVenue();
			
			if(MyApplication.objUserInfo != null && MyApplication.objUserInfo.isSuperUser()){
				VenueFragment.isSuperUser = true;
			}else{
				VenueFragment.isSuperUser = false;
			}
			
			if(App.getInstance().getProfile() != null && App.getInstance().savedVenue != null && App.getInstance().getProfile().getUserId() == App.getInstance().savedVenue.getCreateUserId()){
				VenueFragment.isVenueOwner = true;
			}else if(VenueFragment.isSuperUser) {
				VenueFragment.isVenueOwner = true;
			}else{
				VenueFragment.isVenueOwner = false;
			}
			
			if(VenueFragment.isPrivateVenue) {

                // Same access rule as Accept_Reject_Venue_Task: owners and super users are
                // accepted directly, others ask the server.
                if(VenueFragment.isSuperUser || VenueFragment.isVenueOwner){
                	accessStatus = MyApplication.REQUEST_ACCEPTED;
                }else{
                	accessStatus = App.getInstance().getVenueAccessStatus(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
                }


                if(accessStatus == MyApplication.REQUEST_ACCEPTED){
                	NewHomeActivity.membersOfVenue = App.getInstance().getPrivateVenueUsers(App.getInstance().getProfile().getUserId() , App.getInstance().savedVenue.getVenueId());
                }
			}
        	
			
            return true;
        }
 
        @Override 
		protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            
            closeProgressDialog();
            
            // Hands the result to App.restart, which takes the activity and access status, after
            // the dialog is closed.
            App.getInstance().restart(getActivity(), accessStatus);
            
        }
    }
	
	/**
	 * Adapter class for channel explored.
	 *
	 */
	public class ExploreChannelAdapter extends BaseAdapter implements ListAdapter {
		
		/**
		 * List adapter for channel search results. The list reference is swapped by setNewList,
		 * and the caller must notify afterwards.
		 */
		private Context context;	
		private Vector<Channel> list;
		private FullImageLoader objImageLoader = null;
		
		public ExploreChannelAdapter(Context context, Vector<Channel> list) {
			this.context = context;
			this.list = list;	
			// Loader for the channel thumbnails drawn in getView.
			objImageLoader = new FullImageLoader(this.context,false,2);
		}
		
		public void setNewList(Vector<Channel> newList) 
		{
			list = newList;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int i) {
			return list.get(i);
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos,View convertView, ViewGroup parent) 
		{
			// Inflates a new row for every position, and an empty list leaves the row without data
			// or tag.
			try {
				Channel entry = null;
		
				if (!(list == null || list.isEmpty())) 
				{
					entry = list.get(pos);				
				}
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.explore_channel_item, null);
				
				if(entry != null){
			
				ImageView img = (ImageView)convertView.findViewById(R.id.explore_channel_image);
				// Channels without a home background image get the default channel thumbnail.
				if(entry.getChannelBgHome() != null)
					objImageLoader.DisplayImage(entry.getChannelBgHome().getKeyname(), img, "Thumb");
				else
					img.setImageResource(R.drawable.thumb_channel);
				
				TextView venue = (TextView)convertView.findViewById(R.id.explore_venue_name);
				venue.setText(entry.getVenueName());
				
				
				TextView text = (TextView)convertView.findViewById(R.id.explore_item_name);
				text.setText(entry.getName());
		
				
				ImageView lock = (ImageView)convertView.findViewById(R.id.explore_lock);
				
				// The lock shows for password-protected or private channels. INVISIBLE keeps the
				// row layout the same for unlocked ones.
				if(entry.isPasswordProtected() || entry.isPrivateChannel()){
					lock.setVisibility(View.VISIBLE);
				}else{
					lock.setVisibility(View.INVISIBLE);
				}
			
				// The row's tag is the Channel, which the explore list's item click handler reads
				// back.
				convertView.setTag(entry);
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			return convertView;
		}
	
		public void onClick(View v) {
			
		}

		
	}
	
	/**
	 * Adapter for showing the venue list.
	 *
	 */
	public class ExploreVenueAdapter extends BaseAdapter implements ListAdapter {
		
		/**
		 * List adapter for venue search results, built like the channel adapter plus a favorite
		 * marker.
		 */
		private Context context;	
		private Vector<Venue> list;
		private FullImageLoader objImageLoader = null;
		
		public ExploreVenueAdapter(Context context, Vector<Venue> list) {
			this.context = context;
			this.list = list;	
			objImageLoader = new FullImageLoader(this.context,false,2);
		}
		
		public void setNewList(Vector<Venue> newList) 
		{
			list = newList;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int i) {
			return list.get(i);
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos,View convertView, ViewGroup parent) 
		{
			Venue entry = null;
	
			if (!(list == null || list.isEmpty())) 
			{
				entry = list.get(pos);				
			}
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.explore_list_item, null);
			
			if(entry != null){
		
			ImageView img = (ImageView)convertView.findViewById(R.id.explore_venue_image);
			// Venues without a welcome screen image get the default location image.
			if(entry.getWelcomeScreen() != null)
				objImageLoader.DisplayImage(entry.getWelcomeScreen().getKeyname(), img, "Thumb");
			else
				img.setImageResource(R.drawable.default_location);
			
			
			TextView text = (TextView)convertView.findViewById(R.id.explore_venue_name);
			text.setText(entry.getName());
			
			
			ImageView lock = (ImageView)convertView.findViewById(R.id.explore_lock);
			Logger.printLog(Log.DEBUG, "Private venue "+entry.isPrivateVenue());
			// Locked when the venue is password-protected or private.
			if(entry.getIsPasswordProtected() || entry.isPrivateVenue()){
				lock.setVisibility(View.VISIBLE);
			}else{
				lock.setVisibility(View.INVISIBLE);
			}
			
			
			ImageView fav = (ImageView)convertView.findViewById(R.id.explore_fav);
			// The favorite mark appears when MyApplication.favoriteVenues contains an equal Venue,
			// and is hidden when that list is null or empty.
			if(MyApplication.favoriteVenues != null && MyApplication.favoriteVenues.size() >0){
				
				if(MyApplication.favoriteVenues.contains(entry)){
					fav.setVisibility(View.VISIBLE);
				}else{
					fav.setVisibility(View.INVISIBLE);
				}
				
				
			}else{
				fav.setVisibility(View.INVISIBLE);
			}
			
			// The row's tag is the Venue, so a click opens it through handleChildClick.
			convertView.setTag(entry);
			
			}
			return convertView;
		}
	
		public void onClick(View v) {
			
		}

		
	}
	
	
	

}
