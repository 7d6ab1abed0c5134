/*
 * Runs the Baidu location client for as long as the service lives, whether it was started or
 * bound, since both paths run onCreate. Each fix is written to the static
 * SingleBDLocation.location for other code to read. onDestroy removes the listener and stops the
 * client. The binder carries no methods, so binding only keeps the service running.
 */
package com.obdemex.wine.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：运行百度定位，把每次定位结果存到SingleBDLocation.location。启动或绑定时开始定位，销毁时停止。
 */
public class LocationService extends Service {

	/**
	 * 定位间隔（毫秒）
	 */
	private static final int SCAN_SPAN = 5000;

	private LocationClient mLocationClient;
	/**
	 * Returned to every client from onBind.
	 */
	private MyBinder mBinder = new MyBinder();

	private BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result is skipped, keeping the previous fix.
			if (location != null) {
				SingleBDLocation.location = location;
			}
		}
	};

	public class MyBinder extends Binder {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// 百度地图使用的坐标系
		option.setCoorType("bd09ll");
		// A fix is requested every SCAN_SPAN ms, which is 5000 ms or 5 seconds.
		option.setScanSpan(SCAN_SPAN);
		// getStreet()和getAddrStr()需要地址信息
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mLocationClient.unRegisterLocationListener(mLocationListener);
		mLocationClient.stop();
		super.onDestroy();
	}
}
