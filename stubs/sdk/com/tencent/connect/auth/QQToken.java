/*
 * Stand-in for the Tencent open SDK's QQToken: the app id of a QQ session, handed from Tencent to
 * QzoneShare.
 */
package com.tencent.connect.auth;

public class QQToken {
	/**
	 * Holds only the app id; the SDK's token also carries the openid and access token.
	 */
	private final String mAppId;

	public QQToken(String appId) {
		mAppId = appId;
	}
}
