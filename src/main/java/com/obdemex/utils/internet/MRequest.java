/*
 * Sends a POST through the shared Volley queue and blocks the calling thread until the response or
 * the error arrives.
 */
package com.obdemex.utils.internet;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.utils.queue.SingleRequestQueue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class MRequest {
	
	/**
	 * Reset at the start of each call and filled by the response listener, so one instance serves
	 * one call at a time.
	 */
	private JSONObject mResponse = null;
	
	/**
	 * 等到本次请求的响应（失败时为null）再返回。响应在主线程送达，故须在子线程调用。
	 */
	public JSONObject getRequest(Context context, String url, JSONObject parameters, final String flag) {
		 Map<String, String> mMap = new HashMap<String, String>();
		 // The whole parameter object travels as one string under the key parameter, the same map
		 // RequestUtil.getRequestMap builds.
		 mMap.put("parameter", parameters.toString());
		 RequestQueue queue = SingleRequestQueue.getInstance(context);
		 // Either listener releases the latch, so await returns on success and on failure alike.
		 final CountDownLatch done = new CountDownLatch(1);
		 mResponse = null;
		 JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mResponse = response;
						done.countDown();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(flag + "失败", error.getMessage(), error);
						done.countDown();
					}
				}, mMap);
			queue.add(jsonObjectPostRequest);
			try {
				done.await();
			} catch (InterruptedException e) {
				// On interrupt the flag is restored and whatever mResponse then holds is returned
				// at once.
				Thread.currentThread().interrupt();
			}
		return mResponse;
	}

}
