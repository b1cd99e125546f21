/*
 * Shows the picture whose media key comes in the "keyname" extra in the full-size image view,
 * loaded by FullImageLoader with MyApplication.FULL_IMAGE, and closes on the close control.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravemex.aap.util.FullImageLoader;

/**
 * A feed picture full size, loaded by its media key, with a close control.
 */
public class ShowImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		new FullImageLoader(this, true, 1).DisplayImage(getIntent().getStringExtra("keyname"),
				(ImageView) findViewById(R.id.show_image_full), MyApplication.FULL_IMAGE);
		findViewById(R.id.show_image_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close only finishes; no result is set.
				finish();
			}
		});
	}
}
