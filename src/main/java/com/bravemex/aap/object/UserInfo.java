/*
 * Carries a user's profile as a plain bean with no checks in any accessor: ids, name, contact and
 * description text, picture and cover image details, notification flags, counts, a status and a
 * requested id. Unlike Message, PublicConversation and Venue, it does not implement Serializable,
 * so Java serialization of an instance fails with NotSerializableException.
 */
package com.bravemex.aap.object;

/**
 * User Profile Related data
 * 
 */

public class UserInfo
{
  private int userId;
  private String emailid;
  private String firstname;
  /**
   * Spelled lastnam and reached through getLastnam and setLastnam.
   */
  private String lastnam;
  private String description;
  private boolean isSuperUser;
  private boolean userProfilePicAvail;
  /**
   * These six strings start as the four-letter text "null", not a null reference. On a fresh
   * instance getUserPicType() returns "null", so a == null test is false, and an unset value has
   * to be recognised by comparing with that text.
   */
  private String userPicType = "null";
  private String keyname = "null";
  private String category = "null";
  private String coverPicType = "null";
  private String coverImageUrl = "null";
  private String coverImageCategory = "null";
  /**
   * Both notification flags default to false until their setters run.
   */
  private boolean messageNotfEmail;
  private boolean messageNotfApp;

  /**
   * Starts null, so getObjProfileImageMedia returns null until it is set; the two counts below
   * start at 0.
   */
  private MediaListBean objProfileImageMedia = null;
  private int totalYakkCount = 0;
  private int totalLikeCount = 0;
  private String nickName;
  private String phone;

 

  public boolean isSuperUser() {
	return isSuperUser;
}

public void setSuperUser(boolean isSuperUser) {
	this.isSuperUser = isSuperUser;
}

public int getTotalYakkCount() {
	return this.totalYakkCount;
}

  public void setTotalYakkCount(int totalYakkCount)
  {
    this.totalYakkCount = totalYakkCount;
  }

  public int getTotalLikeCount()
  {
    return this.totalLikeCount;
  }
  public void setTotalLikeCount(int totalLikeCount) {
    this.totalLikeCount = totalLikeCount;
  }

  public MediaListBean getObjProfileImageMedia()
  {
    return this.objProfileImageMedia;
  }
  
  public void setObjProfileImageMedia(MediaListBean objProfileImageMedia)
  {
    this.objProfileImageMedia = objProfileImageMedia;
  }
  
  public boolean isUserProfilePicAvail() {
    return this.userProfilePicAvail;
  }
  
  public void setUserProfilePicAvail(boolean userProfilePicAvail) {
    this.userProfilePicAvail = userProfilePicAvail;
  }
  
  
  
  /**
   * Plain int defaulting to 0; nothing in this class limits its values.
   */
  private int status;
  
  public int getStatus()
  {
    return this.status;
  }
  
  public void setStatus(int status)
  {
    this.status = status;
  }
  
  /**
   * Also defaults to 0 and is stored as given by setRequestedId.
   */
  private int requestedId;
  
  public int getRequestedId() {
    return this.requestedId;
  }
  
  public void setRequestedId(int requestedId) {
    this.requestedId = requestedId;
  }
  
  public String getNickName() {
    return this.nickName;
  }
  
  public void setNickName(String nickName) {
    this.nickName = nickName;
  }
  
  public String getPhone() {
    return this.phone;
  }
  
  public void setPhone(String phone) {
    this.phone = phone;
  }
  

  public int getUserId()
  {
    return this.userId;
  }

  public void setUserId(int userId)
  {
    this.userId = userId;
  }

  public String getEmailid() {
    return this.emailid;
  }
  
  public void setEmailid(String emailid) {
    this.emailid = emailid;
  }

  

  

  public String getFirstname()
  {
    return this.firstname;
  }

  public void setFirstname(String firstname)
  {
    this.firstname = firstname;
  }
  
  public String getLastnam() {
    return this.lastnam;
  }

  public void setLastnam(String lastnam)
  {
    this.lastnam = lastnam;
  }

  public String getDescription()
  {
    return this.description;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  public String getUserPicType()
  {
    return this.userPicType;
  }
  
  public void setUserPicType(String userPicType) {
    this.userPicType = userPicType;
  }
  
  public String getKeyname() {
    return this.keyname;
  }
  
  public void setKeyname(String keyname) {
    this.keyname = keyname;
  }
  
  public String getCategory() {
    return this.category;
  }
  
  public void setCategory(String category) {
    this.category = category;
  }
  
  public String getCoverPicType() {
    return this.coverPicType;
  }
  
  public void setCoverPicType(String coverPicType) {
    this.coverPicType = coverPicType;
  }
  
  public String getCoverImageUrl() {
    return this.coverImageUrl;
  }
  
  public void setCoverImageUrl(String coverImageUrl) {
    this.coverImageUrl = coverImageUrl;
  }
  
  public String getCoverImageCategory() {
    return this.coverImageCategory;
  }
  
  public void setCoverImageCategory(String coverImageCategory) {
    this.coverImageCategory = coverImageCategory;
  }
  
  public boolean isMessageNotfEmail() {
    return this.messageNotfEmail;
  }
  
  public void setMessageNotfEmail(boolean messageNotfEmail) {
    this.messageNotfEmail = messageNotfEmail;
  }
  
  public boolean isMessageNotfApp() {
    return this.messageNotfApp;
  }
  

  /**
   * The parameter is named isMessageNotfApp but is stored in messageNotfApp, which
   * isMessageNotfApp() returns.
   */
  public void setMessageNotfApp(boolean isMessageNotfApp)
  {
    this.messageNotfApp = isMessageNotfApp;
  }
}
