/*
 * Binds feedback messages to a chat-style list. Each FeedbackBean's msgType picks the left or
 * right row layout, and a ViewHolder stored as the row tag caches the time, name and content
 * views. Reporting two view types lets ListView recycle a left row only for another left item.
 */
package com.obdemex.wine.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.javabean.FeedbackBean;

import java.util.LinkedList;

/**
 * 意见反馈聊天适配器：自己发的消息在右边，回复在左边
 */
public class FeedbackAdapter extends BaseAdapter {
	/** 回复（左边） */
	private static final int TYPE_COME = 0;
	/** 自己发的（右边） */
	private static final int TYPE_TO = 1;

	private Context mContext;
	/**
	 * Kept by reference: FeedbackActivity changes this same list and sets the adapter again.
	 */
	private LinkedList<FeedbackBean> mDataArrays;

	public FeedbackAdapter(Context context, LinkedList<FeedbackBean> dataArrays) {
		mContext = context;
		mDataArrays = dataArrays;
	}

	@Override
	public int getCount() {
		return mDataArrays.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataArrays.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// true maps to TYPE_COME and false to TYPE_TO. This must agree with the layout choice in
		// getView, because recycled rows are matched by this type.
		return mDataArrays.get(position).isMsgType() ? TYPE_COME : TYPE_TO;
	}

	@Override
	public int getViewTypeCount() {
		// ListView expects types from 0 to count minus 1, which the constants 0 and 1 satisfy.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackBean feedbackBean = mDataArrays.get(position);
		ViewHolder viewHolder;
		// A recycled view always comes from the same type, so its tag holds a ViewHolder for the
		// matching layout.
		if (convertView == null) {
			if (feedbackBean.isMsgType()) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.feedback_item_msg_text_left, parent, false);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.feedback_item_msg_text_right, parent, false);
			}
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_sendtime.setText(feedbackBean.getTime());
		viewHolder.tv_username.setText(feedbackBean.getNickName());
		viewHolder.tv_chatcontent.setText(feedbackBean.getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_sendtime;
		TextView tv_username;
		TextView tv_chatcontent;

		public ViewHolder(View view) {
			tv_sendtime = (TextView) view.findViewById(R.id.tv_sendtime);
			tv_username = (TextView) view.findViewById(R.id.tv_username);
			tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent);
		}
	}
}
