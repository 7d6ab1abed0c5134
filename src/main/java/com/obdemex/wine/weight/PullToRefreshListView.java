/*
 * A negative top padding equal to the header's height keeps the header hidden, and raising that
 * padding as the finger moves reveals it. onTouchEvent turns the drag into one of four states, and
 * setState sets the arrow, progress bar and text for each. STATE_REFRESHING holds until the owner
 * calls onRefreshComplete. Every touch event is still handed to ListView, so the list scrolls
 * normally.
 */
package com.obdemex.wine.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;

/**
 * A ListView with a hidden header: pulling the list down at its top shows the header, and
 * releasing it once it is fully shown calls OnRefreshListener.onRefresh. onRefreshComplete hides
 * the header again; onRefreshComplete(text) also sets the header's second line to text.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * 下拉刷新的回调
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;
	/**
	 * 手指移动距离与头部露出距离的比例
	 */
	private static final int RATIO = 2;

	private OnRefreshListener mOnRefreshListener;
	private View mHeader;
	private ImageView mImage;
	private ProgressBar mProgress;
	private TextView mText;
	private TextView mUpdatedAt;
	/**
	 * The header's measured height, which is how far the pull must go before releasing refreshes;
	 * it is measured again each time the header is hidden.
	 */
	private int mHeaderHeight;
	private int mState = STATE_DONE;
	/**
	 * True while the current gesture started at, or has reached, the top of the list.
	 */
	private boolean mIsPulling = false;
	private float mStartY;

	public PullToRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mImage = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		mProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mUpdatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
		// Called before addHeaderView, so the header is already off screen when it is first shown.
		hideHeader();
		addHeaderView(mHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * 刷新完成，隐藏头部
	 */
	public void onRefreshComplete() {
		setState(STATE_DONE);
	}

	/**
	 * 刷新完成，隐藏头部，并设置头部第二行的文字
	 */
	public void onRefreshComplete(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			mUpdatedAt.setText(lastUpdated);
			mUpdatedAt.setVisibility(View.VISIBLE);
		} else {
			mUpdatedAt.setVisibility(View.GONE);
		}
		onRefreshComplete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag that starts away from the top does not pull.
			mIsPulling = getFirstVisiblePosition() == 0;
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored during a refresh, so the header stays fully open.
			if (mState == STATE_REFRESHING) {
				break;
			}
			// A drag that scrolls the list back to its top starts pulling from that point, so the
			// distance counts from there.
			if (!mIsPulling && getFirstVisiblePosition() == 0) {
				mIsPulling = true;
				mStartY = ev.getY();
			}
			if (mIsPulling) {
				// With a header 100 px tall, a 150 px drag gives 75 and padding 75-100 = -25,
				// still pulling; a 200 px drag gives 100 and padding 0, so releasing would
				// refresh.
				int distance = (int) (ev.getY() - mStartY) / RATIO;
				if (distance > 0) {
					setHeaderTopPadding(distance - mHeaderHeight);
					setState(distance >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH
							: STATE_PULL_TO_REFRESH);
				} else if (mState != STATE_DONE) {
					setState(STATE_DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsPulling = false;
			// Only a release with the header fully out refreshes, whether the gesture ends in UP
			// or CANCEL; a partial pull snaps back.
			if (mState == STATE_RELEASE_TO_REFRESH) {
				setState(STATE_REFRESHING);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else if (mState == STATE_PULL_TO_REFRESH) {
				setState(STATE_DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_DONE:
			mProgress.setVisibility(View.GONE);
			mImage.setVisibility(View.VISIBLE);
			mImage.setRotation(0);
			mText.setText(R.string.pull_to_refresh);
			hideHeader();
			break;
		case STATE_PULL_TO_REFRESH:
			mImage.setRotation(0);
			mText.setText(R.string.pull_to_refresh);
			break;
		case STATE_RELEASE_TO_REFRESH:
			mImage.setRotation(180);
			mText.setText(R.string.release_to_refresh);
			break;
		case STATE_REFRESHING:
			// Pins the header fully open while refreshing, whatever position the drag left.
			setHeaderTopPadding(0);
			mImage.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mText.setText("正在加载...");
			break;
		}
	}

	/**
	 * 按头部当前内容的高度把它整个藏到列表顶部之上
	 */
	private void hideHeader() {
		// The padding is reset first so the measurement covers the content and is not shrunk by
		// the old negative padding.
		setHeaderTopPadding(0);
		// UNSPECIFIED lets the header take its natural height even before this list is laid out.
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderTopPadding(-mHeaderHeight);
	}

	private void setHeaderTopPadding(int top) {
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(),
				mHeader.getPaddingBottom());
	}
}
