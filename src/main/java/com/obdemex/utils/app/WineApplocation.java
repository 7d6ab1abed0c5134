/*
 * Initializes the Baidu map SDK once per process when the application starts, before any activity
 * runs.
 */
package com.obdemex.utils.app;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

/**
 * 使用百度地图服务需要在此初始化
 * 
 */
public class WineApplocation extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
	}
}
