/*
 * Stand-in for the Tencent open SDK's Tencent: QQ share and sign-in. A share keeps its bundle in
 * lastShareParams, a sign-in its scope in lastLoginScope, and each reports done through the
 * caller's listener on the main thread: a share with {"ret":0}, a sign-in with a new openid,
 * access_token and expires_in, after which the session is valid.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static Bundle lastShareParams;
	public static String lastLoginScope;

	private final QQToken mQQToken;
	private boolean mSessionValid;

	private Tencent(String appId) {
		mQQToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return mQQToken;
	}

	public boolean isSessionValid() {
		return mSessionValid;
	}

	/**
	 * QQ never opens and every share succeeds, unlike the SDK, which hands the share to QQ.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShareParams = params;
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		complete(listener, response);
	}

	/**
	 * No QQ sign-in happens: the openid and token are random and the session never stops being
	 * valid, unlike the SDK.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		lastLoginScope = scope;
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", UUID.randomUUID().toString().replace("-", ""));
			response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			response.put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mSessionValid = true;
		complete(listener, response);
		return 0;
	}

	private static void complete(final IUiListener listener, final JSONObject response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
