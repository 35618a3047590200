/*
 * Shows one fixed point on a map. The latitude and longitude come from intent extras, the camera
 * is centred on them at zoom 20 with a 30-degree tilt, and a marker is placed there. onCreate
 * commits a map fragment built with those options; the map object is fetched in onResume, and the
 * marker is added at that point.
 */
package com.lorvario.icalldate.im.esaypage;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.lorvario.icalldate.R;

public class MapActivity extends FragmentActivity{
	
	private  Double Latitude;
	private  Double Longitude;
	private CameraPosition cameraPosition;
	private AMap aMap;
	private static final String MAP_FRAGMENT_TAG = "map";
	private SupportMapFragment aMapFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate centres the map
		// on 0 for that axis.
		Latitude=getIntent().getExtras().getDouble("userLatitude");
		Longitude=getIntent().getExtras().getDouble("userLongitude");
		cameraPosition = new CameraPosition.Builder()
		.target(new LatLng(Latitude.doubleValue(),Longitude.doubleValue()))
		.zoom(20).bearing(0).tilt(30).build();
		
		init();
       
	}

	
	private void addMarkersToMap() {
		MarkerOptions markerOption1 = new MarkerOptions();
		// Anchor 0.5, 0.5 centres the icon on the coordinate rather than placing its bottom edge
		// there.
		markerOption1.anchor(0.5f, 0.5f);
		LatLng latlng = new LatLng(Latitude.doubleValue(),Longitude.doubleValue());
		markerOption1.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nav_turn_via_1)));
		markerOption1.position(latlng);
		markerOption1.visible(true);
		markerOption1.draggable(true);
		markerOption1.perspective(true);
		markerOption1.period(50);
		aMap.addMarker(markerOption1);
	}
	private void init() {
		AMapOptions aOptions = new AMapOptions();
		// Zoom, scroll and tilt gestures are turned off, so the view stays on the given point.
		aOptions.zoomGesturesEnabled(false);
		aOptions.scrollGesturesEnabled(false);
		aOptions.tiltGesturesEnabled(false);
		aOptions.camera(cameraPosition);
		if (aMapFragment == null) {
			aMapFragment = SupportMapFragment.newInstance(aOptions);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(android.R.id.content, aMapFragment,
					MAP_FRAGMENT_TAG);
			fragmentTransaction.commit();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();initMap();addMarkersToMap();
	}
	private void initMap() {
		// The map is fetched once and kept for later resumes.
		if (aMap == null) {
			aMap = aMapFragment.getMap();
		}
	}

}
