/*
 * Lets the user type a keyword, waits for typing to pause, then fetches matching venues in the
 * background and lists them. Tapping a venue either opens a password check or selects the venue
 * and leaves this screen. Each text change or search-key press calls search(), which cancels any
 * pending mSearchRunnable and reposts it one second later, so only the last edit within a second
 * starts a SearchVenueTask. The task replaces listItems, hands it to the adapter and stores the
 * keyword in preferences, which onCreate reads back to rerun the last search. A chosen venue is
 * kept in the shared App instance before goToHome or the password screen runs.
 */
package com.bravemex.aap;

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

public class SearchActivity extends NewBaseActivity implements AdapterView.OnItemClickListener {

	public static final int PASSWORD_REQUEST_CODE = 1;
	
	public static final String LAST_SEARCH = "last_keyword";
	private Handler mMessageHandler = new Handler();
	private String name = "";
	private EditText ed;
	private TextView tv_bg;
	
	private ListView listView;
	private VanueListAdapter adapter;
	private Vector<Venue> listItems;
	private Venue selectedVenue = null;

	private InputMethodManager imm = null;
	
	/**
	 * Writes the keyword under LAST_SEARCH and commits it, so getLastSearch can read it back in a
	 * later onCreate.
	 */
	private void saveLastSearch(String textValue) {
		AppPrefrences appPrefrences = new AppPrefrences(this);
		appPrefrences.putString(LAST_SEARCH, textValue);
		appPrefrences.commit();
	}

	/**
	 * Returns "NA" when no keyword has been saved; onCreate treats that value as meaning there is
	 * no previous search.
	 */
	private String getLastSearch() {
		AppPrefrences appPrefrences = new AppPrefrences(this);
		return appPrefrences.getString(LAST_SEARCH, "NA");
	}
	
	/**
	 * imm is assigned in onCreate, so this relies on onCreate having run before the screen pauses.
	 */
	protected void onPause() {
		super.onPause();
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.search);

		App.getInstance().setAppContext(this);
		listView = (ListView) findViewById(R.id.list);
		tv_bg = (TextView) findViewById(R.id.tv_bg);

		listItems = new Vector<Venue>();

