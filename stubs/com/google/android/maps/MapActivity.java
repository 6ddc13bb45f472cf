// Stand-in for Google Maps Android API v1 (a renderer on the device image): called members only.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
