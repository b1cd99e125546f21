package com.bravemex.aap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.bravemex.aap.adapter.Channel_List_Adapter;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.UserInfo;
import com.bravemex.aap.sliders.LeftSliderMenu;
import com.bravemex.aap.sliders.SliderBaseActivity;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.ChannelImageLoader;
import com.bravemex.aap.util.FullImageLoader;
import com.bravemex.aap.util.Logger;
import com.bravemex.aap.util.NewsFeedImageLoader;
import com.bravemex.aap.util.TextLinkClickListener;
import com.bravemex.aap.util.UpdatedProfileImageLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewHomeActivity extends SliderBaseActivity implements com.bravemex.aap.util.Update, LeftSliderMenu.LeftMenuClickHandler, View.OnClickListener, AdapterView.OnItemClickListener, VenueFragment.VenueFragmentHandler {

	/**
	 * Static fields are shared by every instance of this activity, and the background tasks write
	 * them.
	 */
	public static Map<Integer, List<Channel>> featuredChannelMap = null;
	public static boolean isFav = false;
	public static int accessStatus = -1;
	public static ArrayList<UserInfo> membersOfVenue = null;

	private ChannelImageLoader objChannelImageLoader = null;
	private int start = 0;

	int noOfPages = 1;

	public List<Channel> Channel_list_Popup = new ArrayList<Channel>();
	private Channel_List_Adapter adapter = null;

	private Uri image = null;

	private VenueFragment mVenueFragment = null;
	private Bundle requestData = null;

	private class FeedAdapter extends ArrayAdapter<Conversation> implements TextLinkClickListener, android.view.View.OnClickListener {
		String audiourl;
		boolean paused;
		public UpdatedProfileImageLoader objProfileImageLoader = null;
		private FullImageLoader mFullImageLoader = null;
		private NewsFeedImageLoader objNewsFeedImageLoader = null;

		public FeedAdapter(Context context, int textViewResourceId, List<Conversation> objects) {
			super(context, textViewResourceId, objects);

			// If any loader fails to construct, the exception is swallowed, and that loader and
			// any after it stay null.
			try {
				objProfileImageLoader = new UpdatedProfileImageLoader(context, true, true);
				mFullImageLoader = new FullImageLoader(context, true, 1);
				objNewsFeedImageLoader = new NewsFeedImageLoader(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class ChannelGridAdapter extends ArrayAdapter<Channel> {

		private List<Channel> channelList = null;

		public ChannelGridAdapter(Context context, int textViewResourceId, List<Channel> objects) {

			super(context, textViewResourceId, objects);
			channelList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, ignoring convertView. The badges below are
			// therefore only ever switched on, never reset.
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
				ImageView lockChannel = (ImageView) view.findViewById(R.id.donate_channel);
				lockChannel.setVisibility(View.VISIBLE);
			}
			if (channelList.get(position).isReadOnly()) {
				ImageView lockChannel = (ImageView) view.findViewById(R.id.read_channel);
				lockChannel.setVisibility(View.VISIBLE);
			}

			try {
				TextView msgCount = (TextView) view.findViewById(R.id.msgCount);
				msgCount.setText("" + channelList.get(position).getNumMessages());
				// The message count is hidden for channels with an external URL, unless the
				// channel is a social stream.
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

	private class ChannelPagerAdapter extends PagerAdapter {
		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager discard and rebuild every page on
			// notifyDataSetChanged, so pages always reflect the current featuredChannelMap.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// While the map is null, the last known page count is kept. It starts at 1.
			if (featuredChannelMap != null)
				noOfPages = featuredChannelMap.size();
			return noOfPages;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			View thumnailView = null;
			try {
				// Pages are looked up by their index as the map key. A page with no list gets no
				// view, and null is returned for it.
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

			// The page view itself is the key object. isViewFromObject compares by identity, and
			// destroyItem casts it back to a View to remove it.
			return thumnailView;
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so pages are rebuilt from featuredChannelMap after
			// recreation.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}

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
				// onPostExecute already runs on the UI thread, so Activity.runOnUiThread runs this
				// block at once. The popup list is therefore filled before the "Featured" check
				// below reads index 0.
				runOnUiThread(new Runnable() {
					public void run() {
						// only channels without an external url go into the popup list
						for (Channel c : Channel_List) {
							// A URL equal to the text "null" or empty counts as no external URL.
							if (c.getUrl().equals("null") || c.getUrl().length() <= 0) {
								Channel_list_Popup.add(c);
							}
						}
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				});
				if (Channel_List.size() > 0) {
					// The header is inserted only if index 0 is not already it, so repeated runs
					// add one header at most. The name, including its two leading spaces, must
					// match exactly or duplicates appear.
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

	private class CheckAccessStatusTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showAlertProgress();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Superusers and venue owners get status 2 without a network call. Any other user's
			// status comes from the server.
			if (VenueFragment.isSuperUser || VenueFragment.isVenueOwner)
				accessStatus = 2;
			else
				accessStatus = App.getInstance().getVenueAccessStatus(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			closeAlertProgress();
			// Status 2 is treated as full access: the normal venue view is shown, refreshed, and
			// the member list is loaded. Every other value goes to requestVenue with that status.
			if (accessStatus == 2) {
				normalVenue();
				mVenueFragment.updateData();
				(new PrivateVenueMemberTask()).execute();
			} else {
				requestVenue(accessStatus);
			}
		}
	}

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
			// Unlike the channel grid, donation channels here also hide the message count.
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

	private class Remove_Tofav extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected String doInBackground(String... params) {
			String status = "Interrupted";
			try {

				boolean operation = App.getInstance().makeFavorite(false, App.getInstance().savedVenue.getVenueId());

				// The cached favourites are refreshed only when the server reports success. The
				// returned status string is "Executed" whenever no exception occurs, even if the
				// operation returned false.
				if (operation)
					MyApplication.favoriteVenues = App.getInstance().getFavorites();
				status = "Executed";
			} catch (Exception e) {
			}
			return status;
		}
	}

	private class Add_Tofav extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected String doInBackground(String... params) {
			String status = "Interrupted";
			try {

				boolean operation = App.getInstance().makeFavorite(true);

				if (operation)
					MyApplication.favoriteVenues = App.getInstance().getFavorites();
				status = "Executed";
			} catch (Exception e) {
			}
			return status;
		}
	}

	@Override
	public void handleAccessVenueResponse(int accessStatus) {
		App.getInstance().restart(this, accessStatus);
	}

	private class PrivateVenueMemberTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			membersOfVenue = App.getInstance().getPrivateVenueUsers(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
			// The result is true only for a non-null, non-empty list. Otherwise the fragment's
			// members are left untouched.
			return membersOfVenue != null && membersOfVenue.size() > 0 ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result)
				mVenueFragment.updateMembers();
		}
	}


	@Override
	public void handleVenueFragmentClick(int action, Bundle data) {
		switch (action) {

			// accept an access request
			case 105: {
				// The worker thread reads requestId from this field when it runs, not from the
				// argument.
				requestData = data;
				showAlertProgress();
				(new Thread(new Runnable() {
					@Override
					public void run() {
						// The network calls run on a plain thread. Only fragment updates and
						// closing the progress dialog go back to the UI thread.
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
							// Notification history is refetched after the UI update is posted, so
							// the dialog closes without waiting for it.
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

			// deny an access request
			case 106: {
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
			case 107: {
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
			case 108:
				// The flag and the fragment's star flip immediately, before the server call
				// finishes. A failed call does not revert them.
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



}
