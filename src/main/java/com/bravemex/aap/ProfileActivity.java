/*
 * Shows a user profile screen, either the signed-in user's own profile or another user's, where
 * the viewer can sign in or out, favorite the user, message them or open settings. onCreate reads
 * the intent extras into userId, conversationId and isOtherUser, binds the views and listeners,
 * then starts GetProfileTask, whose onPostExecute fills the views from the returned string map.
 * ManageUserFavoriteTask sends the toggle's new state to the server and flips the toggle back if
 * the call fails. onActivityResult routes results from the login, settings, sign-up and venue
 * password screens, and most paths end in App restartConver or goToHome. Both tasks share the
 * single dialog field through showAlertProgress and closeAlertProgress.
 */
package com.bravemex.aap;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.object.Message;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.Logger;
import com.bravemex.aap.util.UpdatedProfileImageLoader;

import java.util.HashMap;

public class ProfileActivity extends DrawerBaseActivity {

	public static boolean isLogout = false;

	private ToggleButton tglAddFavorite = null;
	private TextView txtPrivateMessage = null;
	private TextView txtName = null;
	private TextView txtDescription = null;
	private TextView txtYakk = null;
	private TextView txtLikes = null;
	private TextView txtSignIn = null;
	private ImageView imgProfile = null;
	private ImageView imgCover = null;

	private ProgressDialog dialog = null;

	public UpdatedProfileImageLoader objProfileImageLoader = null;

	/**
	 * Request codes matched in onActivityResult. The login screen is started with the literal code
	 * 1, so none of these may be set to 1.
	 */
	private static final int INTENT_SETTINGS	= 7;
	private static final int PASSWORD_REQUEST_CODE = 8;
	private static final int SIGNUP_REQUEST_CODE = 9;

	/**
	 * Stays -1 when no user is known. onCreate falls back to the signed-in user's id only when
	 * both id extras are absent.
	 */
	private int userId = -1;
	/**
	 * -1 means there is no conversation with this user; onCreate then greys out the private
	 * message label.
	 */
	private int conversationId = -1;
	/**
	 * Set only from a true "otheruser" extra. When it is true, the sign-in label and
	 * create-account setup for the own profile are skipped.
	 */
	private boolean isOtherUser = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			super.setLayout(R.layout.profile);

			System.gc();

			// getExtras is null when the activity is started without extras, so the default of
			// false is kept.
			if(getIntent().getExtras() != null) {
				if(getIntent().getExtras().containsKey("otheruser"))
					isOtherUser = getIntent().getExtras().getBoolean("otheruser");
			}

			tglAddFavorite = (ToggleButton)findViewById(R.id.tglAddFav);
			txtName = (TextView)findViewById(R.id.txtName);
			txtDescription = (TextView)findViewById(R.id.txtDescription);
			txtPrivateMessage = (TextView)findViewById(R.id.txtPrivateMessage);
			txtYakk = (TextView)findViewById(R.id.txtYakk);
			txtLikes = (TextView)findViewById(R.id.txtLikes);
			imgProfile = (ImageView)findViewById(R.id.imgProfile);
			imgCover = (ImageView)findViewById(R.id.imgCover);



