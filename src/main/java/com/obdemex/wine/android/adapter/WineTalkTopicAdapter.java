/*
 * Lists topics by wrapping each TopicBean's content in hash marks; for example, content "红酒" shows
 * "#红酒#". Row views are recycled, and their text view is looked up again on every bind.
 */
package com.obdemex.wine.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.javabean.TopicBean;

import java.util.List;

/**
 * 发布酒话时选择话题的列表，点击由 ListView 的 OnItemClickListener 处理
 */
public class WineTalkTopicAdapter extends BaseAdapter {
	private Context mContext;
	private List<TopicBean> mTopicBeans;

	public WineTalkTopicAdapter(Context context, List<TopicBean> topicBeans) {
		mContext = context;
		mTopicBeans = topicBeans;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView assume it is non-null, but ListView
		// only calls them for positions below the count.
		return mTopicBeans == null ? 0 : mTopicBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mTopicBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// attachToRoot is false because ListView adds the row itself.
			v = LayoutInflater.from(mContext).inflate(R.layout.item_topic_listview, parent, false);
		}
		TextView topicTextview = (TextView) v.findViewById(R.id.topic_item_textview);
		topicTextview.setText("#" + mTopicBeans.get(position).getContent() + "#");
		return v;
	}
}
