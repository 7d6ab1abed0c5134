/*
 * Stand-in for the Sina Weibo SDK's WeiboShareSDK: makes the share API. Sending a request keeps
 * it in lastRequest (so a run can read the message that the app built) and reports it done
 * through the listener's onComplete, on the main thread, with a bundle holding the access token
 * (the one given, or a new one when none was given).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareSDK {
	public static SendMultiMessageToWeiboRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
					AuthInfo authInfo, String token, final WeiboAuthListener listener) {
				// Weibo never opens and neither onWeiboException nor onCancel is ever called,
				// unlike the SDK, which hands the request to Weibo.
				lastRequest = request;
				final Bundle values = new Bundle();
				values.putString("access_token", token == null || token.length() == 0
						? Utility.generateGUID() : token);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(values);
					}
				});
				return true;
			}
		};
	}
}
