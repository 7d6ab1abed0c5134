/*
 * Stand-in for the XG push SDK's XGPushManager: registers the device for push. The token is made
 * on the device (a random UUID kept in the stand-in's own preferences "xg_push_stand_in", so it
 * stays the same on the device); registerPush and unregisterPush call onSuccess(token, 0) on the
 * main thread.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

	public static void registerPush(Context context, XGIOperateCallback callback) {
		succeed(context, callback);
	}

	public static void unregisterPush(Context context, XGIOperateCallback callback) {
		succeed(context, callback);
	}

	/**
	 * No push service is contacted, unlike the SDK, whose token comes from that service;
	 * unregisterPush gets the same success.
	 */
	private static void succeed(Context context, final XGIOperateCallback callback) {
		SharedPreferences preferences = context.getSharedPreferences("xg_push_stand_in",
				Context.MODE_PRIVATE);
		String token = preferences.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			preferences.edit().putString("token", token).commit();
		}
		final String deviceToken = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(deviceToken, 0);
			}
		});
	}
}
