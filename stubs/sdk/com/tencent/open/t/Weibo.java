/*
 * Stand-in for the Tencent open SDK's Weibo: post to Tencent Weibo. Sending a text keeps it in
 * lastText and reports done through the caller's listener, on the main thread.
 */
package com.tencent.open.t;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class Weibo {
	public static String lastText;

	public void sendText(String content, final IUiListener listener) {
		// Nothing reaches Tencent Weibo; every text completes successfully here.
		lastText = content;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}
