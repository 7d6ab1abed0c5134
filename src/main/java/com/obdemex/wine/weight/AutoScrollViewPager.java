/*
 * Page changes come from one Runnable on a Handler that posts itself again after each step.
 * startAutoScroll drops any pending post before queueing a new one, so calling it again, from
 * setInterval or on reattach, never runs two loops. Detaching removes the post, and reattaching
 * restarts it only if auto scroll had been started.
 */
package com.obdemex.wine.weight;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, once startAutoScroll is called, moves one page on every interval and goes back
 * to the first page after the last one.
 */
public class AutoScrollViewPager extends ViewPager {

	private static final long DEFAULT_INTERVAL = 1500;

	private long mInterval = DEFAULT_INTERVAL;
	/**
	 * 用户滑到边缘时的处理方式，0为不做处理（唯一用到的方式）
	 */
	private int mSlideBorderMode = 0;
	private boolean mIsAutoScroll = false;
	/**
	 * A Handler built with no looper uses the looper of the thread that constructs the view.
	 */
	private Handler mHandler = new Handler();
	private Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始自动滚动
	 */
	public void startAutoScroll() {
		mIsAutoScroll = true;
		mHandler.removeCallbacks(mScrollTask);
		mHandler.postDelayed(mScrollTask, mInterval);
	}

	/**
	 * 设置自动滚动的间隔（毫秒），正在滚动时从现在起按新间隔计时
	 */
	public void setInterval(long interval) {
		mInterval = interval;
		if (mIsAutoScroll) {
			startAutoScroll();
		}
	}

	public void setSlideBorderMode(int slideBorderMode) {
		mSlideBorderMode = slideBorderMode;
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or a single page there is nothing to move to, but the task keeps posting
		// itself.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// With 3 pages, page 2 goes back to 0 with a smooth scroll across the pages between.
		if (next >= adapter.getCount()) {
			setCurrentItem(0, true);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mIsAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The page task must not outlive the view.
		mHandler.removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}
}
