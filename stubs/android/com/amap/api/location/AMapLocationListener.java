/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves: only the
 * members the app calls. See LocationManagerProxy for where the location comes from.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
