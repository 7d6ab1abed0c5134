/*
 * Stand-in for the Baidu map SDK's MapView: a plain view in place of the map renderer. It holds
 * one BaiduMap that keeps what the screen gives it, and shows the view of the info window last
 * shown, centred on a plain background.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap mBaiduMap = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFE5E3DF);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE5E3DF);
	}

	public BaiduMap getMap() {
		return mBaiduMap;
	}

	/**
	 * These are empty in this stub. The SDK's MapView needs these calls to resume and pause its
	 * map rendering along with the activity.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		removeAllViews();
	}

	void showInfoWindowView(View view) {
		removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
