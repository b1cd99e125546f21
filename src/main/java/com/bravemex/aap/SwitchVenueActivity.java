/*
 * Hosts four venue lists as tabs (nearby, popular, favorites, search), with TextView buttons
 * acting as the tab selectors. The chosen tab index is saved in AppPrefrences on every switch and
 * restored on the next launch, with search as the default. The current button is tinted a
 * highlight colour and the previous one is reset to white. Back sets result 1 and closeActivity
 * sets result 0, so the caller can tell how the screen was left.
 */
package com.bravemex.aap;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.bravemex.aap.base.BaseTabActivity;
import com.bravemex.aap.util.App;
import com.bravemex.aap.util.AppPrefrences;

@SuppressWarnings("deprecation")
public class SwitchVenueActivity extends BaseTabActivity implements
		View.OnClickListener {

	public static final String CLOSED_TAB = "com.bravemex.aap.closed.tabs";
	public static final String TAB_INDEX = "tabIndex";

	/* Tab selector buttons */
	private TextView rbFirst = null;
	private TextView rbSecond = null;
	private TextView rbThird = null;
	private TextView rbForth = null;

	private TextView currentSelected = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().setAppContext(this);
		App.getInstance().initProfile();
		setContentView(R.layout.switchvenue);

		TabHost myTabHost = getTabHost();

		Intent intent;

		intent = new Intent().setClass(this, NearbyActivity.class);
		myTabHost.addTab(myTabHost.newTabSpec("nearby").setIndicator("nearby")
				.setContent(intent));

		intent = new Intent().setClass(this, PopularActivity.class);
		myTabHost.addTab(myTabHost.newTabSpec("popular").setIndicator("popular")
				.setContent(intent));

		intent = new Intent().setClass(this, FavoritesActivity.class);
		myTabHost.addTab(myTabHost.newTabSpec("favorites")
				.setIndicator("favorites").setContent(intent));

		intent = new Intent().setClass(this, SearchActivity.class);
		myTabHost.addTab(myTabHost.newTabSpec("search")
				.setIndicator("search").setContent(intent));

		
		TextView back=(TextView) findViewById(R.id.close);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// setupUI must run before showLastSelectedTab, because restoring the tab uses the button
		// fields that setupUI fills.
		setupUI();
		showLastSelectedTab();
	}

	private void saveLastSelectedTabIndex(int index) {
		AppPrefrences pref = new AppPrefrences(this);
		pref.putInteger(TAB_INDEX, index);
		pref.commit();
	}

	private int getLastSelectedTabIndex() {
		// When nothing is stored, index 3 is returned, so a first launch opens the search tab.
		return new AppPrefrences(this).getInteger(TAB_INDEX, 3);
	}

	private void showLastSelectedTab() {
		int index = getLastSelectedTabIndex();
		switch (index) {
		case 0:
			currentSelected = rbFirst;
			rbFirst.setTextColor(Color.parseColor("#e0face"));
			getTabHost().setCurrentTab(0);
			((NearbyActivity) getCurrentActivity()).getNearVenues();
			saveLastSelectedTabIndex(0);
			break;
		case 1:
			currentSelected = rbSecond;
			rbSecond.setTextColor(Color.parseColor("#e0face"));
			getTabHost().setCurrentTab(1);
			saveLastSelectedTabIndex(1);
			break;
		case 2:
			currentSelected = rbThird;
			rbThird.setTextColor(Color.parseColor("#e0face"));
			getTabHost().setCurrentTab(2);
			saveLastSelectedTabIndex(2);
			break;
		case 3:
			currentSelected = rbForth;
			rbForth.setTextColor(Color.parseColor("#e0face"));
			getTabHost().setCurrentTab(3);
			saveLastSelectedTabIndex(3);
			break;
		// A stored value outside 0 to 3 highlights no button and leaves currentSelected null,
		// which the null check in onClick allows for.
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setupUI() {
		rbFirst = (TextView) findViewById(R.id.nearby);
		rbSecond = (TextView) findViewById(R.id.popular);
		rbThird = (TextView) findViewById(R.id.favorites);
		rbForth = (TextView) findViewById(R.id.search);

		rbFirst.setOnClickListener(this);
		rbSecond.setOnClickListener(this);
		rbThird.setOnClickListener(this);
		rbForth.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
			isHandled = true;
		}
		// Keys other than back return false, so the system handles them as usual.
		return isHandled;
	}

	@Override
	public void closeActivity() {
		setResult(0);
		finish();
	}

	@Override
	public void onClick(View v) {
		// currentSelected is null only when the restored index matched no tab.
		if (currentSelected != null) {
			currentSelected.setTextColor(Color.WHITE);
		}

		currentSelected = (TextView) v;
		int checkedId = v.getId();
		currentSelected.setTextColor(Color.parseColor("#e0face"));

		switch (checkedId) {
		case R.id.nearby:
			getTabHost().setCurrentTab(0);
			((NearbyActivity) getCurrentActivity()).getNearVenues();
			saveLastSelectedTabIndex(0);
			saveLastSelectedTabIndex(0);
			break;
		case R.id.popular:
			getTabHost().setCurrentTab(1);
			saveLastSelectedTabIndex(1);
			break;
		case R.id.favorites:
			getTabHost().setCurrentTab(2);
			saveLastSelectedTabIndex(2);
			break;
		case R.id.search:
			getTabHost().setCurrentTab(3);
			saveLastSelectedTabIndex(3);
			break;
		}
	}
}
