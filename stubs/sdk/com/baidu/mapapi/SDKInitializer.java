/*
 * Stand-in for the Baidu map SDK's SDKInitializer: the SDK is set up once from the Application;
 * here that only accepts the context, since nothing needs loading.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
