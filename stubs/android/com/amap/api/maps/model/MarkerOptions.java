/*
 * Stand-in for the AMap map SDK's marker (see com.amap.api.maps.AMap).
 */
package com.amap.api.maps.model;

/**
 * Only the position is shown; the icon, anchor and flags are never drawn, unlike the SDK.
 */
public class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private float anchorU, anchorV;
	private boolean visible = true, draggable, perspective;
	private int period;

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions period(int period) {
		this.period = period;
		return this;
	}
}
