// Stand-in for Google Maps Android API v1 (a renderer on the device image): called members only.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;

/** Keeps whether it is on and the last fix it is handed; it asks for no locations itself. */
public class MyLocationOverlay extends Overlay {
	private boolean enabled;
	private Location lastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		enabled = true;
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
	}

	public boolean isMyLocationEnabled() {
		return enabled;
	}

	public void onLocationChanged(Location location) {
		lastFix = location;
	}

	public Location getLastFix() {
		return lastFix;
	}
}
