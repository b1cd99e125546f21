/*
 * Describes a venue as a serializable bean: id, names, creator id and nickname, coordinates and
 * distance, counts, four media references, a set of boolean switches, and a private message text.
 * Accessors are plain reads and writes with no checks. Several do not follow their field name, for
 * example getvenuesplashkey reads splashkey and getCreateUserNickname reads nickname. Identity
 * rests on name: equals, hashCode and toString use it and no other field.
 */
package com.bravemex.aap.object;

import java.io.Serializable;

public class Venue implements Serializable
{
	  /**
	   * Must stay 1L for Venue objects serialized earlier to read back. The four MediaListBean
	   * fields are not transient, so they also need to be serializable whenever they are non-null.
	   */
	  private static final long serialVersionUID = 1L;
	  int venueId;
	  long timestamp;
	  String name;
	  String longname;
	  int numMessages;
	  int numLikes;
	  /**
	   * All four media references start null and stay so until their setters run.
	   */
	  private MediaListBean splashMedia = null;
	  private MediaListBean homeScreenBg = null;
	  private MediaListBean homeScreenLogo = null;
	  private MediaListBean welcomeScreen = null;
	  long distance;
	  /**
	   * Exposed only through getCreateUserNickname and setCreateUserNickname.
	   */
	  String nickname;
	  String splashkey;
	  /**
	   * Read and written through getAppcatg and setAppcatg.
	   */
	  String setappcatg;
	  /**
	   * Unset coordinates read as 0.0, the same as a real point at 0,0, so the value alone does
	   * not tell set from unset.
	   */
	  double latitude;
	  double longitude;
	  /**
	   * Flag accessors follow three patterns. isHideNearBy and isPasswordProtected use getIs/setIs
	   * methods, ischannelView uses isIschannelView, and the rest use isX/setX. Tools that derive
	   * property names from accessor names therefore see these names as given.
	   */
	  boolean isHideNearBy;
	  boolean isPasswordProtected;
	  boolean isSuperVenue;
	  /**
	   * Reached through getCreateUserId and setCreateUserId.
	   */
	  int createuserid;
	  boolean hideUserChannels;
	  boolean hideGlobalChannels;
	  boolean ischannelView;
	  boolean isPrivateVenue;
	  boolean isHideSwitchVenue;
	  boolean isAutoSubscribe;
	  boolean privateVenueAccess;
	  String privateMessage;
	  
	  
	  public boolean isPrivateVenueAccess() {
		return this.privateVenueAccess;
	}

	public void setPrivateVenueAccess(boolean privateVenueAccess) {
		this.privateVenueAccess = privateVenueAccess;
	}

	public String getPrivateMessage() {
		return this.privateMessage;
	}

	public void setPrivateMessage(String privateMessage) {
		this.privateMessage = privateMessage;
	}

	public boolean isAutoSubscribe() {
		return this.isAutoSubscribe;
	}

	public void setAutoSubscribe(boolean isAutoSubscribe) {
		this.isAutoSubscribe = isAutoSubscribe;
	}

	public boolean isHideSwitchVenue() {
		return this.isHideSwitchVenue;
	}

	public void setHideSwitchVenue(boolean isHideSwitchVenue) {
		this.isHideSwitchVenue = isHideSwitchVenue;
	}

	public boolean isPrivateVenue() {
		return this.isPrivateVenue;
	}

	public void setPrivateVenue(boolean isPrivateVenue) {
		this.isPrivateVenue = isPrivateVenue;
	}

	public boolean isIschannelView()
	  {
	    return this.ischannelView;
	  }
	  
	  public void setIschannelView(boolean isIschannelView)
	  {
	    this.ischannelView = isIschannelView;
	  }


	  public boolean isHideUserChannels()
	  {
	    return this.hideUserChannels;
	  }
	  
	  public void setHideUserChannels(boolean isHideUserChannels)
	  {
	    this.hideUserChannels = isHideUserChannels;
	  }
	  

	  public boolean isHideGlobalChannels()
	  {
	    return this.hideGlobalChannels;
	  }
	  
	  public void setHideGlobalChannels(boolean isHideGlobalChannels)
	  {
	    this.hideGlobalChannels = isHideGlobalChannels;
	  }
	

		public boolean isSuperVenue() {
		return isSuperVenue;
	}

	public void setSuperVenue(boolean isSuperVenue) {
		this.isSuperVenue = isSuperVenue;
	}

		public MediaListBean getWelcomeScreen()
		  {
		    return this.welcomeScreen;
		  }
		  
		  public void setWelcomeScreen(MediaListBean welcomeScreen)
		  {
		    this.welcomeScreen = welcomeScreen;
		  }
		  

