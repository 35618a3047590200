/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves: a fix with
 * its address, as LocationManagerProxy reports it.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final String address;

	public AMapLocation(double latitude, double longitude, String address) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
		this.address = address;
	}

	public AMapLocException getAMapException() {
		return new AMapLocException(0);
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Always empty here, whereas the AMap SDK fills these from its address lookup.
	 */
	public String getCountry() {
		return "";
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getRoad() {
		return "";
	}
}
