/*
 * The button trims the nickname, not the password, and hands both to LoginTask, which calls
 * App.login off the UI thread and reports on the UI thread. Each tap starts its own task.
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
 * Signs in with a nickname and password, the nickname prefilled from the "nickname" extra. On
 * success the profile is that user's and the result RESULT_OK; a wrong pair is reported and the
 * screen stays. Back gives RESULT_CANCELED.
 */
public class LoginActivity extends Activity {

	private EditText edtNickname = null;
	private EditText edtPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venues_login);
		edtNickname = (EditText) findViewById(R.id.edtNickname);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		// A missing extra gives null, which leaves the nickname field empty.
		edtNickname.setText(getIntent().getStringExtra("nickname"));

		findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LoginTask().execute(edtNickname.getText().toString().trim(), edtPassword.getText().toString());
			}
		});
	}

	private class LoginTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return App.getInstance().login(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean signedIn) {
			// On false the screen and its fields stay, so the user can correct them and tap again.
			if (signedIn) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(LoginActivity.this, R.string.venues_login_wrong, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
