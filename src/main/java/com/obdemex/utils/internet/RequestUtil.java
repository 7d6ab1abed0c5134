/*
 * Builds request bodies and URLs for the server. Parameters go in as one string, and a URL is
 * HttpCode.URL plus a path, optionally followed by the stored login fields.
 */
package com.obdemex.utils.internet;

import android.content.Context;

import com.obdemex.utils.cache.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestUtil {
	
	public static Map<String, String> getRequestMap(JSONObject parameters) {
		 Map<String, String> mMap = new HashMap<String, String>();
		 mMap.put("parameter", parameters.toString());
		 return mMap;
	}

	public static String getRequestUrl(Context context, String uri, boolean hasToken, String sharedPreferencesName, int mode) {
		
		StringBuffer sb = new StringBuffer();
		sb.append(HttpCode.URL);
		sb.append(uri);
		
		// E.g. uri "order/list" with hasToken gives HttpCode.URL +
		// "order/list?mobile_phone=A&access_token=B&mobile_login_type=C", read from the named
		// preferences file. Missing values appear empty, and uri must not already hold a query,
		// since a question mark is added.
		if(hasToken){
			sb.append("?mobile_phone=" + SharedPreferencesUtils.getDatasFromSharedPreferences(context, sharedPreferencesName, mode, SharedPreferencesUtils.CURRENT_USER_NAME));
			sb.append("&access_token=" + SharedPreferencesUtils.getDatasFromSharedPreferences(context, sharedPreferencesName, mode, SharedPreferencesUtils.CURRENT_ACCESS_TOKEN));
			sb.append("&mobile_login_type=" + SharedPreferencesUtils.getDatasFromSharedPreferences(context, sharedPreferencesName, mode, SharedPreferencesUtils.USER_TYPE));
		}
		
		return sb.toString();
	}
}
