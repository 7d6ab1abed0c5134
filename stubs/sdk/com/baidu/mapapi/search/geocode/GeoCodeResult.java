/*
 * Stand-in for the Baidu map SDK's GeoCodeResult: the address text searched for and its point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private final String mAddress;
	private final LatLng mLocation;

	GeoCodeResult(String address, LatLng location) {
		mAddress = address;
		mLocation = location;
		// Always a success here; an SDK result can carry a failure code.
		error = ERRORNO.NO_ERROR;
	}

	public String getAddress() {
		return mAddress;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
