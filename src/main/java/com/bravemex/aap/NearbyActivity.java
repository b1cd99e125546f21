/*
 * Shows a list of nearby venues and switches the app to the one the user taps. getNearVenues puts
 * up a progress dialog and fetches on a worker thread through venues(). Back on the UI thread, it
 * either binds the list with this activity as click listener or swaps in a not-available layout
 * showing emptyText's message. A tap clears the previous venue state and, for a password-protected
 * venue without a stored password, goes through ProtectedVenueVerification first. goToHome then
 * stores the venue in App, either runs an access check whose status arrives in
 * handleAccessVenueResponse or opens SplashScreen, and records the venue as recent on a background
 * thread.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravemex.aap.adapter.VanueListAdapter;
import com.bravemex.aap.base.NewBaseActivity;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;

import java.util.Vector;

public class NearbyActivity extends NewBaseActivity implements AdapterView.OnItemClickListener {
	private ProgressDialog dialog;
	private Venue selectedVenue=null;
	private Vector<Venue> list;
	public static final int PASSWORD_REQUEST_CODE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().setAppContext(this);
		// Starts blank. R.id.list in this layout is filled only after getNearVenues finishes its
		// fetch.
		setContentView(R.layout.switchvenueblank);
	}
	
	/**
	 * The venues listed; the tabs beside this one and the venue chooser list theirs.
	 */
	protected Vector<Venue> venues(){
		// Called on getNearVenues' worker thread, so this method must not touch views.
		Vector<Venue> list = App.getInstance().getVanues(true,10,MyApplication.MAX_COUNT);
		if(list.size()>0)
			MyApplication.nearbyVenue = new Vector<Venue>(list);
		return list;
	}

	/**
	 * The calledFrom name SplashScreen is opened with.
	 */
	protected String calledFrom(){
		return "NearBy";
	}

	protected int emptyText(){
		return R.string.nonearbycom;
	}

	public void getNearVenues(){
		// Back cannot cancel this dialog, and the key listener consumes the first Search key
		// press. The dialog therefore stays up until the worker thread dismisses it in either
		// branch.
		dialog = ProgressDialog.show(this,getString(R.string.pleasewait), getString(R.string.gettingdata));
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        if( keyCode==KeyEvent.KEYCODE_SEARCH && event.getRepeatCount()==0 ) {
		            return true;
		        }
		        return false; 
		    }
		});
		
		new Thread(){
			public void run(){
				// The field keeps this result so onItemClick can look up the tapped row by
				// position in the same Vector the adapter shows.
				list = venues();
				if(list!=null && list.size()>0){
					
					final VanueListAdapter adapter = new VanueListAdapter(NearbyActivity.this, list,false);
					// Views may be changed only on the UI thread, so the adapter built on the
					// worker thread is attached there.
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							dialog.dismiss();
							ListView listView = (ListView) findViewById(R.id.list);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(NearbyActivity.this);		
						}
					});
				}else{
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							dialog.dismiss();
							// Replaces the whole layout, which removes the list and its click
							// listener. The title shows emptyText and the information view is
							// hidden.
							setContentView(R.layout.not_available);
							TextView txt = (TextView) findViewById(R.id.title);
							txt.setText(getString(emptyText()));
							TextView info = (TextView) findViewById(R.id.information);
							info.setVisibility(View.INVISIBLE);
						}
					});	
				}
			}
		}.start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			try{
				// Clears state left by an earlier venue choice before the new one is made.
				if (App.getInstance().superVenueParent != null) {
					App.getInstance().superVenueParent = null;
				}
				if(MyApplication.appVenue!=null){
					MyApplication.appVenue=null;
				}
				selectedVenue = list.elementAt(pos);
				if (selectedVenue.getIsPasswordProtected()) {
					// A stored password counts as already verified. A null password sends the user
					// to the verification screen, whose answer comes back in onActivityResult.
					String password = App.getInstance().getVenuePassword(selectedVenue.getVenueId()+"");
					if (password == null){
						Intent passwordIntent = new Intent(NearbyActivity.this,ProtectedVenueVerification.class);
						passwordIntent.putExtra("venueId", selectedVenue.getVenueId()+"");
						passwordIntent.putExtra("venueName", selectedVenue.getName());
						passwordIntent.putExtra("creatorName", selectedVenue.getCreateUserNickname());
						passwordIntent.putExtra("creatorId", selectedVenue.getCreateUserId());
						startActivityForResult(passwordIntent,NearbyActivity.PASSWORD_REQUEST_CODE);
					}else{
						goToHome();
					}
				}else{
					goToHome();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	private void goToHome(){
		App.getInstance().savedVenue=selectedVenue;
		App.getInstance().getProfile().setVenue(App.getInstance().savedVenue);
		// Private venues and venues without splash media go through CheckVenueAccessStatus, whose
		// result reaches handleAccessVenueResponse. All other venues open SplashScreen with
		// calledFrom and the splash media key name.
		if(App.getInstance().savedVenue.isPrivateVenue() || App.getInstance().savedVenue.getSplashMedia() == null){	    			
			new CheckVenueAccessStatus(true).execute();
		}else{
			Intent splashIntent = new Intent(NearbyActivity.this, SplashScreen.class);
			splashIntent.putExtra("calledFrom", calledFrom());
			splashIntent.putExtra("key", App.getInstance().savedVenue.getSplashMedia().getKeyname());
			startActivity(splashIntent);
		}	
		setRecentVenue();
		// A tab closes its switcher; the venue chooser stays under the venue home, whose Back
		// returns to it.
		if(isChild())
			finish();
	}
	
	private void setRecentVenue() {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// setCurrentVenue runs on this thread, not the UI thread. Only a true result moves
				// the venue to the front of recentVenues, with contains and remove relying on
				// Venue.equals.
				boolean ack = App.getInstance().setCurrentVenue(App.getInstance().getProfile().getUserId(),App.getInstance().savedVenue.getVenueId());
				if(ack){
					if(MyApplication.recentVenues.contains(App.getInstance().savedVenue))
						MyApplication.recentVenues.remove(App.getInstance().savedVenue);
					MyApplication.recentVenues.add(0,App.getInstance().savedVenue);
				}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	      super.onActivityResult(requestCode, resultCode, data);
	      // Only a successful verification continues; a cancelled one leaves the user on the list.
	      if(requestCode == NearbyActivity.PASSWORD_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			goToHome();
	   	} 
	}
	
	@Override
	public void handleAccessVenueResponse(int accessStatus) {
		App.getInstance().restart(NearbyActivity.this,accessStatus);
	}
}
