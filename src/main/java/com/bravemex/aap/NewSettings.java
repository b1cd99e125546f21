/*
 * The result is set once in onCreate, before any tap, so the profile gets it however this screen
 * is left. The password change opens as its own screen on top, and no result is read back from it.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The user's settings, opened from the own profile: changing the password. Nothing here edits
 * what the profile shows, so the result tells it that nothing changed.
 */
public class NewSettings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venues_settings);
		setResult(RESULT_OK, new Intent().putExtra("anyChange", false));

		findViewById(R.id.txtChangePassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewSettings.this, NewChangePassword.class));
			}
		});
	}
}
