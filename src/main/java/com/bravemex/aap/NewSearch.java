/*
 * Searches venues by name as the user types and opens the venue they pick. Each text change or
 * Search key calls search(), which clears the list, shows a loading label and reschedules
 * mSearchRunnable one second later on the main-thread Handler. The runnable starts
 * SearchVenueTask, which fetches results with App's latitude and longitude and hands them to the
 * adapter. The last keyword is saved to preferences after each completed search and replayed when
 * the screen opens. Picking a venue follows the same password, access-check and splash path as the
 * nearby list, then closes this screen.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravemex.aap.adapter.VanueListAdapter;
import com.bravemex.aap.base.NewBaseActivity;
import com.bravemex.aap.object.Venue;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.AppPrefrences;

import java.util.Vector;

public class NewSearch extends NewBaseActivity implements AdapterView.OnItemClickListener {

	private VanueListAdapter adapter;
	private Vector<Venue> listItems;
	private ListView listView;

	/**
	 * Created with the activity on the main thread, so mSearchRunnable runs there and may start an
	 * AsyncTask.
	 */
	private Handler mMessageHandler = new Handler();
	private String name = "";
	private Venue selectedVenue = null;
	public static final int PASSWORD_REQUEST_CODE = 1;
	private InputMethodManager imm = null;
	private EditText ed;
	private TextView tv_bg;

	private static final String SEARCH_RESULT_NOT_FOUND = "Sorry, we couldn't find any results for this search";
	private static final String SEARCH_LOADING = "Loading...";
	/**
	 * Preference key. The stored default "NA" means nothing was searched yet, so a real search for
	 * NA is never replayed.
	 */
	public static final String LAST_SEARCH = "last_keyword";

	private void saveLastSearch(String search){
		AppPrefrences prefs = new AppPrefrences(this);
		prefs.putString(LAST_SEARCH, search);
		prefs.commit();
	}
	
	private String getLastSearch(){
		AppPrefrences prefs = new AppPrefrences(this);
		return prefs.getString(LAST_SEARCH, "NA");
	}
	
	private Runnable mSearchRunnable = new Runnable() {
		@Override
		public void run() {
			// Reads name when the delay ends, which gives the text as of the last search() call.
			String search = name;
			if (listItems != null && listItems.size() > 0) {
				listItems.removeAllElements();
			}
			new SearchVenueTask().execute(search);
		}
	};

	private class SearchVenueTask extends AsyncTask<String, String, String> {
		String keyword = "";

		@Override
		protected String doInBackground(String... values) {
			keyword = values[0];
			// Replaces the field with the fetched Vector. The adapter sees it only in
			// onPostExecute, on the main thread.
			listItems = App.getInstance().getSearchVanues(keyword, App.getInstance().getLatitude(),App.getInstance().getLongitude());
			return "";
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if (listItems != null && listItems.size() > 0) {
				tv_bg.setVisibility(View.GONE);
			} else {
				// tv_bg is still visible from search(), so it now shows the no-results text
				// instead of the loading text.
				tv_bg.setText(getString(R.string.nosearchreslt));
			}

			adapter.setNewList(listItems);
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(NewSearch.this);
			// Saved after every finished search, whether or not it found results.
			saveLastSearch(keyword);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Hides the keyboard when the screen is left, if the input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		System.gc();

		setContentView(R.layout.newserach);
		App.getInstance().setAppContext(this);

		

		listView = (ListView) findViewById(R.id.list);
		tv_bg = (TextView) findViewById(R.id.tv_bg);

		listItems = new Vector<Venue>();
		adapter = new VanueListAdapter(this, listItems,true);
		listView.setAdapter(adapter);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		ed = (EditText) findViewById(R.id.editText1);

		
		ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
								
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {

				search();
				
			}
		});

		ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
					search();

					handled = true;
				}
				return handled;
			}
		});
		
		// setText already fires afterTextChanged and therefore search(). This second call removes
		// that pending run and posts it again, so only one query starts.
		if(!getLastSearch().equals("NA")){
			ed.setText(getLastSearch());
			search();
		}

		TextView back = (TextView) findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
			}
		});

	}

	// Debounces typing: the query runs one second after the last change
	private void search() {

		// Each call removes the pending run and posts a new one. Typing c, a, f, e within a second
		// queries only "cafe", one second after the last letter.
		name = ed.getText().toString();

		mMessageHandler.removeCallbacks(mSearchRunnable);
		tv_bg.setText(getString(R.string.loading));
		if (name.length() > 0) {
			listItems.removeAllElements();
			adapter.setNewList(listItems);
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(this);
			tv_bg.setVisibility(View.VISIBLE);

			mMessageHandler.postDelayed(mSearchRunnable, 1000);

		} else {
			if (listItems != null && listItems.size() > 0) {
				listItems.removeAllElements();
				adapter.setNewList(listItems);
				adapter.notifyDataSetChanged();
				listView.setOnItemClickListener(this);

			}
			if (tv_bg.getVisibility() == View.VISIBLE) {
				tv_bg.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		try{
			if (App.getInstance().superVenueParent != null) {
				App.getInstance().superVenueParent = null;
			}
			if(MyApplication.appVenue!=null){
				MyApplication.appVenue=null;
			}
			// pos indexes listItems, the same Vector last passed to setNewList.
			selectedVenue = listItems.elementAt(pos);
			App.getInstance().savedVenue=selectedVenue;
			if (selectedVenue.getIsPasswordProtected()) {
				String password = App.getInstance().getVenuePassword(selectedVenue.getVenueId()+"");
				if (password == null){
					Intent passwordIntent = new Intent(NewSearch.this,ProtectedVenueVerification.class);
					passwordIntent.putExtra("venueId", selectedVenue.getVenueId()+"");
					passwordIntent.putExtra("venueName", selectedVenue.getName());
					passwordIntent.putExtra("creatorName", selectedVenue.getCreateUserNickname());
					passwordIntent.putExtra("creatorId", selectedVenue.getCreateUserId());
					startActivityForResult(passwordIntent,NewSearch.PASSWORD_REQUEST_CODE);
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
		try{
			App.getInstance().savedVenue=selectedVenue;
			// Without a profile the venue still opens, but setRecentVenue does nothing because it
			// also checks the profile.
			if(App.getInstance().getProfile()!=null){
				App.getInstance().getProfile().setVenue(App.getInstance().savedVenue);
			}
			// Only the splash branch records the recent venue and closes at once. The access-check
			// branch does both in handleAccessVenueResponse.
			if(App.getInstance().savedVenue.isPrivateVenue() || App.getInstance().savedVenue.getSplashMedia() == null){
				new CheckVenueAccessStatus(true).execute();
				
			}else{
				Intent splashIntent = new Intent(NewSearch.this, SplashScreen.class);
				splashIntent.putExtra("calledFrom", "Search");
				splashIntent.putExtra("key", App.getInstance().savedVenue.getSplashMedia().getKeyname());
				startActivity(splashIntent);
				setRecentVenue();
				finish();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	private void setRecentVenue(){
		try{
			if(App.getInstance().getProfile()!=null){
				new Thread(new Runnable() {			
					@Override
					public void run() {
						// Moves the venue to the front of recentVenues only when setCurrentVenue
						// returns true, as in NearbyActivity.
						boolean ack = App.getInstance().setCurrentVenue(App.getInstance().getProfile().getUserId(),App.getInstance().savedVenue.getVenueId());
						if(ack){
							if(MyApplication.recentVenues.contains(App.getInstance().savedVenue))
								MyApplication.recentVenues.remove(App.getInstance().savedVenue);
							MyApplication.recentVenues.add(0,App.getInstance().savedVenue);
						}
					}
				}).start();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	      super.onActivityResult(requestCode, resultCode, data);
	      // Only a successful verification continues to goToHome.
	      if(requestCode == PASSWORD_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			goToHome();
	   	} 
	}
	
	@Override
	public void handleAccessVenueResponse(int accessStatus) {
		// Passes this class's simple name, NewSearch, along with the access status.
		App.getInstance().restart(NewSearch.this,NewSearch.class.getSimpleName(),accessStatus);
		setRecentVenue();
		finish();
		
	}
}
