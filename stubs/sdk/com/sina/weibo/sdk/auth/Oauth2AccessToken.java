/*
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken: the access token read from an
 * authorization result bundle.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private final String mToken;

	private Oauth2AccessToken(String token) {
		mToken = token;
	}

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		// Only access_token is read; the SDK also reads uid and expires_in.
		return new Oauth2AccessToken(bundle.getString("access_token"));
	}
}
