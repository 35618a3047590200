/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no registry serves and whose map is a
 * native renderer: a map keeps its camera and markers, and SupportMapFragment shows them plainly.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	final AMapOptions options;
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	Runnable onChange;

	AMap(AMapOptions options) {
		this.options = options;
	}

	/**
	 * Returns no Marker, unlike the SDK's addMarker.
	 */
	public void addMarker(MarkerOptions marker) {
		markers.add(marker);
		if (onChange != null) {
			onChange.run();
		}
	}
}
