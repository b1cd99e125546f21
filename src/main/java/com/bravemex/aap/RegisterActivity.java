/*
 * Reads the three fields when Register is tapped and runs RegisterTask. The task calls
 * App.register off the UI thread and, back on it, either finishes with RESULT_OK or shows a
 * failure toast and leaves the form open for another try.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravemex.aap.util.App;

/**
 * Creates an account from a nickname, email and password. On success the profile is the new
 * user's and the result RESULT_OK; Back gives 1, which the profile screen reads as "refresh".
 */
public class RegisterActivity extends Activity {

	private EditText edtNickname = null;
	private EditText edtEmail = null;
	private EditText edtPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venues_register);
		edtNickname = (EditText) findViewById(R.id.edtNickname);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);

		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nickname and email are trimmed, but the password is passed exactly as typed, so
				// spaces in it count.
				new RegisterTask().execute(edtNickname.getText().toString().trim(),
						edtEmail.getText().toString().trim(), edtPassword.getText().toString());
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back always finishes with 1, never RESULT_CANCELED, whatever was entered.
		setResult(1);
		finish();
	}

	private class RegisterTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs on a background thread; params come in the order execute was given them:
			// nickname, email, password.
			return App.getInstance().register(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Boolean registered) {
			if (registered) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(RegisterActivity.this, R.string.venues_register_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
