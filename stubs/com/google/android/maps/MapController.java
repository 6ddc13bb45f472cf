// Stand-in for Google Maps Android API v1 (a renderer on the device image): called members only.
package com.google.android.maps;

/** Keeps the centre and span it is given; nothing is drawn. */
public class MapController {
	GeoPoint center;
	int latitudeSpan;
	int longitudeSpan;

	MapController() {
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public boolean zoomToSpan(int latSpanE6, int lonSpanE6) {
		latitudeSpan = latSpanE6;
		longitudeSpan = lonSpanE6;
		return true;
	}
}
