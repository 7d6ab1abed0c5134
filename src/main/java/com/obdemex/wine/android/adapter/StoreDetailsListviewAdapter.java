/*
 * Binds a list of StoreGoodsBean items to shop goods rows and lets the user add an item to the
 * shopping cart. getView fills each row with name, current price, struck-through original price
 * and a server image. It also wires the row click to the goods detail screen, and wires plus and
 * minus buttons that change the row's count text. The cart button reads that text, and
 * addShoppingCart posts it with the logged-in id and the goods id through the shared Volley queue.
 * When the server answers code 1001, the response message goes to the caller's Handler as a what =
 * 2 message; other codes become a toast.
 */
package com.obdemex.wine.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.StoreGoodsBean;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取并显示店铺的商品信息
 * 
 */
public class StoreDetailsListviewAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; must be non-null because getCount and getItem read it without
	 * a check.
	 */
	List<StoreGoodsBean> mStoreDetailsListview = null;
	/**
	 * Shared across calls and overwritten by every getView, so it only points to the most recently
	 * bound row; click listeners must use their own captured holder instead.
	 */
	ViewHolder holder = null;
	Context mContext;
	/**
	 * Receives what = 2 with the server's message string after a successful cart add; the message
	 * is handled on the Handler's own thread.
	 */
	Handler mHandler;

	public StoreDetailsListviewAdapter(Context context, List<StoreGoodsBean> storeDetailsListview, Handler handler) {
		mStoreDetailsListview = storeDetailsListview;
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Swaps in the new list and redraws; each row rebinds on its next getView.
	 */
	public void upDate(List<StoreGoodsBean> storeDetailsListviews) {
		mStoreDetailsListview = storeDetailsListviews;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStoreDetailsListview.size();
	}

	@Override
	public Object getItem(int position) {
		return mStoreDetailsListview.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a row is first inflated; recycled rows get the
		// cached holder back from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_details_listview, parent,
					false);
			holder.goods_imageview = (ImageView) convertView.findViewById(R.id.goods_imageview);

			holder.goods_name_textview = (TextView) convertView.findViewById(R.id.goods_name_textview);

			holder.goods_now_price_textview = (TextView) convertView.findViewById(R.id.goods_now_price_textview);

			holder.goods_price_textview = (TextView) convertView.findViewById(R.id.goods_price_textview);

			holder.add_shopping_cart_imagebutton = (Button) convertView.findViewById(R.id.add_shopping_cart_imagebutton);

			holder.minus_button = (Button) convertView.findViewById(R.id.minus_button);

			holder.add_button = (Button) convertView.findViewById(R.id.add_button);

			holder.count_edittext = (EditText) convertView.findViewById(R.id.count_edittext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 当前行的holder，供点击事件使用
		final ViewHolder rowHolder = holder;

		final StoreGoodsBean storeGoodsBean = mStoreDetailsListview.get(position);
		holder.goods_name_textview.setText(storeGoodsBean.getName());
		holder.goods_now_price_textview.setText("￥" + storeGoodsBean.getProducePrice());
		holder.goods_price_textview.setText("￥" + storeGoodsBean.getPrice());
		// setFlags replaces the paint's flags outright, so strike-through and anti-aliasing are
		// the only ones kept.
		holder.goods_price_textview.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// A recycled row starts without a count, not with the count of the goods it showed before.
		holder.count_edittext.setText("");

		// 获取图片路径
		String imgRealPath = storeGoodsBean.getImgRealPath();

		// 加载该图片
		Picasso.with(mContext).load("http://www.wine-app.example:10000/" + imgRealPath).resize(200, 200)
				.into(holder.goods_imageview);

		// Set on every bind so a recycled row opens the goods it now shows, not the one it showed
		// before.
		addItemListener(convertView, storeGoodsBean.getId());

		// 加号点击事件
		holder.add_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取购买的数量
				String sCount = rowHolder.count_edittext.getText().toString().trim();

				// 数量为空时默认为0
				if (StringUtils.isEmpty(sCount)) {
					sCount = "0";
				}

				// Worked case: "3" becomes "4", and an empty field becomes "1". Text that is not a
				// whole number, such as typed letters, makes parseInt throw NumberFormatException.
				int count = Integer.parseInt(sCount);
				rowHolder.count_edittext.setText(String.valueOf(count + 1));
			}
		});

		// 减号点击事件
		holder.minus_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取购买的数量
				String sCount = rowHolder.count_edittext.getText().toString().trim();

				// 数量为空时默认为0
				if (StringUtils.isEmpty(sCount)) {
					sCount = "0";
				}

				int count = Integer.parseInt(sCount);
				// Floors at zero: "2" becomes "1", while "0" and an empty field both end as "0".
				if (count > 0) {
					count -= 1;
				}
				rowHolder.count_edittext.setText(String.valueOf(count));
			}
		});

		// 添加购物车点击事件
		holder.add_shopping_cart_imagebutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed text is sent as it is, so an empty or zero count reaches the server
				// unchanged.
				addShoppingCart(storeGoodsBean, rowHolder.count_edittext.getText().toString().trim());
			}
		});

		return convertView;

	}

	/**
	 * 每个商品跳转到商品详情页
	 * 
	 * @param view
	 */
	public void addItemListener(final View view, final String goodsId) {
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UiController.toGoodsDetailsActivity(mContext, goodsId);
			}
		});
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		ImageView goods_imageview;
		TextView goods_name_textview;
		TextView goods_now_price_textview;
		TextView goods_price_textview;
		
		Button add_shopping_cart_imagebutton;
		Button minus_button;
		Button add_button;
		EditText count_edittext;

	}
	
	// 添加购物车
	private void addShoppingCart(StoreGoodsBean storeGoodsBean, String count) {
		// 存放到Json中
		final JSONObject jsonObject = new JSONObject();
		// If a put throws, the trace is printed and the request still goes out with the keys
		// already added.
		try {
			// id
			jsonObject.put("mobile_id", SharedPreferencesUtils.getDatasFromSharedPreferences(mContext,
					"user_login_file", Context.MODE_PRIVATE, "current_id"));
			// 商品编号
			jsonObject.put("mobile_product_id", storeGoodsBean.getId());
			
			// 同一个商品的数量
			jsonObject.put("mobile_product_number", count);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获取请求地址
		String url = RequestUtil.getRequestUrl(mContext, "mobile/shopping/save-shoppingcar", true,
				"user_login_file", Context.MODE_PRIVATE);

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Any code but 1001 is shown as its text, and the count is left as it is.
					if (!"1001".equals(response.getString("code"))) {
						Toast.makeText(mContext, SingleCodeMap.getInstance().get(response.getString("code")), Toast.LENGTH_SHORT).show();
						return;
					}
					String number = response.getString("message");
					// The message field is forwarded as the message object; obtainMessage ties the
					// message to mHandler, so sendMessage queues it there.
					Message msg = mHandler.obtainMessage();
					msg.what = 2;
					msg.obj = number;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Request failures are only logged; the user gets no toast.
				Log.e("获取店铺详情失败", error.getMessage(), error);
			}
		}, RequestUtil.getRequestMap(jsonObject));
		// The request runs asynchronously; Volley delivers onResponse and onErrorResponse on the
		// main thread, so the toast and the Handler call happen there.
		SingleRequestQueue.getInstance(mContext).add(jsonObjectPostRequest);
	}

}
