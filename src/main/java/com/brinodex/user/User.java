/*
 * Holds one user's profile as Gson maps it from JSON keys such as UserId, Name and ProfileImage.
 * Only the name and the location have setters; the other fields are read-only once parsed.
 */
package com.brinodex.user;

import com.google.gson.annotations.SerializedName;

public class User {
	@SerializedName("UserId")
	private String userId;
	@SerializedName("Name")
	private String userName;
	@SerializedName("Location")
	private String location;
	@SerializedName("ProfileImage")
	private String userImageGuid;
	/**
	 * This key is lowercase, unlike the others, and Gson matches it exactly, so the JSON must
	 * spell it the same way.
	 */
	@SerializedName("facebook")
	private String facebookId;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUserImageGuid() {
		return userImageGuid;
	}

	public String getFacebookId() {
		return facebookId;
	}
}
