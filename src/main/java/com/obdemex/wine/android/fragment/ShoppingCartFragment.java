/*
 * Shows the logged-in user's shopping cart and handles three buttons: empty the cart, leave, and
 * pay. onViewCreated wires the buttons, then posts the stored "current_id" as mobile_id to the
 * cart query; each response is parsed by setShoppingCart into a new bean list and a new adapter.
 * Emptying the cart posts the same id to the delete endpoint and, on code "1001", clears the list
 * in place and hands it back to the adapter. Paying places a SubmitOrderFragment into
 * fragment_content_layout. The adapter and the list stay null until a load has parsed.
 */
package com.obdemex.wine.android.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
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
import com.obdemex.wine.android.adapter.ShoppingCartAdapter;
import com.obdemex.wine.javabean.ShoppingCartBean;
import com.obdemex.wine.utils.PaseJsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCartFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Null until setShoppingCart succeeds, and replaced by a new instance on every successful
	 * load.
	 */
	ShoppingCartAdapter adapter;
	ListView shopping_cart_listview;
	List<ShoppingCartBean> mShoppingCartBeans;
	private FragmentManager fragmentManager;
	/**
	 * Kept so that later taps on pay show this instance instead of creating another one.
	 */
	private SubmitOrderFragment mSubmitOrderFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shopping_cart_fragment_layout,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// initViews must run first because setShoppingCart sets the adapter on
		// shopping_cart_listview.
		loadData();
	}


	private void initViews(View view) {
		Button delete_shopping_cart_button = (Button) view
				.findViewById(R.id.delete_shopping_cart_button);
		Button go_on_shopping_button = (Button) view
				.findViewById(R.id.go_on_shopping_button);
		Button go_pay_button = (Button) view.findViewById(R.id.go_pay_button);
		shopping_cart_listview = (ListView) view
				.findViewById(R.id.shopping_cart_listview);
		delete_shopping_cart_button.setOnClickListener(this);
		go_on_shopping_button.setOnClickListener(this);
		go_pay_button.setOnClickListener(this);
	}

	/**
	 * 加载购物车里面的数据
	 */
	private void loadData() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The id comes from the "user_login_file" preferences under "current_id";
			// clearShoppingCart reads it the same way.
			jsonObject
					.put("mobile_id", SharedPreferencesUtils
							.getDatasFromSharedPreferences(getActivity(),
									"user_login_file", Context.MODE_PRIVATE,
									"current_id"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(getActivity(),
				"mobile/shopping/query-shoppingcar", true,
				"user_login_file", Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setShoppingCart(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged, so the list keeps whatever it showed before.
						Log.e("获取购物车失败", error.getMessage(), error);
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(getActivity()).add(
				jsonObjectPostRequest);
	}

	private void setShoppingCart(JSONObject response) {
		if (response != null) {
			try {
				String code = response.getString("code");
				// The toast does not stop processing: "message" is still read as an array, and if
				// it is missing getJSONArray throws and the catch leaves the list unchanged.
				if (StringUtils.isEmpty(code) || !code.equals("1001")) {
					Toast.makeText(
							getActivity(),
							SingleCodeMap.getInstance().get(
									String.valueOf(code)), Toast.LENGTH_SHORT)
							.show();
				}
				JSONArray jsonArray = response.getJSONArray("message");
				// Each parse produces a new list that replaces the old one, and a new adapter is
				// built over it.
				mShoppingCartBeans = PaseJsonUtils.parseArrayJson(jsonArray
						.toString());
				adapter = new ShoppingCartAdapter(mShoppingCartBeans, getActivity());
				shopping_cart_listview.setAdapter(adapter);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示提交订单Fragment
	 */
	private void goPay() {
		fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The first call replaces the container's contents with a new SubmitOrderFragment. Later
		// calls only call show on the stored instance, with no replace.
		if (mSubmitOrderFragment == null) {
			mSubmitOrderFragment = new SubmitOrderFragment();
			transaction
					.replace(R.id.fragment_content_layout, mSubmitOrderFragment);
		} else {
			transaction.show(mSubmitOrderFragment);
		}
		// commit schedules the transaction instead of running it at once.
		transaction.commit();
	}

	/**
	 * 清除购物车数据
	 */
	private void clearShoppingCart() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile_id", SharedPreferencesUtils
					.getDatasFromSharedPreferences(getActivity(),
							"user_login_file", Context.MODE_PRIVATE,
							"current_id"));		
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(getActivity(), "mobile/shopping/delete-cutomer-shoppingcar", true, "user_login_file", Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// getString throws when "code" is missing, which lands in the catch below and
					// shows the failure toast.
					if("1001".equals(response.getString("code"))){
						// The list and adapter exist only once a load has succeeded.
						if (adapter != null) {
							// The same list object is emptied and passed to upDate, so the adapter
							// is refreshed with zero rows.
							mShoppingCartBeans.clear();
							adapter.upDate(mShoppingCartBeans);
						}
						Toast.makeText(getActivity(), "购物车以清空", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(), SingleCodeMap.getInstance().get(String.valueOf(response.getString("code"))), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any exception in handling the response, including a missing code, ends up in
					// this fixed failure message.
					Toast.makeText(getActivity(), "清空购物车失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport errors are only logged, under the same tag as the cart query, and the
				// user sees no toast.
				Log.e("获取购物车失败", error.getMessage(), error);
			}
		}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_shopping_cart_button:
			clearShoppingCart();
			break;
		case R.id.go_on_shopping_button:
			// Continuing to shop closes the hosting activity instead of moving to another screen.
			getActivity().finish();
			break;
		case R.id.go_pay_button:
			goPay();
			break;
		default:
			break;
		}
	}
}
