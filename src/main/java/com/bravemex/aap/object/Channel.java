/*
 * Holds one channel as the server describes it. App.fill creates it by reflection, handing each
 * JSON key to the setter of the same name regardless of case, so renaming a setter changes which
 * key fills its field. It is Serializable, as is the MediaListBean in channelBgHome, so a channel
 * serializes whole, also inside a Conversation's objChannel. Equality and hashing rest on
 * channelId alone.
 */
package com.bravemex.aap.object;

import java.io.Serializable;

/**
 * A channel of a venue. Two channels are equal when their ids are, so a channel that carries only
 * its id finds the full one in a list.
 */
public class Channel implements Serializable {
	/**
	 * With the UID fixed, Java serialization reads a form written before fields were added or
	 * removed, leaving new fields at their defaults, instead of rejecting it.
	 */
	private static final long serialVersionUID = 1L;
	int channelId;
	String name;
	String venueName;
	String url;
	boolean socialStream;
	/**
	 * App.fill fills this through setmDonnateChannel, so the JSON key it reads is mDonnateChannel,
	 * case aside.
	 */
	boolean mDonnateChannel;
	boolean passwordProtected;
	boolean privateChannel;
	boolean readOnly;
	boolean globalTrnding;
	boolean channelVenuePasswordProtected;
	int channelVenueId;
	int createdUserId;
	String createNickname;
	String privateMessage;
	String creatorUserVenueName;
	int createdUserIdVenue;
	/**
	 * Filled from a nested JSON object, which App.fill turns into a MediaListBean through that
	 * class's own setters; null when the answer has no such key.
	 */
	MediaListBean channelBgHome;
	int numMessages;
	String channelType;
	boolean featuredChannel;
	int position;
	int followNotificationCount;

	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVenueName() {
		return venueName;
	}
	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public boolean getSocialStream() {
		return socialStream;
	}
	public void setSocialStream(boolean socialStream) {
		this.socialStream = socialStream;
	}
	public boolean ismDonnateChannel() {
		return mDonnateChannel;
	}
	public void setmDonnateChannel(boolean mDonnateChannel) {
		this.mDonnateChannel = mDonnateChannel;
	}
	public boolean isPasswordProtected() {
		return passwordProtected;
	}
	public void setPasswordProtected(boolean passwordProtected) {
		this.passwordProtected = passwordProtected;
	}
	public boolean isPrivateChannel() {
		return privateChannel;
	}
	public void setPrivateChannel(boolean privateChannel) {
		this.privateChannel = privateChannel;
	}
	public boolean isReadOnly() {
		return readOnly;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	public boolean isGlobalTrnding() {
		return globalTrnding;
	}
	public void setGlobalTrnding(boolean globalTrnding) {
		this.globalTrnding = globalTrnding;
	}
	public boolean isChannelVenuePasswordProtected() {
		return channelVenuePasswordProtected;
	}
	public void setChannelVenuePasswordProtected(boolean channelVenuePasswordProtected) {
		this.channelVenuePasswordProtected = channelVenuePasswordProtected;
	}
	public int getChannelVenueId() {
		return channelVenueId;
	}
	public void setChannelVenueId(int channelVenueId) {
		this.channelVenueId = channelVenueId;
	}
	public int getCreatedUserId() {
		return createdUserId;
	}
	public void setCreatedUserId(int createdUserId) {
		this.createdUserId = createdUserId;
	}
	public String getCreateNickname() {
		return createNickname;
	}
	public void setCreateNickname(String createNickname) {
		this.createNickname = createNickname;
	}
	public String getPrivateMessage() {
		return privateMessage;
	}
	public void setPrivateMessage(String privateMessage) {
		this.privateMessage = privateMessage;
	}
	public String getCreatorUserVenueName() {
		return creatorUserVenueName;
	}
	public void setCreatorUserVenueName(String creatorUserVenueName) {
		this.creatorUserVenueName = creatorUserVenueName;
	}
	public int getCreatedUserIdVenue() {
		return createdUserIdVenue;
	}
	public void setCreatedUserIdVenue(int createdUserIdVenue) {
		this.createdUserIdVenue = createdUserIdVenue;
	}
	public MediaListBean getChannelBgHome() {
		return channelBgHome;
	}
	public void setChannelBgHome(MediaListBean channelBgHome) {
		this.channelBgHome = channelBgHome;
	}
	public int getNumMessages() {
		return numMessages;
	}
	public void setNumMessages(int numMessages) {
		this.numMessages = numMessages;
	}
	public String getChannelType() {
		return channelType;
	}
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	public boolean isFeaturedChannel() {
		return featuredChannel;
	}
	public void setFeaturedChannel(boolean featuredChannel) {
		this.featuredChannel = featuredChannel;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getFollowNotificationCount() {
		return followNotificationCount;
	}
	public void setFollowNotificationCount(int followNotificationCount) {
		this.followNotificationCount = followNotificationCount;
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof Channel && ((Channel) object).channelId == channelId;
	}

	@Override
	public int hashCode() {
		return channelId;
	}
}
