/*
 * Shows a splash screen for three seconds and then opens FeedVenueActivity, unless the user taps
 * the image to skip ahead or taps the link text to read the terms in WebViewActivity. Startup work
 * runs first in onCreate: the shared ImageLoader is given an unlimited disc cache, screen-size
 * values are written into MyApplication statics, a hidden folder is created on external storage,
 * and an "appIsOpen" preference is set. A single delayed STOP_SPLASH message on splashHandler
 * drives the hand-off, and onCreate, onResume, the click listeners and onDestroy all add or remove
 * that one message.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private final int SPLASH_TIME = 3000;
	private final int STOP_SPLASH = 0x000001;
	TextView tv;
	JSONObject jo, error;
	ImageView iv;
	JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_splash);
		iv = (ImageView) findViewById(R.id.splashimg);
		tv = (TextView) findViewById(R.id.linktv);

		File cacheDir = StorageUtils.getCacheDirectory(this);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.discCache(
						new UnlimitedDiscCache(cacheDir)).build();
		// ImageLoader is a process-wide singleton, so this configuration applies to every later
		// getInstance() caller in the app.
		ImageLoader.getInstance().init(config);

		initializeDeviceDependentConstants();
		createFolder();
		appIsOpenFlagSetting();
		// The onResume call that follows onCreate finds this 3000 ms message pending and does not
		// post a second one.
		splashHandler.sendEmptyMessageDelayed(STOP_SPLASH, SPLASH_TIME);

		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling the timer stops the splash from moving on while the terms page is
				// open. When the user comes back, onResume finds no pending message and moves on
				// at once.
				splashHandler.removeMessages(STOP_SPLASH);
				Intent i = new Intent(SplashActivity.this, WebViewActivity.class);
				i.putExtra("keyname",
						"http://www.terms-site.example/terms-of-use.html");
				i.putExtra("donate", false);
				i.putExtra("cid", 0);
				
				startActivity(i);
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				splashHandler.removeMessages(STOP_SPLASH);
				if (!splashHandler.hasMessages(STOP_SPLASH)) {
					// With the timer cleared, a zero delay makes the handler open the feed on its
					// next pass, skipping the rest of the wait.
					splashHandler.sendEmptyMessageDelayed(STOP_SPLASH, 0);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!splashHandler.hasMessages(STOP_SPLASH)) {
			splashHandler.sendEmptyMessageDelayed(STOP_SPLASH, 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending message keeps the handler from starting FeedVenueActivity after
		// this activity is gone.
		splashHandler.removeMessages(STOP_SPLASH);
	}

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_SPLASH:
				Intent intent = new Intent(SplashActivity.this,
						FeedVenueActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				SplashActivity.this.startActivity(intent);
				// Finishing takes the splash off the back stack, so pressing back from the feed
				// does not return here.
				SplashActivity.this.finish();
				break;
			}
		}
	};

	private void appIsOpenFlagSetting() {
		SharedPreferences settings = this.getSharedPreferences(
				"bravemex.preffnames.user", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("appIsOpen", true);
		// commit writes the value before returning; its boolean result is ignored.
		editor.commit();
	}

	private void createFolder() {
		File folder = null;

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				folder = new File(Environment.getExternalStorageDirectory(),
						".BraveMex");

			}
			if (!folder.exists()) {
				// Creating This Folder
				folder.mkdirs();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initializeDeviceDependentConstants() {
		WindowManager mWinMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Only the height picks the branch below. For example, a 480x800 portrait screen reports
		// 800 and gets POPUP_HEIGHT 400 and PHOTO_SIZE 160.
		int mDisplayHeight = mWinMgr.getDefaultDisplay().getHeight();
		int mDisplayWidth = mWinMgr.getDefaultDisplay().getWidth();

		DisplayMetrics metrics = new android.util.DisplayMetrics();
		mWinMgr.getDefaultDisplay().getMetrics(metrics);

		// Only a height of exactly 320, 480 or 800, or one above 800, changes the values. Any
		// other height, such as 600 or 720, leaves the MyApplication values as they were.
		// PHOTO_PER_PAGE is set only in the largest branch.
		if (mDisplayHeight == 320) {
			MyApplication.POPUP_HEIGHT = 200;
			MyApplication.PROFILE_OPTION_MENU_HEIGHT = 250;
			MyApplication.CHANNEL_MARGIN = 3;
			MyApplication.MEMBER_POPUP_HEIGHT = 110;
			MyApplication.PHOTO_SIZE = 80;
		} else if (mDisplayHeight == 480) {
			MyApplication.POPUP_HEIGHT = 250;
			MyApplication.PROFILE_OPTION_MENU_HEIGHT = 350;
			MyApplication.CHANNEL_MARGIN = 5;
			MyApplication.MEMBER_POPUP_HEIGHT = 140;
			MyApplication.PHOTO_SIZE = 120;
		} else if (mDisplayHeight == 800) {
			MyApplication.POPUP_HEIGHT = 400;
			MyApplication.PROFILE_OPTION_MENU_HEIGHT = 480;
			MyApplication.CHANNEL_MARGIN = 7;
			MyApplication.MEMBER_POPUP_HEIGHT = 170;
			MyApplication.PHOTO_SIZE = 160;
		} else if (mDisplayHeight > 800) {
			MyApplication.POPUP_HEIGHT = 500;
			MyApplication.PROFILE_OPTION_MENU_HEIGHT = 580;
			MyApplication.CHANNEL_MARGIN = 9;
			MyApplication.MEMBER_POPUP_HEIGHT = 200;
			MyApplication.PHOTO_PER_PAGE = 12;
			MyApplication.PHOTO_SIZE = 200;
		}
	}
}
