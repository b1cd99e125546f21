/*
 * Lets the user edit a text, with a countdown from 500 characters, and then either sends it as an
 * in-app message through the shared App singleton, posts it to the Facebook feed, or tweets it,
 * depending on the operation code in the launching intent. onCreate picks the mode and prefills
 * the editor. The done button then dispatches on operation to SendMessageTask, to the Facebook
 * request path, or to the Twitter token check that leads to TweetTask. All three paths share one
 * progress dialog held in pd, opened by showDialog and cleared by closeDialog, and each success
 * finishes the activity.
 */
package com.bravemex.aap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravemex.aap.base.BaseActivity;
import com.bravemex.aap.facebook.AsyncFacebookRunner;
import com.bravemex.aap.facebook.BaseRequestListener;
import com.bravemex.aap.facebook.DialogError;
import com.bravemex.aap.facebook.Facebook;
import com.bravemex.aap.facebook.FacebookError;
import com.bravemex.aap.twitter.TwitterApp;
import com.bravemex.aap.twitter.TwitterSession;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.AppPrefrences;
import com.bravemex.aap.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;


public class PrivateMessage extends BaseActivity{

	/**
	 * Built fresh on each Facebook click; FbLoginListener reads its token and expiry after login,
	 * so it must be set before authorize is called.
	 */
	private Facebook mFacebook = null;
	private AsyncFacebookRunner mAsyncFacebookRunner = null;
	/**
	 * The one progress dialog shared by every path; it is null whenever none is open, which lets
	 * closeDialog be called more than once.
	 */
	private ProgressDialog pd = null;
	EditText edit = null;

	private String message = "";
	/**
	 * 0 sends an in-app message and is the default when the intent carries no message extras, 1
	 * posts to Facebook, 2 tweets; it is set only in onCreate.
	 */
	private int operation = 0;

	private TextView txtCount= null;
	private AppPrefrences objAppPrefrences = null;
	/**
	 * True only when the launcher passed vreq=true; it only picks which confirmation text
	 * SendMessageTask shows.
	 */
	boolean vreq = false;
	private TwitterApp mTwitter;

