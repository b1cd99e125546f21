/*
 * A plain bean that App.fill builds from nested JSON objects inside channel and conversation
 * answers; being Serializable lets it travel with those objects. The length is kept as text, like
 * the keys.
 */
package com.bravemex.aap.object;

import java.io.Serializable;

/**
 * A media file held by the server under its key: a picture, optionally with a voice clip.
 */
public class MediaListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String keyname;
	String audiokey;
	String lengthSecs;
	String fullLocal;
	String category;

	public String getKeyname() {
		return keyname;
	}
	public void setKeyname(String keyname) {
		this.keyname = keyname;
	}
	public String getAudiokey() {
		return audiokey;
	}
	public void setAudiokey(String audiokey) {
		this.audiokey = audiokey;
	}
	public String getLengthSecs() {
		return lengthSecs;
	}
	public void setLengthSecs(String lengthSecs) {
		this.lengthSecs = lengthSecs;
	}
	public String getFullLocal() {
		return fullLocal;
	}
	public void setFullLocal(String fullLocal) {
		this.fullLocal = fullLocal;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
}
