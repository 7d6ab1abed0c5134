package com.obdemex.utils.internet;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MRequest {
	
	private JSONObject mResponse = null;
	
	public JSONObject getRequest(Context context, String url, JSONObject parameters, final String flag) {
		 Map<String, String> mMap = new HashMap<String, String>();
		 mMap.put("parameter", parameters.toString());
		 RequestQueue queue = Volley.newRequestQueue(context);
		 JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mResponse = null;
						mResponse = response;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(flag + "失败", error.getMessage(), error);
					}
				}, mMap);
			queue.add(jsonObjectPostRequest);
			
		return mResponse;
	}

}
