/*
 * Shows a paged list of the logged-in user's store goods, requested with shelves_type 3. Loading
 * starts in onStart and not in onViewCreated. Every onStart empties the list, resets the page to
 * 1, and requests page 1 in mode 0. Responses are parsed by analysisJson and posted to
 * goodsManageHandler, which replaces or appends rows in the list shared with the adapter. onLoad
 * asks for the following page in mode 1 while the last parse reported one, and onStop resets the
 * page counter once it has run past totalPage.
 */
package com.obdemex.wine.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obdemex.wine.android.adapter.GoodsManageListViewAdapter;
import com.obdemex.wine.javabean.StoreGoodsBean;
import com.obdemex.wine.javabean.StoreGoodsMessageBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreAllGoodsFragment extends Fragment
		implements View.OnClickListener, AutoListView.OnLoadListener {

	private AutoListView mGoodsManageListview;
	private List<StoreGoodsBean> mStoreGoodsBeanList;
	private GoodsManageListViewAdapter adapter;
	/**
	 * Next page number to request; onStart sets it back to 1 and loadData moves it forward.
	 */
	private int currentPage = 1;
	/**
	 * Page count from the last parsed response; it is 0 until one arrives, and only onStop reads
	 * it.
	 */
	private int totalPage;
	private boolean hasNextPage;

	private Handler goodsManageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A null obj from a failed parse becomes an empty list, so mode 0 then empties the
			// view.
			List<StoreGoodsBean> result = new ArrayList<StoreGoodsBean>();
			if (msg.obj != null) {
				result = (List<StoreGoodsBean>) msg.obj;
			}
			switch (msg.what) {
			case 0:
				mStoreGoodsBeanList.clear();
				mStoreGoodsBeanList.addAll(result);
				break;
			case 1:
				// Only appended pages end the list's loading state; mode 0 comes from onStart, not
				// from the list.
				mGoodsManageListview.onLoadComplete();
				mStoreGoodsBeanList.addAll(result);
				break;
			}
			mGoodsManageListview.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.store_manage_goods_fragment_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// No request is made here; onStart runs after this and starts the first load, once the
		// list and adapter exist.
		initViews(view);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void initViews(View view) {
		mGoodsManageListview = (AutoListView) view
				.findViewById(R.id.store_manage_goods_listview);
		mStoreGoodsBeanList = new ArrayList<StoreGoodsBean>();
		adapter = new GoodsManageListViewAdapter(getActivity(),
				mStoreGoodsBeanList, 1);
		mGoodsManageListview.setAdapter(adapter);
		mGoodsManageListview.setOnLoadListener(this);
	}

	protected void initDatas() {
		loadData(0);
	}

	private void loadData(final int what) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject
					.put("mobile_id", SharedPreferencesUtils
							.getDatasFromSharedPreferences(getActivity(),
									"user_login_file",
									Context.MODE_PRIVATE, "current_id"));
			// Post-increment sends the current page and moves to the next one; a failed request
			// steps it back.
			jsonObject.put("currentPage", currentPage++);
			jsonObject.put("shelves_type", 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(getActivity(),
				"mobile/store/product/new/list", true,
				"user_login_file", Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Message msg = goodsManageHandler.obtainMessage();
						msg.what = what;
						// analysisJson sets hasNextPage and totalPage before the message reaches
						// the handler.
						msg.obj = analysisJson(response);
						goodsManageHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("获取店铺详情中商品列表失败", error.getMessage(), error);
						// The failed page is asked again by the next load.
						currentPage--;
						mGoodsManageListview.onLoadComplete();
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(getActivity()).add(
				jsonObjectPostRequest);
	}

	/**
	 * Returns null for a null response, for any code other than "1001", or when reading fails. For
	 * other codes, a toast shows the text SingleCodeMap maps to that code.
	 */
	private List<StoreGoodsBean> analysisJson(JSONObject response) {
		List<StoreGoodsBean> list = null;
		if (response != null) {
			try {
				String code = response.getString("code");
				if (!StringUtils.isEmpty(code) && code.equals("1001")) {
					JSONObject jsonObject = response
							.getJSONObject("message");
					StoreGoodsMessageBean storeGoodsMessageBean = PaseJsonUtils
							.paseJson(jsonObject.toString(),
									StoreGoodsMessageBean.class);
					hasNextPage = storeGoodsMessageBean.isHasNextPage();
					totalPage = storeGoodsMessageBean.getTotalPage();
					list = storeGoodsMessageBean.getList();
				} else {
					Toast.makeText(
							getActivity(),
							SingleCodeMap.getInstance().get(
									String.valueOf(code)), Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public void onStart() {
		// The list is cleared without notifying the adapter; the view refreshes when the page 1
		// response reaches the handler.
		mStoreGoodsBeanList.clear();
		currentPage = 1;
		// For example, after three pages have loaded, returning to this screen clears the rows and
		// sends page 1, leaving currentPage at 2.
		initDatas();
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// For example, with totalPage 3 and all three pages loaded, currentPage is 4, which is
		// over 3, so it goes back to 1.
		if (currentPage > totalPage) {
			currentPage = 1;
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onLoad() {
		// hasNextPage keeps the value from the last parse, including the last parse before onStart
		// reloaded page 1.
		if (hasNextPage) {
			loadData(1);
		}
	}

}
