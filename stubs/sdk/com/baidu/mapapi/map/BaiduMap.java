/*
 * Stand-in for the Baidu map SDK's BaiduMap: the map controller of a MapView. It keeps the map
 * centre, the my-location layer state, data and configuration, the info window and the click
 * listener that it is given, with getters so that a run can read them back.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private final MapView mMapView;
	private OnMapClickListener mOnMapClickListener;
	private boolean mMyLocationEnabled;
	private LatLng mCenter;
	private InfoWindow mInfoWindow;
	private MyLocationData mLocationData;
	private MyLocationConfiguration mLocationConfiguration;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return mOnMapClickListener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	/**
	 * The centre is set at once. The SDK's BaiduMap instead animates the map to the new status
	 * over time.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		mCenter = update.target;
	}

	/** The centre that the last map status update moved to, or null. */
	public LatLng getCenter() {
		return mCenter;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
		mMapView.showInfoWindowView(infoWindow.getView());
	}

	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mLocationConfiguration = configuration;
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return mLocationConfiguration;
	}
}
