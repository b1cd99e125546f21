/*
 * Binds a sliding drawer's flat list of DrawerCategory headers and DrawerItem groups to an
 * ExpandableListView, picking each group's and child's layout from its fixed group position.
 * Venue, channel and notification children are built fresh on every call, and a first child named
 * "None" turns the group into an empty-state message. Notification rows for channel and venue
 * access requests carry accept and reject buttons. These run the request on a worker thread behind
 * a progress dialog, reload the shared MyApplication.notificationHistory and send a Message with
 * what = 1 through the constructor's Messenger. The refresh icon on group 14 reloads that history
 * and copies it into entry 14 of DrawerBaseActivity.items.
 */
package com.bravemex.aap.slidingmenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravemex.aap.MyApplication;
import com.bravemex.aap.R;
import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.DrawerCategory;
import com.bravemex.aap.object.DrawerItem;
import com.bravemex.aap.object.Notifications;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.FullImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class MenuAdapter extends BaseExpandableListAdapter{

	/**
	 * An Activity rather than a plain Context, because worker threads hand results back through
	 * runOnUiThread and the progress dialog needs it as its window.
	 */
	private Activity mContext = null;
	/**
	 * Held by reference, not copied. Each entry is a DrawerCategory header or a DrawerItem, and
	 * every method indexes it directly by group position.
	 */
	private List<Object> mItems = null;
	private LayoutInflater inflater = null;
	private FullImageLoader objImageLoader = null;
	/**
	 * Receives a Message with what = 1 after any accept or deny call returns true.
	 */
	private Messenger messanger = null;

	public MenuAdapter(List<Object> itemlists,Activity mContext,Messenger messager)
	{
		this.mItems = itemlists;
		this.mContext = mContext;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		objImageLoader = new FullImageLoader(this.mContext,false,2);
		this.messanger = messager;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Assumes the group at this position is a DrawerItem; a DrawerCategory there would throw
		// ClassCastException.
		return ((DrawerItem)mItems.get(groupPosition)).getChildItem().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which hasStableIds reports as stable.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// Stays null if a branch below finds nothing to bind or throws, and in that case null is
		// returned.
		View rowView = null;

		try
		{
			// Venue groups
			if (groupPosition == 7 || groupPosition == 8 
					|| groupPosition == 17  || groupPosition == 18) 
			{
				// The first child decides the mode: a Venue named "None" is a placeholder meaning
				// the group is empty, so a message row is shown instead of venue rows.
				Venue objVenue = (Venue) ((DrawerItem)mItems.get(groupPosition)).getChildItem().get(0);
				if (!objVenue.getName().equals("None")) 
				{
					List<Object> mVenueList = ((DrawerItem)mItems.get(groupPosition)).getChildItem();

					// Every call inflates a new row and never reuses convertView, so per-row state
					// such as lock icons and click listeners cannot carry over between rows.
					rowView = inflater.inflate(R.layout.drawer_child_row, null);
					TextView tvMessage = (TextView) rowView.findViewById(R.id.dr_venue);
					ImageView thumbImage = (ImageView) rowView.findViewById(R.id.dr_venueImage);

					if (mVenueList != null && (mVenueList.size() > 0)) 
					{
						Venue mVenue = (Venue) mVenueList.get(childPosition);
						tvMessage.setText(mVenue.getName());
						if (mVenue.getWelcomeScreen() != null) 
						{
							objImageLoader.DisplayImage(mVenue.getWelcomeScreen().getKeyname(), thumbImage, "Thumb");
						} 
						else
						{
							thumbImage.setImageResource(R.drawable.default_venue);
						}
						// The lock icon shows if the venue is either password-protected or
						// private; otherwise the layout's default visibility stays.
						if (mVenue.getIsPasswordProtected()
								|| mVenue.isPrivateVenue()) 
						{
							ImageView lockIcon=(ImageView) rowView.findViewById(R.id.lock_item);
							lockIcon.setVisibility(View.VISIBLE);
						}

						// Rows carry two tags: a keyed integer kind code (6 for venues, 14 for
						// notifications, 3 for channels, 0 for empty placeholders) and the bound
						// model object under the default tag.
						rowView.setTag(R.string.position, 6);
						rowView.setTag(mVenue);
					}
				}
				else
				{
					rowView = inflater.inflate(R.layout.empty_slider,null);
					TextView msg1 = (TextView) rowView.findViewById(R.id.msg1);
					TextView msg2 = (TextView) rowView.findViewById(R.id.msg2);
					// Only group 17 gets custom text here; groups 7, 8 and 18 keep whatever the
					// empty_slider layout already holds.
					if (groupPosition==17) {
						msg1.setText("Unable to find Nearby venues,");
						msg2.setText("may be your location is off");
					} 
					rowView.setTag(R.string.position, 0);
				}	
			}
			else if(groupPosition==14)
			{
				// Applies the same "None" placeholder rule to the notification group at position
				// 14.
				Notifications objNotifications=(Notifications)((DrawerItem)mItems.get(groupPosition)).getChildItem().get(0);
				if (!objNotifications.getNotification_Message().equals("None")) 
				{
					List<Object> mNotificationList=((DrawerItem)mItems.get(groupPosition)).getChildItem();

					rowView = inflater.inflate(R.layout.notification_row, null);
					TextView notification_message = (TextView) rowView.findViewById(R.id.notification_message);
					TextView notification_time = (TextView) rowView.findViewById(R.id.notification_time);
					if (mNotificationList != null && (mNotificationList.size() > 0)) 
					{
						// Declared final so the click listeners below capture this exact
						// notification.
						final Notifications mNotifications=(Notifications)mNotificationList.get(childPosition);
						notification_message.setText(mNotifications.getNotification_Message());
						Calendar c = Calendar.getInstance(); 
						DateFormat dateFormat = new SimpleDateFormat("MMM dd");
						int ages = mNotifications.getAgeInSec();
						int s = ages;
						int m = ages / 60;
						int h = m / 60;
						// Each unit truncates the one before it. For example, 5400 seconds gives m
						// = 90, h = 1 and d = 0, so the row reads "1h ago"; 45 seconds gives m = 0
						// and reads "45s ago".
						int d = h / 24;
						
						// Older than a day shows the date, otherwise a relative age
						if(d != 0)
						{
							// Starts from the current time and moves back d whole days, so an age
							// of 200000 seconds (h = 55, d = 2) prints the date two days ago as a
							// month abbreviation and day.
							c.add(Calendar.DATE, -d);
							Date dateBefore = c.getTime();

							String t = dateFormat.format(dateBefore);
							notification_time.setText(t);
						}else if(h != 0)
						{
							String t = "" + h +"h";
							notification_time.setText(t + " ago");
						}else if(m != 0)
						{
							String t = "" + m + "m";
							notification_time.setText(t + " ago");
						}else
						{
							String t = "" + s + "s";
							notification_time.setText(t + " ago");
						}
						LinearLayout optionBar=(LinearLayout) rowView.findViewById(R.id.accept_reject_bar);		
						TextView acceptBtn=(TextView) rowView.findViewById(R.id.accept_noti);
						TextView rejectBtn=(TextView) rowView.findViewById(R.id.reject_noti);
						// Only these two notify types get the accept/reject bar; any other type
						// leaves it at the layout's default visibility.
						if (mNotifications.getNotifyType().equals("myinbox_ch_req"))
						{
							optionBar.setVisibility(View.VISIBLE);
							
							acceptBtn.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									acceptChanelRequest(mNotifications);
								}
							});
							rejectBtn.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									denyChanelRequest(mNotifications);
								}
							});
							
							// Once the request has been accepted or denied, both buttons are
							// disabled but the bar stays visible.
							if (mNotifications.getChannelAccessStatus()==MyApplication.REQUEST_ACCEPTED
									|| mNotifications.getChannelAccessStatus()==MyApplication.REQUEST_DENIED) 
							{
								acceptBtn.setEnabled(false);
								rejectBtn.setEnabled(false);
							}
						}
						else if (mNotifications.getNotifyType().equals("myinbox_ven_req")) 
						{
							optionBar.setVisibility(View.VISIBLE);

							acceptBtn.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									acceptVenueRequest(mNotifications);
								}
							});
							rejectBtn.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									denyVenueRequest(mNotifications);
								}
							});
							
							if (mNotifications.getVenueAccessStatus()==MyApplication.REQUEST_ACCEPTED
									|| mNotifications.getVenueAccessStatus()==MyApplication.REQUEST_DENIED)
							{
								acceptBtn.setEnabled(false);
								rejectBtn.setEnabled(false);
							}
						}
						rowView.setTag(R.string.position, 14);
						rowView.setTag(mNotifications);
					}		
				}
				else
				{
					rowView = inflater.inflate(R.layout.empty_slider,null);
					TextView msg1 = (TextView) rowView.findViewById(R.id.msg1);
					TextView msg2 = (TextView) rowView.findViewById(R.id.msg2);

					msg1.setText(mContext.getString(R.string.nonotification));
					msg2.setText("");
					rowView.setTag(R.string.position, 0);
				}	
			}
			else 
			{
				// Every group not handled above is treated as a channel group. A first child that
				// is not a Channel throws ClassCastException, which the catch below absorbs.
				Channel objChannel = (Channel) ((DrawerItem)mItems.get(groupPosition)).getChildItem().get(0);
				if (!objChannel.getName().equals("None")) 
				{
					List<Object> mChannelList = ((DrawerItem)mItems.get(groupPosition)).getChildItem();

					rowView = inflater.inflate(R.layout.drawer_channel_row, null);
					TextView tvMessage = (TextView) rowView.findViewById(R.id.dr_venue);
					ImageView thumbImage = (ImageView) rowView.findViewById(R.id.dr_venueImage);

					if (mChannelList != null && (mChannelList.size() > 0)) 
					{
						Channel mChannel = (Channel) mChannelList.get(childPosition);
						// Each child is checked again for the "None" name; a match leaves the row
						// inflated but with no text and no tags.
						if (!mChannel.getName().equals("None")) 
						{
							tvMessage.setText(mChannel.getName());
							if (mChannel.getChannelBgHome() != null) 
							{
								objImageLoader.DisplayImage(mChannel.getChannelBgHome().getKeyname(), thumbImage, "Thumb");
							} else {
								thumbImage.setImageResource(R.drawable.thumb_channel);
							}
							TextView venueName=(TextView) rowView.findViewById(R.id.explore_venue_name);
							venueName.setVisibility(View.VISIBLE);
							venueName.setText(mChannel.getVenueName());
							// The red dot marks channels whose follow-notification count is
							// nonzero.
							if (mChannel.getFollowNotificationCount()!=0) 
							{
								ImageView redDotImg=(ImageView) rowView.findViewById(R.id.redDot);
								redDotImg.setVisibility(View.VISIBLE);
							}
							if (mChannel.isPasswordProtected()
									|| mChannel.isPrivateChannel()) 
							{
								ImageView objImageView=(ImageView) rowView.findViewById(R.id.lock_item);
								objImageView.setVisibility(View.VISIBLE);
							}
							rowView.setTag(R.string.position, 3);
							rowView.setTag(mChannel);
						}
					} 
				}
				else
				{
					rowView = inflater.inflate(R.layout.empty_slider,null);
					TextView msg1 = (TextView) rowView.findViewById(R.id.msg1);
					TextView msg2 = (TextView) rowView.findViewById(R.id.msg2);
					// Groups 4 and 5 get their own empty-state strings; other channel groups keep
					// the layout's text.
					if (groupPosition==4) {
						msg1.setText(R.string.udontownanychnl);
						msg2.setText(R.string.creatcommunityucare);
					}else if (groupPosition==5) {
						msg1.setText(R.string.nochnlsub);
						msg2.setText(R.string.subanychnl);
					}
					rowView.setTag(R.string.position, 0);
				}
			}
		}
		catch(Exception e)
		{
			// Exceptions are printed and swallowed, so a bad entry yields whatever rowView holds,
			// possibly null, instead of propagating to the list.
			e.printStackTrace();
		}

		return rowView;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// Stays 0 for DrawerCategory headers, for null child lists, and when the lookup throws, as
		// with an out-of-range position.
		int childrenCount = 0;
		try
		{
			Object obj = mItems.get(groupPosition);
			if (obj instanceof DrawerItem) 
			{
				DrawerItem objDrawerItem = (DrawerItem) obj;
				if (objDrawerItem.getChildItem() != null) {
					childrenCount = objDrawerItem.getChildItem().size();
				}
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return childrenCount;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return mItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() 
	{
		int groupCount = 0;
		try{
			groupCount = mItems.size();
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return groupCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) 
	{
		View v = null;
		Object item = getGroup(groupPosition);
		if (item instanceof DrawerCategory)
		{
			DrawerCategory mDrawerCategory = (DrawerCategory)item;

			// The category layout's root view is itself the TextView, hence the direct cast on the
			// next line.
			v = inflater.inflate(R.layout.menu_row_category, parent, false);
			((TextView) v).setText(mDrawerCategory.getmTitle());
		} 
		else 
		{
			// Anything that is not a DrawerCategory is assumed to be a DrawerItem.
			DrawerItem drawerItem = (DrawerItem) item;

			v = inflater.inflate(R.layout.menu_row_item, parent,false); 
			TextView tv = (TextView) v.findViewById(R.id.title);
			tv.setText(drawerItem.getmTitle());
			ImageView iconimg = (ImageView) v.findViewById(R.id.iconimg);
			// Group 1 alone takes a bitmap icon from getmIconDrw; every other item uses a drawable
			// resource id.
			if (groupPosition == 1)
			{
				iconimg.setImageBitmap(drawerItem.getmIconDrw());
			} 
			else
			{
				iconimg.setImageResource(drawerItem.getmIconRes());
			}
			TextView tvNotifNum = (TextView) v.findViewById(R.id.notif_num);


			// These six positions are the expandable groups, and their arrow image switches
			// between the expanded and collapsed drawables.
			if (groupPosition == 4 || groupPosition == 5 || groupPosition == 7 ||
					groupPosition == 8 || groupPosition == 17 || groupPosition == 18)
			{
				// Badges read static counters; a count of zero or below leaves the badge at its
				// layout visibility.
				if(groupPosition == 4 && MyApplication.MY_CHANNEL_COUNT > 0)
				{
					tvNotifNum.setVisibility(View.VISIBLE);
					tvNotifNum.setText("" + MyApplication.MY_CHANNEL_COUNT);
				}else if(groupPosition == 5 && MyApplication.MY_SUBSCRIPTION_COUNT > 0)
				{
					tvNotifNum.setVisibility(View.VISIBLE);
					tvNotifNum.setText("" + MyApplication.MY_SUBSCRIPTION_COUNT);
				}
				ImageView iv = (ImageView) v.findViewById(R.id.drawer_arrow);
				iv.setVisibility(View.VISIBLE);
				if (isExpanded) 
				{
					iv.setImageResource(R.drawable.arrow_v);
				} 
				else
				{
					iv.setImageResource(R.drawable.arrow_h);
				}
			}
			else if(groupPosition == 10)
			{
				if(DrawerBaseActivity.TOTAL_NEW_POST_MESSAGE_COUNT > 0)
				{
					tvNotifNum.setVisibility(View.VISIBLE);
					tvNotifNum.setText("" + DrawerBaseActivity.TOTAL_NEW_POST_MESSAGE_COUNT);
				}
			}
			else if(groupPosition == 11)
			{
				if(DrawerBaseActivity.TOTAL_NEW_INBOX_MESSAGE_COUNT > 0)
				{
					tvNotifNum.setVisibility(View.VISIBLE);
					tvNotifNum.setText("" + DrawerBaseActivity.TOTAL_NEW_INBOX_MESSAGE_COUNT);
				}
			}
			else if(groupPosition == 13)
			{
				// A non-auto profile is offered sign-out, and an auto profile is offered register
				// or sign-in. getProfile is dereferenced without a null check here.
				if(!App.getInstance().getProfile().isAuto())
				{
					tv.setText(R.string.signout);
				}else
				{
					tv.setText(R.string.registersignin);
				}
			}
			else if(groupPosition==14)
			{
				ImageView arrow_image=(ImageView) v.findViewById(R.id.refresh_icon);
				arrow_image.setVisibility(View.VISIBLE);
				arrow_image.setOnClickListener(new View.OnClickListener() 
				{	
					@Override
					public void onClick(View v) 
					{ 
						// Timestamp 0 requests a full reload that replaces the stored history
						// instead of appending to it.
						getNotificationHistory(0);
					}
				});
			}

		}
		return v;
	}

	/**
	 * Fetches a page of notifications off the UI thread. With timestamp 0 the page replaces
	 * MyApplication.notificationHistory; with any other value it is appended to the existing
	 * history. In either case a non-empty page makes the UI thread copy the whole history into
	 * entry 14 of DrawerBaseActivity.items and refresh the adapter. A null profile, or a null or
	 * empty page, changes nothing.
	 */
	private void getNotificationHistory(final long timestamp)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Vector<Notifications> page = null;
				if(App.getInstance().getProfile() != null)
				{
					page =  App.getInstance().getNotificationHistory(App.getInstance().getProfile().getUserId(), timestamp);	
				}

				if(timestamp != 0)
				{
					if(page != null && page.size() > 0)
					{
						for(int indx = 0; indx < page.size(); indx ++)
						{
							// Appends to the shared Vector on this worker thread, which assumes
							// notificationHistory is already non-null.
							MyApplication.notificationHistory.add(page.get(indx));
						}
						mContext.runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								if(MyApplication.notificationHistory != null && MyApplication.notificationHistory.size() > 0)
								{
									// A fresh ArrayList copy is passed, so the drawer's child list
									// is a separate object from the shared Vector that worker
									// threads write to.
									DrawerBaseActivity.items.get(14).setChildItem(new ArrayList<Object>(MyApplication.notificationHistory));
								}	
								MenuAdapter.this.notifyDataSetChanged();
							}
						});
					}
				}else
				{
					if(page != null && page.size() > 0)
					{
						// A new Vector is built from the page, so later appends do not touch the
						// returned page object.
						MyApplication.notificationHistory = new Vector<Notifications>(page);
						mContext.runOnUiThread(new Runnable() 
						{		
							@Override
							public void run() 
							{
								if(MyApplication.notificationHistory != null && MyApplication.notificationHistory.size() > 0)
								{
									DrawerBaseActivity.items.get(14).setChildItem(new ArrayList<Object>(MyApplication.notificationHistory));
								}
								MenuAdapter.this.notifyDataSetChanged();
							}
						});	
					}
				}

			}
		}).start();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Only the most recently shown dialog is kept, and closeProgressDialog dismisses that one.
	 */
	private ProgressDialog progressDialog;
	public void showProgressDialog() 
	{
		try {
			// Shown indeterminate. The setCancelable(false) call that follows overrides the
			// cancelable flag passed here, so neither the back key nor an outside touch dismisses
			// it.
			progressDialog = ProgressDialog.show(mContext, "",
					"Loading. Please wait...", true, true);
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Swallow the search key while loading
					return (keyCode == KeyEvent.KEYCODE_SEARCH)
							&& (event.getRepeatCount() == 0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing if no dialog has been shown; any exception from dismiss is printed rather than
	 * thrown.
	 */
	public void closeProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the accept button, so the dialog is shown on the UI thread first. A worker
	 * thread then calls acceptChannelAccessRequest with the current user's id and the
	 * notification's channel request id. On success it reloads the full history (timestamp 0) into
	 * MyApplication and sends what = 1 through the Messenger.
	 */
	private void acceptChanelRequest(final Notifications  mNotifications)
	{

		showProgressDialog();
		new Thread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				try 
				{					
					if(App.getInstance().acceptChannelAccessRequest(App.getInstance().getProfile().getUserId(), 
							mNotifications.getChannelRequestId()))
					{
						// The history is replaced before the message is sent, so it is already
						// updated when the Messenger delivers it.
						MyApplication.notificationHistory = App.getInstance().getNotificationHistory(App.getInstance().getProfile().getUserId(), 0);
						Message msg = new Message();
						msg.what = 1;
						messanger.send(msg);
					}
					// Reached whether the request returned true or false, so the dialog closes
					// unless send throws.
					mContext.runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							closeProgressDialog();
						}
					});
				} 
				catch (RemoteException e) 
				{
					e.printStackTrace();
				}	
			}
		}).start();
	}

	/**
	 * Same flow as acceptChanelRequest, but through denyChannelAccessRequest.
	 */
	private void denyChanelRequest(final Notifications  mNotifications)
	{

		showProgressDialog();
		new Thread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				try {
					if (App.getInstance().denyChannelAccessRequest(App.getInstance().getProfile().getUserId(), mNotifications.getChannelRequestId())) 
					{
						MyApplication.notificationHistory = App.getInstance().getNotificationHistory(App.getInstance().getProfile().getUserId(), 0);
						Message msg = new Message();
						msg.what = 1;
						messanger.send(msg);
					}
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeProgressDialog();
						}
					});
				} catch (RemoteException e) {
					e.printStackTrace();
				}	
			}
		}).start();
	}

	/**
	 * Same flow, calling acceptVenueAccessRequest with the user id and the notification's
	 * getChannelRequestId value.
	 */
	private void acceptVenueRequest(final Notifications  mNotifications)
	{

		showProgressDialog();
		new Thread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				try {
					if(App.getInstance().acceptVenueAccessRequest(App.getInstance().getProfile().
							getUserId(), mNotifications.getChannelRequestId()))
					{
						MyApplication.notificationHistory = App.getInstance().getNotificationHistory(App.getInstance().getProfile().getUserId(), 0);
						Message msg = new Message();
						msg.what = 1;
						messanger.send(msg);
					}

					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeProgressDialog();
						}
					});
				} catch (RemoteException e) {
					e.printStackTrace();
				}	
			}
		}).start();
	}

	/**
	 * Same flow, calling denyVenueAccessRequest with the user id and the notification's
	 * getChannelRequestId value.
	 */
	private void denyVenueRequest(final Notifications  mNotifications)
	{

		showProgressDialog();
		new Thread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				try {
					if (App.getInstance().denyVenueAccessRequest(
							App.getInstance().getProfile().getUserId(), 
							mNotifications.getChannelRequestId()))
					{
						MyApplication.notificationHistory = App.getInstance().getNotificationHistory(App.getInstance().getProfile().getUserId(), 0);
						Message msg = new Message();
						msg.what = 1;
						messanger.send(msg);
					}

					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeProgressDialog();
						}
					});
				} catch (RemoteException e) {
					e.printStackTrace();
				}	
			}
		}).start();
	}
}
