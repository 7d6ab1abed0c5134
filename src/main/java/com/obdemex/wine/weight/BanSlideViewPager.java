/*
 * Swiping is blocked by reporting touches as unhandled and never intercepting them while it is
 * off, so child views still get their touches.
 */
package com.obdemex.wine.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off with setScanScroll(false); pages then change only
 * through setCurrentItem.
 */
public class BanSlideViewPager extends ViewPager {

	private boolean mIsCanScroll = true;

	public BanSlideViewPager(Context context) {
		super(context);
	}

	public BanSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否可以左右滑动
	 */
	public void setScanScroll(boolean isCanScroll) {
		mIsCanScroll = isCanScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mIsCanScroll && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mIsCanScroll && super.onInterceptTouchEvent(ev);
	}
}
