/*
 * Shows shopping cart lines with their prices, image and an editable count, and sends count
 * changes and deletions to the server through the shared Volley request queue. Each bind wires the
 * row's buttons: plus and minus edit only the count box, the confirm button posts the box's text
 * with the line's ids, and the delete button posts the line id. Each reply finds its line again by
 * id through indexOfLine, then replaces it with the server's version or removes it, and redraws
 * through upDate. The list held here is the one passed in, and it is changed in place.
 */
package com.obdemex.wine.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.javabean.ShoppingCartBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartAdapter extends BaseAdapter {
	List<ShoppingCartBean> mShoppingCartBean = null;

	Context mContext = null;

	/**
	 * Reply handlers call set and remove on this list, so the caller's list object changes too.
	 */
	public ShoppingCartAdapter(List<ShoppingCartBean> shoppingCartBeans,
			Context context) {
		mShoppingCartBean = shoppingCartBeans;
		mContext = context;
	}

	/**
	 * Passing the same list back only triggers a redraw; the delete and update replies use it that
	 * way.
	 */
	public void upDate(List<ShoppingCartBean> shoppingCartBeans) {
		mShoppingCartBean = shoppingCartBeans;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShoppingCartBean.size();
	}

	@Override
	public Object getItem(int position) {
		return mShoppingCartBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		v = convertView;

		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_shopping_cart_listview, parent, false);
		}
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(holder);
		}
		final ShoppingCartBean shoppingCartBean = mShoppingCartBean
				.get(position);
		// Three prices are shown: the produce price as the selling price, the line total, and the
		// market price, which is struck through.
		holder.goods_now_price_textview.setText("售价:￥"
				+ shoppingCartBean.getProducePrice());
		holder.goods_total_price_textview.setText("总价:￥"
				+ shoppingCartBean.getTotalPrice());
		holder.goods_price_textview.setText("市场售价:￥"
				+ shoppingCartBean.getMarketPrice());
		holder.goods_price_textview.getPaint().setFlags(
				holder.goods_price_textview.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.store_name_textview.setText(shoppingCartBean.getStoreName());
		holder.goods_name_textview.setText(shoppingCartBean.getProductName());
		String productUrl = shoppingCartBean.getProductUrl();
		Picasso.with(mContext)
		.load("http://www.shop.example:10000/" + productUrl)
		.into(holder.goods_imageview);
		holder.count_edittext.setText(shoppingCartBean.getNumber());
		// The box is copied into a final local so the anonymous listeners below act on this row's
		// box.
		final EditText count_edittext = holder.count_edittext;
		// +/- change only the box; sure_change sends it. Empty counts as 0, never below 0.
		holder.add_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sCount = count_edittext.getText().toString().trim();
				// Trace: "3" becomes "4", and a blank box becomes "1".
				count_edittext.setText(String.valueOf((sCount.length() == 0 ? 0 : Integer.parseInt(sCount)) + 1));
			}
		});
		holder.minus_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sCount = count_edittext.getText().toString().trim();
				int count = sCount.length() == 0 ? 0 : Integer.parseInt(sCount);
				// Trace: "5" becomes "4", and "0" or a blank box becomes "0".
				count_edittext.setText(String.valueOf(count > 0 ? count - 1 : 0));
			}
		});
		// Listeners are rebound on every bind so a recycled row acts on its current cart item.
		holder.sure_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box's trimmed text is sent as typed; the server's reply decides what the
				// line becomes.
				updateShoppingCart(shoppingCartBean, count_edittext.getText().toString().trim());
			}
		});
		holder.delete_shopping_cart_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//删除购物车商品
				deleteShoppingCart(shoppingCartBean);
			}
		});
		return v;
	}

	/**
	 * 删除购物车商品
	 */
	private void deleteShoppingCart(final ShoppingCartBean shoppingCartBean) {


		// On success this line is removed, wherever earlier replies have moved or replaced it since
		// the row was bound, so the list held here must allow remove().
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_shopping_car_id", shoppingCartBean.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(mContext,
				"mobile/shopping/delete-shoppingcar", true, "user_login_file",Context.MODE_PRIVATE);

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// The index is looked up when the reply arrives, not at bind time,
							// because other replies may have moved lines in the meantime. For
							// example, a line at index 2 is found at 1 if an earlier delete
							// removed index 0.
							int index = indexOfLine(shoppingCartBean);
							// Only code 1001 with the line still present removes it; any other
							// code leaves the list unchanged and shows no message.
							if((response.getString("code")).equals("1001") && index >= 0){
								mShoppingCartBean.remove(index);
								upDate(mShoppingCartBean);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply without a code field lands here and shows the delete-failed
							// toast.
							Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
						}

					}

				}, new Response.ErrorListener() {

					// A network error leaves the list unchanged and shows nothing.
					@Override
					public void onErrorResponse(VolleyError error) {

					}

				}, RequestUtil.getRequestMap(jsonObject));

		SingleRequestQueue.getInstance(mContext).add(jsonObjectPostRequest);
	
	}

	/**
	 * Where the cart line with this bean's id stands now, or -1 once it is gone: replies to
	 * earlier taps move lines (a delete) or replace them (a change).
	 */
	private int indexOfLine(ShoppingCartBean shoppingCartBean) {
		// A linear scan by id in which the first match wins.
		for (int i = 0; i < mShoppingCartBean.size(); i++) {
			if (mShoppingCartBean.get(i).getId() == shoppingCartBean.getId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 更新和添加购车
	 * @param shoppingCartBean
	 */
	private void updateShoppingCart(final ShoppingCartBean shoppingCartBean, String count) {

		JSONObject jsonObject = new JSONObject();
		try {
			// The current user id is read from the login preferences on each request rather than
			// kept in a field.
			jsonObject.put("mobile_id", SharedPreferencesUtils.getDatasFromSharedPreferences(mContext, "user_login_file", Context.MODE_PRIVATE, "current_id"));
			jsonObject.put("mobile_product_number", count);
			jsonObject.put("mobile_shopping_car_id", shoppingCartBean.getId());
			// The product id and cart line id, together with the new number, tell the server which
			// line to change.
			jsonObject.put("mobile_product_id", shoppingCartBean.getProductId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(mContext,
				"mobile/shopping/update-shoppingcar", true, "user_login_file",Context.MODE_PRIVATE);

		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("获取到的店铺详情中json字符串信息",response.toString());
						try {
							// On 1001 the row shows the changed line from the reply; else the code's text.
							int index = indexOfLine(shoppingCartBean);
							if ("1001".equals(response.getString("code"))) {
								// If a delete reply has already removed the line, the changed line
								// is dropped rather than added back.
								if (index < 0) {
									return;
								}
								// The reply's message object is parsed into a new bean that
								// replaces the old one at the same position, so the totals shown
								// afterwards come from the server.
								mShoppingCartBean.set(index, PaseJsonUtils.paseJson(response.getJSONObject("message").toString(), ShoppingCartBean.class));
								upDate(mShoppingCartBean);
								// The count is read back from the replaced bean, so the toast
								// shows the server's number, which can differ from the typed text.
								Toast.makeText(mContext, "数量已改为" + mShoppingCartBean.get(index).getNumber(), Toast.LENGTH_SHORT).show();
							} else {
								// Any other code is turned into a message through SingleCodeMap.
								Toast.makeText(mContext, SingleCodeMap.getInstance().get(response.getString("code")), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The error is only logged; the box keeps the typed count even though the
						// line was not changed.
						Log.e("获取店铺详情失败", error.getMessage(), error);

					}

				}, RequestUtil.getRequestMap(jsonObject));

		SingleRequestQueue.getInstance(mContext).add(jsonObjectPostRequest);
	}

	/**
	 * There is one holder per inflated row, stored in its tag, so the view lookups run once per
	 * row.
	 */
	class ViewHolder {
		ImageView goods_imageview;// 商品图片
		TextView goods_name_textview;// 商品名称
		TextView store_name_textview;// 店铺名称
		TextView goods_price_textview;// 商品市场售价
		TextView goods_now_price_textview;// 商品售价
		TextView goods_total_price_textview;// 商品总价
		Button sure_change;
		Button delete_shopping_cart_button;//删除购物车商品按钮
		Button minus_button;
		Button add_button;
		EditText count_edittext;

		public ViewHolder(View view) {
			goods_imageview = (ImageView) view
					.findViewById(R.id.goods_imageview);
			goods_now_price_textview = (TextView) view
					.findViewById(R.id.goods_now_price_textview);
			goods_total_price_textview = (TextView) view
					.findViewById(R.id.goods_total_price_textview);
			goods_price_textview = (TextView) view
					.findViewById(R.id.goods_price_textview);
			store_name_textview = (TextView) view
					.findViewById(R.id.store_name_textview);
			goods_name_textview = (TextView) view
					.findViewById(R.id.goods_name_textview);
			sure_change = (Button) view.findViewById(R.id.sure_change);
			delete_shopping_cart_button  = (Button)view.findViewById(R.id.delete_shopping_cart_button);
			minus_button = (Button) view.findViewById(R.id.minus_button);
			add_button = (Button) view.findViewById(R.id.add_button);
			count_edittext = (EditText) view.findViewById(R.id.count_edittext);
		}
	}
}
