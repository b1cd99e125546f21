/*
 * Holds one message as a serializable bean. It carries ids for the message, channel, venue, user
 * and conversation, several counts, text fields, flags, two media references and a news feed
 * reference, each reached through a plain getter and setter with no checks. copyMessage and
 * toString are the only methods that do more than read or write one field: copyMessage builds a
 * new Message from an existing one field by field, and toString joins four text fields for
 * display.
 */
package com.bravemex.aap.object;

import java.io.Serializable;

public class Message implements Serializable {
	/**
	 * Fixed stream version for Java serialization; changing it makes streams written with the old
	 * value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	int messageId;
	long timestamp;
	int channelId;
	int venueId;
	int userId;
	int spamCount;
	int numLikes;
	int totalMessageCount;
	int conversationid;
	String description;
	String nickname;
	String userName;
	String fbUserId;
    /**
     * Stored and read only through getUidFbComment and setUidFbComment; no accessor is named after
     * the field itself.
     */
    String getuidfbcomment;

	int ageInSeconds;
	/**
	 * Explicitly 0, like referVenueId below; copyMessage carries neither over, so a copy always
	 * reports 0 for both.
	 */
	int referenceChId = 0;
	String channelName;
	String venueName;
	private String type;
	boolean isUserPicAvail;
	boolean isLike;
	boolean isFollee;

	/**
	 * Both media references start null. None of these fields is transient, so serializing a
	 * Message with either one set, or with objNewsFeed set, needs those objects to be serializable
	 * as well.
	 */
	private MediaListBean objMediaListBean = null;
	private MediaListBean objProfileMedia = null;
	boolean isStartMessage;

	int referVenueId = 0;

	public int getReferVenueId() {
		return referVenueId;
	}
	public void setReferVenueId(int referVenueId) {
		this.referVenueId = referVenueId;
	}

	private NewsFeed objNewsFeed;
	public NewsFeed getObjNewsFeed() {
		return objNewsFeed;
	}
	public void setObjNewsFeed(NewsFeed objNewsFeed) {
		this.objNewsFeed = objNewsFeed;
	}

	/**
	 * Copies every instance field except channelId, venueId, referenceChId, referVenueId and type,
	 * so the copy holds 0, 0, 0, 0 and null for those whatever the source had. The copying goes
	 * through getters and setters, and a null argument throws NullPointerException at the first
	 * getter call.
	 */
	public static Message copyMessage(Message message) {
		Message msg= new Message();
		msg.setTotalMessageCount(message.getTotalMessageCount());
		msg.setUserId(message.getUserId());
		msg.setUserPicAvail(message.isUserPicAvail());
		msg.setAgeInSeconds(message.getAgeInSeconds());
		msg.setDescription(message.getDescription());
		msg.setMessageId(message.getMessageId());
		msg.setNickname(message.getNickname());
		msg.setUserName(message.getUserName());
		msg.setNumLikes(message.getNumLikes());
		msg.setSpamCount(message.getSpamCount());
		msg.setTimestamp(message.getTimestamp());
		msg.setLike(message.isLike());

		msg.setStartMessage(message.isStartMessage());
		msg.setFollee(message.isFollee());
		msg.setConversationid(message.getConversationid());
		// The media beans and news feed are passed as references, so the copy and the source share
		// the same objects, and a change made through one is seen through the other.
		msg.setObjMediaListBean(message.getObjMediaListBean());
		msg.setObjProfileMedia(message.getObjProfileMedia());
		msg.setObjNewsFeed(message.getObjNewsFeed());
		msg.setChannelName(message.getChannelName());
		msg.setVenueName(message.getVenueName());
		msg.setFbUserId(message.getFbUserId());
		msg.setUidFbComment(message.getUidFbComment());
		return msg;
	}
	public int getTotalMessageCount() {
		return totalMessageCount;
	}
	public void setTotalMessageCount(int totalMessageCount) {
		this.totalMessageCount = totalMessageCount;
	}
	public boolean isStartMessage() {
		return isStartMessage;
	}

	public void setStartMessage(boolean isStartMessage) {
		this.isStartMessage = isStartMessage;
	}

	public boolean isFollee() {
		return isFollee;
	}

	public void setFollee(boolean isFollee) {
		this.isFollee = isFollee;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getChannelId() {
		return channelId;
	}
	
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	
	public String getVenueName() {
		return venueName;
	}
	
	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}
	
	public int getVenueId() {
		return venueId;
	}
	
	public void setVenueId(int venueId) {
		this.venueId = venueId;
	}

	public int getReferenceChId() {
		return referenceChId;
	}
	
	public void setReferenceChId(int referenceChId) {
		this.referenceChId = referenceChId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public MediaListBean getObjProfileMedia() {
		return objProfileMedia;
	}

	public void setObjProfileMedia(MediaListBean objProfileMedia) {
		this.objProfileMedia = objProfileMedia;
	}

	public boolean isUserPicAvail() {
		return isUserPicAvail;
	}
	public void setUserPicAvail(boolean isUserPicAvail) {
		this.isUserPicAvail = isUserPicAvail;
	}
	public MediaListBean getObjMediaListBean() {
		return objMediaListBean;
	}

	public void setObjMediaListBean(MediaListBean objMediaListBean) {
		this.objMediaListBean = objMediaListBean;
	}

	public int getConversationid() {
		return conversationid;
	}
	public void setConversationid(int conversationid) {
		this.conversationid = conversationid;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	 public String getUidFbComment() {
		    return getuidfbcomment;
		  }
	  
	  public void setUidFbComment(String getuidfbcomment) {
		    this.getuidfbcomment = getuidfbcomment;
		  }
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public int getNumLikes() {
		return numLikes;
	}
	public void setNumLikes(int numLikes) {
		this.numLikes = numLikes;
	}
	public int getSpamCount() {
		return spamCount;
	}
	public void setSpamCount(int spamCount) {
		this.spamCount = spamCount;
	}
	public int getAgeInSeconds() {
		return ageInSeconds;
	}
	public void setAgeInSeconds(int ageInSeconds) {
		this.ageInSeconds = ageInSeconds;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}

	
	
	  public String getFbUserId()
	  {
	    return this.fbUserId;
	  }

	  public void setFbUserId(String fbUserId) {
	    this.fbUserId = fbUserId;
	  }
	  
	  /**
	   * Joins four fields behind labels, and a null field prints as the word null: a fresh Message
	   * gives "ChannelName null VenueName null userName null Desc null".
	   */
	  public String toString(){
		  return "ChannelName "+this.channelName+" VenueName "+this.venueName+ " userName "+this.userName + " Desc "+this.description;
	  }
	
}
