/*
 * App stores userId, userName, nickname, authenToken and auto in preferences and restores them. It
 * never stores venue, which App fills only in signedIn from savedVenue, so venue is lost on
 * restart.
 */
package com.bravemex.aap.object;

/**
 * The user signed in on this device. An auto profile is the device's guest user.
 */
public class Profile {
	/**
	 * A stored value of 0 tells App.initProfile that no profile is stored.
	 */
	int userId;
	String userName;
	String nickname;
	boolean auto;
	String authenToken;
	Venue venue;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public boolean isAuto() {
		return auto;
	}
	public void setAuto(boolean auto) {
		this.auto = auto;
	}
	public String getAuthenToken() {
		return authenToken;
	}
	public void setAuthenToken(String authenToken) {
		this.authenToken = authenToken;
	}
	public Venue getVenue() {
		return venue;
	}
	public void setVenue(Venue venue) {
		this.venue = venue;
	}
}
