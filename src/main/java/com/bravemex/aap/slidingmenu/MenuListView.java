/*
 * Gives the drawer its own ListView type. The AttributeSet constructor is the one layout inflation
 * calls; the other serves code.
 */
package com.bravemex.aap.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The drawer's explore list (venues or channels found by a search). A plain list view; the drawer
 * sets its adapter and click listener.
 */
public class MenuListView extends ListView {

	public MenuListView(Context context) {
		super(context);
	}

	public MenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
