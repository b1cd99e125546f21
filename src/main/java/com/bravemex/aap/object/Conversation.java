/*
 * Carries one conversation as App builds it through fill: the plain fields come from matching JSON
 * keys, and objMediaListBean, objProfileImageMedia, objNewsFeed and objChannel come from nested
 * JSON objects filled the same way. Every nested type is Serializable too, so the whole object
 * graph serializes together.
 */
package com.bravemex.aap.object;

import java.io.Serializable;

/**
 * A conversation: the message that started it, with its counts and media. Its likes are those
 * of its start message.
 */
public class Conversation implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The paging mark. App.checkFeed keeps the largest timestamp seen and asks for newer
	 * conversations, while getChannelConversations takes the last one shown to fetch the page
	 * older than it.
	 */
	long timestamp;
	int conversationId;
	int userid;
	int channelId;
	int venueId;
	int ageInSec;
	int numMessages;
	int numLikes;
	boolean like;
	String description;
	String username;
	String venueName;
	String channelName;
	/**
	 * Null when the JSON lacks the key or holds null there, since fill then skips the setter;
	 * check it before reading the picture's keys.
	 */
	MediaListBean objMediaListBean;
	MediaListBean objProfileImageMedia;
	NewsFeed objNewsFeed;
	/**
	 * Id of the start message, whose likes are the conversation's; App.getMessages returns that
	 * message first in the thread.
	 */
	int startMessageId;
	Channel objChannel;

	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public int getConversationId() {
		return conversationId;
	}
	public void setConversationId(int conversationId) {
		this.conversationId = conversationId;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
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
	public int getAgeInSec() {
		return ageInSec;
	}
	public void setAgeInSec(int ageInSec) {
		this.ageInSec = ageInSec;
	}
	public int getNumMessages() {
		return numMessages;
	}
	public void setNumMessages(int numMessages) {
		this.numMessages = numMessages;
	}
	public int getNumLikes() {
		return numLikes;
	}
	public void setNumLikes(int numLikes) {
		this.numLikes = numLikes;
	}
	public boolean isLike() {
		return like;
	}
	public void setLike(boolean like) {
		this.like = like;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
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
	public MediaListBean getObjMediaListBean() {
		return objMediaListBean;
	}
	public void setObjMediaListBean(MediaListBean objMediaListBean) {
		this.objMediaListBean = objMediaListBean;
	}
	public MediaListBean getObjProfileImageMedia() {
		return objProfileImageMedia;
	}
	public void setObjProfileImageMedia(MediaListBean objProfileImageMedia) {
		this.objProfileImageMedia = objProfileImageMedia;
	}
	public NewsFeed getObjNewsFeed() {
		return objNewsFeed;
	}
	public void setObjNewsFeed(NewsFeed objNewsFeed) {
		this.objNewsFeed = objNewsFeed;
	}
	public int getStartMessageId() {
		return startMessageId;
	}
	public void setStartMessageId(int startMessageId) {
		this.startMessageId = startMessageId;
	}
	public Channel getObjChannel() {
		return objChannel;
	}
	public void setObjChannel(Channel objChannel) {
		this.objChannel = objChannel;
	}
}