			txtSignIn = (TextView)findViewById(R.id.txtSignIn);
			// For the own profile, a profile with the isAuto flag set gets a visible sign-in
			// label; any other profile gets a sign-out label that stays hidden.
			if(!isOtherUser){
				if (App.getInstance().getProfile().isAuto()) {
					txtSignIn.setText(R.string.signin);
					txtSignIn.setVisibility(Button.VISIBLE);
				}
				else{
					txtSignIn.setText(R.string.signout);
					txtSignIn.setVisibility(Button.INVISIBLE);
				}
			}
			txtSignIn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An isAuto profile opens login with request code 1, which onActivityResult
					// handles. Otherwise the app signs out: counters and lists are cleared, the
					// profile is reset and flagged auto, data is reloaded and the app restarts.
					if(App.getInstance().getProfile().isAuto())
					{
						startActivityForResult(new Intent(ProfileActivity.this,LoginActivity.class),1);}
					else
					{

						// Counters are zeroed first so counts from the signed-out account do not
						// carry over into the restarted screens.
						TOTAL_NEW_INBOX_MESSAGE_COUNT = 0;
						TOTAL_NEW_POST_MESSAGE_COUNT = 0;
						MyApplication.MY_CHANNEL_COUNT = 0;
						MyApplication.MY_SUBSCRIPTION_COUNT = 0;

						MyApplication.favoriteVenues.clear();
						MyApplication.recentVenues.clear();
						MyApplication.favoriteVenues.clear();

						App.getInstance().resetProfile();
						App.getInstance().setProfile(null);

						App.getInstance().getProfile().setAuto(true);

						try{
							// The lists are fetched again off the UI thread for the new profile's
							// user id. The static fields are assigned when each fetch returns,
							// which can be after restartConver below has already run.
							new Thread(new Runnable() {
								@Override
								public void run() {

									MyApplication.favoriteVenues = App.getInstance().getFavorites();
									MyApplication.recentVenues = App.getInstance().getRecentVenue(App.getInstance().getProfile().getUserId());
									MyApplication.myOwnChannels = App.getInstance().getMyOwnChannels(App.getInstance().getProfile().getUserId());

									App.getInstance().getTotalFollowChannelNewMessageCounts(App.getInstance().getProfile().getUserId());
								}
							}).start();

						} catch (Exception e) {
							e.printStackTrace();
						}

						App.getInstance().restartConver(ProfileActivity.this);
					}

				}
			});
			
			final ImageView dbutton = (ImageView) findViewById(R.id.lt_button);
	        dbutton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	try {
	            	showMenu(v,"profile");
	            	}
	            	catch(Exception e){
	            		e.printStackTrace();
	            	}
	            }
	        });

			try{
				// Both extras default to -1 when they are absent.
				userId = getIntent().getIntExtra("userId", -1);
				conversationId = getIntent().getIntExtra("conversationId", -1);

				// Example: a screen opened from the drawer with no extras gets the signed-in
				// user's id, while conversationId stays -1, so the message label turns grey.
				if(userId == -1 && conversationId == -1)
					userId = App.getInstance().getProfile().getUserId();

				// The grey colour is only a visual cue; the click handler checks userId alone.
				if(conversationId==-1)txtPrivateMessage.setTextColor(Color.LTGRAY);
				// A conversation id of 0 is replaced by a fixed id before it is put into the
				// outgoing Message.
				if(conversationId==0 ){
					conversationId=5838;
				} 

			}catch(Exception e){
				e.printStackTrace();
			}

			// The loader must exist before GetProfileTask finishes, because onPostExecute uses it
			// to display the images.
			objProfileImageLoader = new UpdatedProfileImageLoader(getApplicationContext(), true, true);

			tglAddFavorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// By the time onClick runs, ToggleButton has already flipped its state, so
					// isChecked is the requested new state: true adds the user, false removes
					// them.
					new ManageUserFavoriteTask().execute(tglAddFavorite.isChecked());
				}
			});

			txtPrivateMessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Nothing happens while userId is -1. The user's own id opens settings. Any
					// other id prepares a Message in App.sendMessage and opens SendMessage.
					if(userId != -1) {

						if (App.getInstance().getProfile().getUserId() == userId)
						{
							Intent intent	= new Intent(ProfileActivity.this, NewSettings.class);
							
							intent.putExtra("from", "profile");
							startActivityForResult(intent, INTENT_SETTINGS);
						} else {
							Message mess = new Message();
							mess.setUserId(userId);
							mess.setMessageId(conversationId);
							App.getInstance().sendMessage = mess;
							startActivity(new Intent(ProfileActivity.this, SendMessage.class));
						}
					}
				}

			});


			// A guest's own profile shows the create-account button and hides the description. A
			// registered user's own profile hides the favorite toggle.
			if(!isOtherUser) {
				if (App.getInstance().getProfile().isAuto()){
					Button createAccount = (Button) findViewById(R.id.create_account);
					createAccount.setVisibility(Button.VISIBLE);
					createAccount.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							startActivityForResult(new Intent(ProfileActivity.this, RegisterActivity.class), SIGNUP_REQUEST_CODE);
						}
					});
					txtDescription.setVisibility(Button.GONE);
				}else{
					tglAddFavorite.setVisibility(Button.GONE);
				}
			}


	        createSlideMenue();

			// Example: a conversationId extra without a userId extra leaves userId at -1, so no
			// profile is fetched and the views keep their layout defaults.
			if(userId != -1) { //on get profile call

				new GetProfileTask().execute();
			}

		}catch(Exception e){
			e.printStackTrace();
		}

	}



	@Override
	protected void onRestart() {
		
		// Refreshes the name from the local profile without a network call, for example after
		// returning from the login or settings screens.
		if(!isOtherUser){

		if (!App.getInstance().getProfile().isAuto()){
			txtName.setText(App.getInstance().getProfile().getUserName());
		}
		else{
			txtName.setText(Html.fromHtml(getString(R.string.nicknameis) + " " + "<b>" + App.getInstance().getProfile().getNickname() + "</b> "));
		}
		}
		
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes an open drawer first and only finishes the activity when the drawer is
		// closed. Other keys return false without calling super.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(isDrawerVisible())
			{
				closeMenu();
			}else
				finish();
		}
		else 
			return false;
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.printLog(Log.WARN, "Profile Activity " + requestCode + " Rsultcode " + resultCode);
		// Settings triggers a fresh fetch only when it returns a true "anyChange" extra.
		if(requestCode == INTENT_SETTINGS && resultCode == RESULT_OK)
		{
			if(data != null && data.getExtras().getBoolean("anyChange"))
				new GetProfileTask().execute();
		}
		else if (requestCode == 1) {
			if(resultCode==RESULT_OK) {
				// After login, a password-protected saved venue with no stored password goes
				// through ProtectedVenueVerification first. Every other case restarts directly
				// (restartConver does nothing when no venue is saved).
				if(App.getInstance().savedVenue != null && App.getInstance().savedVenue.getIsPasswordProtected()){
					String password = App.getInstance().getVenuePassword(App.getInstance().savedVenue.getVenueId()+"");
					if(password == null) {
						Intent intent = new Intent(this, ProtectedVenueVerification.class);
						intent.putExtra("venueId", App.getInstance().savedVenue.getVenueId() + "");
						intent.putExtra("venueName", App.getInstance().savedVenue.getName());
						intent.putExtra("creatorName", App.getInstance().savedVenue.getCreateUserNickname());
						intent.putExtra("creatorId", App.getInstance().savedVenue.getCreateUserId());
						this.startActivityForResult(intent, PASSWORD_REQUEST_CODE);
					}else{
						App.getInstance().restartConver(this);
					}
				}else {
					Logger.printLog(Log.WARN, "Activity restart");
					App.getInstance().restartConver(this);
				}
			}
		}else if (requestCode == PASSWORD_REQUEST_CODE && resultCode == RESULT_OK) {
			// A verified venue password continues into the saved venue.
			goToHome();
		}else if(requestCode == SIGNUP_REQUEST_CODE && resultCode == RESULT_OK){
			App.getInstance().restartConver(this);
		} else if(requestCode == SIGNUP_REQUEST_CODE && resultCode == 1){
			if (App.getInstance().getProfile().isAuto()){
				Button createAccount = (Button) findViewById(R.id.create_account);
				createAccount.setVisibility(Button.VISIBLE);
				createAccount.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						startActivityForResult(new Intent(ProfileActivity.this, RegisterActivity.class), SIGNUP_REQUEST_CODE);
					}
				});
				txtDescription.setVisibility(Button.GONE);
			}else{
				tglAddFavorite.setVisibility(Button.GONE);
			}
			new GetProfileTask().execute();
		}
	}
	private void goToHome(){


		// selectedVenue, when set, replaces the saved venue. When neither exists, nothing happens
		// and the activity stays open.
		if(selectedVenue != null)
			App.getInstance().savedVenue = selectedVenue;
		if(App.getInstance().savedVenue != null) {
			App.getInstance().getProfile().setVenue(App.getInstance().savedVenue);
		// A public venue with splash media opens SplashScreen. Every other venue runs the access
		// check task. In both cases this screen then finishes.
		if(! App.getInstance().savedVenue.isPrivateVenue()) {
			if(App.getInstance().savedVenue.getSplashMedia() != null){
				Intent splash = new Intent(this, SplashScreen.class);
				splash.putExtra("calledFrom", "NearBy");
				splash.putExtra("key", App.getInstance().savedVenue.getSplashMedia().getKeyname());
				startActivity(splash);
			}else{
				new CheckVenueAccessStatus(false).execute();
			}
		}else{
			new CheckVenueAccessStatus(false).execute();	
		}
		finish();
		}
	}


	private void showAlertProgress(String message) {

		// The dialog cannot be cancelled. The key listener consumes the first press of the search
		// key so that the key does nothing while the dialog is up.
		dialog = ProgressDialog.show(this, getString(R.string.pleasewait), message);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
	};

	private void closeAlertProgress() {

		// Setting the field to null makes a second close call do nothing.
		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void closeActivity() {
		finish();
	}

	@Override
	public void handleAccessVenueResponse(int accessStatus) {
		App.getInstance().restart(ProfileActivity.this,accessStatus);
	}

	//------------------------------------------ Async task for fetching profile data --------------------------------------------------------------------------------------------------

	private class GetProfileTask extends AsyncTask<Void, Void, HashMap<String, String> > {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showAlertProgress(getString(R.string.gettingdata));
		}

		@Override
		protected HashMap<String, String> doInBackground( Void... params) {
			// Passes the id of the profile being viewed and the id of the viewer.
			return App.getInstance().getProfileData(userId, App.getInstance().getProfile().getUserId());
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);

			closeAlertProgress();

			// A null or empty map shows only a toast, and the views keep what they had.
			if(result != null && result.size() > 0)
			{
				//---------------------------------- Getting profile data -------------------------------------------

				if(result.containsKey("image_key") && !result.get("image_key").equals("")) {	//profile image

					// A non-empty image key is loaded through the loader, at the big profile size
					// for the profile picture. A missing or empty key shows the bundled default
					// picture instead.
					objProfileImageLoader.DisplayImage(result.get("image_key"), imgProfile, MyApplication.PROFILE_PIC_SIZE_BIG,12.0f);
				}
				else
					imgProfile.setImageResource(R.drawable.default_profile_pic);

				if(result.containsKey("cover_image_key") && !result.get("cover_image_key").equals("")) { //cover image

					objProfileImageLoader.DisplayImage(result.get("cover_image_key"), imgCover, MyApplication.COVER_IAMGE_SIZE, 0);
				}
				else
					imgCover.setImageResource(R.drawable.default_cover_pic);


				// This if has no braces, so the whole nested if/else below is its body, and the
				// name is left unchanged when the "name" key is missing or empty.
				if(result.containsKey("name") && !result.get("name").equals("")) 
					
					if(!isOtherUser){
						if (!App.getInstance().getProfile().isAuto()){
							txtName.setText(result.get("userName"));
						}
						else{
							txtName.setText(Html.fromHtml(getString(R.string.nicknameis) + " " + "<b>" + result.get("userName") + "</b> "));
						}
					}
					else{
						txtName.setText(result.get("userName"));
					}

				if(result.containsKey("description")  && !result.get("description").equals(""))
					txtDescription.setText(result.get("description"));

				if(result.containsKey("yakk_count")  && !result.get("yakk_count").equals(""))
					txtYakk.setText(result.get("yakk_count"));

				if(result.containsKey("likes_count")  && !result.get("likes_count").equals(""))
					txtLikes.setText(result.get("likes_count"));

				// Only the exact string "true" checks the toggle; any other value or a missing key
				// unchecks it.
				if(result.containsKey("followee") && !result.get("followee").equals("") && result.get("followee").equals("true"))
					tglAddFavorite.setChecked(true);
				else
					tglAddFavorite.setChecked(false);

				// On the user's own profile the favorite toggle is hidden and the message label
				// becomes the settings link, which matches the own-id branch of its click handler.
				if(App.getInstance().getProfile().getUserId() == userId)
				{
					tglAddFavorite.setVisibility(View.GONE);
					txtPrivateMessage.setTextColor(Color.BLACK);
					txtPrivateMessage.setText(getString(R.string.mysettings));
				}
			}
			else
				Toast.makeText(getApplicationContext(), "No data available.", Toast.LENGTH_SHORT).show();
		}
	}

	private class ManageUserFavoriteTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showAlertProgress("Processing");
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// params[0] is the toggle's new state. Both the add and remove calls pass the viewer's
			// id first and the viewed user's id second.
			if(params[0])
				return App.getInstance().addUserToFavorite(App.getInstance().getProfile().getUserId(), userId);
			else
				return App.getInstance().removeUserFromFavorite(App.getInstance().getProfile().getUserId(), userId);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			closeAlertProgress();

			if(result)
			{
				if(tglAddFavorite.isChecked())
					Toast.makeText(getApplicationContext(), "User added to favorites successfully.", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getApplicationContext(), "User removed from favorites successfully.", Toast.LENGTH_LONG).show();
			}
			else
			{
				// On failure the toggle is flipped back to match the server. Example: a tap moves
				// it from unchecked to checked, the call returns false, and it returns to
				// unchecked.
				tglAddFavorite.setChecked(!tglAddFavorite.isChecked());
				Toast.makeText(getApplicationContext(), "Error occured in manage favorites.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
