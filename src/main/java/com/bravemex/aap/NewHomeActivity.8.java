package com.bravemex.aap;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bravemex.aap.adapter.PullToRefreshListView;
import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.sliders.LeftSliderMenu;
import com.bravemex.aap.sliders.SliderBaseActivity;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.TextLinkClickListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewHomeActivity extends SliderBaseActivity implements com.bravemex.aap.util.Update,
		LeftSliderMenu.LeftMenuClickHandler, View.OnClickListener, AdapterView.OnItemClickListener,
		VenueFragment.VenueFragmentHandler {

	// ** Static Items
	
	public static Map<Integer, List<Channel>> featuredChannelMap						= null;
	private ArrayList<Channel> channels 												= null;
	private Venue selectedVenue 														= null;
	private boolean isFirstTime 														= true;
	private ViewPager mViewPager 														= null;
	private LinearLayout userChannelLayout 												= null;
	private LinearLayout usercreatedLayout 												= null;
	private List<Channel> userChannelList 												= null;
	private List<Channel> trendingChannelList 											= null;
	private List<Channel> globalTrendingChannelList 									= null;
	private List<Channel> featuredChannelList 											= null;
	private LinearLayout trendingLayout 												= null;
	private LinearLayout globalTrendingLayout 											= null;
	private ScrollViewCustom trendingScroll 											= null;
	private ScrollViewCustom globalTrendingScroll 										= null;
	ScrollViewCustom userchannelscroll 													= null;
	private int start 																	= 0;
	private ImageView fLeftArrow 														= null;
	private ImageView fRightArrow 														= null;
	private ImageView uRightArr 														= null;
	private ImageView uLeftArr 															= null;
	private ImageView tRightArr 														= null;
	private ImageView gtArrow 															= null;
	private ArrayList<Conversation> venueFeeds 											= null;
	private PullToRefreshListView feedListview 											= null;
	private FeedAdapter objFeedAdapter 													= null;
	private ProgressBar fd_Progress 													= null;
	
	
	private View footerView 															= null;
	public TextView bages 																= null;
	private ChannelGridAdapter ChannelgridAdapter 										= null;
	private ExpandableHeightGridView channelgrid 										= null;
	
	
	private class FollowUPAction extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

				   // Refetches only when a feed is already shown. The network call runs on a
				   // separate thread, and the adapter is swapped back on the UI thread.
				   if (venueFeeds!=null && venueFeeds.size()>0 ) {

						 new Thread(new Runnable() {

							@Override
							public void run() {
								venueFeeds = new ArrayList<Conversation>(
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
								// An empty result still replaces venueFeeds, but the list keeps
								// its current adapter.
								if (venueFeeds!=null && venueFeeds.size()>0 ){
									
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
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


	private class FeedAdapter extends ArrayAdapter<Conversation> implements TextLinkClickListener, View.OnClickListener {

		public FeedAdapter(Context context, int resource, List<Conversation> objects) {
			
			super(context,resource, objects);
			
		}

		@Override
		public void onSpanClick(View widget) {
			
		}
		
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
				// Optimistic toggle: the like state and count change before the server call, so
				// the row updates at once.
				if (!venueFeeds.get(pos).isLike()) {
					venueFeeds.get(pos).setNumLikes(
							venueFeeds.get(pos).getNumLikes() + 1);
					venueFeeds.get(pos).setLike(true);
				} else {
					venueFeeds.get(pos).setLike(false);
					// Unliking never takes the count below zero.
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
				// The icon and colour are set on the holder directly, and the whole list is also
				// refreshed so the new count shows.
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

		@Override
		public void onClick(View v) {
		}
	}

	static class FeedViewHolder {

		ImageView userImage;
		ImageView picture;
		TextView comment;
		TextView linkTextView;
		TextView likes;
		TextView venue;
		TextView channel;
		ImageView newsImage;
		TextView newsTitle;
		TextView newsURL;
		TextView fd_timestamp;
		ImageView likeImg;
		ImageView commentImg;
		RelativeLayout newsBox;
		LinearLayout mid_row;
		ProgressWheel pw;
		LinearLayout parent_row;
	}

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

					// A stored venue password takes the place of the profile token. Either one is
					// sent only for a password-protected venue, otherwise null is passed.
					authtoken = App.getInstance().getVenuePassword(
							App.getInstance().savedVenue.getVenueId() + "");

					if (authtoken == null) {
						authtoken = App.getInstance().getProfile()
								.getAuthenToken();
					}

					venueFeeds = new ArrayList<Conversation>(
							 App.getInstance().getVenueFeedConversations(
									App.getInstance().getProfile().getUserId(),
									App.getInstance().savedVenue.getVenueId(),
									"", 0L,
									App.getInstance().savedVenue
											.getIsPasswordProtected() ? authtoken
											: null));

					// Code 5 is published only when a venue is saved and the fetch did not throw,
					// so the list keeps its progress bar otherwise.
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

			// The badge is shown only for a non-null count that does not start with "0", and it is
			// never hidden here.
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

					// A result of exactly 20 is taken as a full page. The footer check ensures the
					// show-more option is added only once.
					if (venueFeeds.size() == 20) {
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
			// Always called, even after a failed fetch, so a pull-to-refresh never stays spinning.
			feedListview.onRefreshComplete();

		}

	}
	
	@SuppressLint("UseSparseArrays")
	private class HomeTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The blocking progress dialog appears only on the first load. isFirstTime is cleared
			// in onPostExecute.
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
						
						// Featured channels are split into pages of six, keyed from 0. For
						// example, 14 channels give pages 0 and 1 with six each and page 2 with
						// the remaining two.
						if(count == 6) {
							
							count = 0;
							featuredChannelMap.put(pageCount, new ArrayList<Channel>(tempList));
							tempList.clear();
							pageCount ++;
						}
					}
					
					// Keeps a final short page. Without this, up to five trailing channels would
					// never reach the map.
					if(tempList.size() > 0) {
						
						featuredChannelMap.put(pageCount, new ArrayList<Channel>(tempList));
					}
				}
				
				// Code 1 is published only when at least one page exists, so the featured section
				// is left untouched for an empty result.
				if (featuredChannelMap != null && featuredChannelMap.size() > 0) {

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

				   // The nearby fetch has its own try, so a failure here still publishes 3 and the
				   // global fetch still runs.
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

			// Every progress code closes the dialog, so the first section to arrive removes it.
			closeAlertProgress();

			if (values[0] == 1) {

				if (featuredChannelMap != null && featuredChannelMap.size() > 0) {
					
					// With three pages or fewer, both arrows stay hidden.
					if(featuredChannelMap.size() <= 3) {
						
						fLeftArrow.setVisibility(View.INVISIBLE);
						fRightArrow.setVisibility(View.INVISIBLE);
					}
					selectedVenue = App.getInstance().savedVenue;
					if (selectedVenue != null
							&& selectedVenue.isHideUserChannels()) {
						
						fRightArrow.setVisibility(View.GONE);
						// Venues that hide user channels show featured channels in a flat grid
						// instead of the paged view, so the arrows and the pager are removed.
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

						// Only reached with a non-empty map, so page 0 always exists here.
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

				// Runs after the right arrow may have been shown for more than two channels. With
				// exactly three channels it is shown and then hidden again, so this check must
				// stay last.
				if (userChannelList != null && userChannelList.size() <= 3) {

					uLeftArr.setVisibility(View.INVISIBLE);
					uRightArr.setVisibility(View.INVISIBLE);
				}

				filter_List(userChannelList);
			} else if (values[0] == 3) {
				if (trendingChannelList != null
						&& trendingChannelList.size() > 0) {
					selectedVenue = App.getInstance().savedVenue;
					// The nearby section appears only when the list is non-empty and the venue
					// does not hide it. Its right arrow shows only for more than three channels.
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
					// Same rule as the nearby section, using the venue's global-channels flag.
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
			// Unlike the progress updates, this also hides the badge when the count is absent or
			// starts with "0".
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


	private class HomeTask_pagignation extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			add_Userchannel_ProgressView();
			
		}
		 
		List<Channel> userChannelList1;
		@Override
		protected Integer doInBackground(Integer... arg0) {
			try {

				// ** User Channels
				if( userChannelList.size()%20==0  )
				{
				     start=userChannelList.size()/20;
					userChannelList1 = new ArrayList<Channel>(App.getInstance()
							.getChannels_more(arg0[0], "user",start+""));
	
					if (userChannelList1 != null) {
						int size = userChannelList1.size();
					}
	
					publishProgress(2);
				}
				else
				{
					// Still publishes 2 so the progress view added in onPreExecute is removed,
					// even when nothing is fetched.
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
				

				Remove_Userchannel_ProgressView();
				
				// userChannelList1 stays null when no page was requested or the fetch threw, so
				// only the progress view is removed in that case.
				if(userChannelList1 != null && userChannelList1.size()>0)
				{
					userChannelList.addAll(userChannelList1);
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

	
}
