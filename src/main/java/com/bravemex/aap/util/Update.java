/*
 * Same three callbacks as UpdateMessage: refresh, take a list string, report being in front.
 */
package com.bravemex.aap.util;

public interface Update {
	void update();
	void getList(String list);
	boolean isInFront();
}
