/*
 * Callback contract: refresh, receive a list string, report being in front.
 */
package com.bravemex.aap;

public interface UpdateMessage {
	void update();
	void getList(String list);
	boolean isInFront();
}
