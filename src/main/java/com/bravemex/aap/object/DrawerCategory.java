/*
 * Passes 0 and a null bitmap up to DrawerItem. Its child list starts null, since only setChildItem
 * fills it.
 */
package com.bravemex.aap.object;

/**
 * A section header of the left drawer: a title only, with no icon and no rows under it.
 */
public class DrawerCategory extends DrawerItem {

	public DrawerCategory(String title) {
		super(title, 0, null);
	}
}
