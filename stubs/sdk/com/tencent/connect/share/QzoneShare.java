/*
 * Stand-in for the Tencent open SDK's QzoneShare: share to Qzone. A share keeps its bundle in
 * lastShareParams and reports done through the caller's listener, on the main thread.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class QzoneShare {
	public static Bundle lastShareParams;

	private final QQToken mQQToken;

	public QzoneShare(Context context, QQToken token) {
		mQQToken = token;
	}

	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		// Nothing opens QQ; every share completes with an empty JSON object, unlike the SDK.
		lastShareParams = params;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}
