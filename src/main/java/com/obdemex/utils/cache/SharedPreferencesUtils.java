/*
 * Wraps Android SharedPreferences for string values: callers pick a file and mode, write several
 * keys at once, clear a whole file or read one key back. The constants name files and keys, such
 * as the user name, access token and user type keys that RequestUtil reads into request URLs.
 */
package com.obdemex.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdemex.utils.common.CollectionUtils;

import java.util.Map;
import java.util.Set;

public final class SharedPreferencesUtils {
	
	public static final String USER_LOGIN_FILE_NAME = "user_login_file";
	public static final String DEVICE_PUSH_STATUS_FILE_NAME = "device_push_status";
	
	public static final String CURRENT_USER_NAME = "user_name";
	public static final String CURRENT_ACCESS_TOKEN = "access_token";
	public static final String CURRENT_ID = "current_id";
	public static final String USER_TYPE = "user_type";
	
	public static final String USER_TYPE_STORE = "mobile_store";
	public static final String USER_TYPE_CUSTOMER = "mobile_customer";
	
	public static final String PUSH_STATUS = "push_status";
	public static final String PUSH_TOKEN = "push_token";
	
	/**QQ相关**/
	public static final String QQ_OPENID = "qq_openid";
	public static final String QQ_ACCESS_TOKEN = "qq_access_token";
	public static final String QQ_PAY_ACCESS_TOKEN = "qq_pay_access_token";
	public static final String QQ_TOKEN_EXPIRES_TIME = "qq_token_expires_time";
	public static final String QQ_REFRESH_TOKEN = "qq_refresh_token";
	/**QQ相关**/
	
	/**新浪相关**/
	public static final String SINA_ACCESS_TOKEN = "sina_access_token";
	public static final String SINA_TOKEN_EXPIRES_TIME = "sina_token_expires_time";
	public static final String SINA_REFRESH_TOKEN = "sina_refresh_token";
	/**新浪相关**/
	
	public static SharedPreferences getSharedPreferences(Context cont, String fileName, int mode){
		return cont.getSharedPreferences(fileName, mode);
	}
	
	/**
	 * Writes every entry through one editor and commits once; a map that CollectionUtils.isEmpty
	 * reports empty writes nothing. Keys already in the file but absent from the map are kept.
	 */
	public static void saveDatasInSharedPreferences(Context cont, String fileName, int mode, Map<String, String> datas) {
		if (CollectionUtils.isEmpty(datas)) {
			return;
		}
		SharedPreferences preferences = getSharedPreferences(cont, fileName, mode);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			Set<Map.Entry<String, String>> sets = datas.entrySet();
			for (Map.Entry<String, String> entry : sets) {
				editor.putString(entry.getKey(), entry.getValue());
			}
			editor.commit();
		}
	}
	
	/**
	 * Clears every key in the named file, not only the ones this class defines.
	 */
	public static void removeDatasFromSharedPreferences(Context cont, String fileName, int mode){
		SharedPreferences preferences = getSharedPreferences(cont, fileName, mode);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
		}
	}
	
	/**
	 * Missing keys read as an empty string, so an absent value and a stored empty string look the
	 * same.
	 */
	public static String getDatasFromSharedPreferences(Context cont, String fileName, int mode, String key){
		SharedPreferences preferences = getSharedPreferences(cont, fileName, mode);
		return preferences.getString(key, "");
	}
	
	/**
	 * Same read, but a missing key returns the caller's fallback instead.
	 */
	public static String getDatasFromSharedPreferences(Context cont, String fileName, int mode, String key, String defaultStauts){
		SharedPreferences preferences = getSharedPreferences(cont, fileName, mode);
		return preferences.getString(key, defaultStauts);
	}
}