	/**
	 * Created during construction on the UI thread, so its messages are handled there;
	 * onTwitterClick's worker thread posts to it, which keeps TweetTask.execute on the UI thread
	 * as AsyncTask requires, and authorize also runs there.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==MyApplication.TWT_HASTOKEN)
			{
				new TweetTask().execute();
			}

			if(msg.what==MyApplication.TWT_NEEDTOKEN)
			{
				mTwitter.authorize();
			}
		}
	};

	/**
	 * After a successful authorization the tweet is sent right away; on error the progress dialog
	 * is closed on the UI thread and the user stays on the screen.
	 */
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener(){

		@Override
		public void onComplete(String value) {
			new TweetTask().execute();
		}

		@Override
		public void onError(String value) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					closeDialog();
					Toast.makeText(PrivateMessage.this, "Error...", Toast.LENGTH_LONG).show();
				}
			});
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().setAppContext(this);
		setContentView(R.layout.privatemessage);
		edit = (EditText) findViewById(R.id.edit);
		txtCount= (TextView) findViewById(R.id.textcount);
		TextView done = (TextView) findViewById(R.id.done);
		ImageView logo= (ImageView) findViewById(R.id.logo_top);
		TextView title = (TextView) findViewById(R.id.messageTitle);
		
		// Extras without a vreq key mean posting mode, where text and operation come from the
		// intent. Otherwise operation stays 0 and the editor is prefilled from the shared
		// sendMessage, so an in-app message is sent.
		if(getIntent().getExtras() != null && !getIntent().getExtras().containsKey("vreq")){
			message = getIntent().getExtras().getString("message");
			operation = getIntent().getExtras().getInt("operation");
			done.setText(R.string.post);
			edit.setText(message);
			title.setText("Aam Aadmi Party");
		}else {
			// Extras may be absent entirely, in which case vreq stays false.
			if(getIntent().getExtras() != null)
				vreq = getIntent().getExtras().getBoolean("vreq");
			logo.setVisibility(View.INVISIBLE);
			App.getInstance().sendMessage.setMessageId(5838);
			edit.setText(App.getInstance().sendMessage.getDescription());
		}

		// Shows the remaining count, e.g. a 12-character prefill shows 488; the watcher below
		// keeps it current on every edit.
		txtCount.setText((500 - edit.length()) + "");
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				txtCount.setText((500 - s.length()) + "");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				closeKeyboard();

				// Empty text is rejected only in this branch; the Facebook and Twitter branches
				// post whatever the editor holds.
				if (operation == 0) {
					if (edit.getText().toString().length() > 0)
					{
						// The edited text is stored into the shared sendMessage before the task
						// reads it in the background.
						App.getInstance().sendMessage.setDescription(edit.getText().toString());
						new SendMessageTask().execute();
					}
					else{
						showMessage(getString(R.string.plsentrmsg));
					}
				} 

				else if (operation == 1) {
					mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
					mAsyncFacebookRunner = new AsyncFacebookRunner(mFacebook);

					// A stored expiry of 0 or a null token both mean nothing was saved, so the
					// fresh Facebook object is left unset and authorize is chosen below.
					if (objAppPrefrences.getLong("access_expires", 0) != 0) {
						mFacebook.setAccessExpires(objAppPrefrences.getLong("access_expires", 0));
					}
					if (objAppPrefrences.getString("access_token", null)!=null) {
						mFacebook.setAccessToken(objAppPrefrences.getString("access_token", null));
					}

					// Without a token the post is deferred to FbLoginListener.onComplete, which
					// saves the new token and sends the same request.
					if (mFacebook.getAccessToken() == null) {
						mFacebook.authorize(PrivateMessage.this,MyApplication.PERMISSIONS,-1,new FbLoginListener());
					}
					else{

						Bundle bundle = new Bundle();
						bundle.putString("message",edit.getText().toString());

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showDialog();
							}
						});
						// Posts the editor text as the message field to the user's feed;
						// WallPostRequestListener closes the dialog opened just above.
						mAsyncFacebookRunner.request("me/feed" /* graph */,bundle, "POST",new WallPostRequestListener());
					}
				}

				else if (operation == 2) {
					//Twitter
					mTwitter = new TwitterApp(PrivateMessage.this,"YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
					mTwitter.setListener(mTwLoginDialogListener);
					onTwitterClick();

				}


			}
		});

		// Set after the click listener is attached, but clicks are dispatched only after onCreate
		// returns, so the Facebook branch finds it assigned.
		objAppPrefrences = new AppPrefrences(this);
	}

	/**
	 * Shows the progress dialog, then checks for a saved Twitter token off the UI thread and lets
	 * handler choose between tweeting at once and starting authorization.
	 */
	private void onTwitterClick() {

		showDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (mTwitter.hasAccessToken()) {
					handler.sendEmptyMessage(MyApplication.TWT_HASTOKEN);
				} else {
					handler.sendEmptyMessage(MyApplication.TWT_NEEDTOKEN);

				}
			}
		}).start();
	}


	/**
	 * Back returns result code 1 and finishes; the search key and all other keys return false,
	 * leaving them to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(1);
			finish();
			handled = true;

			break;
		case KeyEvent.KEYCODE_SEARCH:
			break;

		}

		return handled;

	}

	private void showMessage(String msg){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setTitle("Bravemex")
		.setCancelable(false)
		.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.create().show();

	}

	private void closeKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * Each call replaces pd with a new non-cancelable dialog, so back cannot dismiss it; only
	 * closeDialog does.
	 */
	private void showDialog() {
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.pleasewait));
		pd.setCancelable(false);
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// swallow the first press of the search key
				return keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0;
			}
		});
		pd.show();
	}

	/**
	 * Every success and failure path calls this; repeat calls do nothing because pd is nulled
	 * after dismiss.
	 */
	private void closeDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * OK dismisses, returns RESULT_OK and finishes. The dialog-level setCancelable(true) after
	 * create overrides the builder's false, so back only dismisses the alert and the activity
	 * stays open.
	 */
	private void showAlert(String msg) {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
					dialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.setCancelable(true);
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closing through the base class reports RESULT_CANCELED, unlike back (1) and a confirmed
	 * alert (RESULT_OK).
	 */
	@Override
	public void closeActivity() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Receives the feed-post response; every callback moves to the UI thread before touching the
	 * dialog or showing a toast.
	 */
	private class WallPostRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response) {
			runOnUiThread(new Runnable() {

				public void run() {

					try {
						closeDialog();
						// Any JSON object lacking an error key counts as posted, and both outcomes
						// finish the activity; a parse failure is only logged, leaving the
						// activity open.
						JSONObject json = new JSONObject(response);
						if (!json.has("error")) {
							Toast.makeText(PrivateMessage.this, getString(R.string.postsucc), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PrivateMessage.this, "Post Unsuccessfull", Toast.LENGTH_SHORT).show();
						}
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						closeDialog();
						JSONObject json = new JSONObject(response);
						if (!json.has("error")) {
							Toast.makeText(PrivateMessage.this, getString(R.string.postsucc), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PrivateMessage.this, "Post Unsuccessfull", Toast.LENGTH_SHORT).show();
						}
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}

		/**
		 * Each failure callback closes the dialog and names itself in a toast, leaving the
		 * activity open for another try.
		 */
		@Override
		public void onFacebookError(FacebookError e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeDialog();
					Toast.makeText(PrivateMessage.this, "onFacebookError",Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeDialog();
					Toast.makeText(PrivateMessage.this, "onFileNotFoundException",Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onIOException(IOException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeDialog();
					Toast.makeText(PrivateMessage.this, "onIOException",Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onMalformedURLException(MalformedURLException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeDialog();
					Toast.makeText(PrivateMessage.this, "onMalformedURLException",Toast.LENGTH_SHORT).show();
				}
			});
		}

	}


	/**
	 * Completes the Facebook path when no token was stored at click time.
	 */
	private final class FbLoginListener implements Facebook.DialogListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Bundle values) {
			// The token and expiry are persisted first so the next click finds them and skips
			// authorize.
			objAppPrefrences.putLong("access_expires", mFacebook.getAccessExpires());
			objAppPrefrences.putString("access_token",mFacebook.getAccessToken());
			objAppPrefrences.commit();

			Bundle bundle = new Bundle();
			bundle.putString("message",edit.getText().toString());

			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			mAsyncFacebookRunner.request("me/feed" /* graph */,bundle, "POST",new WallPostRequestListener());
		}

		@Override
		public void onError(DialogError e) {
		}

		@Override
		public void onFacebookError(FacebookError e) {
		}
	}

	/**
	 * Sends the editor text as a status using the token saved by TwitterSession; the Long result
	 * is 1 on success and 0 if any step throws.
	 */
	private class TweetTask extends AsyncTask<String, Integer, Long>{

		@Override
		protected void onPreExecute() {
			// onTwitterClick has normally opened pd already, so it is shown again only if it
			// exists but is hidden; when pd is null no dialog appears here.
			if(pd != null  &&  !pd.isShowing()){
				showDialog();
			}
		}

		@Override
		protected Long doInBackground(String... twitArray) {

			long result = 0;
			try{
				TwitterSession twitterSession = new TwitterSession(PrivateMessage.this);
				AccessToken token = twitterSession.getAccessToken();

				// A new twitter4j client is configured with the consumer pair and the stored
				// access token for each tweet.
				Twitter twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
				twitter.setOAuthAccessToken(token);
				twitter.updateStatus(edit.getText().toString());	

				result=1;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Long result) {

			closeDialog();

			// Success finishes the activity; on failure the text stays in the editor for a retry.
			if (result == 1) {
				Toast.makeText(PrivateMessage.this, getString(R.string.postsucc), Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(PrivateMessage.this, "Message unable Twit",Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Sends sendMessage off the UI thread; the two inbox request types first ask for channel or
	 * venue access and send only if that is granted.
	 */
	private class SendMessageTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * A field rather than a local so onPostExecute can read it; it stays false if the first
		 * call throws.
		 */
		boolean status = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {


			try {

				// The null check keeps equals from being called on a message without a type; the
				// channel and venue variants differ only in which saved id is requested.
				if (App.getInstance().sendMessage.getType() != null
						&& App.getInstance().sendMessage.getType().equals("myinbox_ch_req")) {

					Logger.printLog(Log.WARN,"Message Type "+App.getInstance().sendMessage.getType());

					status = App.getInstance().requestChannelAccess(App.getInstance().getProfile().getUserId(),App.getInstance().savedChanel.getChannelId());
					Logger.printLog(Log.WARN,"Channel Request "+status);
					if (status) {
						status = App.getInstance().sendMessage(App.getInstance().sendMessage);
					}
					Logger.printLog(Log.WARN,"Channel send message "+status);
				}
				else if (App.getInstance().sendMessage.getType() != null
						&& App.getInstance().sendMessage.getType().equals("myinbox_ven_req")) {
					status = App.getInstance().requestVenueAccess(App.getInstance().getProfile().getUserId(), App.getInstance().savedVenue.getVenueId());

					if (status) {
						status = App.getInstance().sendMessage(App.getInstance().sendMessage);
					}
				}
				else{

					status = App.getInstance().sendMessage(App.getInstance().sendMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			closeDialog();

			// Both alerts finish with RESULT_OK once acknowledged; vreq picks the owner-request
			// text.
			if (status) {
				if(vreq)
				{
					showAlert(getString(R.string.reqsenttoowner));
				}
				else{
					showAlert(getString(R.string.reqaccesschnl));	
				}
				
			} else {
				Toast.makeText(PrivateMessage.this, "Error, please try again",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
