/*
 * Stand-in for the Baidu location SDK's BDLocation: one location fix. A new BDLocation has no fix:
 * latitude and longitude are Double.MIN_VALUE, street and address null.
 */
package com.baidu.location;

public class BDLocation {
	private double mLatitude = Double.MIN_VALUE;
	private double mLongitude = Double.MIN_VALUE;
	private float mRadius;
	private String mStreet;
	private String mAddrStr;

	public BDLocation() {
	}

	BDLocation(double latitude, double longitude, String street, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mStreet = street;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
