/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: there is no positioning service here.
 * It reports the location that the run sets in the system properties amap.latitude,
 * amap.longitude and amap.address, or no location at all when they are unset.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void setGpsEnable(boolean enable) {
	}

	/**
	 * Delivers at most one fix and ignores provider, minTime and minDistance, unlike the SDK,
	 * which keeps sending updates.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final String lat = System.getProperty("amap.latitude"), lng = System.getProperty("amap.longitude");
		if (lat == null || lng == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(new AMapLocation(Double.parseDouble(lat), Double.parseDouble(lng),
						System.getProperty("amap.address", "")));
			}
		});
	}
}
