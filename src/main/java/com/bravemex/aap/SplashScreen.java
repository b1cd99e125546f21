/*
 * Shows a full-size image named by the "key" extra and, once a SPLASH_LOADED broadcast arrives,
 * waits three seconds before checking venue access. Tapping the image or pressing back runs the
 * check at once. The result comes back through handleAccessVenueResponse, which restarts the app
 * through App with the response code and closes this screen.
 */
package com.bravemex.aap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.bravemex.aap.base.NewBaseActivity;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.FullImageLoader;

public class SplashScreen extends NewBaseActivity {

	private static final long SPLASHTIME = 3000;
	public static final String SPLASH_LOADED = "com.bravemex.aap.splash.loaded";
	private ImageView splashImage = null;
	private FullImageLoader objFullImageLoader = null;
	private String calledFrom = "";
	private String key = "";
	private SplashLoaded objSplashLoaded = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.splash);
			
			System.out.println("splash called");
			calledFrom = this.getIntent().getExtras().getString("calledFrom");
			key = this.getIntent().getExtras().getString("key");

			splashImage = (ImageView) findViewById(R.id.splash);
			objFullImageLoader = new FullImageLoader(getApplicationContext(),
					false, 0);
			objSplashLoaded = new SplashLoaded();
			// The receiver is registered here and unregistered in onDestroy, so it only listens
			// while this screen exists.
			registerReceiver(objSplashLoaded, new IntentFilter(SPLASH_LOADED));

			objFullImageLoader.DisplayImage(key, splashImage, "Full");

			splashImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new CheckVenueAccessStatus(false).execute();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		new CheckVenueAccessStatus(false).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		splashHandler.removeMessages(1);
		unregisterReceiver(objSplashLoaded);
	}

	private class SplashLoaded extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast queues its own message, so two broadcasts lead to two access checks.
			splashHandler.sendEmptyMessageDelayed(1,
					SPLASHTIME);
		}
	}

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only these calledFrom values start the check. Any other value, an empty string
			// included, makes the timer do nothing, and tapping or pressing back is then the only
			// way on.
			if (calledFrom.equals("Search")
					|| calledFrom
							.equals("NearBy")
					|| calledFrom.equals("Popular")
					|| calledFrom.equals("Favorites")
					|| calledFrom.equals("fav")
					|| calledFrom.equals("welcome")) {
				new CheckVenueAccessStatus(false).execute();
			}
		}
	};

	@Override
	public void handleAccessVenueResponse(int responseCode) {
		App.getInstance().restart(this, responseCode);
		finish();
	}
}
