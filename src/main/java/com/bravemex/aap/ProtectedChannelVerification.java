/*
 * Asks for a protected channel's password. The channel id, name, creator nickname and creator id
 * come from intent extras, with an optional custom message. Pressing Done runs VerifyTask, which
 * calls verify on a worker thread. An accepted password is stored, and the screen returns
 * RESULT_OK; a wrong password shows an alert. The request button instead builds a Message to the
 * creator containing requestMessage text, places it in App.sendMessage and opens PrivateMessage.
 * Back returns RESULT_CANCELED.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravemex.aap.object.Message;
import com.bravemex.aap.util.App;

public class ProtectedChannelVerification extends Activity {

	private String channelId;
	private String channelName;
	private String nickname;
	private int creatorId;
	private String customMsg;

	private TextView channelTitle = null;
	private TextView nicknametv = null;
	private TextView customMessage = null;
	private TextView back = null;
	private EditText password = null;
	private Button request;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			App.getInstance().setAppContext(this);


			setContentView(R.layout.protected_channel);

			// getExtras must be non-null. If it is null, the exception is caught below and the
			// screen stays partly built.
			channelId = getIntent().getExtras().getString("channelId");
			channelName = getIntent().getExtras().getString("channelName");
			nickname = getIntent().getExtras().getString("channelcreator");
			creatorId = getIntent().getExtras().getInt("creatoruid");

			if(getIntent().getExtras().getString("customMessage")!= null){
				customMsg = getIntent().getExtras().getString("customMessage");
			}

			channelTitle = (TextView) findViewById(R.id.channel_title);
			channelTitle.setText(channelName);

			nicknametv = (TextView) findViewById(R.id.nickname);
			// A missing or empty nickname hides the creator label but keeps its layout space.
			if (nickname != null && nickname.length() > 0) {
				nicknametv.setText(getString(R.string.creator) +" : "+nickname);
			} else {
				nicknametv.setVisibility(View.INVISIBLE);
			}
			customMessage = (TextView) findViewById(R.id.customMsg);

			// The custom message view is made visible only when the extra is present; otherwise
			// its layout visibility stays as it is.
			if(customMsg != null){
				customMessage.setVisibility(View.VISIBLE);
				customMessage.setText(customMsg);
			}

			back = (TextView) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			password = (EditText) findViewById(R.id.password);
			password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Only the Done action is handled. An empty password shows an alert without
					// contacting the server. Returning false leaves the action unconsumed.
					if(actionId == EditorInfo.IME_ACTION_DONE){
						if(password.getText().toString().length() == 0){
							showAlert(getString(R.string.enterpass));
						} else {
							new VerifyTask().execute(channelId,password.getText().toString());
						}
					}
					return false;
				}
			});

			request = (Button) findViewById(R.id.request);
			request.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), PrivateMessage.class);
					Message sendMessage = new Message();
					sendMessage.setUserId(creatorId);
					sendMessage.setDescription(requestMessage());

					// The message reaches the next screen through the shared App.sendMessage
					// field, not through intent extras.
					App.getInstance().sendMessage = sendMessage;
					startActivity(intent);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The message that asks the creator for the password.
	 */
	protected String requestMessage() {
		// Reads the channel name from the extras again and the venue name from App.savedVenue, so
		// it needs a saved venue.
		return "Hi, I would like to join your channel "+ getIntent().getExtras().getString("channelName")+" at venue "+App.getInstance().savedVenue.getName()+". Could you please share the password with me? Thank you.";
	}

	/**
	 * Checks the password on the server; the accepted one is saved for the id and returned, a wrong
	 * one gives null.
	 */
	protected String verify(String id, String password) {
		// Runs on VerifyTask's worker thread. A null result means the password was rejected, and
		// nothing is saved in that case.
		String result = App.getInstance().verifyChannelPassword(id, password);
		if (result != null)
			App.getInstance().saveChannelPassword(id, result);
		return result;
	}

	@Override
	public void onBackPressed() {
		// Sets an explicit cancel result so the caller can tell a back press apart from a success.
		setResult(RESULT_CANCELED);
		finish();
	}

	// ----------------------------------------Progress
	// dialog----------------------------------------------------//

	public void showProgressDialog() {

		// The cancelable argument passed here is overridden by setCancelable(false) on the next
		// line.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.pleasewait), true, true);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private class VerifyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			return verify(params[0],params[1]);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();

			// Success returns RESULT_OK with no data intent. The entered password is kept only
			// through verify's saved copy.
			if (result !=null) {
				setResult(RESULT_OK);
				finish();
			}else{
				showAlert("Incorrect Password. Please try again.");
			}
		}
	}

	private void showAlert(String msg){
		// The alert cannot be cancelled, so only Ok closes it, and the password field stays
		// available for another try.
		AlertDialog.Builder builder = new AlertDialog.Builder(ProtectedChannelVerification.this);
		builder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
