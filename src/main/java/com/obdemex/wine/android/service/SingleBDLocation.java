/*
 * Holds app-wide static location state: the latest located position in location and the latest
 * geocode search in result, with LOCATION_FLAG choosing which one the getters read. With flag 0
 * the getters fall back to fixed defaults when the coordinate equals the sentinel or the street is
 * empty. With any other flag they read result instead.
 */
package com.obdemex.wine.android.service;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.obdemex.utils.common.StringUtils;

/**
 * 百度定位的数据需要在应用部分复用，单例
 */
public final class SingleBDLocation {
	/**
	 * 定位信息
	 */
	public static BDLocation location = new BDLocation();
	/**
	 * 默认定位信息（该定位信息为百度地图定位失败时使用）
	 */
	private static final double DEFAULT_LATITUDE = 30.663456;
	private static final double DEFAULT_LONGITUDE = 104.072227;
	private static final String DEFAULT_STREET = "当前位置";
	/**
	 * Double.MIN_VALUE is the smallest positive double, not a negative bound; the getters compare
	 * with ==, so only that exact value triggers the default.
	 */
	private static final double BAIDU_DEFAULT_LAT_LONG = Double.MIN_VALUE;
	/**
	 * 搜索结果
	 */
	public static GeoCodeResult result;
	/**
	 * 判断是定位还是搜索，定位为0，搜索为1
	 */
	public static int LOCATION_FLAG = 0;

	/***
	 * 获取经度
	 * 
	 * @return 经度值
	 */
	public static double getLongitude() {
		// Any nonzero LOCATION_FLAG selects search mode, and result must be set before the flag
		// changes, since that branch dereferences it.
		double longitude = location.getLongitude();
		if (LOCATION_FLAG == 0) {
			if (longitude == BAIDU_DEFAULT_LAT_LONG) {
				longitude = DEFAULT_LONGITUDE;
			}
		} else {
			longitude = result.getLocation().longitude;
		}

		return longitude;
	}

	/***
	 * 获取纬度
	 * 
	 * @return 纬度值
	 */
	public static double getLatitude() {
		double latitude = location.getLatitude();
		if (LOCATION_FLAG == 0) {
			if (latitude == BAIDU_DEFAULT_LAT_LONG) {
				latitude = DEFAULT_LATITUDE;
			}
		} else {
			latitude = result.getLocation().latitude;
		}
		return latitude;
	}

	/***
	 * 获取当前位置
	 * 
	 * @return 当前位置字符串
	 */
	public static String getStreet() {
		String street = location.getStreet();
		if (LOCATION_FLAG == 0) {
			if (StringUtils.isEmpty(street)) {
				street = DEFAULT_STREET;
			}
		} else {
			street = result.getAddress();
		}
		return street;
	}
	
	/**
	 * Reads location even in search mode, unlike the other getters, and substitutes its own
	 * failure text when the address is empty.
	 */
	public static String getAddrStr(){
		
		String addrstr = location.getAddrStr();
		if (StringUtils.isEmpty(addrstr)) {
			addrstr = "定位失败";
		}
		return addrstr;
	}
}
