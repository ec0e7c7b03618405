/*
 * Asks every location provider the LocationManager lists for updates and keeps the fix with the
 * smallest accuracy radius. Each improvement is published to the CurrentLocation singleton.
 * Listening starts in the constructor and ends in stopLocationListening. That call is reached
 * either when a fix arrives after a 40-second deadline or when a delayed Handler task fires at
 * that deadline, so removeUpdates can run twice.
 */
package com.brinodex.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.brinodex.logger.LogUtils;

import java.util.List;

public class LocationHandler2 implements LocationListener {
	
	/**
	 * The best location found
	 */
	private Location location;
	
	/**
	 * The Activity
	 */
	private Activity activity;
	
	/**
	 * The LocationManager
	 */
	private LocationManager locationManager;
	
	/**
	 * Stop searching for location after this time
	 */
	private long stopTime = 40000;

	public LocationHandler2(Activity activity) {
		this.activity = activity;
		// Turns the 40000 ms duration into an absolute deadline: created at time T, the handler
		// stops after T + 40000.
		stopTime += System.currentTimeMillis();
		
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		List<String> availableProviders = locationManager.getAllProviders();

		if (availableProviders != null) {
			// Loop through the providers and request location changed (using a listener)
			for (String s : availableProviders) {
				// Zero minimum time and distance request every update a provider produces.
				// Callbacks arrive on the looper of the thread running this constructor, so that
				// thread needs a Looper.
				locationManager.requestLocationUpdates(s, 0, 0, this);
			}
			// Stop at the time limit also when no location arrives
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Fires once the time left until the deadline has passed, so listening also
					// ends when no fix ever arrives.
					stopLocationListening();
				}
			}, stopTime - System.currentTimeMillis());
		} else {
			LogUtils.LOGD("BRINODEX_LOCATION", "LocationHandler::startLocationListening - availableProviders was null");
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			CurrentLocation currentLocation = CurrentLocation.getInstance();
			if (this.location == null) {
				this.location = location;
				currentLocation.setLocation(location);
				LogUtils.LOGD("BRINODEX_LOCATION", "LocationHandler::onLocationChanged"
						+ " - new location received, accuracy: " + location.getAccuracy());
			} else {
				// A smaller accuracy value is a tighter radius: a current best of 30 m is replaced
				// by a 12 m fix, while a 50 m fix is ignored.
				if (location.getAccuracy() < this.location.getAccuracy()) {
					this.location = location;
					currentLocation.setLocation(location);
					LogUtils.LOGD("BRINODEX_LOCATION", "LocationHandler::onLocationChanged"
							+ " - new location received, accuracy: " + location.getAccuracy());
				}
			}
			
			// The time has run out to try and get a location...
			if (System.currentTimeMillis() > stopTime) {
				// The deadline is only checked when a fix arrives, and that late fix is still
				// stored first if it is better.
				stopLocationListening();				
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	private void stopLocationListening() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		LogUtils.LOGD("BRINODEX_LOCATION", "LocationHandler::stopLocationListening - finished listening for location");
		
	}

}