	public boolean getIsHideNearBy()
	  {
	    return this.isHideNearBy;
	  }
	public void setIsHideNearBy(boolean isHideNearBy) {
		this.isHideNearBy = isHideNearBy;
	}
	  
	  
	  public boolean getIsPasswordProtected()
	  {
	    return this.isPasswordProtected;
	  }
	  
	  
	  public void setIsPasswordProtected(boolean isPasswordProtected)
	  {
	    this.isPasswordProtected = isPasswordProtected;
	  }
	  
	  
	  public double getLatitude()
	  {
	    return this.latitude;
	  }
	  public void setLatitude(double latitude) { this.latitude = latitude; }
	  
	  public double getLongitude()
	  {
	    return this.longitude;
	  }
	  public void setLongitude(double longitude) { this.longitude = longitude; }
	  

	  public MediaListBean getHomeScreenBg()
	  {
		    return this.homeScreenBg;
		  }
		  
		  public void setHomeScreenBg(MediaListBean homeScreenBg)
		  {
		    this.homeScreenBg = homeScreenBg;
		  }
		  
		  
		  public MediaListBean getHomeScreenLogo()
		  {
		    return this.homeScreenLogo;
		  }
		  
		  public void setHomeScreenLogo(MediaListBean homeScreenLogo)
		  {
		    this.homeScreenLogo = homeScreenLogo;
		  }
		  
		  public MediaListBean getSplashMedia()
		  {
		    return this.splashMedia;
		  }
		  
		  public void setSplashMedia(MediaListBean splashMedia)
		  {
		    this.splashMedia = splashMedia;
		  }

		  
		  public String getvenuesplashkey() {
			    return this.splashkey;
			  }
			  
			  public void setvenuesplashkey(String splashkey) {
			    this.splashkey = splashkey;
			  }

			  public String getAppcatg() {
				    return this.setappcatg;
				  }
				  
				  public void setAppcatg(String setappcatg) {
				    this.setappcatg = setappcatg;
				  }
	  
	  public String getName()
	  {
	    return this.name;
	  }
	  public void setName(String name) {
	    this.name = name;
	  }
	
	  public void setCreateUserNickname(String nickname)
	  {
	    this.nickname = nickname;
	  }
	  
	  public String getCreateUserNickname()
	  {
	    return this.nickname;
	  }
	  
	  public long getTimestamp()
	  {
	    return this.timestamp;
	  }
	  
	  public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	  
	  public int getVenueId()
	  {
	    return this.venueId;
	  }
	  
	  public void setVenueId(int venueId) { this.venueId = venueId; }
	  
	  public int getNumMessages()
	  {
	    return this.numMessages;
	  }
	  
	  public void setNumMessages(int numMessages) { this.numMessages = numMessages; }
	  
	  public int getNumLikes()
	  {
	    return this.numLikes;
	  }
	  
	  public void setCreateUserId(int createuserid) {
	    this.createuserid = createuserid;
	  }
	  
	  public int getCreateUserId() {
	    return this.createuserid;
	  }
	  
	  public void setNumLikes(int numLikes) { this.numLikes = numLikes; }

	  /**
	   * Equality rests on name alone, so two venues with different venueId but the same name are
	   * equal; hashCode follows the name. Null and non-Venue arguments are not equal, and two
	   * unnamed venues are.
	   */
	  public boolean equals(Object object) {
	    // && short-circuits, so the cast runs only after instanceof succeeds. Subclass instances
	    // also pass the instanceof test.
	    return object instanceof Venue
	        && (this.name == null ? ((Venue)object).name == null : this.name.equals(((Venue)object).name));
	  }

	  /**
	   * Equal names give equal hashes, as the equals/hashCode contract requires. Renaming a venue
	   * already held in a HashSet or used as a HashMap key leaves it filed under the old hash, so
	   * later lookups miss it.
	   */
	  public int hashCode() { return this.name == null ? 0 : this.name.hashCode(); }
	  
	  public void setDistance(long distance)
	  {
	    this.distance = distance;
	  }
	  
	  public long getDistance()
	  {
	    return this.distance;
	  }
	  /**
	   * Returns only the short name, so an unnamed venue yields null, and longname, id and
	   * coordinates never appear.
	   */
	  public String toString() { return this.name; }

	  /**
	   * longname takes no part in equals or hashCode, so two venues that differ only in longname
	   * compare equal.
	   */
	  public String getLongname()
	  {
	    return this.longname;
	  }
	  
	  public void setLongname(String longname) { this.longname = longname; }

	
	}
