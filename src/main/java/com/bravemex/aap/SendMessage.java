/*
 * Lets the user type a message, shows how many of 500 characters remain, and sends it in the
 * background. Done starts SendMessageTask only for non-empty text. The task fills in the
 * description of the shared App.sendMessage object and sends it while a non-cancelable progress
 * dialog shows, then finishes with RESULT_OK on success. Leaving through the back view or the back
 * key returns result 1, and closeActivity returns RESULT_CANCELED, so the caller can tell the
 * outcomes apart.
 */
package com.bravemex.aap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravemex.aap.base.BaseActivity;
import com.bravemex.aap.object.Message;
import com.bravemex.aap.util.App;

public class SendMessage extends BaseActivity{
	
	private ProgressDialog pd=null;
	
	EditText edit=null;
	
	private TextView txtCount=null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().setAppContext(this);
		
		setContentView(R.layout.sendmessage);
		
		txtCount = (TextView) findViewById(R.id.textcount);
		TextView back = (TextView) findViewById(R.id.back);
		// Acts on touch rather than click: the keyboard is hidden on any touch event, but the
		// screen closes only on ACTION_DOWN, and returning true consumes the whole gesture.
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setResult(1);
					SendMessage.this.finish();
				}
				return true;
			}
		});
		
		edit = (EditText)findViewById(R.id.edit);
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Show how many of the 500 characters are left
				int remaining = 500 - s.length();
				txtCount.setText(String.valueOf(remaining));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		TextView done = (TextView)findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKeyboard();
				// Whitespace-only text counts as non-empty and is sent.
				if (edit.getText().toString().length() > 0) {
					new SendMessageTask().execute(edit.getText().toString());
				}
				else { showMessage(getString(R.string.plsentrmsg));}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back returns result 1, like the back view, and other keys return false so their default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			SendMessage.this.finish();
		}
		else {
			handled = false;
		}
		return handled;
	}
	
	/**
	 * Shows an alert that cannot be cancelled; its Ok button only dismisses it.
	 */
	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});

		builder.create().show();
	}

	
	/**
	 * This class sends the entered message to the server.
	 * 
	 */
	private class SendMessageTask extends AsyncTask<String, Void, Boolean> {
		
		/**
		 * Holds the same value that doInBackground returns; onPostExecute reads this field rather
		 * than its result argument.
		 */
		boolean status=false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The message object is shared through App and changed in place, so only its
			// description is set here; its other fields keep whatever values were set before this
			// screen opened.
			Message message = App.getInstance().sendMessage;
			message.setDescription(params[0]);
			status = App.getInstance().sendMessage(message);
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			closeDialog();
			// On failure the screen stays open with the text kept, so the user can press Done
			// again.
			if (status) {
				Toast.makeText(SendMessage.this, getString(R.string.msgsent), Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				SendMessage.this.finish();
			} else {
				Toast.makeText(SendMessage.this, "Error, please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
	
	/**
	 * This method will show the progress dialog.
	 */
	private void showDialog() {

		// A new dialog is built on each call, and closeDialog dismisses whichever one pd holds.
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.pleasewait));
		pd.setCancelable(false);
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the first press of the search key while the dialog is showing; repeats
				// and other keys return false and get their default handling.
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					// Stop the default action to be performed when the user
					// presses the search button
					return true;
				} else {
					return false;
				}

			}
		});
		pd.show();

	}

	/**
	 * This method will close the progress dialog.
	 */
	private void closeDialog() {
		// Clearing pd after dismissing makes a second call do nothing.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
	
	@Override
	public void closeActivity() {
		setResult(RESULT_CANCELED);
		SendMessage.this.finish();
	}
}
