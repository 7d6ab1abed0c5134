/*
 * Four flags decide which single footer view shows: nothing before the first result, noData or
 * loadFull when no more may come, loading while a page is being asked for, and more otherwise. The
 * owner calls setResultSize after each reply and onLoadComplete after each reply or failure. A
 * load starts only from onScroll, and mWaitFooterOut stops a second request while the footer stays
 * in view.
 */
package com.obdemex.wine.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.constants.MobileConstants;

/**
 * A ListView with a footer that loads the next page: when the footer comes into view while more
 * may come and no page is loading, OnLoadListener.onLoad is called. setResultSize decides whether
 * more may come (a page of at least MobileConstants.MOBILE_PAGE_SIZE rows); onLoadComplete ends
 * the loading state.
 */
public class AutoListView extends ListView implements OnScrollListener {

	/**
	 * 加载更多的回调
	 */
	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener mOnLoadListener;
	private View mFooter;
	private View mLoadFull;
	private View mNoData;
	private View mMore;
	private View mLoading;
	/**
	 * 是否还有更多数据；在第一次setResultSize之前不加载
	 */
	private boolean mHasMore = false;
	/**
	 * True from the request in onScroll until onLoadComplete; while it is true, no further onLoad
	 * is made.
	 */
	private boolean mIsLoading = false;
	private boolean mIsNoData = false;
	/**
	 * 第一次setResultSize之前脚部什么都不显示
	 */
	private boolean mHasResult = false;
	/**
	 * Set when a load begins and cleared by the reply (setResultSize) or by the footer leaving the
	 * view. A failed load ends with onLoadComplete alone, so the footer must be scrolled into view
	 * again before the page is asked for again, not on every layout.
	 */
	private boolean mWaitFooterOut = false;

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated with this list as parent for its layout params but not attached, because
		// addFooterView attaches it.
		mFooter = LayoutInflater.from(context).inflate(R.layout.listview_footer, this, false);
		mLoadFull = mFooter.findViewById(R.id.loadFull);
		mNoData = mFooter.findViewById(R.id.noData);
		mMore = mFooter.findViewById(R.id.more);
		mLoading = mFooter.findViewById(R.id.loading);
		// The footer is added as not selectable and carries no data.
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
		// Hides all four footer children until the first setResultSize.
		updateFooter();
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		mOnLoadListener = onLoadListener;
	}

	/**
	 * 根据本页数据条数设置是否还有更多数据
	 * 
	 * @param resultSize
	 *            本页条数，不少于MOBILE_PAGE_SIZE时表示还有下一页
	 */
	public void setResultSize(int resultSize) {
		mHasResult = true;
		mWaitFooterOut = false;
		// With MOBILE_PAGE_SIZE as N, a page of N rows keeps loading open and N-1 rows end it. So
		// a last page of exactly N rows costs one more request, which returns 0.
		mHasMore = resultSize >= MobileConstants.MOBILE_PAGE_SIZE;
		// Counts as no data only when this page was empty and the adapter holds no rows besides
		// the header and footer, as with an empty first page; an empty later page shows loadFull
		// instead.
		mIsNoData = resultSize == 0 && getCount() - getHeaderViewsCount() - getFooterViewsCount() == 0;
		updateFooter();
	}

	/**
	 * 加载完成
	 */
	public void onLoadComplete() {
		mIsLoading = false;
		updateFooter();
	}

	/**
	 * Hides all four, then shows at most one, so the footer never shows two states at once.
	 */
	private void updateFooter() {
		mLoadFull.setVisibility(View.GONE);
		mNoData.setVisibility(View.GONE);
		mMore.setVisibility(View.GONE);
		mLoading.setVisibility(View.GONE);
		if (!mHasResult) {
			return;
		}
		if (!mHasMore) {
			if (mIsNoData) {
				mNoData.setVisibility(View.VISIBLE);
			} else {
				mLoadFull.setVisibility(View.VISIBLE);
			}
		} else if (mIsLoading) {
			mLoading.setVisibility(View.VISIBLE);
		} else {
			mMore.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The footer is the last item: it is in view when the last visible position reaches it.
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount < totalItemCount) {
			mWaitFooterOut = false;
		}
		// Example: 12 rows plus the footer give totalItemCount 13, and firstVisibleItem 5 with
		// visibleItemCount 8 reach 13, so the footer is in view and one load starts.
		if (mHasMore && !mIsLoading && !mWaitFooterOut && mOnLoadListener != null && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Both flags are set before onLoad because a listener that answers at once calls
			// setResultSize and onLoadComplete inside it; setting them afterwards would leave the
			// list stuck in the loading state.
			mIsLoading = true;
			mWaitFooterOut = true;
			updateFooter();
			mOnLoadListener.onLoad();
		}
	}
}
