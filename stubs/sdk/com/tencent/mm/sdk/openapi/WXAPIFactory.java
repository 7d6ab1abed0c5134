/*
 * Stand-in for the WeChat SDK's WXAPIFactory: makes the WeChat API. Sending a request keeps it in
 * lastRequest (so a run can read the message that the app built) and reports it sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static BaseReq lastRequest;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// WeChat never opens, so no response ever reaches an IWXAPIEventHandler.
				lastRequest = req;
				return true;
			}
		};
	}
}
