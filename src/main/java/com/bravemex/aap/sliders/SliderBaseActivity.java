/*
 * Abstract activity base that sets up the left sliding menu, refreshes its counts on a repeating
 * timer, and looks up the device location when the user comes back after leaving the app, to
 * detect a venue change. A location fix flows from MyLocation through the GPS and network
 * listeners, or from the last known fix, into locationResult. On the UI thread, locationResult
 * compares the nearest new venue with the stored "geoId" and "geoName" preferences and may offer a
 * switch. Choosing to switch runs VenueAccessStatus, which refreshes the venue's access flags in
 * the background and hands the status on. onUserLeaveHint may set isHomePressed, which onRestart
 * consumes to start the lookup.
 */
package com.bravemex.aap.sliders;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.bravemex.aap.MyApplication;
import com.bravemex.aap.NewHomeActivity;
import com.bravemex.aap.R;
import com.bravemex.aap.base.DrawerBaseActivity;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.AppPrefrences;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class SliderBaseActivity extends SlidingFragmentActivity {

	/**
	 * Null until onRestart or MyLocation fetches the system service, which is why onDestroy checks
	 * it before removing listeners.
	 */
	private LocationManager locationManager = null;
	private MyLocation myLocation = null;
	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	private AlertDialog alertDialog = null;
	private boolean isHomePressed = false;
	protected Timer timer = null;
	protected UpdateTimerTask objUpdateTimerTask = null;
	protected LeftSliderMenu objLeftSliderMenu = null;
	protected static final int PASSWORD_CHANNEL_REQUEST_CODE = 3;
	protected static final int PASSWORD_VENUE_REQUEST_CODE = 4;
	protected static final int PRIVATE_MSG_REQUEST_CODE = 111;
	protected static final int UPDATE_MEMBERS = 120;
	public static final int LOGIN_CODE = 115;
	private ProgressDialog dialog;

	/**
	 * The first live fix from either provider unregisters both listeners, so later updates from
	 * either provider stop arriving.
	 */
	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			locationManager.removeUpdates(locationListenerGps);
			locationManager.removeUpdates(locationListenerNetwork);
			locationResult.gotLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			locationManager.removeUpdates(locationListenerGps);
			locationManager.removeUpdates(locationListenerNetwork);
			locationResult.gotLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Reached from the listeners and from the background thread in getLastLocation; runOnUiThread
	 * moves the venue check and any dialog onto the UI thread.
	 */
	public LocationResult locationResult = new LocationResult() {

		@Override
		public void gotLocation(final Location location) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (location != null) {
							Vector<Venue> vecNewVenue = App.getInstance()
									.checkForNewVenue(location.getLatitude(),
											location.getLongitude());

							if (vecNewVenue != null && vecNewVenue.size() > 0) {
								AppPrefrences pref = new AppPrefrences(
										SliderBaseActivity.this);
								// A geoId of 0 and a geoName of "NA" are the defaults for nothing
								// stored yet. The prompt appears only when both are stored and the
								// nearest venue's id differs. For example, stored id 7 with
								// nearest id 9 prompts; stored id 0 does not prompt, but id 9 is
								// still saved.
								int geoId = pref.getInteger("geoId", 0);
								String geoName = pref.getString("geoName", "NA");

								if (geoId != 0
										&& geoId != vecNewVenue.elementAt(0)
												.getVenueId()
										&& !geoName.equals("NA"))
									showAlertDialog(geoName, vecNewVenue
											.elementAt(0).getName(),
											vecNewVenue.elementAt(0),
											location.getLatitude(),
											location.getLongitude());

								// The nearest venue id is saved whether or not the prompt
								// appeared, so a later fix at the same venue compares equal and
								// does not prompt again.
								saveGEOLocationId(vecNewVenue.elementAt(0)
										.getVenueId());
							}

							// A null location skips both the venue check and this removal.
							locationManager
									.removeUpdates(locationListenerGps);
							locationManager
									.removeUpdates(locationListenerNetwork);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	};

	/**
	 * Single-method callback that hands a fix, or null when none is known, to whoever asked for
	 * it.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("SliderBaseActivity", "OnCreate");

		initLeftSLider();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);

		// The timer first fires after one COUNT_REFRESH_INTERVAL_MS and then repeats at that
		// interval. It only posts to the update Handler, so the menu count changes on the thread
		// that created the Handler.
		timer = new Timer();
		objUpdateTimerTask = new UpdateTimerTask();
		timer.schedule(objUpdateTimerTask, MyApplication.COUNT_REFRESH_INTERVAL_MS,
				MyApplication.COUNT_REFRESH_INTERVAL_MS);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further UpdateTimerTask runs, so the Handler is not asked to refresh
		// the menu after the screen is gone.
		timer.cancel();
		// A location request still waiting for its first fix stops with the screen.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListenerGps);
			locationManager.removeUpdates(locationListenerNetwork);
		}
	}

	/**
	 * Called from onCreate before the sliding menu is configured. It fills the behind view and
	 * keeps objLeftSliderMenu, which showMenu and the update Handler both call into.
	 */
	public void initLeftSLider() {
		setBehindContentView(R.layout.base_frame);
		objLeftSliderMenu = new LeftSliderMenu();
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.replace(R.id.menu_frame, objLeftSliderMenu,
				LeftSliderMenu.class.getSimpleName());
		t.commit();
	}

	/**
	 * Installs a caller-supplied fragment as the secondary menu; unlike the left menu, it is added
	 * without a tag.
	 */
	public void initRightSLider(Fragment mFragment) {
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);

		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, mFragment).commit();
	}

	@Override
	public void showMenu() {
		super.showMenu();
		// Each programmatic open through this method also notifies the left menu.
		objLeftSliderMenu.leftMenuClicked();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs only after exitAppAnimate flagged a leave, and the flag is cleared after one use,
		// so an ordinary restart does no lookup. Only an enabled GPS provider starts the lookup
		// here, even though MyLocation can also use the network provider.
		if (isHomePressed) {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean enabled = false;
			try {
				enabled = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (enabled) {
				locationClick();
			}
			isHomePressed = false;
		}
	}

	private void locationClick() {
		myLocation = new MyLocation();
		myLocation.getLocation(this, locationResult);
	}

	/**
	 * Shares locationManager, gps_enabled and network_enabled with the outer activity, and
	 * getLastLocation reads those fields. getLocation returns false without registering anything
	 * when neither provider is enabled.
	 */
	public class MyLocation {
		LocationResult locationResult;

		public boolean getLocation(Context context, LocationResult result) {
			// The LocationResult callback passes the location value from
			// MyLocation to the caller.
			locationResult = result;
			// Reuses the manager already obtained in onRestart when there is one.
			if (locationManager == null)
				locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);

			// exceptions will be thrown if provider is not permitted.
			try {
				gps_enabled = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {
			}
			try {
				network_enabled = locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception ex) {
			}

			// don't start listeners if no provider is enabled
			if (!gps_enabled && !network_enabled)
				return false;

			if (gps_enabled)
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0,
						locationListenerGps);
			if (network_enabled)
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0,
						locationListenerNetwork);
			// Last known fixes are read on a separate thread. getLastLocation reports to the
			// activity's own locationResult field, not to the result passed in here.
			new Thread(new Runnable() {

				@Override
				public void run() {
					getLastLocation();
				}
			}).start();

			return true;
		}

	}

	/**
	 * When both providers have a fix, the newer one by getTime wins. For example, GPS at 1000 and
	 * network at 2000 gives the network fix, and equal times also give the network fix. With no
	 * fix at all, gotLocation receives null, which the callback ignores.
	 */
	private void getLastLocation() {
		try {
			Location net_loc = null, gps_loc = null;
			if (gps_enabled)
				gps_loc = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (network_enabled)
				net_loc = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// if there are both values use the latest one
			if (gps_loc != null && net_loc != null) {
				if (gps_loc.getTime() > net_loc.getTime())
					locationResult.gotLocation(gps_loc);
				else
					locationResult.gotLocation(net_loc);
				return;
			}

			if (gps_loc != null) {
				locationResult.gotLocation(gps_loc);
				return;
			}
			if (net_loc != null) {
				locationResult.gotLocation(net_loc);
				return;
			}
			locationResult.gotLocation(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the saved venue and VenueFragment's static access flags in the background. isSelf
	 * true, used after a venue switch, sends the status to App restart; false sends it to the
	 * subclass's handleAccessVenueResponse.
	 */
	public class VenueAccessStatus extends AsyncTask<Void, Void, Boolean> {

		int accessStatus = 0;
		boolean isSelf = false;

		public VenueAccessStatus(boolean isSelf) {
			this.isSelf = isSelf;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showAlertProgress();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A failed lookup (null) keeps the venue as it was.
			Venue venue = App.getInstance().getVenueInfo(
					App.getInstance().savedVenue.getVenueId());
			if (venue != null)
				App.getInstance().savedVenue = venue;
			VenueFragment.isPrivateVenue = App.getInstance().savedVenue
					.isPrivateVenue();

			if (MyApplication.objUserInfo != null
					&& MyApplication.objUserInfo.isSuperUser())
				VenueFragment.isSuperUser = true;
			else
				VenueFragment.isSuperUser = false;

			// A super user is treated as owner even without creating the venue. For example, a
			// non-super user whose id equals the venue's creator id is owner; any other non-super
			// user is not.
			if (App.getInstance().getProfile() != null
					&& App.getInstance().savedVenue != null
					&& App.getInstance().getProfile().getUserId() == App
							.getInstance().savedVenue.getCreateUserId())
				VenueFragment.isVenueOwner = true;
			else {
				if (VenueFragment.isSuperUser)
					VenueFragment.isVenueOwner = true;
				else
					VenueFragment.isVenueOwner = false;
			}

			// For a public venue accessStatus stays 0, and that is the value the handlers receive.
			// For a private venue, super users and owners are accepted without calling
			// getVenueAccessStatus. The member list loads only when access is accepted.
			if (VenueFragment.isPrivateVenue) {
				if (VenueFragment.isSuperUser || VenueFragment.isVenueOwner)
					accessStatus = MyApplication.REQUEST_ACCEPTED;
				else
					accessStatus = App.getInstance().getVenueAccessStatus(
							App.getInstance().getProfile().getUserId(),
							App.getInstance().savedVenue.getVenueId());
				if (accessStatus == MyApplication.REQUEST_ACCEPTED)
					NewHomeActivity.membersOfVenue = App.getInstance()
							.getPrivateVenueUsers(
									App.getInstance().getProfile().getUserId(),
									App.getInstance().savedVenue.getVenueId());
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			closeAlertProgress();
			// The progress dialog is closed before either handler runs.
			if (!isSelf)
				handleAccessVenueResponse(accessStatus);
			else
				App.getInstance().restart(SliderBaseActivity.this, accessStatus);

		}
	}

	public abstract void handleAccessVenueResponse(int status);

	/**
	 * Offers to stay at the stored venue or switch to newVenue. Only one dialog shows at a time,
	 * because alertDialog stays set until a button clears it. Switching stores the new name as
	 * "geoName", updates the profile venue and the location (longitude first), then runs
	 * VenueAccessStatus(true).
	 */
	private void showAlertDialog(String geoName, String geoApiName,
			final Venue newVenue, final double lat, final double lon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Your last venue (" + geoName
				+ ") is different from your current venue (" + geoApiName
				+ "). Do you want to stay at your last venue or switch?")
				.setCancelable(false)
				.setPositiveButton("Stay",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								alertDialog = null;
							}
						})
				.setNegativeButton("Switch",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								App.getInstance().savedVenue = null;
								App.getInstance().savedVenue = newVenue;
								saveActualVenueName(App.getInstance().savedVenue
										.getName());
								App.getInstance()
										.getProfile()
										.setVenue(App.getInstance().savedVenue);
								App.getInstance().setLocation(lon, lat);
								new VenueAccessStatus(true).execute();
								alertDialog = null;
							}
						});
		if (alertDialog == null) {
			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * The stored id is what gotLocation compares the next nearest venue against.
	 */
	private void saveGEOLocationId(int geoId) {
		AppPrefrences pref = new AppPrefrences(this);
		pref.putInteger("geoId", geoId);
		pref.commit();
	}

	/**
	 * The stored name is what the next prompt shows as the last venue; while it is absent ("NA"),
	 * the prompt is suppressed.
	 */
	private void saveActualVenueName(String venueName) {
		AppPrefrences pref = new AppPrefrences(this);
		pref.putString("geoName", venueName);
		pref.commit();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		exitAppAnimate();
	}

	/**
	 * Checks only the second entry of the running-task list, breaking at index 1, so with fewer
	 * than two tasks nothing happens. If that entry's base activity short name contains this
	 * package name, the leave is flagged for onRestart and the current venue name is stored as
	 * "geoName".
	 */
	private void exitAppAnimate() {
		List<ActivityManager.RunningTaskInfo> recentTasks = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
				.getRunningTasks(Integer.MAX_VALUE);

		for (int i = 0; i < recentTasks.size(); i++) {
			if (i == 1) {
				if (recentTasks.get(i).baseActivity.toShortString().indexOf(
						getPackageName()) > -1) {
					isHomePressed = true;
					if (App.getInstance().savedVenue != null) {
						AppPrefrences pref = new AppPrefrences(this);
						pref.putString("geoName", App.getInstance().savedVenue
								.getName());
						pref.commit();
					}
				}
				break;
			}
		}
	}

	/**
	 * Runs on the Timer thread, so it only sends an empty message rather than touching views.
	 */
	public class UpdateTimerTask extends TimerTask {

		@Override
		public void run() {
			update.sendEmptyMessage(0);
		}

	}

	/**
	 * Exceptions from updateCount are printed and swallowed, so one failed refresh does not stop
	 * later ticks.
	 */
	Handler update = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				objLeftSliderMenu.updateCount();

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public String getCountUpdates() {
		return DrawerBaseActivity.COUNT_BAGES;
	}

	/**
	 * The progress dialog cannot be cancelled, and the key listener consumes only the first press
	 * of the search key while passing every other key on. Each call overwrites dialog, so
	 * closeAlertProgress dismisses only the latest one.
	 */
	protected void showAlertProgress() {
		dialog = ProgressDialog.show(SliderBaseActivity.this,
				getString(R.string.pleasewait),
				getString(R.string.gettingdata));
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH && event
						.getRepeatCount() == 0)) {
					return true; // Consume the event
				} else {
					return false; // Handle the event
				}
			}
		});

	}

	/**
	 * Does nothing when no dialog is showing; dialog is nulled after dismissal.
	 */
	protected void closeAlertProgress() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
