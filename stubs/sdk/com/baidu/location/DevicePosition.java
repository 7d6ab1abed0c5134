/*
 * Stand-in helper with no SDK counterpart: the one position that the stand-in location device
 * (LocationClient) and geocoder (GeoCoder) report. By default it is the point that
 * SingleBDLocation falls back to; the system properties stub.location.lat, stub.location.lng,
 * stub.location.province, stub.location.city, stub.location.district and stub.location.street
 * set another one.
 */
package com.baidu.location;

public final class DevicePosition {

	private DevicePosition() {
	}

	public static double getLatitude() {
		return Double.parseDouble(System.getProperty("stub.location.lat", "30.663456"));
	}

	public static double getLongitude() {
		return Double.parseDouble(System.getProperty("stub.location.lng", "104.072227"));
	}

	public static String getProvince() {
		return System.getProperty("stub.location.province", "四川省");
	}

	public static String getCity() {
		return System.getProperty("stub.location.city", "成都市");
	}

	public static String getDistrict() {
		return System.getProperty("stub.location.district", "青羊区");
	}

	public static String getStreet() {
		return System.getProperty("stub.location.street", "人民南路一段");
	}

	/** The address text: province, city, district and street, joined. */
	public static String getAddress() {
		return getProvince() + getCity() + getDistrict() + getStreet();
	}
}
