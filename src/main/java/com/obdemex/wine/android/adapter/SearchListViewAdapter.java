/*
 * Shows search results as goods rows. Each bind fills the name, current price, struck-through
 * older price, source store and a remote image, and makes the whole row open that item's detail
 * page. Rows are recycled with a holder kept in the view tag, and upDate replaces the backing list
 * and redraws. Picasso fetches each image from a fixed host joined with the item's relative image
 * path.
 */
package com.obdemex.wine.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.GoodsBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchListViewAdapter extends BaseAdapter {

	private List<GoodsBean> mGoodsBean = null;

	private Context mContext;

	public SearchListViewAdapter(Context context, List<GoodsBean> goodsBean) {
		mGoodsBean = goodsBean;
		mContext = context;
	}

	public void upDate(List<GoodsBean> wine) {
		mGoodsBean = wine;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mGoodsBean.size();
	}

	@Override
	public Object getItem(int position) {
		return mGoodsBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_search_listview, parent, false);
		}

		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(holder);
		}
		GoodsBean goodsBean = mGoodsBean.get(position);
		holder.wine_name_textview.setText(goodsBean.getName());
		// The produce price is shown as the current price, and the plain price as the older,
		// struck-through one below.
		holder.wine_now_price_textview.setText("￥" + goodsBean.getProducePrice());
		holder.wine_price_textview.setText("￥" + goodsBean.getPrice());
		// ORing the strike-through flag into the paint's current flags keeps the others set; doing
		// it again on a reused row changes nothing.
		holder.wine_price_textview.getPaint().setFlags(
				holder.wine_price_textview.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.wine_source_textview.setText("来源:" + goodsBean.getStoreName());
		String imgRealPath = goodsBean.getImgRealPath();
		// Picasso loads in the background, and a new into() on the same ImageView of a recycled
		// row replaces the earlier pending load, so a row does not end up with the previous item's
		// picture.
		Picasso.with(mContext)
				.load("http://www.shop.example:10000/" + imgRealPath)
				.into(holder.wine_imageview);
		// The click listener is set again on every bind, so a recycled row opens the item it shows
		// now rather than the one it held before.
		addItemListener(v, goodsBean.getId());
		return v;
	}

	/**
	 * Only the goods id is captured, and the click opens the detail page through UiController with
	 * the adapter's context.
	 */
	public void addItemListener(View view, final String goodsId) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiController.toGoodsDetailsActivity(mContext, goodsId);
			}
		});
	}

	class ViewHolder {
		ImageView wine_imageview;
		TextView wine_name_textview;
		TextView wine_now_price_textview;
		TextView wine_price_textview;
		TextView wine_source_textview;

		public ViewHolder(View v) {
			wine_imageview = (ImageView) v.findViewById(R.id.wine_imageview);
			wine_name_textview = (TextView) v
					.findViewById(R.id.wine_name_textview);
			wine_now_price_textview = (TextView) v
					.findViewById(R.id.wine_now_price_textview);
			wine_price_textview = (TextView) v
					.findViewById(R.id.wine_price_textview);
			wine_source_textview = (TextView) v
					.findViewById(R.id.wine_source_textview);
		}
	}

}
