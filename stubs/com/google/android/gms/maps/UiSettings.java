// Stand-in for Google Maps Android API v2 (a renderer in Google Play services): called members only.
package com.google.android.gms.maps;

/** Keeps the settings it is given; all start on. */
public final class UiSettings {
	/**
	 * The setters change only these flags; unlike the real map, no controls are drawn and no
	 * gestures are handled or blocked.
	 */
	private boolean zoomControls = true;
	private boolean compass = true;
	private boolean scrollGestures = true;
	private boolean tiltGestures = true;
	private boolean zoomGestures = true;
	private boolean myLocationButton = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public boolean isCompassEnabled() {
		return compass;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return scrollGestures;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}

	public boolean isTiltGesturesEnabled() {
		return tiltGestures;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGestures;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButton;
	}
}
