/*
 * Stand-in for the AMap map SDK's options (see AMap): the camera and the gesture switches.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class AMapOptions {
	CameraPosition camera;
	/**
	 * Kept but never applied, unlike the SDK map's gestures.
	 */
	boolean zoomGestures = true, scrollGestures = true, tiltGestures = true;

	public AMapOptions camera(CameraPosition camera) {
		this.camera = camera;
		return this;
	}

	public AMapOptions zoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
		return this;
	}

	public AMapOptions scrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
		return this;
	}

	public AMapOptions tiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
		return this;
	}
}
