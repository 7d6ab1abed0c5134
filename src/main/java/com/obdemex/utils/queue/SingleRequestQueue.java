/*
 * Lazily creates one Volley RequestQueue per process on the application context, so no Activity is
 * retained. The method is synchronized so that concurrent first calls still create only one queue.
 */
package com.obdemex.utils.queue;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 进程内唯一的Volley请求队列
 */
public class SingleRequestQueue {

	private static RequestQueue mQueue;

	public static synchronized RequestQueue getInstance(Context context) {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return mQueue;
	}
}
