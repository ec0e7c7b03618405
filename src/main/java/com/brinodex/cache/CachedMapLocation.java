/*
 * Immutable pair of coordinates kept as strings; note that the constructor takes longitude first
 * and latitude second.
 */
package com.brinodex.cache;

public class CachedMapLocation {

	private String longitude;
	private String latitude;

	public CachedMapLocation(String longitude, String latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
