// Stand-in for Google Play services Maps Marker (not served here): a marker put on the map, holding its options.
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	// For tests: the icon the app gave the marker.
	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}
}
