/*
 * Binds a list of StoreBean items to store rows showing name, distance text, minimum delivery
 * price and a server image, and opens the store's detail screen when a row is tapped. Row views
 * are recycled, with their child views cached in a ViewHolder kept as the view's tag.
 */
package com.obdemex.wine.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.StoreBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 店铺ListView的适配器
 * 
 */
public class StoreListViewAdapter extends BaseAdapter {

	/**
	 * Must be non-null; getCount and getItem read it without a check.
	 */
	private List<StoreBean> mStore = null;
	ViewHolder holder = null;
	private Context mContext;

	public StoreListViewAdapter(Context context, List<StoreBean> store) {
		mStore = store;
		mContext = context;
	}

	public void upDate(List<StoreBean> store) {
		mStore = store;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStore.size();
	}

	@Override
	public Object getItem(int position) {
		return mStore.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_listview, parent, false);
		}

		// The tag is checked on its own, so any view that has no holder yet gets one, whether it
		// is new or recycled.
		holder = (ViewHolder) view.getTag();

		if (null == holder) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}

		// 当前店铺
		StoreBean store = mStore.get(position);

		holder.store_name_textview.setText(store.getName());

		holder.store_distance_textview.setText(store.getDistanceText());

		// 起送价格
		String price = store.getMinSend();
		// For a minimum of "20" the row reads "￥20元起送".
		holder.start_deliver_price_textview.setText("￥" + price + "元起送");

		String storeImage = store.getStoreImage();
		// The store image is loaded at its decoded size, with no resize step.
		Picasso.with(mContext).load("http://www.wine-app.example:10000/" + storeImage).into(holder.store_imageview);

		// 添加监听事件
		addItemListener(view, store);

		return view;
	}

	class ViewHolder {
		ImageView store_imageview;
		TextView store_name_textview;
		TextView store_distance_textview;
		TextView start_deliver_price_textview;

		public ViewHolder(View view) {
			store_imageview = (ImageView) view.findViewById(R.id.store_imageview);
			store_name_textview = (TextView) view.findViewById(R.id.store_name_textview);
			store_distance_textview = (TextView) view.findViewById(R.id.store_distance_textview);
			start_deliver_price_textview = (TextView) view.findViewById(R.id.start_deliver_price_textview);
		}
	}

	/**
	 * 给每个Item设置点击监听事件
	 * 
	 */
	public void addItemListener(View view, final StoreBean store) {
		// Replaced on every bind, so a recycled row opens the store it now shows.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UiController.toStoreDetailsActivity(mContext, store.getId());
			}
		});
	}

}
