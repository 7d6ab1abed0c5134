/*
 * Opens the dialer with the number filled in through ACTION_DIAL, which places no call itself and
 * needs no call permission.
 */
package com.obdemex.utils.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DeviceUtills {

	/**
	 * 打开拨号界面并填入号码
	 */
	public static void callUp(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
}
