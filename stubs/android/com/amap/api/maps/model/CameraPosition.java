/*
 * Stand-in for the AMap map SDK's camera (see com.amap.api.maps.AMap).
 */
package com.amap.api.maps.model;

public class CameraPosition {
	public final LatLng target;
	public final float zoom, tilt, bearing;

	CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	public static class Builder {
		private LatLng target;
		private float zoom, tilt, bearing;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder bearing(float bearing) {
			this.bearing = bearing;
			return this;
		}

		public Builder tilt(float tilt) {
			this.tilt = tilt;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom, tilt, bearing);
		}
	}
}
