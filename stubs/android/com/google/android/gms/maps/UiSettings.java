// Stand-in for Google Play services Maps UiSettings (not served here): remembers the gesture switches.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomGesturesEnabled = true;
	private boolean scrollGesturesEnabled = true;

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGesturesEnabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return scrollGesturesEnabled;
	}
}
