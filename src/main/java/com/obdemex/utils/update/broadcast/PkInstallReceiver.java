/*
 * Broadcast receiver that only logs the action and data string of each intent it receives; the
 * intents that reach it depend on how it is registered.
 */
package com.obdemex.utils.update.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 安装包添加/移除广播
 */
public class PkInstallReceiver extends BroadcastReceiver {

	private static final String TAG = "PkInstallReceiver";

	public PkInstallReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, intent.getAction() + " " + intent.getDataString());
	}
}
