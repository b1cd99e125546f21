/*
 * Home screen built on the sliding-menu base. It opens a left menu that takes touches across the
 * whole screen and picks one of two layouts by display size. It also exposes public static channel
 * type names and page counts, while clicks from the left menu are accepted but ignored.
 */
package com.bravemex.aap;

import android.os.Bundle;
import android.view.Display;

import com.bravemex.aap.sliders.BaseSliderActivity;
import com.bravemex.aap.sliders.LeftSliderMenu;
import com.bravemex.aap.sliders.SlidingMenu;

public class NewHomeActivity_latest extends BaseSliderActivity implements LeftSliderMenu.LeftMenuClickHandler {

	public static final String USER_CHANNEL = "user";
	public static final String MYOWN_CHANNEL = "myown";
	public static final String SUBSCRIBED_CHANNEL = "subscribed";
	public static long CHANNEL_ID_OF_CONVERSATION = 0;
	/**
	 * Each of these counts starts at MyApplication.MAX_COUNT, which is 20.
	 */
	public static int MY_INBOX_COUNT = MyApplication.MAX_COUNT;
	public static int MY_POST_COUNT = MyApplication.MAX_COUNT;
	public static int MY_START_CONV_COUNT = MyApplication.MAX_COUNT;
	public static int reload = 0;

	public NewHomeActivity_latest(){
		super(R.string.app_name);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		if(!isHighResolutionDevice()){
			setContentView(R.layout.new_home2);
		}else{
			setContentView(R.layout.new_home3);
		}
		
		
	}
	
	private boolean isHighResolutionDevice(){
		Display d = getWindowManager().getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		
		// Both sides must exceed their limits, measured in the current orientation. 720x1280 gets
		// new_home3, while 600x1024 gets new_home2 because 1024 is not above 1024. 1280x720 in
		// landscape also gets new_home2.
		return width>650 && height>1024;
	}
	
	@Override
	public void handleLeftMenuClick(int action, Object clickType) {
	}
}
