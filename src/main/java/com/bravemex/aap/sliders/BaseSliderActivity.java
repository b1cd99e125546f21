/*
 * The parent's onCreate must run first, since it creates the SlidingMenu that setBehindContentView
 * fills. After that the LeftSliderMenu fragment goes into the menu_frame of base_frame.
 */
package com.bravemex.aap.sliders;

import android.os.Bundle;

import com.bravemex.aap.R;

/**
 * A sliding activity with the title given and the left menu (LeftSliderMenu) behind it; the
 * subclass handles the menu's clicks.
 */
public class BaseSliderActivity extends SlidingFragmentActivity {

	private int mTitleRes;

	/**
	 * Android creates activities through a no-argument constructor, so each subclass needs one
	 * that passes its title here.
	 */
	public BaseSliderActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		setBehindContentView(R.layout.base_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new LeftSliderMenu()).commit();
	}
}
