/*
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address of a point, as one text and
 * in parts.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private final String mAddress;
	private final AddressComponent mAddressDetail;
	private final LatLng mLocation;

	ReverseGeoCodeResult(String address, AddressComponent addressDetail, LatLng location) {
		mAddress = address;
		mAddressDetail = addressDetail;
		mLocation = location;
		// Always NO_ERROR here; in the SDK a reverse geocode can fail with another code.
		error = ERRORNO.NO_ERROR;
	}

	public String getAddress() {
		return mAddress;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}
}
