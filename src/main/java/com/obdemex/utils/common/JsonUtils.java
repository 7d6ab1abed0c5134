/*
 * Small JSONArray checks, plus a helper that wraps a JSON string in square brackets.
 */
package com.obdemex.utils.common;

import org.json.JSONArray;

public final class JsonUtils {
	
	public static boolean isEmpty(JSONArray jsonArray){
		if (jsonArray == null || jsonArray.length() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Both arrays must be non-null, since a null argument throws.
	 */
	public static boolean isEqualLength(JSONArray firstArray, JSONArray seondArray){
		if (firstArray.length() == seondArray.length()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Brackets are looked for anywhere in the string, not only at its ends; e.g. {"a":1} becomes
	 * [{"a":1}], and [1,2 becomes [1,2].
	 */
	public static String transformStringToJsonArrayFormat(String json){
		
		if (!json.contains("[") && !json.contains("]")) {
			json = "[" + json + "]";
		}
		
		if (!json.contains("[") && json.contains("]")) {
			json = "[" + json;
		}
		
		if (json.contains("[") && !json.contains("]")) {
			json = json + "]";
		}
		
		return json;
	}
}
