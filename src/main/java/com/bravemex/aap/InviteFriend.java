/*
 * Builds venue or channel invitation texts and hands them to the SMS app, an email chooser, or
 * PrivateMessage for Facebook and Twitter. onCreate reads the "operation" extra (1 venue, 2 and 3
 * channel, 4 venue invitation with a link), wires the four share layouts and the drawer button,
 * then starts GetVenuePassword. That task shows a non-cancelable progress dialog, fetches the
 * venue password off the UI thread when the saved venue is protected, and calls createMessages
 * when it finishes. Message text comes from the App singleton's saved venue, saved channel and
 * profile. onActivityResult sends the user home or to a channel's conversations.
 */
package com.bravemex.aap;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.object.Channel;
import com.bravemex.aap.util.App;

import java.util.ArrayList;

public class InviteFriend extends DrawerBaseActivity {

	private LinearLayout lnrSms = null, lnrEmail = null, lnrFacebook = null,
			lnrTwitter = null;
	private String emailMsg = "", smsMsg = "", facebookMsg = "",
			twitterMsg = "";
	public final static int VENUE_INVITATION = 4;
	private String emailhead = "";
	private int operation;
	private String venuePassword = "";
	private String venueName = "";
	private String channelName = "";
	private String venueURL = "";
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setLayout(R.layout.invite_screen_new);

		App.getInstance().setAppContext(InviteFriend.this);

		// getExtras() must be non-null or this throws; a missing "operation" key yields 0, which
		// matches no branch, so every message stays an empty string.
		operation = getIntent().getExtras().getInt("operation");

		// If Venue and channel is invited
		if ((operation == 2) || (operation == 3)) {
			// Operations 2 and 3 take names from extras; operation 1 leaves both empty and reads
			// the venue from App.getInstance().savedVenue instead.
			venueName = getIntent().getExtras().getString("venue");
			channelName = getIntent().getExtras().getString("channel");
		} else if (operation == VENUE_INVITATION) {
			venueName = getIntent().getExtras().getString("venue");
			// venueURL feeds only the operation 4 templates in createMessages.
			venueURL = getIntent().getExtras().getString("venueUrl");
		}

		createSlideMenue();

		lnrSms = (LinearLayout) findViewById(R.id.smsLayout);
		lnrEmail = (LinearLayout) findViewById(R.id.emailLayout);
		lnrFacebook = (LinearLayout) findViewById(R.id.facebookLayout);
		lnrTwitter = (LinearLayout) findViewById(R.id.twitterLayout);

		lnrSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bare "sms:" URI names no recipient, so the user picks one; smsMsg is read
				// when the user taps, so it holds whatever createMessages has built by then.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("sms:"));
				sendIntent.putExtra("sms_body", smsMsg);
				startActivity(sendIntent);
			}

		});

		lnrEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// An empty recipient array leaves the address fields for the user to fill.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailhead);
				// Only operations 1 and 4 build emailMsg; channel invites (2 and 3) reuse smsMsg
				// as the email body.
				if (operation == 1 || operation == VENUE_INVITATION)
					emailIntent.putExtra(Intent.EXTRA_TEXT, emailMsg);
				else
					emailIntent.putExtra(Intent.EXTRA_TEXT, smsMsg);
				// The message/rfc822 type narrows the chooser to apps that handle email.
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent,
						"Send email with"));
			}
		});

		ImageView dbutton = (ImageView) findViewById(R.id.lt_button);
		dbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					showMenu(v, "invite");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		lnrFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Facebook and Twitter both open PrivateMessage; its own "operation" extra (1 or
				// 2) tells it which network, independent of this screen's operation.
				Intent fb = new Intent(InviteFriend.this, PrivateMessage.class);
				fb.putExtra("message", facebookMsg.trim());
				fb.putExtra("operation", 1);
				startActivity(fb);
			}
		});

		lnrTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent twitterIntent = new Intent(InviteFriend.this, PrivateMessage.class);
				twitterIntent.putExtra("message", twitterMsg.trim());
				twitterIntent.putExtra("operation", 2);
				startActivity(twitterIntent);
			}
		});
		
		// Started after every listener is wired; until it completes, all message fields hold their
		// empty initial values.
		new GetVenuePassword().execute();
	}

	/**
	 * Stores selectedVenue as App's savedVenue when set, then applies savedVenue to the profile. A
	 * venue without splash media starts CheckVenueAccessStatus, whose result arrives in
	 * handleAccessVenueResponse; otherwise SplashScreen opens with the media key. finish() runs in
	 * both branches, but only when a saved venue exists.
	 */
	private void goToHome() {
		try {

			if (selectedVenue != null) {
				App.getInstance().savedVenue = selectedVenue;
			}
			if (App.getInstance().savedVenue != null) {
				App.getInstance().getProfile()
						.setVenue(App.getInstance().savedVenue);

				if (App.getInstance().savedVenue.getSplashMedia() == null) {
					new CheckVenueAccessStatus(false).execute();
				} else {
					Intent i = new Intent(InviteFriend.this, SplashScreen.class);
					i.putExtra("calledFrom", "NearBy");
					i.putExtra("key", App.getInstance().savedVenue
							.getSplashMedia().getKeyname());
					startActivity(i);
				}
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code VENUE_INVITATION (4) goes home whatever the result code; request code 3
		// acts only on RESULT_OK.
		switch (requestCode) {
		case VENUE_INVITATION:
			goToHome();
			break;

		case 3:
			if (resultCode == RESULT_OK) {

				App.getInstance().savedChanel = selectedChannel;

				ArrayList<Channel> channels = null;
				// The channel type picks which static list is copied; a type other than "myown" or
				// "subscribed" leaves channels null, and that null is passed as the "Channels"
				// extra.
				if (App.getInstance().savedChanel.getChannelType()
						.equals("myown")) {
					channels = new ArrayList<Channel>(
							MyApplication.myOwnChannels);
				} else if (App.getInstance().savedChanel.getChannelType()
						.equals("subscribed")) {
					channels = new ArrayList<Channel>(
							MyApplication.subscribedChannels);
				}

				Intent i = new Intent(InviteFriend.this,
						ReadConversationsActivity.class);
				// CLEAR_TOP reuses an existing ReadConversationsActivity and removes the
				// activities above it instead of stacking a second copy.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("channelId", App.getInstance().savedChanel
						.getChannelId());

				i.putExtra("Channels", channels);
				startActivity(i);
			}
			break;

		}

	}

	@Override
	public void handleAccessVenueResponse(int access) {
		// The access code from CheckVenueAccessStatus is handed to App.restart, which decides
		// where the app resumes.
		App.getInstance().restart(InviteFriend.this, access);
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open drawer; only a press with the drawer hidden finishes
		// the activity.
		if (isDrawerVisible()) {
			closeMenu();
		} else {
			finish();
		}
	}

	/**
	 * Sets emailhead and the four message fields for the current operation. It runs on the UI
	 * thread after the password fetch, so venuePassword is already filled. Operations 2 and 3 read
	 * ids from savedVenue and savedChanel even though the names come from extras; an exception
	 * here is caught in onPostExecute, and fields not yet assigned stay empty.
	 */
	private void createMessages() {
		// for venue
		if (operation == 1) {

			emailhead = getString(R.string.email1);

			emailMsg = getString(R.string.hello)
					+ ",\n\n"
					+ getString(R.string.email2)
					+ " "
					+ App.getInstance().savedVenue.getName()
					+ " "
					+ getString(R.string.email3)
					+ getString(R.string.email4)
					+ getString(R.string.email5)
					+ getString(R.string.email6)
					+ getString(R.string.email7)
					+ getString(R.string.email8)
					+ getString(R.string.email9)
					+ getString(R.string.email10)
					+ " "
					+ getString(R.string.email11)
					+ " "
					+ App.getInstance().savedVenue.getName()
					+ " "
					+ getString(R.string.email12)
					+ getString(R.string.email13)
					+ getString(R.string.email14)
					+ getString(R.string.email15)
					+ App.getInstance().savedVenue.getVenueId()
					+ " "
					+ getString(R.string.email16)
					+ getString(R.string.email17)
					+ getString(R.string.email18);

			// The password is appended only when the venue is protected and the current user
			// created it. Other users get the same text with no password line.
			if (App.getInstance().savedVenue.getIsPasswordProtected()
					&& App.getInstance().getProfile().getUserId() == App
							.getInstance().savedVenue.getCreateUserId()) {
				emailMsg += " " + getString(R.string.email19)
						+ getString(R.string.email20)
						+ getString(R.string.email21) + " " + venuePassword
						+ "\n";
			}

			emailMsg += " " + getString(R.string.email22) + " "
					+ App.getInstance().getProfile().getUserName();

			smsMsg = getString(R.string.sms1) + " "
					+ App.getInstance().savedVenue.getName() + " "
					+ getString(R.string.sms2) + " "
					+ App.getInstance().savedVenue.getVenueId();
			if (App.getInstance().savedVenue.getIsPasswordProtected()
					&& App.getInstance().getProfile().getUserId() == App
							.getInstance().savedVenue.getCreateUserId()) {
				smsMsg += " " + getString(R.string.sms3) + venuePassword;
			}

			facebookMsg = getString(R.string.hello) + "\n\n"
					+ getString(R.string.fb1) + " "
					+ App.getInstance().savedVenue.getName() + " "
					+ getString(R.string.fb2) + " " + getString(R.string.fb3)
					+ " " + getString(R.string.fb4) + " "
					+ App.getInstance().savedVenue.getName() + ". "
					+ getString(R.string.fb5)
					+ App.getInstance().savedVenue.getVenueId() + ". ";
			// Facebook text only notes that the venue is protected, never the password, and does
			// not check who created the venue.
			if (App.getInstance().savedVenue.getIsPasswordProtected()) {
				facebookMsg += " " + getString(R.string.fb6);
			}
			// "Thanks" is a literal, not a string resource, so it is not translated.
			facebookMsg += "\n\n" + "Thanks" + "\n"
					+ App.getInstance().getProfile().getUserName();

			twitterMsg = getString(R.string.tw1) + " "
					+ App.getInstance().savedVenue.getName() + " "
					+ getString(R.string.tw2)
					+ App.getInstance().savedVenue.getVenueId();

		} else if (operation == 2) {

			// for channel
			emailhead = getString(R.string.emailhead);

			smsMsg = getString(R.string.smsmsg) + " " + channelName + " "
					+ getString(R.string.smsmsg2) + " " + venueName
					+ getString(R.string.smsmsg3);

			facebookMsg = getString(R.string.fbmsg1) + " " + channelName + " "
					+ getString(R.string.fbmsg2) + " " + venueName + " "
					+ getString(R.string.fbmsg3) + " "
					+ "https://web.chatspot.example/"
					+ App.getInstance().savedVenue.getVenueId() + "/"
					+ App.getInstance().savedChanel.getChannelId();

			// Unlike the Facebook text, this appends the venueId/channelId path without the web
			// address prefix.
			twitterMsg = getString(R.string.twmsg) + " " + channelName
					+ getString(R.string.twmsg2) + " " + venueName + " "
					+ getString(R.string.twmsg3) + " "
					+ App.getInstance().savedVenue.getVenueId() + "/"
					+ App.getInstance().savedChanel.getChannelId();

		} else if (operation == 3) {

			// for channel
			emailhead = getString(R.string.emailhead2);

			smsMsg = getString(R.string.smsmsg3) + " " + channelName + " "
					+ getString(R.string.smsmsg4) + " " + venueName + " "
					+ getString(R.string.smsmsg5);

			facebookMsg = getString(R.string.fbmsg4) + " " + channelName + " "
					+ getString(R.string.fbmsg5) + " " + venueName
					+ " on ChatSpot. " + "https://web.chatspot.example/"
					+ App.getInstance().savedVenue.getVenueId() + "/"
					+ App.getInstance().savedChanel.getChannelId();

			twitterMsg = getString(R.string.twmsg4) + " " + channelName + " "
					+ getString(R.string.twmsg5) + " " + venueName
					+ " on ChatSpot. " + "https://web.chatspot.example/"
					+ App.getInstance().savedVenue.getVenueId() + "/"
					+ App.getInstance().savedChanel.getChannelId();

		} else if (operation == VENUE_INVITATION) {
			emailhead = getString(R.string.ven_email_sub);
			// The ven_email_body template takes three arguments in order: venueName, venueName
			// again, then venueURL.
			emailMsg = String.format(getString(R.string.ven_email_body),
					venueName, venueName, venueURL);

			if (App.getInstance().savedVenue.getIsPasswordProtected()
					&& App.getInstance().getProfile().getUserId() == App
							.getInstance().savedVenue.getCreateUserId()) {
				emailMsg += " "
						+ String.format(
								getString(R.string.ven_email_body_private),
								venuePassword);
			}

			emailMsg += String.format(
					getString(R.string.ven_email_body_end), App.getInstance()
							.getProfile().getUserName());

			facebookMsg = String.format(getString(R.string.ven_fb_start),
					venueName, venueName, venueURL);

			// Facebook adds a private note when the venue is protected or private, for its creator
			// only, without including the password.
			if ((App.getInstance().savedVenue.getIsPasswordProtected() || App
					.getInstance().savedVenue.isPrivateVenue())
					&& App.getInstance().getProfile().getUserId() == App
							.getInstance().savedVenue.getCreateUserId()) {
				facebookMsg += getString(R.string.ven_fb_private);
			}

			facebookMsg += String.format(getString(R.string.ven_fb_end),
					App.getInstance().getProfile().getUserName());

			twitterMsg = String.format(getString(R.string.ven_twitter),
					venueName, venueURL);

			// The ven_sms template takes venueName then venueURL; the password suffix follows the
			// same creator-only rule as the email.
			smsMsg = String.format(getString(R.string.ven_sms), venueName,
					venueURL);

			if (App.getInstance().savedVenue.getIsPasswordProtected()
					&& App.getInstance().getProfile().getUserId() == App
							.getInstance().savedVenue.getCreateUserId()) {
				smsMsg += String.format(getString(R.string.ven_sms_private),
						venuePassword);
			}
		}
	}

	@Override
	public void closeActivity() {
		finish();
	}

	/**
	 * doInBackground writes venuePassword on a worker thread, and onPostExecute reads it through
	 * createMessages on the UI thread. The Integer result is always 1 and is not used. If the
	 * fetch throws, venuePassword stays "" and the messages carry an empty password.
	 */
	private class GetVenuePassword extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showAlertProgress();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			try{
			// A null savedVenue throws here and is caught, so messages are still built, without a
			// password.
			if (App.getInstance().savedVenue.getIsPasswordProtected()) {
				venuePassword = App.getInstance().getClVenuePassword(
						App.getInstance().savedVenue.getVenueId(),
						App.getInstance().getProfile().getUserId());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog is closed before createMessages, so an exception while building messages
			// cannot leave it on screen.
			closeAlertProgress();
			
			try{
			createMessages();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * setCancelable(false) stops back from dismissing the dialog; the key listener also consumes
	 * the first Search key press (repeat count 0) and passes every other key through.
	 */
	private void showAlertProgress() {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		};

		dialog = ProgressDialog.show(InviteFriend.this,
				getString(R.string.pleasewait), getString(R.string.gettingdata));
		dialog.setCancelable(false);
		dialog.setOnKeyListener(keyListener);
	}

	/**
	 * dialog is cleared only when it was showing; dismissing it and dropping the reference lets a
	 * later showAlertProgress create a new one.
	 */
	private void closeAlertProgress() {
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
