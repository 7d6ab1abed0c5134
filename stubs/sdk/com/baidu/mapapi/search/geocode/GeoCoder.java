/*
 * Stand-in for the Baidu map SDK's GeoCoder: the geocoding service. It answers on the caller's
 * listener, on the main thread. A geocode gives the typed address text at the device position
 * (DevicePosition). A reverse geocode gives the point back with an address: the device's own at
 * the device position, elsewhere the device's province, city and district with a street text
 * made from the point's coordinates.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.DevicePosition;
import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/**
	 * No lookup happens and the option's city is ignored, unlike the SDK, which searches for the
	 * address.
	 */
	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult(option.mAddress,
				new LatLng(DevicePosition.getLatitude(), DevicePosition.getLongitude()));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng point = option.mLocation;
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		// The SDK resolves the point's own province, city and district; here they always come from
		// the device.
		detail.province = DevicePosition.getProvince();
		detail.city = DevicePosition.getCity();
		detail.district = DevicePosition.getDistrict();
		if (point.latitude == DevicePosition.getLatitude()
				&& point.longitude == DevicePosition.getLongitude()) {
			detail.street = DevicePosition.getStreet();
		} else {
			detail.street = String.format(Locale.US, "纬度%.6f经度%.6f", point.latitude,
					point.longitude);
		}
		detail.streetNumber = "";
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(detail.province + detail.city
				+ detail.district + detail.street, detail, point);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
