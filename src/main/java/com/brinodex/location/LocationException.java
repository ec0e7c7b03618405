/*
 * Checked exception with a message; CurrentLocation throws it while no location is set.
 */
package com.brinodex.location;

public class LocationException extends Exception {

	public LocationException(String s) {
		super(s);
	}

}
