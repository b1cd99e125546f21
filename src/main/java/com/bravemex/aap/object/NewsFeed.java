/*
 * Holds a linked article's title, image address and content address. App.fill builds it from a
 * conversation's nested JSON object, and it is Serializable so it serializes along with its
 * Conversation.
 */
package com.bravemex.aap.object;

import java.io.Serializable;

/**
 * A news link attached to a conversation: its title, picture and address.
 */
public class NewsFeed implements Serializable {
	private static final long serialVersionUID = 1L;
	String imageURL;
	String title;
	String contentUrl;

	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
}
