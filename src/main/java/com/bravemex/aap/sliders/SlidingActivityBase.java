/*
 * Contract for activities hosting a SlidingMenu: setting the view behind the content, reaching the
 * menu, and opening, closing or toggling the primary and secondary menus.
 */
package com.bravemex.aap.sliders;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
	
	public void setBehindContentView(int layoutResID);
	
	public void setBehindContentView(View view);
	
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);
	
	public SlidingMenu getSlidingMenu();
	
	public void toggle();
	
	public void showContent();
	
	public void showMenu();
	
	public void showSecondaryMenu();
	
	public void setSlidingActionBarEnabled(boolean enabled);
	
}
