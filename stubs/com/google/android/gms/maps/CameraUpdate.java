// Stand-in for Google Maps Android API v2 (a renderer in Google Play services): called members only.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A new target and/or zoom; what it leaves null stays as the camera had it. */
public final class CameraUpdate {
	private final LatLng target;
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition apply(CameraPosition current) {
		return new CameraPosition.Builder().target(target != null ? target : current.target)
				.zoom(zoom != null ? zoom : current.zoom).build();
	}
}
