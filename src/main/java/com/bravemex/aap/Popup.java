/*
 * The dialog has one button, which closes it; no result is set, so a caller waiting for one gets
 * RESULT_CANCELED.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * A dialog that confirms the venue was added to the favourites (extra "fav" 0, the only value).
 */
public class Popup extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_popup);
		findViewById(R.id.fav_popup_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
