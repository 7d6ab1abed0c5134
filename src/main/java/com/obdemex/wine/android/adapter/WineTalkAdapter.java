/*
 * Binds wine-talk posts to list rows: avatar, optional post image, nickname, time, a topic split
 * from the content, and praise and comment counts. Tapping a row opens that post's detail screen
 * by id. This requires the adapter's Context to be an Activity, since the click casts it.
 */
package com.obdemex.wine.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.WineTalkBean;
import com.obdemex.wine.weight.CircleImage;
import com.obdemex.wine.weight.ImageTextButton;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 酒友说模块的ListView的适配器
 * 
 */
public class WineTalkAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null; getCount and the click listener read it without a check.
	 */
	private List<WineTalkBean> mWineTalkBeans = null;

	public WineTalkAdapter(Context context, List<WineTalkBean> mWineTalkBeans) {
		this.context = context;
		this.mWineTalkBeans = mWineTalkBeans;
	}

	/**
	 * 更新listview数据
	 * 
	 * @param mWineTalkBeans
	 */
	public void updateData(List<WineTalkBean> mWineTalkBeans) {
		// Swaps the list reference and redraws; listeners already created keep the beans they
		// captured until their rows rebind.
		this.mWineTalkBeans = mWineTalkBeans;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mWineTalkBeans.size();
	}

	/**
	 * Items are not exposed: getItem always gives null and getItemId always 0.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wine_talk_listview, parent,
					false);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (null == holder) {
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		WineTalkBean wineTalkBean = mWineTalkBeans.get(position);

		// 用户头像
		String headerUrl = "http://www.wine-app.example:10000/" + wineTalkBean.getHeadImg();
		Picasso.with(context).load(headerUrl).resize(70, 70).into(holder.mHeaderCircleImage);

		// 如果imgUrl不为空且不是默认图片,那么就加载使用
		if (!StringUtils.isEmpty(wineTalkBean.getImgUrl())&& !"upload/default/logo/logo.png".equals(wineTalkBean.getImgUrl())) {
			String imageUrl = "http://www.wine-app.example:10000/" + wineTalkBean.getImgUrl();
			Picasso.with(context).load(imageUrl).resize(320, 237).into(holder.mImageView);
		} else {
			// The default drawable is resized to the same 320 by 237, so every row's image slot
			// keeps one size.
			Picasso.with(context).load(R.drawable.engagement_default_image).resize(320, 237)
					.into(holder.mImageView);
		}

		holder.mNicknameTextView.setText(wineTalkBean.getNickName());

		holder.mTimeTextView.setText(wineTalkBean.getTime());

		String content = wineTalkBean.getContent();
		// Everything up to and including the last '#' becomes the topic. For "#红酒#好喝" the last '#'
		// is at 3, so the topic is "#红酒#" and the content is "好喝". A result of -1 (no '#') or 0
		// (only a leading '#', as in "#abc") shows the whole text as content with an empty topic.
		if(content.lastIndexOf("#") <=0){
			holder.mTopicTextView.setText("");
			holder.mContentTextView.setText(content);
		}else{
			holder.mTopicTextView.setText(content.substring(0, content.lastIndexOf("#")+1));
			holder.mContentTextView.setText(content.substring(content.lastIndexOf("#")+1));
		}

		// Counts are shown as decimal text, for example 12 praises as "12".
		holder.mPraiseImageTextButton.setText(String.valueOf(wineTalkBean.getLockGreatNum()));
		holder.mCommentImageTextButton.setText(String.valueOf(wineTalkBean.getTalkNum()));

		// A fresh listener is made on each bind, so a recycled row opens the post it now shows.
		convertView.setOnClickListener(new WineTalkAdapter.OnItemClickListener(position));

		return convertView;
	}

	private class OnItemClickListener implements OnClickListener {

		private WineTalkBean bean;

		public OnItemClickListener(int position) {
			// The bean is fixed when the listener is made, at bind time, and is not looked up
			// again at click time.
			this.bean = mWineTalkBeans.get(position);
		}

		public void onClick(View v) {
			// Throws ClassCastException if the adapter was given a Context that is not an
			// Activity.
			UiController.toWineTalkDetailActivity((Activity) context, bean.getId());
		}
	}

	/**
	 * Caches each row's child views; the holder is created once per inflated view and kept in its
	 * tag.
	 */
	static class ViewHolder {
		// 用户头像
		CircleImage mHeaderCircleImage;
		ImageView mImageView;
		// 用户昵称
		TextView mNicknameTextView;
		// 性别&年龄
		TextView mAgeTextView;
		// 发布时间
		TextView mTimeTextView;
		// 话题
		TextView mTopicTextView;
		// 内容
		TextView mContentTextView;
		// 赞数量
		ImageTextButton mPraiseImageTextButton;
		// 评论数量
		ImageTextButton mCommentImageTextButton;

		public ViewHolder(View v) {
			mHeaderCircleImage = (CircleImage) v.findViewById(R.id.user_head_wine_talk_imageview);
			mImageView = (ImageView) v.findViewById(R.id.wine_talk_image_imageview);
			mNicknameTextView = (TextView) v.findViewById(R.id.user_nickname_wine_talk_textview);
			mAgeTextView = (TextView) v.findViewById(R.id.sex_and_age_wine_talk_textview);
			mTimeTextView = (TextView) v.findViewById(R.id.release_time_wine_talk_textview);
			mTopicTextView=(TextView)v.findViewById(R.id.wine_talk_topic_textview);
			mContentTextView = (TextView) v.findViewById(R.id.wine_talk_content_textview);
			mPraiseImageTextButton = (ImageTextButton) v.findViewById(R.id.wine_talk_praise_textview);
			mCommentImageTextButton = (ImageTextButton) v.findViewById(R.id.wine_talk_comment_textview);
		}
	}
}
