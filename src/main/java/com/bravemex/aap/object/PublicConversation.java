/*
 * Groups a Conversation with a channel id, an update timestamp and venue and channel names in a
 * serializable bean with plain getters and setters.
 */
package com.bravemex.aap.object;

import java.io.Serializable;

public class PublicConversation implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as a fresh Conversation rather than null, so getConversation returns an object unless
	 * setConversation is given null. channelId and updateTimestamp start at 0, and channelId is a
	 * long here while Message keeps an int.
	 */
	Conversation conversation =new Conversation();
	long channelId =0;
	public long getUpdateTimestamp() {
		return updateTimestamp;
	}

	public void setUpdateTimestamp(long updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}

	long updateTimestamp =0;
	String venueName;
	String channelName;
	
	
	
	public long getChannelId() {
		return channelId;
	}
	
	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}
	
	public Conversation getConversation() {
		return conversation;
	}
	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	public String getVenueName() {
		return venueName;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
}
