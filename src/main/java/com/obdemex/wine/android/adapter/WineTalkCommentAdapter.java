/*
 * Binds a post's comments and replies to rows with avatar, nickname, time, content and, for
 * replies, a "回复<name>:" label naming whom they answer. Tapping an avatar opens that commenter's
 * information screen. Tapping a row sets the hosting WineTalkDetailActivity's input hint and the
 * comment and parent ids the next reply will use. The Context given to the constructor must be
 * that activity, since it is cast there.
 */
package com.obdemex.wine.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.WineTalkDetailActivity;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.WineTalkCommentBean;
import com.obdemex.wine.weight.CircleImage;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WineTalkCommentAdapter extends BaseAdapter {

	private List<WineTalkCommentBean> list;

	private Context context;

	private WineTalkDetailActivity activity;

	public WineTalkCommentAdapter(Context context, List<WineTalkCommentBean> list) {
		this.list = list;
		this.context = context;
		// Throws ClassCastException if the Context is not a WineTalkDetailActivity.
		this.activity = (WineTalkDetailActivity) context;
	}

	/**
	 * 更新listview数据
	 * 
	 * @param list
	 */
	public void updateData(List<WineTalkCommentBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Must be non-null; getCount, getItem and the click listener read it without a check.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wine_talk_comment_listview, parent,
					false);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (null == holder) {
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		final WineTalkCommentBean bean = list.get(position);

		String imgUrl = bean.getImgUrl();
		Picasso.with(context).load("http://www.wine-app.example:10000/" + imgUrl).resize(40, 40)
				.into(holder.mHeaderCircleImage);
		// Because the avatar has its own listener, a tap on it opens the profile and does not
		// reach the row's listener.
		holder.mHeaderCircleImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UiController.toCustomerInformationActivity(context, bean.getLoginType(), bean.getLoginId());
			}
		});

		holder.mNicknameTextView.setText(bean.getNickName());

		holder.mTimeTextView.setText(bean.getTime());

		if (bean.isReplied()) {
			// The reply's parent, the one answered, is named; the thread's comment is named only
			// while the parent is not found. This is a scan per bound row, linear in list size.
			for (WineTalkCommentBean element : list) {
				// Example: a reply with comment id 5 and parent id 9, and rows 5 (nickname A) then
				// 9 (nickname B). The label is first set to "回复A:", then to "回复B:", and the loop
				// stops. Without row 9 it stays "回复A:".
				if (bean.getCommentID() == element.getId() || bean.getParentID() == element.getId()) {
					holder.mReplyNicknameTextView.setText("回复" + element.getNickName() + ":");
					if (bean.getParentID() == element.getId()) {
						break;
					}
				}
			}
			holder.mReplyNicknameTextView.setVisibility(View.VISIBLE);
		} else {
			holder.mReplyNicknameTextView.setVisibility(View.GONE);
		}

		holder.mContentView.setText(bean.getContent());

		convertView.setOnClickListener(new WineTalkCommentAdapter.OnItemClickListener(position));

		return convertView;
	}

	private class OnItemClickListener implements OnClickListener {

		private WineTalkCommentBean bean;

		public OnItemClickListener(int position) {
			// The bean is captured when the row is bound, so a click targets that comment even if
			// the list is swapped before the row rebinds.
			this.bean = list.get(position);
		}

		public void onClick(View v) {
			activity.getmEditText().setHint("回复" + bean.getNickName() + ":");
			// A reply keeps its thread's comment id and becomes the parent of the new reply; a
			// top-level comment is itself the thread, and -1 marks no parent.
			if (bean.isReplied()) {
				activity.setCommentId(bean.getCommentID());
				activity.setReplyParentId(bean.getId());
			} else {
				activity.setCommentId(bean.getId());
				activity.setReplyParentId(-1);
			}
		}
	}

	private static class ViewHolder {

		private CircleImage mHeaderCircleImage;
		private TextView mNicknameTextView;
		private TextView mReplyNicknameTextView;
		private TextView mTimeTextView;
		private TextView mContentView;


		public ViewHolder(View v) {

			mHeaderCircleImage = (CircleImage) v.findViewById(R.id.wine_talk_comment_user_head_imageview);
			mNicknameTextView = (TextView) v.findViewById(R.id.wine_talk_comment_user_nickname_textview);
			mReplyNicknameTextView = (TextView) v.findViewById(R.id.wine_talk_comment_reply_nickname_textview);
			mTimeTextView = (TextView) v.findViewById(R.id.wine_talk_comment_release_time_textview);
			mContentView = (TextView) v.findViewById(R.id.wine_talk_comment_content_textview);
		}
	}
}