		// The adapter starts with the empty listItems; search and the task pass it the current
		// Vector through setNewList before each refresh.
		adapter = new VanueListAdapter(this, listItems, true);
		listView.setAdapter(adapter);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		ed = (EditText) findViewById(R.id.editText1);

		ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search();
			}

		});
		// Only the keyboard's search action is handled here; other actions return false so their
		// default handling applies. search() still applies the one-second delay before querying.
		ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
					search();
					handled = true;
				}
				return handled;
			}
		});
		
		// Restore the previous search, if any
		if (!getLastSearch().equals("NA")) {
			// setText also fires afterTextChanged, which calls search(); the explicit call that
			// follows removes that pending runnable and reposts it, so only one query is
			// scheduled.
			ed.setText(getLastSearch());
			search();
		}
	}

	private static final String SEARCH_LOADING = "Loading...";
	private static final String SEARCH_RESULT_NOT_FOUND = "Sorry, we couldn't find any results for this search";
	
	/**
	 * Stores the text in name, which mSearchRunnable reads when it fires. Removing the pending
	 * runnable first debounces input: typing "caf" and then "cafe" within one second queries only
	 * "cafe". A non-empty keyword clears the list and shows the loading text; an empty one clears
	 * any results and hides the background text, and no query is posted.
	 */
	private void search() {
		name = ed.getText().toString();
		mMessageHandler.removeCallbacks(mSearchRunnable);
		tv_bg.setText(getString(R.string.loading));
		if (name.length() > 0) {
			listItems.removeAllElements();
			adapter.setNewList(listItems);
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(this);
			tv_bg.setVisibility(View.VISIBLE);
			// Start the search one second after the last change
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

	/**
	 * Takes the tapped venue by position from listItems after clearing the parent venue and
	 * MyApplication.appVenue. A password-protected venue with no stored password for its id opens
	 * ProtectedVenueVerification for a result; any other venue goes straight to goToHome.
	 * Exceptions are printed and the tap is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		try {
			if (App.getInstance().superVenueParent != null)
				App.getInstance().superVenueParent = null;

			if (MyApplication.appVenue != null)
				MyApplication.appVenue = null;

			selectedVenue = listItems.elementAt(arg2);
			App.getInstance().savedVenue = selectedVenue;

			if (selectedVenue.getIsPasswordProtected() && App.getInstance()
					.getVenuePassword(
							String.valueOf(selectedVenue.getVenueId())) == null) {

				Intent intent = new Intent(this, ProtectedVenueVerification.class);
				intent.putExtra("venueId", String.valueOf(selectedVenue.getVenueId()));
				intent.putExtra("venueName", selectedVenue.getName());
				intent.putExtra("creatorName", selectedVenue.getCreateUserNickname());
				intent.putExtra("creatorId", selectedVenue.getCreateUserId());
				startActivityForResult(intent, PASSWORD_REQUEST_CODE);
			} 
			else {
				goToHome();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Attaches savedVenue to the profile when there is one. A public venue with splash media opens
	 * the splash screen; any other venue starts a CheckVenueAccessStatus task. In both cases the
	 * recent venue is recorded and this screen finishes.
	 */
	private void goToHome() {
		try {
			App.getInstance().savedVenue = selectedVenue;
			
			if (App.getInstance().getProfile() != null) {
				App.getInstance().getProfile().setVenue(
						App.getInstance().savedVenue);
			}
			
			if (!App.getInstance().savedVenue.isPrivateVenue() && App.getInstance().savedVenue.getSplashMedia() != null) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("calledFrom", "Search");
				intent.putExtra("key", App.getInstance().savedVenue.getSplashMedia().getKeyname());
				startActivity(intent);
			}
			else {
				new CheckVenueAccessStatus(true).execute();
			}
			setRecentVenue();
			finish();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls setCurrentVenue on a new thread; when it returns true, the venue is moved to the front
	 * of recentVenues and is removed first so it appears only once. Nothing happens when there is
	 * no profile.
	 */
	private void setRecentVenue() {
		try {

			if (App.getInstance().getProfile() != null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (App.getInstance().setCurrentVenue(
								App.getInstance().getProfile().getUserId(),
								App.getInstance().savedVenue.getVenueId())) {
							if (MyApplication.recentVenues.contains(App
									.getInstance().savedVenue)) {
								MyApplication.recentVenues
										.remove(App.getInstance().savedVenue);
							}
							MyApplication.recentVenues.add(0, App.getInstance().savedVenue);
						}
					}
				}).start();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the password screen continues to goToHome; any other
		// result leaves the search list showing.
		if (requestCode == PASSWORD_REQUEST_CODE && resultCode == RESULT_OK) {
			goToHome();
		}
	}

	/**
	 * Fetches venues for the keyword off the main thread and replaces listItems with the result;
	 * onPostExecute then shows either the list or the no-results text and saves the keyword.
	 */
	private class SearchVenueTask extends AsyncTask<String, String, String> {

		String keyword = "";

		@Override
		protected String doInBackground(String... params) {
			keyword = params[0];
			listItems = App.getInstance().getSearchVanues(keyword, App.getInstance().getLatitude(), App.getInstance().getLongitude());
			return "";
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			// A null or empty result keeps tv_bg visible and sets it to the no-results text.
			if (listItems != null && listItems.size() > 0) {
				tv_bg.setVisibility(View.GONE);
			} else {
				tv_bg.setText(getString(R.string.nosearchreslt));
			}
			adapter.setNewList(listItems);
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(SearchActivity.this);
			
			saveLastSearch(keyword);
		}

	};

	/**
	 * Posted by search() with a one-second delay; it reads name when it runs, so it always
	 * searches the latest text.
	 */
	private Runnable mSearchRunnable = new Runnable() {
		public void run() {
			String keyword = name;

			if (listItems != null && listItems.size() > 0) {
				listItems.removeAllElements();
			}
			new SearchVenueTask().execute(keyword);
		}
	};

	/**
	 * Passes the access status to App.restart together with this screen's simple class name.
	 */
	@Override
	public void handleAccessVenueResponse(int status) {
		App.getInstance().restart(this, SearchActivity.class.getSimpleName(), status);
	}
}
