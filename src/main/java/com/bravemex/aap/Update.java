package com.bravemex.aap;

public interface Update {
	void update();
	void getList(String list);
	boolean isInFront();
}
