/*
 * The constructor fixes both icons, which have getters but no setters; only the title and the
 * child rows can change later.
 */
package com.bravemex.aap.object;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the left drawer: a title with an icon (a drawable, or a bitmap), and the rows that
 * open under it (venues, channels or notifications), if any.
 */
public class DrawerItem {
	private String mTitle;
	private int mIconRes;
	private Bitmap mIconDrw;
	private List<Object> childItem;

	public DrawerItem(String title, int iconRes, Bitmap iconDrw) {
		mTitle = title;
		mIconRes = iconRes;
		mIconDrw = iconDrw;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String title) {
		mTitle = title;
	}

	public int getmIconRes() {
		return mIconRes;
	}

	public Bitmap getmIconDrw() {
		return mIconDrw;
	}

	public List<Object> getChildItem() {
		return childItem;
	}

	/**
	 * Copies the given list into its own ArrayList, so later changes to the caller's list do not
	 * show here; null clears the children.
	 */
	public void setChildItem(List<?> children) {
		childItem = children == null ? null : new ArrayList<Object>(children);
	}
}
