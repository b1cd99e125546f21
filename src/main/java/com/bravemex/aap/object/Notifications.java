/*
 * Holds one row as App.getNotificationHistory returns it, built by App.fill from JSON keys matched
 * to the setter names regardless of case; notification_Message is therefore read from a key such
 * as notification_message. Which ids are present depends on the type: channel, venue, conversation
 * and request ids each stay 0 when the answer lacks them.
 */
package com.bravemex.aap.object;

/**
 * One row of the user's notification history. The type names what it is about (a post, an inbox
 * message, a channel or venue access request or its answer).
 */
public class Notifications {
	String notification_Message;
	String notifyType;
	int ageInSec;
	/**
	 * Rows come newest first, so for the next page pass the last row's timestamp to
	 * App.getNotificationHistory; 0 asks for the newest page.
	 */
	long timestamp;
	int channelAccessStatus;
	int venueAccessStatus;
	int channelRequestId;
	int channelId;
	int venueId;
	int conversationId;

	public String getNotification_Message() {
		return notification_Message;
	}
	public void setNotification_Message(String notification_Message) {
		this.notification_Message = notification_Message;
	}
	public String getNotifyType() {
		return notifyType;
	}
	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}
	public int getAgeInSec() {
		return ageInSec;
	}
	public void setAgeInSec(int ageInSec) {
		this.ageInSec = ageInSec;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public int getChannelAccessStatus() {
		return channelAccessStatus;
	}
	public void setChannelAccessStatus(int channelAccessStatus) {
		this.channelAccessStatus = channelAccessStatus;
	}
	public int getVenueAccessStatus() {
		return venueAccessStatus;
	}
	public void setVenueAccessStatus(int venueAccessStatus) {
		this.venueAccessStatus = venueAccessStatus;
	}
	/**
	 * The id of the access request this row is about, a channel's or a venue's.
	 */
	public int getChannelRequestId() {
		return channelRequestId;
	}
	public void setChannelRequestId(int channelRequestId) {
		this.channelRequestId = channelRequestId;
	}
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public int getVenueId() {
		return venueId;
	}
	public void setVenueId(int venueId) {
		this.venueId = venueId;
	}
	public int getConversationId() {
		return conversationId;
	}
	public void setConversationId(int conversationId) {
		this.conversationId = conversationId;
	}
}
