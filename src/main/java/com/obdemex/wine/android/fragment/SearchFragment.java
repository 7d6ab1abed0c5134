/*
 * Shows a paged list of stores around the device's current location. onViewCreated creates the
 * shared store list, wires the list view and adapter to it, then requests page 1 with mode 0. Each
 * response is parsed by analysisJson into StoreBean objects and posted to searchHandler, which
 * replaces the list (mode 0) or appends to it (mode 1) and refreshes the adapter. When the
 * AutoListView asks for more through onLoad, the next page is requested in mode 1, but only while
 * the last parsed response reported another page.
 */
package com.obdemex.wine.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.adapter.StoreListViewAdapter;
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.StoreBean;
import com.obdemex.wine.javabean.StoreMessageBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements AutoListView.OnLoadListener,
		View.OnClickListener {
	private AutoListView mStoreListview;
	/**
	 * Next page number to send; starts at 1 and is never reset in this class, only stepped forward
	 * by loadData and back on request errors.
	 */
	private int currentPage = 1;
	/**
	 * Stays false until a response parses, so onLoad does nothing before the first page arrives.
	 */
	private boolean hasNextPage;
	/**
	 * The adapter holds this same list object, so the handler only mutates it in place; assigning
	 * a new list would leave the adapter showing the old one.
	 */
	private List<StoreBean> mStoreBeanList;
	private StoreListViewAdapter adapter;
	private Handler searchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A null obj (from a failed parse) becomes an empty list, so mode 0 then empties the
			// view and mode 1 appends nothing.
			List<StoreBean> result = new ArrayList<StoreBean>();
			if (msg.obj != null) {
				result = (List<StoreBean>) msg.obj;
			}
			switch (msg.what) {
			case 0:
				mStoreBeanList.clear();
				mStoreBeanList.addAll(result);
				break;
			case 1:
				// Only appended pages end the list's loading state here; the first load never
				// started one.
				mStoreListview.onLoadComplete();
				mStoreBeanList.addAll(result);
				break;
			}
			// Receives the size of this page alone, not the running total. For example, a second
			// page of 10 stores gives 10.
			mStoreListview.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mStoreBeanList = new ArrayList<StoreBean>();
		initListView(view);
		initData();
	}

	private void initData() {
		loadData(0);
	}

	private void initListView(View view) {
		Button setBtton = (Button) view.findViewById(R.id.set_button);
		setBtton.setOnClickListener(this);
		// The header is inflated without a parent and attached through addHeaderView before
		// setAdapter is called below.
		View header = View.inflate(getActivity(), R.layout.search_header, null);
		ImageButton serach_goods_imagebutton = (ImageButton) header
				.findViewById(R.id.search_goods_imagebutton);
		serach_goods_imagebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiController.toSearchGoodsListActivity(getActivity());
			}
		});
		mStoreListview = (AutoListView) view.findViewById(R.id.search_listview);
		mStoreListview.addHeaderView(header);
		adapter = new StoreListViewAdapter(getActivity(), mStoreBeanList);
		mStoreListview.setAdapter(adapter);
		mStoreListview.setOnLoadListener(this);
	}

	/**
	 * what selects the handler's behaviour, 0 replaces and 1 appends; it is final so the response
	 * listener can pass it on.
	 */
	private void loadData(final int what) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", "wine");
			jsonObject.put("longitude",
					SingleBDLocation.getLongitude());
			jsonObject.put("latitude", SingleBDLocation.getLatitude());
			// Post-increment sends the current page and moves to the next one. The first call
			// sends 1 and the second sends 2. A failed request steps the counter back.
			jsonObject.put("currentPage", currentPage++);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(getActivity(),
				"store/list", false, null, Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Message msg = searchHandler.obtainMessage();
						msg.what = what;
						// analysisJson also updates hasNextPage, before the handler has added the
						// rows.
						msg.obj = analysisJson(response);
						searchHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("获取店铺列表失败", error.getMessage(), error);
						// The failed page is asked for again by the next onLoad.
						currentPage--;
						// Ends the loading state even when the first load fails.
						mStoreListview.onLoadComplete();
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(getActivity()).add(
				jsonObjectPostRequest);
	}

	/**
	 * Returns null for a null response, for any code other than "1001", or when reading fails (a
	 * missing "code" throws and is caught). For other codes, a toast shows the text SingleCodeMap
	 * holds for that code.
	 */
	private List<StoreBean> analysisJson(JSONObject response) {
		List<StoreBean> list = null;
		if (response != null) {
			try {
				String code = response.getString("code");
				if (!StringUtils.isEmpty(code) && code.equals("1001")) {
					JSONObject jsonObject = response.getJSONObject("message");
					StoreMessageBean storeMessageBean = PaseJsonUtils
							.paseJson(jsonObject.toString(),
									StoreMessageBean.class);
					hasNextPage = storeMessageBean.isHasNextPage();
					list = storeMessageBean.getList();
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
	public void onLoad() {
		// For example, page 1 reports a next page and currentPage is now 2, so this call sends
		// page 2.
		if (hasNextPage) {
			loadData(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_button:
			UiController.toSettingActivity(getActivity());
			break;

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
