/*
 * Keeps one process-wide Android Location, stored by setLocation and read back through the
 * latitude and longitude getters. Both getters throw LocationException until a non-null location
 * has been stored, so setLocation must be called first.
 */
package com.brinodex.location;

import android.location.Location;

public class CurrentLocation {
	
	private static CurrentLocation currentLocation = null;
	
	private Location location;
	
	private CurrentLocation() {
		
	}
	
	public static CurrentLocation getInstance() {
		if (currentLocation == null) {
			currentLocation = new CurrentLocation();
		}
		return currentLocation;
	}

	/**
	 * Passing null clears the stored location, so the getters throw again.
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	public double getLongitude() throws LocationException {
		haveLocation();
		
		return location.getLongitude();
	}

	private void haveLocation() throws LocationException {
		if (this.location == null) {
			throw new LocationException("Current location is not set.");
		}
	}

	public double getLatitude() throws LocationException {
		haveLocation();
		return location.getLatitude();
	}

}
