/*
 * checkVenueAccess does the server calls and writes its findings into App.savedVenue,
 * VenueFragment's static flags and NewHomeActivity.membersOfVenue. CheckVenueAccessStatus runs it
 * behind a progress dialog that cannot be cancelled, then passes the status to the subclass's
 * handleAccessVenueResponse. Those static fields are the only shared state, so they are current
 * only once the response has arrived.
 */
package com.bravemex.aap.base;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.bravemex.aap.MyApplication;
import com.bravemex.aap.NewHomeActivity;
import com.bravemex.aap.R;
import com.bravemex.aap.fragment.VenueFragment;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;

/**
 * A screen that opens App.savedVenue: CheckVenueAccessStatus finds the user's access to it and
 * hands the status to handleAccessVenueResponse, which opens the venue. A FragmentActivity, so
 * that DrawerBaseActivity can hold the drawer fragment.
 */
public abstract class NewBaseActivity extends FragmentActivity {

	public abstract void handleAccessVenueResponse(int accessStatus);

	/**
	 * Reloads App.savedVenue (which must be set) and sets VenueFragment's private, super-user and
	 * owner flags. For a private venue the status is 2 (granted) for its owner or a super user,
	 * else the server's; with 2 the venue's members are loaded. A public venue gives 0. Off the UI
	 * thread only.
	 */
	public static int checkVenueAccess() {
		App app = App.getInstance();
		// Reloading by id means the flags below follow the server's current data, not what the
		// caller held.
		Venue venue = app.getVenueInfo(app.savedVenue.getVenueId());
		if (venue != null) // a failed lookup keeps the venue as it was
			app.savedVenue = venue;
		VenueFragment.isPrivateVenue = app.savedVenue.isPrivateVenue();
		// Missing user info counts as not a super user.
		VenueFragment.isSuperUser = MyApplication.objUserInfo != null && MyApplication.objUserInfo.isSuperUser();
		// Ownership also covers super users, so a super user gets every owner flag.
		VenueFragment.isVenueOwner = app.getProfile().getUserId() == app.savedVenue.getCreateUserId()
				|| VenueFragment.isSuperUser;
		int accessStatus = 0;
		if (VenueFragment.isPrivateVenue) {
			if (VenueFragment.isSuperUser || VenueFragment.isVenueOwner)
				accessStatus = MyApplication.REQUEST_ACCEPTED;
			else
				accessStatus = app.getVenueAccessStatus(app.getProfile().getUserId(), app.savedVenue.getVenueId());
			// Members are loaded only when access ends up granted; otherwise membersOfVenue keeps
			// whatever an earlier venue left there.
			if (accessStatus == MyApplication.REQUEST_ACCEPTED)
				NewHomeActivity.membersOfVenue = app.getPrivateVenueUsers(app.getProfile().getUserId(),
						app.savedVenue.getVenueId());
		}
		return accessStatus;
	}

	/**
	 * Checks the access to App.savedVenue behind a progress dialog and reports the status to
	 * handleAccessVenueResponse.
	 */
	public class CheckVenueAccessStatus extends AsyncTask<Void, Void, Integer> {

		private ProgressDialog dialog;

		/**
		 * isSelf is true when the screen chose the venue itself. Either way the status goes to
		 * handleAccessVenueResponse, which opens the venue through App.restart, since some
		 * screens also record the venue and finish there (NewSearch).
		 */
		public CheckVenueAccessStatus(boolean isSelf) {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(NewBaseActivity.this, getString(R.string.pleasewait),
					getString(R.string.gettingdata));
			// Back cannot dismiss the dialog, so the user waits for the check to finish.
			dialog.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return checkVenueAccess();
		}

		@Override
		protected void onPostExecute(Integer accessStatus) {
			super.onPostExecute(accessStatus);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// Runs on the UI thread after the dialog is gone, with 0, REQUEST_ACCEPTED or the
			// server's status.
			handleAccessVenueResponse(accessStatus);
		}
	}
}
