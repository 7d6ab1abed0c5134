/*
 * Reads version data from PackageManager: the calling app's own versionCode, or any installed
 * package's versionName, each falling back to a fixed value instead of throwing when the package
 * is not found.
 */
package com.obdemex.utils.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

	/**
	 * 当前应用的版本号，获取失败时返回0
	 */
	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 指定包名的版本名称，获取失败时返回""
	 */
	public static String getVersionName(String packageName, Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// A package that declares no versionName also yields "", so callers never get null.
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
