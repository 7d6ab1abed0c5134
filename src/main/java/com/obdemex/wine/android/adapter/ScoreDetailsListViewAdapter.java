/*
 * Fills a list of score records into rows built from one layout, and reuses recycled rows through
 * a holder kept in each row's tag that caches its three text views. The list given to the
 * constructor or to upDate is read directly and never copied; upDate swaps it and asks the list
 * view to redraw. The type fixed at construction picks either a three-column row (order number,
 * time, amount) or a two-column row (time, amount).
 */
package com.obdemex.wine.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.common.DateUtils;
import com.obdemex.wine.javabean.ScoreBean;

import java.util.Date;
import java.util.List;

public class ScoreDetailsListViewAdapter extends BaseAdapter{

	
	
	private List<ScoreBean> mScoreBean = null;
	
	private Context mContext;
	
	// 3 and 5 show the order number column
	private int mType;
	
	/**
	 * The type is fixed for the adapter's life; only the list can be replaced later, through
	 * upDate.
	 */
	public ScoreDetailsListViewAdapter(Context context,List<ScoreBean> scoreBean,int type){
		mScoreBean = scoreBean;
		mContext = context;
		mType = type;
	}
	
	public void upDate(List<ScoreBean> scoreBean){
		mScoreBean = scoreBean;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The list must not be null, or counting rows throws.
		return mScoreBean.size();
	}

	@Override
	public Object getItem(int position) {
		return mScoreBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v==null){
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score_details_listview, parent, false);
		}
		
		// A recycled row already carries its holder in the tag, so the view lookups run once per
		// inflated row, not once per bind.
		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder==null){
			holder = new ViewHolder(v);
			v.setTag(holder);
		}
		final ScoreBean scoreBean = mScoreBean.get(position);
		if(mType==3||mType==5){
			holder.left_textview.setText(scoreBean.getOrderNo());
			// The creation time is taken as epoch milliseconds and formatted with a year-month-day
			// hour:minute:second pattern; a null time throws when it is unboxed.
			holder.center_textview.setText(DateUtils.parseDateToString(new Date((scoreBean.getCreateTime().longValue())), "yyyy-MM-dd HH:mm:ss"));
			// The integral is followed by the 分 unit suffix, so 120 shows as 120分.
			holder.right_textview.setText(scoreBean.getIntegral()+"分");
		}else{
			holder.left_textview.setText(DateUtils.parseDateToString(new Date((scoreBean.getCreateTime().longValue())), "yyyy-MM-dd HH:mm:ss"));
			holder.right_textview.setText(scoreBean.getIntegral()+"分");
		}
		return v;
	}

	class ViewHolder{
		TextView left_textview;
		TextView center_textview;
		TextView right_textview;
		public ViewHolder(View v){
			left_textview = (TextView)v.findViewById(R.id.left_textview);
			center_textview = (TextView)v.findViewById(R.id.center_textview);
			right_textview = (TextView)v.findViewById(R.id.right_textview);
		}
	}
	
}
