/*
 * Turns an incoming push-notification intent into the matching screen or prompt, then closes
 * itself. onCreate copies the intent's string extras into fields through getData and branches on
 * the messageType value. Some branches start a conversation screen at once, some show an accept,
 * reject or view dialog, and the rest run a background task that fetches a channel, venue or
 * conversation before starting the next activity. The tasks share one progress dialog through
 * showProgressDialog and closeProgressDialog, and they leave their results in App singleton fields
 * and in static fields of VenueFragment and NewHomeActivity, which the opened screens read.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.object.Conversation;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;

import java.util.ArrayList;

public class HandlePushNotification extends Activity
{

	/**
	 * Set by showProgressDialog and dismissed by closeProgressDialog; each new show replaces the
	 * reference, so only the latest dialog can be closed through it.
	 */
	private ProgressDialog progressDialog;
	private Builder builder = null;
	/**
	 * Holds the alert currently on screen so that onDestroy can dismiss it together with the
	 * activity.
	 */
	private AlertDialog dialog = null;
	/**
	 * Stays null when the matching extra is absent; a null nickname shows in dialog titles as
	 * "Alert for null".
	 */
	private String message = null;
	private String nickname = null;
	/**
	 * The messageType extra; every branch in onCreate is chosen by comparing it to fixed strings.
	 */
	private String type = null;
	/**
	 * Carries only chId and is used just for the subscription lookup.
	 */
	Channel objChannel = null;

	boolean autoUser = false;

	/**
	 * Each id stays 0 when its extra is missing, so later lookups then ask for id 0.
	 */
	int userId = 0, chId = 0, reqId = 0, venueId = 0, convId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		System.out.println("handle push");

		try
		{
			// The window feature has to be requested before any content is attached, so it comes
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// Must run before the branching, because type is filled from the intent here.
			getData(getIntent());

			// When no messageType extra arrived, type is null and this call throws; the catch
			// below prints it and the activity stays open with nothing shown.
			if (type.equals("myposts"))
			{
				handleNotificationOfMyposts();
			}
			else if (type.equals("myinbox"))
			{
				handleNotificationOfMyinbox();
			}
			else if (type.equals("mychannel"))
			{
				handleNotificationOfMyChannelType();
			}
			else if (type.equals("myinbox_ch_req"))
			{
				handleNotificationMyInboxChReq();
			}
			else if (type.equals("myinbox_ch_accept") || type.equals("myinbox_ch_reject"))
			{
				// Accept and reject are handled alike: the channel is fetched and its
				// conversations are opened if it exists.
				new Accept_Reject_Task().execute();
			}
			else if (type.equals("myinbox_ven_req"))
			{
				handleNotificationMyInboxVenueReq();
			}
			else if (type.equals("myinbox_ven_accept"))
			{
				handleNotificationMyInboxVenueAccept();
			}
			else if (type.equals("myinbox_ven_reject"))
			{
				// Runs the same task that the accept dialog's "Go to Venue" button starts, but
				// without asking first.
				new Accept_Reject_Venue_Task().execute();
			}
			else
			{
				// Any unrecognised type falls back to the feed screen with the sender's identity.
				openAppOnNotification();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The reference is cleared after dismissing so a later call cannot dismiss the same dialog
		// a second time.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Every extra is read as a String and converted here, so an id such as "42" becomes 42. A
	 * missing or non-numeric string makes Integer.parseInt throw NumberFormatException, which
	 * stops the remaining reads; onCreate catches it, so later fields keep their defaults.
	 */
	private void getData(Intent data)
	{
		System.out.println("data: " + data);
		
		// Boolean.parseBoolean yields true only for "true" in any letter case; any other text
		// gives false.
		if (data.hasExtra("autoUser"))
			autoUser = Boolean.parseBoolean(data.getStringExtra("autoUser"));
		if (data.hasExtra("userId"))
			userId = Integer.parseInt(data.getStringExtra("userId"));
		if (data.hasExtra("chId"))
			chId = Integer.parseInt(data.getStringExtra("chId"));
		if (data.hasExtra("vId"))
			venueId = Integer.parseInt(data.getStringExtra("vId"));
		if (data.hasExtra("reqId"))
			reqId = Integer.parseInt(data.getStringExtra("reqId"));
		if (data.hasExtra("cvId"))
			convId = Integer.parseInt(data.getStringExtra("cvId"));
		if (data.hasExtra("nickname"))
			nickname = data.getStringExtra("nickname");
		if (data.hasExtra("messageType"))
			type = data.getStringExtra("messageType");
		if (data.hasExtra("message"))
			message = data.getStringExtra("message");
	}

	private boolean isAppOpen()
	{
		// Defaults to true when the preference was never written.
		return getSharedPreferences("bravemex.preffnames.user", MODE_PRIVATE).getBoolean("appIsOpen", true);
	}

	/**
	 * Passes the ids on as typed extras (boolean, int, String), unlike the string extras this
	 * activity receives.
	 */
	private void openAppOnNotification()
	{
		Intent intent = new Intent(this, FeedVenueActivity.class);
		intent.putExtra("autoUser", autoUser);
		intent.putExtra("userId", userId);
		intent.putExtra("nickname", nickname);
		startActivity(intent);
		finish();
	}

	/**
	 * The positive button starts CheckVenueAccessStatus, which looks up App.savedVenue, so a venue
	 * must already be saved when this dialog is used.
	 */
	private void handleNotificationOfOtherUser()
	{
		try
		{
			String buttonTitle = "Login";
			// Cases traced: profile auto with autoUser false gives "Login", profile not auto with
			// autoUser true gives "Logout", neither auto gives "Login", and both auto keeps the
			// initial "Login". Only the second case changes the title.
			if ((App.getInstance().getProfile().isAuto()) && (!autoUser))
			{
				buttonTitle = "Login";
			}
			else if ((!App.getInstance().getProfile().isAuto()) && (autoUser))
			{
				buttonTitle = "Logout";
			}
			else if ((!App.getInstance().getProfile().isAuto()) && (!autoUser))
			{
				buttonTitle = "Login";
			}
			
			builder = new Builder(this);
			builder.setTitle("Alert for " + nickname);
			builder.setMessage(message);			
			
			builder.setPositiveButton(buttonTitle, new OnClickListener()
			{				
				@Override
				public void onClick(DialogInterface dlg, int which)
				{
					dlg.dismiss();
					
					new CheckVenueAccessStatus().execute();
				}
			});

			builder.setNegativeButton("Cancel", new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dlg, int which)
				{
					dlg.dismiss();
					finish();
				}
			});

			dialog = builder.create();
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void handleNotificationOfMyChannelType()
	{
		try
		{
			// Membership is decided by Channel.equals against a channel that carries only this id.
			// No dialog is built when the channel is not in the subscribed list; the screen closes.
			objChannel = new Channel();
			objChannel.setChannelId(chId);

			if (MyApplication.subscribedChannels.contains(objChannel))
			{
				builder = new Builder(this);
				builder.setTitle("Alert for " + nickname);
				builder.setMessage(message);

				builder.setPositiveButton("View", new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dlg, int which)
					{
						// This button does not dismiss the dialog; GetMessageTask finishes the
						// activity, and onDestroy then dismisses it.
						new GetMessageTask().execute();
					}
				});

				builder.setNegativeButton("Cancel", new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dlg, int which)
					{
						dlg.dismiss();
						finish();
					}
				});
				dialog = builder.create();
				dialog.show();
			}
			else
			{
				finish();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void handleNotificationOfMyposts()
	{
		// Opens the list screen with no extras, so none of the parsed ids reach it.
		startActivity(new Intent(this, PublicConversationActivity.class));
		finish();
	}

	private void handleNotificationOfMyinbox()
	{
		startActivity(new Intent(this, PrivateConversationActivity.class));
		finish();
	}

	/**
	 * Answers a channel access request identified by userId and reqId, both taken from the intent.
	 */
	private void handleNotificationMyInboxChReq()
	{
		try
		{
			builder = new Builder(this);
			builder.setTitle("Alert for " + nickname);
			builder.setMessage(message);

			builder.setPositiveButton("Accept", new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dlg, int which)
				{
					dlg.dismiss();
					
					// The server call runs on a plain background thread, and the activity finishes
					// right away without waiting for it or checking its outcome.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							App.getInstance().acceptChannelAccessRequest(userId, reqId);
						}
					}).start();
					
					finish();
				}
			});

			builder.setNegativeButton("Reject", new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dlg, int which)
				{
					dlg.dismiss();
					
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							App.getInstance().denyChannelAccessRequest(userId, reqId);
						}
					}).start();
					
					finish();
				}
			});
			dialog = builder.create();
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same shape as the channel request dialog, but it calls the venue accept and deny methods.
	 */
	private void handleNotificationMyInboxVenueReq()
	{
		try
		{
			builder = new Builder(this);
			builder.setTitle("Alert for " + nickname);
			builder.setMessage(message);

			builder.setPositiveButton("Accept", new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dlg, int which)
				{
					dlg.dismiss();
					
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							App.getInstance().acceptVenueAccessRequest(userId, reqId);
						}
					}).start();
					
					finish();
				}
			});

			builder.setNegativeButton("Reject", new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dlg, int which)
				{
					dlg.dismiss();
					
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							App.getInstance().denyVenueAccessRequest(userId, reqId);
						}
					}).start();
					
					finish();
				}
			});
			dialog = builder.create();
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * "Go to Venue" loads the venue by venueId through Accept_Reject_Venue_Task; Cancel only
	 * closes.
	 */
	private void handleNotificationMyInboxVenueAccept()
	{
		try
		{
			builder = new Builder(this);
			builder.setTitle("Alert for " + nickname);
			builder.setMessage(message);

			builder.setPositiveButton("Go to Venue", new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dlg, int which)
				{
					dlg.dismiss();
					
					new Accept_Reject_Venue_Task().execute();
				}
			});

			builder.setNegativeButton("Cancel", new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dlg, int which)
				{
					dlg.dismiss();					
					finish();
				}
			});
			dialog = builder.create();
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void showProgressDialog()
	{
		try
		{
			// Created as indeterminate and cancelable, then made non-cancelable on the next line
			// so the back key cannot dismiss it while a task runs.
			progressDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true, true);
			progressDialog.setCancelable(false);

			progressDialog.setOnKeyListener(new OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Only the first press of the search key is consumed (repeat count 0); every
					// other key is left to normal handling.
					if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
					{
						return true;
					}
					return false; // pass on to be processed as normal
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void closeProgressDialog()
	{
		try
		{
			// The null check covers a task whose showProgressDialog call failed before the field
			// was set.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the channel named by chId and opens its conversations, or just closes when the
	 * channel is not found.
	 */
	private class Accept_Reject_Task extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * Built fresh in onPreExecute on the UI thread, filled in doInBackground, and read in
		 * onPostExecute.
		 */
		private ArrayList<Channel> channelToShow = null;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog();
			
			channelToShow = new ArrayList<Channel>();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// A channel found is kept in the shared App.savedChanel and is the list's only one.
			// When none is found, the saved channel stays and "Channels" stays empty.
			Channel channel = App.getInstance().getChannelInfo(chId);
			
			if(channel != null)
			{
				App.getInstance().savedChanel = channel;
				channelToShow.add(channel);
			}			
			
			// The result is fixed at 1; onPostExecute decides by whether the list is empty.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			closeProgressDialog();
			
			if (channelToShow.isEmpty())
			{
				finish();
				return;
			}
			Intent intent = new Intent(HandlePushNotification.this, ReadConversationsActivity.class);    
    		// When the list is not empty, doInBackground has just stored that same channel in
    		// savedChanel, so this id matches the one in the list.
    		intent.putExtra("channelId", (App.getInstance().savedChanel.getChannelId()));
    		intent.putExtra("Channels", channelToShow);
    		
    		startActivity(intent);
			finish();	
		}		
	}
	
	 /**
	  * Loads the venue named by venueId, works out the user's rights to it into static
	  * VenueFragment flags, and then asks App to restart with the access status.
	  */
	 private class Accept_Reject_Venue_Task extends AsyncTask<Void, Void, Integer>
	 {
		 /**
		  * Stays 0 for public venues, because it is only set inside the private-venue branch.
		  */
		 int accessStatus = 0;
		 
		 @Override
		 protected void onPreExecute()
		 {
			 super.onPreExecute();
			 showProgressDialog();
		 }
		 
		 @Override
		 protected Integer doInBackground(Void... params)
		 {
			 // venueId is 0 when the "vId" extra was absent. A venue not found leaves the saved one
			 // as it was, and nothing opens.
			 Venue venue = App.getInstance().getVenueInfo(venueId);
			 if (venue == null)
				 return 0;
			 App.getInstance().savedVenue = venue;
			 App.getInstance().getProfile().setVenue(App.getInstance().savedVenue);
			 // These static flags are written here for VenueFragment to read after the restart.
			 VenueFragment.isPrivateVenue = App.getInstance().savedVenue.isPrivateVenue();
			 
			 if((MyApplication.objUserInfo != null) && (MyApplication.objUserInfo.isSuperUser()))
			 {
				 VenueFragment.isSuperUser = true;
			 }
			 else
			 {
				 VenueFragment.isSuperUser = false;
			 }
				 
			 // The user counts as owner when the profile's user created the venue, and a super
			 // user is counted as owner too.
			 if((App.getInstance().getProfile() != null) && (App.getInstance().savedVenue != null) && 
						(App.getInstance().getProfile().getUserId() == App.getInstance().savedVenue.getCreateUserId()))
			 {
				 VenueFragment.isVenueOwner = true;
			 }
			 else if(VenueFragment.isSuperUser)
			 {
				 VenueFragment.isVenueOwner = true;
			 }
			 else
			 {
				 VenueFragment.isVenueOwner = false;
			 }
			 
			 // For a private venue only an ordinary non-owner has their status fetched; a super
			 // user or owner is treated as accepted. Example: a super user gets isSuperUser true,
			 // isVenueOwner true, and accessStatus REQUEST_ACCEPTED, so the member list is loaded.
			 if(VenueFragment.isPrivateVenue)
			 {
				 if(!VenueFragment.isSuperUser && !VenueFragment.isVenueOwner)
				 {
					 accessStatus = App.getInstance().getVenueAccessStatus(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
				 }
				 else
				 {
					 accessStatus = MyApplication.REQUEST_ACCEPTED;
				 }
				 
				 if(accessStatus == MyApplication.REQUEST_ACCEPTED)
				 {
					 NewHomeActivity.membersOfVenue = App.getInstance().getPrivateVenueUsers(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
				 }
			 }
			 
			return 1;
		 }		
		 
		 @Override
		 protected void onPostExecute(Integer result)
		 {
			 	super.onPostExecute(result);
			 	closeProgressDialog();

			 	// A 0 result (venue not found) skips the restart, and the activity finishes either
			 	// way.
			 	if (result == 1)
			 		App.getInstance().restart(HandlePushNotification.this, accessStatus);
				finish();	
		 }
	 }
	 
	 /**
	  * Refreshes the saved venue and computes the same ownership and access flags as
	  * Accept_Reject_Venue_Task, then opens NewHomeActivity directly instead of restarting through
	  * App. It does not set the profile's venue.
	  */
	 private class CheckVenueAccessStatus extends AsyncTask<Void, Void, Boolean>
		{
			/**
			 * Stays 0 for public venues and is forwarded only when the venue is private.
			 */
			int accessStatus = 0;
			
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				showProgressDialog();
			}
			
			@Override
			protected Boolean doInBackground(Void... params)
			{
				// The venue is refetched by the id of the one already held in App.savedVenue, so a
				// venue must be saved before this task starts. The fresh copy replaces it; when
				// none comes back, the saved one stays and nothing opens.
				Venue venue = App.getInstance().getVenueInfo(App.getInstance().savedVenue.getVenueId());
				if (venue == null)
					return false;
				App.getInstance().savedVenue = venue;
				VenueFragment.isPrivateVenue = App.getInstance().savedVenue.isPrivateVenue();
				
				if((MyApplication.objUserInfo != null) && (MyApplication.objUserInfo.isSuperUser()))
				{
					VenueFragment.isSuperUser = true;
				}
				else
				{
					VenueFragment.isSuperUser = false;
				}
				
				if((App.getInstance().getProfile() != null) && (App.getInstance().savedVenue != null) && 
							(App.getInstance().getProfile().getUserId() == App.getInstance().savedVenue.getCreateUserId()))
				{
					VenueFragment.isVenueOwner = true;
				}
				else if(VenueFragment.isSuperUser)
				{
					VenueFragment.isVenueOwner = true;
				}
				else
				{
					VenueFragment.isVenueOwner = false;
				}
				
				if(VenueFragment.isPrivateVenue)
				{
					if(!VenueFragment.isSuperUser && !VenueFragment.isVenueOwner)
					{
						accessStatus = App.getInstance().getVenueAccessStatus(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
					}
					else
					{
						accessStatus = MyApplication.REQUEST_ACCEPTED;
					}
					
					if(accessStatus == MyApplication.REQUEST_ACCEPTED)
					{
						NewHomeActivity.membersOfVenue = App.getInstance().getPrivateVenueUsers(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());
					}
				}
				return true;
			}		
			
			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				closeProgressDialog();				
				if (!result)
				{
					finish();
					return;
				}
					
				Intent newIntent;
		    	// Sent with the sender's userId, autoUser and nickname from the intent, plus a
		    	// flag that marks the entry from a notification.
		    	newIntent = new Intent(App.getInstance().getAppContext(), NewHomeActivity.class);
		    	newIntent.putExtra("fromNotification", true);				
		    	newIntent.putExtra("userId", (userId));
		    	newIntent.putExtra("autoUser", (autoUser));
		    	newIntent.putExtra("nickname", (nickname));
		    	
		    	if(App.getInstance().savedVenue.isPrivateVenue())
		    	{
		    		newIntent.putExtra("accessStatus", accessStatus);
		    	}		    	
		    	
		    	// CLEAR_TOP reuses an existing NewHomeActivity in the task and closes the
		    	// activities above it.
		    	newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(newIntent);
		    			    	
				finish();	
			}		
		}
	 
	 /**
	  * Loads the conversation named by convId, stores it in App.savedConversation, and opens its
	  * comment thread.
	  */
	 private class GetMessageTask extends AsyncTask<Void, Void, Integer>
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				showProgressDialog();
			}

			@Override
			protected Integer doInBackground(Void... params)
			{
				// -1 signals that the conversation was not found and 1 that it is stored in
				// savedConversation; onPostExecute checks only for -1.
				int result = -1;
				Conversation objConversation = App.getInstance().getConversationInfo(convId);
				
				if(objConversation != null)
				{
					// Message loading starts at 0L for this conversation; its return value is not
					// kept here.
					App.getInstance().getMessages(convId, 0L, null, null, App.getInstance().getProfile().getUserId());
					
					// The conversation gets a Channel built from its own channel id and name, and
					// it is sent with that Channel to the comments screen.
					Channel objChannel = new Channel();
					objChannel.setChannelId(objConversation.getChannelId());
					objChannel.setName(objConversation.getChannelName());
					
					objConversation.setObjChannel(objChannel);
					
					App.getInstance().savedConversation = objConversation;
					result = 1;
				}
				else
				{
					result = -1;
				}				
				
				return result;
			}

			@Override
			protected void onPostExecute(Integer result)
			{
				super.onPostExecute(result);
				closeProgressDialog();
				if (result == -1)
				{
					// No conversation matches convId, so no thread opens.
					finish();
					return;
				}

				Intent comments = new Intent(HandlePushNotification.this, CommentsActivity.class);
				comments.putExtra("conversation", App.getInstance().savedConversation);
				comments.putExtra("conversationId", App.getInstance().savedConversation.getConversationId());
				// channelId and venueId are sent as Strings through + "", while conversationId
				// keeps its own type, so the receiver must read each with the matching getter.
				comments.putExtra("channelId", App.getInstance().savedConversation.getChannelId() + "");
				comments.putExtra("venueId", App.getInstance().savedConversation.getVenueId() + "");
				
				if(App.getInstance().savedConversation.getObjMediaListBean() != null)
				{
					comments.putExtra("mediakey", App.getInstance().savedConversation.getObjMediaListBean().getKeyname());
					comments.putExtra("full", App.getInstance().savedConversation.getObjMediaListBean().getFullLocal());
				}
				else
				{
					// "NA" marks a conversation without media; the "full" extra is then left out
					// altogether.
					comments.putExtra("mediakey", "NA");
				}
				
				//Here checking if image category is profile
				if((App.getInstance().savedConversation.getObjProfileImageMedia() != null) && App.getInstance().savedConversation.getObjProfileImageMedia().getCategory().equalsIgnoreCase("profile"))
				{
					comments.putExtra("profilekey", App.getInstance().savedConversation.getObjProfileImageMedia().getKeyname());
				}
				else
				{
					comments.putExtra("profilekey", "NA");
				}
				
				// Sent as false on this route into the comments screen.
				comments.putExtra("calledfrom", false);
				startActivity(comments);				
				finish();
			}
		}
}
